/*
 * Puts one channel's effect panel, drawn by the engine, into a fragment. NewInstanceWithID stores
 * the channel order and a height limit in the arguments, CreateView reads them back and builds an
 * EffectBoxView, and that view passes the order to the engine when its surface is created.
 */
package com.taltabex.studio;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.taltabex.common.NativeView;
import com.taltabex.common.RenderingUtils;

/**
 * The effects of one channel (its insert effects, EQ and power switches), drawn by the engine in
 * the effect panel. The channel is the packed order the engine asked for (see Channel).
 */
public class EffectBox extends nTrackFragment
{
	static final String ARG_ORDER = "order";
	static final String ARG_MAX_HEIGHT = "max_height";

	/**
	 * Fragment arguments are kept by Android when the fragment is re-created, so order and height
	 * survive.
	 */
	public static EffectBox NewInstanceWithID(int order, int maxHeightPixels)
	{
		EffectBox box = new EffectBox();
		Bundle args = new Bundle();
		args.putInt(ARG_ORDER, order);
		args.putInt(ARG_MAX_HEIGHT, maxHeightPixels);
		box.setArguments(args);
		return box;
	}

	@Override
	public View CreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		int order = getArguments().getInt(ARG_ORDER);
		// Capped at 250dp: if 250dp is 500 pixels and the limit is 400, the view is 400 pixels
		// tall.
		int height = Math.min(RenderingUtils.DipToPix(250), getArguments().getInt(ARG_MAX_HEIGHT));
		EffectBoxView view = new EffectBoxView(getActivity(), order);
		view.SetGesturesEnabled(true);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		return view;
	}

	public static class EffectBoxView extends NativeView
	{
		final int order;

		EffectBoxView(Context context, int order)
		{
			super(context);
			this.order = order;
		}

		@Override
		protected long OnSurfaceCreated(Surface surface, int width, int height, int format)
		{
			// The engine gets the order here, once per surface, to know which channel to draw.
			return NativeOnSurfaceCreated(surface, width, height, format, order);
		}

		private native long NativeOnSurfaceCreated(Surface surface, int width, int height, int format, int order);
		@Override protected native void OnSurfaceDestroyed(long nativeContext);
		@Override protected native long OnSurfaceChanged(Surface surface, int width, int height, int format, long nativeContext);
	}
}
