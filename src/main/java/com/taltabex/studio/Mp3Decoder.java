/*
 * Converts a file to wave on a background thread through native code, reporting progress in a
 * dialog and the result through a listener. DecodeAsync builds the decoder, sets the file name and
 * starts the thread. run creates a native context, posts the show-dialog message, and starts a
 * timer that posts progress updates while the blocking native decode runs. It then posts dismiss,
 * result and context-destroy messages in that order. Every dialog and listener action runs in
 * DecoderHandler on the main looper, which handles messages in the order they were posted.
 * Activity destruction sets the dismissed flag and closes the dialog, and dismissing the dialog
 * unregisters the decoder from the activity.
 */
package com.taltabex.studio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.taltabex.common.nTrackBaseActivity;

import java.util.Timer;
import java.util.TimerTask;

public class Mp3Decoder implements nTrackBaseActivity.ActivityDestroyListener, Runnable
{
	private ProgressDialog pdial = null;
	private OnDecodeFinishedListener listener = null;
	private String filename = null;
	private String decodedFilename = null;
	private DecoderHandler decoderHandler = null;
	private boolean dismissed = false;
	/**
	 * Native decoder handle, where 0 means none. It is set on the worker thread in run and
	 * replaced by the value DestroyNativeContext returns.
	 */
	private long nativeCtx = 0;


	/**
	 * Codes for messages posted from the worker thread to DecoderHandler.
	 */
	private static final int DECODE_FAILED = 0;
	private static final int DECODE_COMPLETED = 1;
	private static final int SHOW_PDIALOG = 2;
	private static final int DISMISS_PDIALOG = 3;
	private static final int UPDATE_PROGRESS = 4;
	private static final int DESTROY_NATIVE_CTX = 5;


	/**
	 * ctx is cast to nTrackBaseActivity both here and in the dismiss listener, so it must be one.
	 * The handler is bound to the main looper, so the worker's messages run on the UI thread.
	 */
	Mp3Decoder(Context ctx, OnDecodeFinishedListener listener)
	{
		this.listener = listener;

		pdial = new ProgressDialog(ctx);
		pdial.setMessage("Converting to wave");
		pdial.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		final Mp3Decoder decoder = this;
		// Unregisters on every dismissal, whether it came from the finished decode or from
		// activity destruction.
		pdial.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				((nTrackBaseActivity)ctx).RemoveActivityDestroyListener(decoder);
			}
		});

		decoderHandler = new DecoderHandler(Looper.getMainLooper());

		((nTrackBaseActivity)ctx).AddActivityDestroyListener(this);

	}

	public static void DecodeAsync(String filename, OnDecodeFinishedListener listener, Context ctx)
	{
		Mp3Decoder decoder = new Mp3Decoder(ctx, listener);
		decoder.SetFilenameToConvert(filename);
		new Thread(decoder).start();

	}

	public void SetFilenameToConvert(String filename)
	{
		this.filename = filename;
	}



	private class DecoderHandler extends Handler
	{
		@Override public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// Skipped once activity destruction has already dismissed the dialog. The dialog is
			// also left alone if its activity is destroyed.
			case DISMISS_PDIALOG:
				if(dismissed)
					return;
				Activity activity = pdial.getOwnerActivity();
				
				if(activity == null && pdial.getContext() instanceof Activity)
					activity = (Activity)pdial.getContext();
				
				if(activity == null || !activity.isDestroyed())
					pdial.dismiss();
				break;

			case SHOW_PDIALOG:
				pdial.show();
				break;

			case DECODE_COMPLETED:
				CallCompletedListener(decodedFilename);
				break;

			case DECODE_FAILED:
				CallFailListener();
				break;
				
			case UPDATE_PROGRESS:
				// Updates only while the dialog is visible and a context exists. A progress of
				// 0.42 appears on the bar as 42.
				if(!dismissed && pdial.isShowing() && nativeCtx != 0)
					pdial.setProgress((int)(GetProgress(nativeCtx) * 100));
				break;
				
			case DESTROY_NATIVE_CTX:
				nativeCtx = DestroyNativeContext(nativeCtx);
				break;

			default:
				break;
			}
		}

		public DecoderHandler(Looper looper)
		{
			super(looper);
		}
	}



	@Override public void OnActivityDestroyed(Activity act)
	{
		dismissed = true;
		if(pdial != null)
			pdial.dismiss();
	}

	private void CallCompletedListener(String filename)
	{
		if(listener != null)
			listener.OnDecodeCompleted(filename);
	}

	private void CallFailListener()
	{
		if(listener != null)
			listener.OnDecodeFailed();
	}


	@Override public void run()
	{
		// Without a file name the decode fails at once, with no dialog and no native context.
		if(filename == null)
		{
			decoderHandler.sendEmptyMessage(DECODE_FAILED);
			return;
		}

		nativeCtx = CreateNativeContext();
		
		decoderHandler.sendEmptyMessage(SHOW_PDIALOG);

		Timer timer = new Timer();
		// First update after 100 ms, then one every 250 ms until the decode returns and the timer
		// is cancelled.
		timer.scheduleAtFixedRate(new TimerTask() {@Override public void run()
		{
			decoderHandler.sendEmptyMessage(UPDATE_PROGRESS);
		}}, 100, 250);

		decodedFilename = NativeMp3Decode(filename, nativeCtx);
		timer.cancel();
		decoderHandler.sendEmptyMessage(DISMISS_PDIALOG);
		// The native call returns the literal "decode_failure" on failure; otherwise the returned
		// name is stored and handed to the listener.
		decoderHandler.sendEmptyMessage(decodedFilename.equals("decode_failure") ? DECODE_FAILED : DECODE_COMPLETED);
		// Posted last, so the queued dismiss and result messages are handled before the context is
		// released.
		decoderHandler.sendEmptyMessage(DESTROY_NATIVE_CTX);
	}



	public abstract static class OnDecodeFinishedListener
	{
		public abstract void OnDecodeCompleted(String filename);
		public abstract void OnDecodeFailed();
	}





	private native String NativeMp3Decode(String filename, long nativeCtx);
	private native float GetProgress(long nativeCtx);
	private native long DestroyNativeContext(long ctx);
	private native long CreateNativeContext();

}
