/*
 * Holds the state and actions of one recorder screen: the latency estimator dialog, the file
 * browser fragment and a song file waiting to be opened. CheckLatency opens the estimator when
 * LatencyCompensation is dirty and no USB device is active. OnDestroyView, OnDeviceChanged and
 * DismissLatencyEstimationDialog dismiss it. ImportFile routes a picked file by extension to
 * direct import, asynchronous decoding, opening a song or MIDI import. HasLevel and
 * ShowSubscriptionInvite gate actions behind purchase levels.
 */
package com.taltabex.songtree;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.widget.Toast;

import com.taltabex.common.AnalyticsTracker;
import com.taltabex.common.AudioDevice;
import com.taltabex.common.FileUtils;
import com.taltabex.common.FilebrowserFragment;
import com.taltabex.common.LatencyCompensation;
import com.taltabex.common.QuickAlert;
import com.taltabex.diapason.DiapasonApp;
import com.taltabex.studio.AskSaveDialog;
import com.taltabex.studio.LatencyEstimator;
import com.taltabex.studio.MetronomeFragment;
import com.taltabex.studio.Mp3Decoder;
import com.taltabex.studio.PurchaseManagerStudio;
import com.taltabex.studio.Song;
import com.taltabex.studio.SubscriptionInviteDialog;

import java.io.File;
import java.util.Locale;

public class RecorderHelper
{
	/**
	 * Holds the last estimator shown; the teardown methods dismiss it and set it back to null.
	 */
	LatencyEstimator estimator = null;
	
	public RecorderHelper()
	{
		
	}	
	
	public boolean CheckLatency(Context context)
	{		
		// For example, dirty compensation with no USB device closes any open estimator, shows a
		// new one and returns false. With a USB device active it returns true even when the
		// compensation is dirty.
		if (LatencyCompensation.IsDirty() && !AudioDevice.IsUsbDeviceActive())
		{
			if (estimator != null)
				estimator.Dismiss();
			
            ShowLatencyEstimator(context, true);
            return false;
		}
		return true;
	}
	
	void OnDestroyView()
	{
		if (estimator != null)
			estimator.Dismiss();
		estimator = null;
	}
	
	
	void OnDeviceChanged()
	{
		if (estimator != null)
			estimator.Dismiss();
		estimator = null;
	}
	
	public void OnSongSetupCompleted(Context context)
	{		
		CheckLatency(context);
	}

	/**
	 * Receives the result of DecodeAsync. On success the decoded file is imported just like a wav
	 * file; on failure an alert is shown.
	 */
	private Mp3Decoder.OnDecodeFinishedListener mp3DecodeListener = new Mp3Decoder.OnDecodeFinishedListener() {
		@Override
		public void OnDecodeCompleted(String audioFile) {
			Song.ImportAudioFile(audioFile);
		}
		@Override
		public void OnDecodeFailed() {
			QuickAlert.Info("Import error", "Audio file import failed!");
		}
	};

	/**
	 * Set when an sng or sgw file is picked while the song has unsaved changes; ImportFile stores
	 * it and returns true without opening it.
	 */
	public File fileToOpen = null;
	public boolean ImportFile(Context context, File file, AskSaveDialog.AskSaveListener askSaveListener)
	{
		if (file == null)
			return false;
		// Lower-cased with Locale.ROOT, so "Take.MP3" gives "mp3" whatever the device locale. The
		// analytics event also gets the lower-cased extension.
		String extension = FileUtils.getExtension(file.getPath()).toLowerCase(Locale.ROOT);
		AnalyticsTracker.SendEvent(extension, "ImportAudioFile");
		if (extension.equals("wav") || extension.equals("aiff") || extension.equals("aif") || extension.equals("w64"))
		{
			Song.ImportAudioFile(file.getPath());
		}
		else if (extension.equals("aac") || extension.equals("m4a") || extension.equals("mp3") || extension.equals("flac"))
		{
			// Returns true at once, before decoding finishes; the result arrives later through
			// mp3DecodeListener.
			Mp3Decoder.DecodeAsync(file.getPath(), mp3DecodeListener, context);
		}
		else if (extension.equals("sng") || extension.equals("sgw"))
		{
			// Song and MIDI files are refused with false when IsSongtree is true.
			if (DiapasonApp.IsSongtree())
				return false;

			// With unsaved changes, the dialog appears only if a listener was passed, but
			// fileToOpen is set either way. Without changes, the current song is closed and the
			// file is opened.
			if (Song.IsModified())
			{
				if (askSaveListener != null)
					AskSaveDialog.CreateAndShow(context, askSaveListener);
				fileToOpen = file;
			}
			else
			{
				Song.Close(true);
				Song.Open(file.getPath());
			}
		}
		else if (extension.equals("mid"))
		{
			if (DiapasonApp.IsSongtree())
				return false;

			Song.ImportMIDIFile(file.getPath());
		}
		else
        {
            // Any other extension, including an empty one, shows a toast and returns false.
            Toast.makeText(context, "Unsupported file type", Toast.LENGTH_LONG).show();
            return false;
        }
		return true;
	}

	public boolean HasLevel(Context context, PurchaseManagerStudio purchasemanager, int levelNeeded, boolean edit, String reason)
	{
		// A null purchase manager counts as having every level. Levels other than 1 and 2 leave
		// hasLevel true, and the invite is shown only when edit is set.
		if (purchasemanager == null)
			return true;
		boolean hasLevel = true;
		if (levelNeeded == 1)
			hasLevel = purchasemanager.HasLevelOne();
		else if (levelNeeded == 2)
			hasLevel = purchasemanager.HasLevelTwo();

		if (!hasLevel && edit)
		{

			ShowSubscriptionInvite(context, purchasemanager, levelNeeded, reason);
		}
		return hasLevel;
	}

	public void ShowSubscriptionInvite(Context context, PurchaseManagerStudio purchasemanager, int levelNeeded, String reason)
	{

		// Maps -1 to type 1 and 3 to type 2; every other level gives type 0, which covers the
		// levels 1 and 2 that HasLevel sends.
		int type = 0;
		if (levelNeeded == -1)
		{
			type = 1;
		}
		else
		{
			if (levelNeeded == 3)
				type = 2;
		}

		SubscriptionInviteDialog.CreateAndShow((Activity)context, purchasemanager, reason, type);
	}

	public void ShowLatencyEstimator(Context context, boolean differentDevice)
	{
		// Kept so the teardown methods can dismiss this dialog later.
		estimator = LatencyEstimator.Show(context, differentDevice);
	}

	public void ShowMetronome(Context context)
	{
		MetronomeFragment.CreateAndShow((Activity)context, true);
	}

	public FilebrowserFragment filebrowser = null;

	public void CloseFileBrowser(Activity activity)
	{
		// The transaction is always committed, even when there is no browser to remove.
		// commitAllowingStateLoss allows a commit after the activity state is saved, but that
		// change can be lost on restore.
		FragmentTransaction fragTrans = activity.getFragmentManager().beginTransaction();
		if (filebrowser != null)
			fragTrans.remove(filebrowser);
		fragTrans.commitAllowingStateLoss();
	}

	public void OpenFileBrowser( Activity activity, int filter, FilebrowserFragment.FilebrowserListener listener)
	{
		// The fragment is created once and reused, and the listener is set only here, so later
		// calls keep the listener from the first call.
		if (filebrowser == null)
		{
			filebrowser = new FilebrowserFragment();
			filebrowser.SetFilebrowserListener(listener);
		}
		filebrowser.SetExtensionsFilter(filter);
		// If the browser is already visible, only the filter changes and the fragment is not added
		// again.
		if (filebrowser.isVisible())
			return;
		FragmentTransaction fragTrans = activity.getFragmentManager().beginTransaction();
		fragTrans.add(filebrowser, "the_filebrowser");
		fragTrans.commitAllowingStateLoss();
	}

    public void DismissLatencyEstimationDialog()
    {
        if (estimator != null)
        {
            estimator.Dismiss();
            estimator = null;
        }
    }
}
