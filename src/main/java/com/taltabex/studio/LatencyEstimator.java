/*
 * Runs a latency measurement and stores its result as the latency compensation. The estimator also
 * offers entry of a value by hand. The start dialog copies a reference sweep into the cache and
 * opens a spinner. It then starts a native task whose handle is kept in nativeEstimator, where 0
 * means no task is running. ShowResultDialog turns a result code into a message, stores the
 * measured value for usable results and may offer a repeat. A repeat shows the same start dialog
 * again. Dismiss and the spinner's dismiss listener both cancel the native task while the handle
 * is nonzero.
 */
package com.taltabex.studio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.taltabex.common.AnalyticsTracker;
import com.taltabex.common.AudioDevice;
import com.taltabex.common.Dbg;
import com.taltabex.common.LatencyCompensation;
import com.taltabex.common.PrefManager;
import com.taltabex.common.QuickAlert;
import com.taltabex.common.nString;
import com.taltabex.common.nStringID;
import com.taltabex.common.nTrackBaseActivity;
import com.taltabex.diapason.DiapasonApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LatencyEstimator {
	private LatencyEstimator() {
		nativeEstimator = 0;
	}

	/**
	 * Result codes read by ShowResultDialog. Only NOISY, LOUSY and GOOD store a compensation
	 * value; LOUSY and GOOD are the only ones that hide the repeat button.
	 */
	final static public int LATENCY_MEASUREMENT_CANCELLED = -2;
	final static public int LATENCY_MEASUREMENT_ERROR = -1;
	final static public int LATENCY_MEASUREMENT_INVALID = 0;
	final static public int LATENCY_MEASUREMENT_BAD = 1;
	final static public int LATENCY_MEASUREMENT_LOUSY = 2;
	final static public int LATENCY_MEASUREMENT_GOOD = 3;
	final static public int LATENCY_MEASUREMENT_NOISY = 4;

	public native long StartNativeTask(String referenceSound);
	public native void CancelNativeTask(long estimator);

	private long nativeEstimator;

	Context callingContext;
	private Dialog startDialog = null;
	private AlertDialog manualSettingDialog = null;
	private AlertDialog resultDialog = null;
	private ProgressDialog progressDialog = null;

	/**
	 * Static, so the count of repeats carries across every estimator instance while the process
	 * lives.
	 */
	static int numAttempts = 0;

	/**
	 * Picks the 48 kHz sweep when the device rate is 48000 and the other asset for any other rate.
	 * It then copies the asset into the app cache and returns the absolute path for the native
	 * task.
	 */
	public static String CopyReferenceSoundToCache(Context context){
		String referenceSoundFileName = "";
		if( AudioDevice.GetSampleRate(true)==48000 ){
			referenceSoundFileName = "microsweep_48k.wav";
		} else{
			referenceSoundFileName = "microsweep.wav";
		}
		AssetManager assetManager = context.getAssets();

		String cachePath = ((DiapasonApp)context.getApplicationContext()).GetCachePath();
		
		File refFile = new File(cachePath, referenceSoundFileName);	
		
		// Try-with-resources closes both streams even when the copy throws.
		try (InputStream in = assetManager.open(referenceSoundFileName);
				FileOutputStream out = new FileOutputStream(refFile)) {
			copyFile(in, out);
	        out.flush();
	         
		} catch (Exception e) {  
	        Dbg.msg("Exception trying to copy reference file for latency estimation."); 
	        Log.e("errore", e.getMessage());
	    }
		// The path is returned even when the copy threw; the exception is only logged.
		return refFile.getAbsolutePath();
	}	
	
	/**
	 * Builds the start dialog and keeps it in startDialog, which the progress and result dialogs
	 * later use for their context and a repeat shows again. In manual mode the current-latency
	 * line is left alone and the extra button becomes Not now.
	 */
	private void CreateMainDialog(final Context ctx, boolean manual_setting)
	{
        AnalyticsTracker.SendScreenView( "LatencyEstimator" );

		callingContext = ctx;
		final Dialog dialog = new Dialog(ctx);
        dialog.setContentView(R.layout.latency_estimator);
        dialog.setTitle( R.string.latency_compensation_title );

		startDialog = dialog;
		// A do-while(false) block, so that break can skip the current-latency text when
		// manual_setting is true.
		do{

			if( manual_setting ) break;

			// The stored value is shown negated. This matches ShowManualLatencySettingDialog,
			// which stores the negative of what the user types.
			String curr_latency = "Current: "+-LatencyCompensation.Get() + " "+ nString.get(nStringID.sSAMPLES);
			if( LatencyCompensation.IsDirty() ){
				curr_latency += " (NOT up-to-date)";
			}

			TextView tv = (TextView)dialog.findViewById(R.id.current_latency);
			tv.setText(curr_latency);
		}while(false);


        Button button = (Button) dialog.findViewById(R.id.latency_go);
        // Saves the share choice first, because SendStats reads it later. ShowProgress runs before
        // the task starts and before startDialog is dismissed; it takes its context from
        // startDialog. The dismissed start dialog is kept so a repeat can show it again.
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { 
            	CheckBox cb = (CheckBox) dialog.findViewById(R.id.share_result);
            	PrefManager.SaveBool("ShareLatencyResult", cb.isChecked() );
            	
            	String referencePath = CopyReferenceSoundToCache( startDialog.getContext() );
            	Transport.SetCountin(false);
            	ShowProgress();
            	nativeEstimator = StartNativeTask( referencePath );
            	startDialog.dismiss();            	
   			 } 
        });
            
        Button buttonManual = (Button) dialog.findViewById(R.id.latency_extrabutton);

		// Outside manual mode the extra button opens the manual entry dialog and keeps a reference
		// to it, so Dismiss can close it.
		if( !manual_setting){
			buttonManual.setText(R.string.set_manually);
			buttonManual.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	manualSettingDialog = ShowManualLatencySettingDialog(ctx);
                    startDialog.dismiss();
	            }
	        });
		}
		else
		{
			buttonManual.setText( R.string.not_now );
			buttonManual.setOnClickListener(new View.OnClickListener() {
				// Casts callingContext, so in manual mode ctx must be an nTrackBaseActivity.
				public void onClick(View v) {
					((nTrackBaseActivity)callingContext).OnLatencyEstimationRefused();
					startDialog.dismiss();
				}
			});
		}
      	
        // The share checkbox defaults to checked when no choice has been saved yet.
        boolean shareResult = PrefManager.LoadBool("ShareLatencyResult", true);
    	((CheckBox) dialog.findViewById(R.id.share_result)).setChecked( shareResult );
        
        SetLocalizedStrings(dialog, manual_setting);
        dialog.show();
	}

	/**
	 * The only way to get an instance, since the constructor is private; keep the result in order
	 * to call Dismiss later.
	 */
	public static LatencyEstimator Show(Context ctx,  boolean manual_setting) {		
		LatencyEstimator estimator = new LatencyEstimator();

		estimator.CreateMainDialog(ctx, manual_setting);
		estimator.startDialog.show();
		return estimator;
	}
	
	/**
	 * Signed numeric input that starts at "0". Set stores the negated input: typing 300 calls
	 * LatencyCompensation.Set(-300).
	 */
	static AlertDialog ShowManualLatencySettingDialog(final Context ctx){
		
		// Set an EditText view to get user input
		AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
		alert.setTitle("Latency Compensation");
		alert.setMessage("Insert a value in samples");
		
		final EditText input = new EditText(ctx);
		input.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED);
		input.setText("0");
		alert.setView(input);

		alert.setPositiveButton("Set", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				int value;
				try {
					value = Integer.parseInt(input.getText().toString());
					LatencyCompensation.Set(-value);
					QuickAlert.Toast( "New latency compensation value: " + value + " samples" );
				} catch (NumberFormatException e) {
					QuickAlert.Toast( "Invalid number" );
				}
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
			}
		});

		return alert.show();
	}

	/**
	 * Copies in 1024-byte chunks and writes only the bytes each read returns, so a 2500-byte asset
	 * goes out as 1024, 1024 and 452.
	 */
	private static void copyFile(InputStream in, OutputStream out) throws IOException {
	    byte[] buffer = new byte[1024];
	    int read;
	    while((read = in.read(buffer)) != -1){
	      out.write(buffer, 0, read);
	    }
	}

	
	/**
	 * Zeroes the handle before closing the spinner. Without that, the spinner's dismiss listener
	 * would cancel the task again and show the canceled toast. Each dialog is closed only if it
	 * was ever created.
	 */
	public void Dismiss()
	{
		if( nativeEstimator != 0){
			CancelNativeTask(nativeEstimator);
		}

		nativeEstimator = 0;

		if( startDialog != null )
			startDialog.dismiss();

		if(manualSettingDialog != null)
			manualSettingDialog.dismiss();

		if(resultDialog != null)
			resultDialog.dismiss();

		DismissProgress();
	}
	
	/**
	 * Nulls the reference after dismissing, so a second call does nothing.
	 */
	void DismissProgress(){
		if ( progressDialog == null ) return;
		
		progressDialog.dismiss();
		progressDialog = null;
	}
		
	/**
	 * Replaces the texts set in CreateMainDialog with localized strings picked by id. The extra
	 * button's label depends on manual_setting, the same way as its click handler.
	 */
	void SetLocalizedStrings(Dialog d, boolean manual_setting){
		nString.Text(d, R.id.latency_message, 57965 );
		nString.Text(d, R.id.share_result, 65271 );
		
		if( manual_setting)
			nString.Text(d, R.id.latency_extrabutton, 707 ); //'not now' button
		else
			nString.Text(d, R.id.latency_extrabutton, 57969 ); //'manual button' manual
		
		nString.Text(d, R.id.latency_go, 303 );
	}
	
	/**
	 * The analytics event is always sent, with the fixed label from getCondensedDeviceModel. The
	 * second report is sent only while the saved share preference, default true, is on.
	 */
	void SendStats(String category, String action, int value){
        AnalyticsTracker.SendEvent( category, action, getCondensedDeviceModel(), value );

		if( !PrefManager.LoadBool("ShareLatencyResult", true ) )
			return;

	    BetaUtils.sendStats( callingContext, category, action, value );
	}

    String getCondensedDeviceModel(){
    	return "latency";
    }
	
	/**
	 * Called with the result code and a count that is both the reported stat value and, for usable
	 * results, the value passed to LatencyCompensation.Set. A code outside the listed constants
	 * leaves message null.
	 */
	void ShowResultDialog(int beacons_detected, int result){
		String message = null;

		boolean offerRepeat = true;
		
		// Cleared before DismissProgress so the spinner's dismiss listener treats the task as
		// finished and neither cancels it nor shows the canceled toast.
		nativeEstimator = 0;
		DismissProgress();
		
		switch( result )
		{
			case LATENCY_MEASUREMENT_ERROR:{
				SendStats("LatencyEstimatorResult", "LATENCY_MEASUREMENT_ERROR", beacons_detected );
				
				message = nString.get( nStringID.sERROR_COMPLETING_LATENCY_ESTIMATION ) +". " + nString.get(nStringID.sPLEASE_REPEAT_TEST) + ". "+ nString.get(nStringID.sISSUE_PERSISTS_CONTACT)+ "\n\n";
				break;
			}
			case LATENCY_MEASUREMENT_INVALID:
			{
				SendStats("LatencyEstimatorResult", "LATENCY_MEASUREMENT_INVALID", beacons_detected );
				
				message = nString.get( nStringID.sERROR_DURING_LATENCY_ESTIMATION ) +". " +nString.get(nStringID.sPLEASE_REPEAT_TEST) + ". "+ nString.get(nStringID.sISSUE_PERSISTS_CONTACT)+ "\n\n";
				break;
			}
			case LATENCY_MEASUREMENT_BAD:
			{
				message = nString.get(nStringID.sBAD_LATENCY_MEASUREMENT) + ". " + nString.get( nStringID.sENSURE_HEADPHONES_REPEAT_TEST ) + "\n\n" + nString.get(nStringID.sISSUE_PERSISTS_MIC_LEVEL);
				SendStats("LatencyEstimatorResult", "LATENCY_MEASUREMENT_BAD", beacons_detected );

				if( DiapasonApp.IsSongtree() )
					message += " (Pro recorder -> Gear icon)";
					
				break;
			}
			case LATENCY_MEASUREMENT_CANCELLED:{
				SendStats("LatencyEstimatorResult", "LATENCY_MEASUREMENT_CANCELLED", beacons_detected );
				
				message = "Latency estimation procedure cancelled. Please repeat the test.\n\n";
				break;
			}
			case LATENCY_MEASUREMENT_NOISY:{
				SendStats("LatencyEstimatorResult", "LATENCY_MEASUREMENT_NOISY", beacons_detected );
				
				// A noisy result is stored like a good one, but the repeat button is still
				// offered.
				LatencyCompensation.Set( beacons_detected );
				message = nString.get( nStringID.sMEASURED_LATENCY ) + ": " + LatencyCompensation.Get() * -1 + " " + nString.get(nStringID.sSAMPLES) + ".";
				break;
			}
			case LATENCY_MEASUREMENT_LOUSY:
			case LATENCY_MEASUREMENT_GOOD:	{
				SendStats("LatencyEstimatorResult", (result == LATENCY_MEASUREMENT_GOOD) ? "LATENCY_MEASUREMENT_GOOD" : "LATENCY_MEASUREMENT_LOUSY", beacons_detected );
				
				LatencyCompensation.Set( beacons_detected );
				message = nString.get( nStringID.sMEASURED_LATENCY ) + ": " + LatencyCompensation.Get() * -1 + " " + nString.get(nStringID.sSAMPLES) + ".";
				// offerRepeat=false means no repeat button, and the negative button reads "Ok".
				offerRepeat = false;
				break;
			}
		}

		// startDialog must exist here, so this runs only after CreateMainDialog.
		Context activityContext = startDialog.getContext();
		
		AlertDialog.Builder alert = new AlertDialog.Builder( activityContext );
		
		// Options
		alert.setMessage( message );
		
		final boolean askingrepeat = offerRepeat;
		 if (askingrepeat ){
			 alert.setPositiveButton( nString.get(nStringID.sREPEAT_TEST) , new DialogInterface.OnClickListener() {
		   		  public void onClick(final DialogInterface dialog, int which) {
		   			// Post-increment: the first repeat reports 0 and leaves numAttempts at 1. The
		   			// next repeat reports 1.
		   			SendStats("LatencyEstimatorAction", "RepeatTest", numAttempts++);   			     
		   			startDialog.show();
		   			dialog.dismiss();
		   		  }
		   		});
		 }

		 // With a repeat offered, this button declines it and reports DontRepeatFail. Otherwise it
		 // reads Ok and reports Accepted; either way the current numAttempts is sent.
		 alert.setNegativeButton(askingrepeat ? nString.get(nStringID.sDONT_REPEAT) : "Ok", new DialogInterface.OnClickListener() {
	   		  public void onClick(DialogInterface dialog, int which) {
	   			SendStats("LatencyEstimatorAction", askingrepeat ? "DontRepeatFail" : "Accepted",  numAttempts );					
                AnalyticsTracker.SendScreenView( "Timeline" );

	   		  }
	   		});		
		
		resultDialog = alert.create();
		resultDialog.show();

	}
	
	/**
	 * Indeterminate spinner; a touch outside does not close it, but it remains cancelable by Back.
	 */
	void ShowProgress(){
		progressDialog = new ProgressDialog( startDialog.getContext() );
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage( nString.get(nStringID.sREC_LATENCY_COMPENSATION) +"\n"+ nString.get(nStringID.sPLEASE_WAIT) + "." );
		progressDialog.setIndeterminate(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		// Registered after show(). If the spinner is closed while a task handle is set, this
		// cancels the native task and zeroes the handle, so later cancel paths skip it.
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (nativeEstimator != 0){ 
					QuickAlert.Toast("Latency calculation canceled"); 
					CancelNativeTask(nativeEstimator);
					nativeEstimator = 0;
				}
			}
		});
	}
}
