/*
 * Hosts a full-screen native recorder view in a fragment and passes its button callbacks and
 * audio-device events to a RecorderHelper owned by that view. CreateView builds the RecorderView
 * and keeps it in recView. onDestroyView dismisses any latency estimator through the helper and
 * clears recView, so between those calls GetHelper returns null and the avatar setters do nothing.
 * The fragment stays registered with AudioDevice from onCreate to onDestroy. The nested view
 * caches avatar paths so it can apply them again once its native side exists.
 */
package com.taltabex.songtree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taltabex.common.AudioDevice;
import com.taltabex.common.FilebrowserFragment;
import com.taltabex.common.NativeView;
import com.taltabex.common.nTrackBaseActivity;
import com.taltabex.studio.nTrackFragment;

import java.io.File;

public class RecorderFragment extends nTrackFragment implements AudioDevice.AudioDeviceListener
{
	public static final String TAG = "Songtree recorder fragment";
	
	/**
	 * Each handler gets the hosting activity by casting getContext(), so the view must be created
	 * with an Activity context, and with an nTrackBaseActivity for the settings and take-mode
	 * handlers.
	 */
	public static class RecorderView extends NativeView
	{
		RecorderHelper helper = new RecorderHelper();
		
		public void OnCommunityButtonClicked()
		{
			Intent intent = new Intent(getContext(), CommunityActivityFullscreen.class);			
			((Activity)getContext()).finish();
			getContext().startActivity(intent);
		}
		
		RecorderView(Context context)
		{
			super(context);
		}		
		
		public void OnMetronomeButtonClicked()
		{
			helper.ShowMetronome(getContext());
		}
		
		public void OnSettingsClicked()
		{
			nTrackBaseActivity activity = (nTrackBaseActivity) getContext();
			activity.ShowAudioSettingsDialog(true);
		}
		
		public void OnShareButtonClicked()
		{
            CommunityActivity.OnShareButtonClicked(getContext(), "Recorder");
		}

		@Override
		protected long OnSurfaceCreated(Surface surface, int width, int height, int depth) {

			return OnSurfaceCreated1(surface, width, height, depth);
		}

		public void OnSongSetupCompleted()
		{
			Log.i(TAG, "SNG - fragment - On song setup completed...");
			// Rechecks latency after song setup, which can open the latency estimator.
			helper.OnSongSetupCompleted(getContext());
		}
		
		@Override
		protected native void OnSurfaceDestroyed(long handle);
		@Override
		protected native long OnSurfaceChanged(Surface surface, int width, int height, int depth,
				long handle);
		protected native long OnSurfaceCreated1(Surface surface, int width, int height, int depth);
		public native void DoSetParentAvatar(String path);
		public native void DoSetUserAvatar(String path);
		
		/**
		 * A null or empty path means no avatar is set; AfterNativeViewCreated skips it.
		 */
		String parentAvatarPath = null;
		String userAvatarPath = null;
		
		@Override
		protected void AfterNativeViewCreated() 
		{
			if (userAvatarPath != null && userAvatarPath.length() > 0)
				DoSetUserAvatar(userAvatarPath);
			if (parentAvatarPath != null && parentAvatarPath.length() > 0)
				DoSetParentAvatar(parentAvatarPath);
		}
		
		public void SetParentAvatar(String avatarPath)
		{
			// The path is stored before the native call so AfterNativeViewCreated can apply it
			// again to a newly created native view.
			parentAvatarPath = avatarPath;
			DoSetParentAvatar(avatarPath);
		}
		public void SetUserAvatar(String avatarPath)
		{
			userAvatarPath = avatarPath;
			DoSetUserAvatar(avatarPath);
		}

		public void SongtreeImportAudioFile()
		{
			// The activity is captured as final for the anonymous listener. Confirm and cancel
			// both close the browser. Confirm then imports with no ask-save listener, so a song
			// file picked over an unsaved song is only stored in fileToOpen and no dialog appears.
			final Activity pthis = (Activity)getContext();
			helper.OpenFileBrowser(pthis, FilebrowserFragment.FILETYPE_AUDIO, new FilebrowserFragment.FilebrowserListener() {
				@Override
				public void OnFilebrowserConfirm(FilebrowserFragment filebrowser, File file) {
					helper.CloseFileBrowser(pthis);
					helper.ImportFile(pthis, file, null);
				}
				@Override
				public void OnFilebrowserCancel(FilebrowserFragment filebrowser) {
					helper.CloseFileBrowser(pthis);
				}
			});
		}

		public boolean checkLatency()
		{
			// Returns false when the latency estimator was opened instead.
			return helper.CheckLatency(getContext());
		}

		public void onTakeModeClicked()
		{
			nTrackBaseActivity activity = (nTrackBaseActivity) getContext();
			activity.ShowTakeMode();
		}
	}
	
	/**
	 * Non-null only between CreateView and onDestroyView.
	 */
	private RecorderView recView = null;
	public static RecorderFragment Create()
	{
		return new RecorderFragment();
	}
	
	public RecorderHelper GetHelper()
	{
		if (recView != null)
			return recView.helper;
		return null;
	}
	
	@Override
	public View CreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		Log.i(TAG, "SONGTREE - recorder fragment createview");
		// The view is built with getActivity(), which its handlers later cast to Activity or
		// nTrackBaseActivity.
		recView = new RecorderView(getActivity());
		recView.SetGesturesEnabled(true);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		recView.setLayoutParams(layoutParams);
		return recView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.d(TAG,"LATEN - Recorder fragment onCreate!");
		// Registered here and removed in onDestroy, so device events arrive for the whole fragment
		// lifetime, even while no view exists.
		AudioDevice.AddListener(this);
	}

	@Override
	public void onDestroy() {
		Log.d(TAG,"LATEN - Recorder fragment onDestroy!");
		AudioDevice.RemoveListener(this);
		super.onDestroy();
	}

	@Override
	public void OnDeviceChanged(int changeType)
	{
		// Only change type 1 is handled, by dismissing any open latency estimator; every other
		// value is ignored.
		if (changeType == 1)
		{
			if (recView != null && recView.helper != null)
				recView.helper.OnDeviceChanged();
		}
	}
	
	public void SetParentAvatar(String avatarPath)
	{
		// A call made while no view exists is dropped, not cached, because the cache lives in the
		// view.
		if (recView != null)
			recView.SetParentAvatar(avatarPath);
	}
	
	public void SetUserAvatar(String avatarPath)
	{
		if (recView != null)
			recView.SetUserAvatar(avatarPath);
	}
	

	@Override
	public void onDestroyView() {
		Log.i(TAG, "SNG - fragment rec on destroy view...");
		super.onDestroyView();
		// The estimator is dismissed before the view reference is dropped. A new view brings a new
		// helper, so the old helper's state is not reused.
		if (recView != null && recView.helper != null)
		{
			Log.i(TAG, "LATEN - ...dismiss latency estimator");
			recView.helper.OnDestroyView();
		}
		recView = null;
	}	
}
