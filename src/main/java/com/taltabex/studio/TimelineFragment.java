package com.taltabex.studio;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.taltabex.common.NativeView;

/**
 * The song's timeline: the engine draws the tracks, clips and cursor on a native surface and takes
 * its touches.
 */
public class TimelineFragment extends nTrackFragment
{
	public static final String TAG = "Timeline";

	@Override
	public View CreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		TimelineView view = new TimelineView(getActivity());
		view.SetGesturesEnabled(true);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return view;
	}

	/**
	 * The engine opens its quick groove window (drum pattern presets for a new beat track) through
	 * the host activity.
	 */
	public void ShowQuickGrooveDialog()
	{
		NativeShowQuickGrooveDialog(getActivity());
	}

	private native void NativeShowQuickGrooveDialog(Activity host);

	public static class TimelineView extends NativeView
	{
		public TimelineView(Context context)
		{
			super(context);
		}

		@Override protected native long OnSurfaceCreated(Surface surface, int width, int height, int format);
		@Override protected native void OnSurfaceDestroyed(long nativeContext);
		@Override protected native long OnSurfaceChanged(Surface surface, int width, int height, int format, long nativeContext);
	}
}
