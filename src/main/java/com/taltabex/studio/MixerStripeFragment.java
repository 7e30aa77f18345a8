/*
 * Provides a mixer strip drawn by native code, as a fixed-width view for the fragment. Width is
 * 110 dip converted with GetDip; for example, a factor of 2 gives 220 pixels. The surface
 * callbacks are native: create returns a context handle, and change and destroy take that handle
 * back. CreateView builds the view with gestures on, fixed width, full parent height and z-order
 * on top.
 */
package com.taltabex.studio;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taltabex.common.NativeView;
import com.taltabex.common.RenderingUtils;

public class MixerStripeFragment extends nTrackFragment
{
	public final static String TAG = "MixerStripe";


	/**
	 * Returns the mixer stripe view width in pixels
	 */
	public static int Width()
	{
		return (int)(110.0f * RenderingUtils.GetDip());
	}


	/**
	 * The native mixer stripe render view
	 *
	 */
	public static class MixerStripeView extends NativeView
	{
		MixerStripeView(Context context)
		{
			super(context);
		}

		protected native long OnSurfaceCreated(Surface surface, int w, int h, int format);
		protected native void OnSurfaceDestroyed(long ctx);
		protected native long OnSurfaceChanged(Surface surface, int w, int h, int format, long ctx);

	}



	@Override public View CreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		MixerStripeView view = new MixerStripeView(getActivity());
		view.SetGesturesEnabled(true);
		view.setLayoutParams(new FrameLayout.LayoutParams(Width(),  FrameLayout.LayoutParams.MATCH_PARENT));
		view.setZOrderOnTop(true);

		return view;
	}
	

}
