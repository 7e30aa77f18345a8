/*
 * Wraps a native audio engine with static Android-side control: audio focus, output routing,
 * Bluetooth SCO, fast-path detection and the preferences that persist engine settings. Init must
 * run first, because most methods go through the AudioManager and focus listener it creates.
 * Settings are staged in native code, usually after InitializeNextSettings, and take effect
 * through ApplyAudioSettingsChanges, which also claims or releases focus depending on whether a
 * USB device or OpenSL is active and then notifies the registered listeners. Start and Stop pair
 * driver start and stop with focus handling, and the dialog path can switch focus handling off for
 * the rest of the process.
 */
package com.taltabex.common;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.taltabex.diapason.DiapasonApp;
import com.taltabex.studio.R;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class AudioDevice {
	private static final String TAG = "AudioDevice (Java)";

	/**
	 * Result codes of ApplyAudioSettingsChanges: zero is success and every failure is negative, so
	 * callers test res < 0.
	 */
	public static final int AUDIOSETTINGS_OK=0;
	public static final int AUDIOSETTINGS_ERROR_DEVICES=-1;
	public static final int AUDIOSETTINGS_ERROR_SR=-2;
	public static final int AUDIOSETTINGS_ERROR_FPB=-3;
	public static final int AUDIOSETTINGS_ERROR_CHANNELS=-4;
	public static final int AUDIOSETTINGS_ERROR_AUDIOFOCUS=-5;
	
	public static final int COMPATIBLE=1;
	public static final int NON_COMPATIBLE=0;
	public static final int NO_SUCH_DEVICE=-1;
	
	public static final int OPENSL = 0;
	public static final int LIBUSB = 1;
	
	public static final int OUTPUT_ROUTE_SPEAKER = 0;
	public static final int OUTPUT_ROUTE_EARPIECE = 1;
	
	public static final int REC_PRESET_GENERIC = 1;
	public static final int REC_PRESET_CAMCORDER = 2;
	public static final int REC_PRESET_VOICE_RECOGNITION = 3;
	public static final int REC_PRESET_VOICE_COMMUNICATION = 4;
	public static final int REC_PRESET_UNPROCESSED = 5;
	
	public static final int DEFAULT_SAMPRATE=44100;
	public static final int DEFAULT_OUTROUTE=OUTPUT_ROUTE_SPEAKER;
	public static final int DEFAULT_NUMBUFF=2;
	public static final int DEFAULT_BUFFSIZE=1024;
	public static final int DEFAULT_MAXDRIFT=2;
	public static final String PREF_AUDIO_LOADED_DEFAULTS="audiosettings_defaults";
	public static final String PREF_AUDIO_RECPRES="audiosettings_recordingpreset";
	public static final String PREF_AUDIO_OUTROUTE="audiosettings_outputroute";
	public static final String PREF_AUDIO_MAXDRIFT="audiosettings_maxdrift";
	
	public static final String PREF_AUDIO_BUFFSIZE="audiosettings_buffersize";	
	public static final String PREF_AUDIO_NUMBUFF="audiosettings_numbuffers";
	public static final String PREF_AUDIO_SAMPRATE="audiosettings_samplerate";
	public static final String PREF_AUDIO_SETAFFINITY="audiosettings_setaffinity";
	public static final String PREF_AUDIO_TUNEBUFFERS="audiosettings_tunebuffers";
	public static final String PREF_AUDIO_MAXCPU="audiosettings_maxcpu";
	public static final String PREF_AUDIO_REVERB="audiosettings_reverb";
	public static final String PREF_AUDIO_COMPOSITEDEVICEMODE="audiosettings_compositedevicemode";
	
	public static final int COMPOSITE_DEVICE_MODE_DEFAULT=0;
	public static final int COMPOSITE_DEVICE_AUDIO_AND_MIDI=0;
	public static final int COMPOSITE_DEVICE_MIDI_ONLY=1;
	public static final int COMPOSITE_DEVICE_AUDIO_ONLY=2;
	
	public static final String PREF_AUDIO_USB_DEVICE_ID="ntrack_audiosettings_USB_device_id";
	
	public static final String PREF_AUDIO_USB_BUFFSIZE="ntrack_audiosettings_USB_buffersize";	
	public static final String PREF_AUDIO_USB_NUMBUFF="ntrack_audiosettings_USB_numbuffers";
	public static final String PREF_AUDIO_USB_SAMPRATE="ntrack_audiosettings_USB_samplerate";
	public static final String PREF_AUDIO_USB_NUM_INS="ntrack_audiosettings_USB_num_active_inputs";
	public static final String PREF_AUDIO_USB_NUM_OUTS="ntrack_audiosettings_USB_num_active_outputs";
	
	public static final String PREF_AUDIO_USB_IN_INTERFACE="ntrack_audiosettings_USB_input_interface";
	public static final String PREF_AUDIO_USB_OUT_INTERFACE="ntrack_audiosettings_USB_output_interface";

	
	public interface AudioDeviceListener {
		public void OnDeviceChanged(int device);
	}
	
	/**
	 * A HashSet, so adding the same listener twice keeps a single entry and AddListener then
	 * returns false.
	 */
	private static Set<AudioDeviceListener> listeners = new HashSet<AudioDevice.AudioDeviceListener>();
	
	private static int currentMode = OPENSL;

	private static AudioManager audioMan=null;
	private static nTrackAudioFocusListener audioFocusListener;
	private static boolean deviceHasLowLatencyFeature = false;
	private static boolean deviceHasLowLatencyFeaturePro = false;
	
	
	private static boolean audioDriverStarted=false;
	/**
	 * Set by DoStartAudioDrivers and cleared by DoStopAudioDrivers.
	 */
	private static boolean started = true; //Initial state

	private static boolean allowBackgroundAudio = false;
	/**
	 * Set to true only by the "ignore" button of AudioFocusErrorDialog. Once set, Start, Stop and
	 * AudioFocusOk skip focus handling.
	 */
	private static boolean ignoreFocus = false;

	/**
	 * Must run before any method that touches audioMan or audioFocusListener, otherwise those
	 * calls meet null references. The pro-audio feature is only queried on API 23 and later and
	 * stays false below that.
	 */
	public static void Init(Context context) {
		PackageManager pm = context.getPackageManager();
		deviceHasLowLatencyFeature = pm.hasSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY);
		deviceHasLowLatencyFeaturePro = false;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			deviceHasLowLatencyFeaturePro = pm.hasSystemFeature(PackageManager.FEATURE_AUDIO_PRO);
		}

		audioMan = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		audioFocusListener = new nTrackAudioFocusListener();
	}

	public static void Reset() {
		audioMan = null;
		audioFocusListener = null;
		deviceHasLowLatencyFeature = false;
	}
	
	/**
	 * With OpenSL and focus handling enabled, a refused focus request blocks the caller for 300 ms
	 * and is retried once. If the retry also fails, the drivers are not started, the error dialog
	 * is shown and false is returned. In every other case the drivers start and the result is
	 * true.
	 */
	public static boolean Start() {
		nTrackLog.i("AUDIOSTART", "Audiodevice.Start");
		if (GetMode() == OPENSL) {
			if (!ShouldIgnoreFocus() && (!RequestAudioFocus())) {
				SystemClock.sleep(300);
				QuickAlert.Toast("Retrying getting audio focus");
				boolean got=RequestAudioFocus();
				if (got) {
					DoStartAudioDrivers();
					return true;
				} else {
					// Passing true lets either dialog button start the drivers later, without
					// asking for focus again.
					AudioFocusErrorDialog( true );
					return false;
				}
			}
		} 
		
		DoStartAudioDrivers();
		return true;
	}
	
	public static boolean Stop() {

		// Focus is given up only where Start would have claimed it, which keeps the two calls
		// symmetric.
		if (GetMode() == OPENSL && !ShouldIgnoreFocus()) {
			AbandonAudioFocus();
		}
		DoStopAudioDrivers();
		return true;
	}
	
	public static void RestartAudioEngine() {
		AudioDevice.InitializeNextSettings();
		AudioDevice.ApplyAudioSettingsChanges();
	}

	public static void ClearListeners() {
		listeners.clear();
	}
	
	public static boolean AddListener(AudioDeviceListener listener) {
		return listeners.add(listener);
	}
	
	public static boolean RemoveListener(AudioDeviceListener listener) {
		return listeners.remove(listener);		
	}
	
	/**
	 * Iterates the live set, so a listener that adds or removes listeners from inside
	 * OnDeviceChanged would break the iteration.
	 */
	private static void CallListeners(int mode) {
		Iterator<AudioDeviceListener> iter = listeners.iterator();
		while (iter.hasNext()) {
			AudioDeviceListener listener = iter.next();
			listener.OnDeviceChanged(mode);
		}
	}
	
	/**
	 * Asks native code on each call, so the result follows whichever device the engine currently
	 * has open.
	 */
	public static int GetMode() {
		return IsUsbDeviceActive()? LIBUSB : OPENSL;
	}

	public static boolean AllowBackgroundAudio() {
		// Background audio is allowed if the runtime flag, the native route check or the stored
		// BACKGROUND_AUDIO preference says so. Any one of the three is enough.
		return allowBackgroundAudio || IsAudiorouteAudioDevice() || PrefManager.LoadBool("BACKGROUND_AUDIO", false);
	}

	public static void SetBackgroundAudio(boolean allow) {
		allowBackgroundAudio = allow;
	}

	
	public static boolean GetWantSetThreadAffinity() {
		return PrefManager.LoadInt(PREF_AUDIO_SETAFFINITY,1)==1;
	}
	
	public static void SetWantSetAffinity(boolean on) {
		PrefManager.SaveInt(PREF_AUDIO_SETAFFINITY, on?1:0);
	}
	
	public static boolean GetWantTuneBuffers() {
		return PrefManager.LoadInt(PREF_AUDIO_TUNEBUFFERS,1)==1;
	}
	
	public static boolean GetWantMaximizeCpu() {
		return false;
	}
	
	public static boolean GetWantReverb() {
		return PrefManager.LoadInt(PREF_AUDIO_REVERB,0)==1;
	}
	public static void SetWantReverb(boolean on) {
		PrefManager.SaveInt(PREF_AUDIO_REVERB, on?1:0);
		// Pushes the full set of CPU flags to native code right away. SetWantSetAffinity and
		// SetWantMaximizeCpu only save the preference.
		SetCpuExclusiveCores(getExclusiveCores(),GetWantSetThreadAffinity(),GetWantTuneBuffers(),GetWantMaximizeCpu(),GetWantReverb());	
	}
	
	public static void SetWantMaximizeCpu(boolean on) {
		PrefManager.SaveInt(PREF_AUDIO_MAXCPU, on?1:0);
	}
	
	public static void SetWantTuneBuffers(boolean on) {
		PrefManager.SaveInt(PREF_AUDIO_TUNEBUFFERS, on?1:0);
		SetCpuExclusiveCores(getExclusiveCores(),GetWantSetThreadAffinity(),GetWantTuneBuffers(),GetWantMaximizeCpu(),GetWantReverb());		
	}

	/**
	 * Returns an empty array when affinity is disabled, when the API level is below 24, or when
	 * the platform call throws. Native code therefore always receives a non-null array.
	 */
	private static int[] getExclusiveCores() {
		int[] cores = new int[0];
		if (!GetWantSetThreadAffinity()) {
			return cores;
		}
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
			try {
				cores = android.os.Process.getExclusiveCores();
			} catch (RuntimeException ex2) {
				Log.d("RuntimeException", "Error invoking getExclusiveCores");
			}
		}
		return cores;
	}

	public static int ApplyAudioSettingsChanges() {
		// Commits whatever settings were staged in native code. A negative result is passed back
		// unchanged and listeners are not called.
		int res = NativeApplyAudioSettingsChanges();
		
		if (res < 0) {
			Log.e(TAG, "Error applying audio settings");
		} else {
			// A USB device works outside the platform mixer, so focus is released and stored
			// latency compensation is ignored. Under OpenSL, compensation is reloaded and focus is
			// required.
			if (GetMode() == LIBUSB ) {
				AbandonAudioFocus();
				LatencyCompensation.Ignore();
			} else if (GetMode() == OPENSL) {
				LatencyCompensation.Load();
				if (!RequestAudioFocus()) {
					// With focus refused, the drivers are stopped and the result is replaced by
					// AUDIOSETTINGS_ERROR_AUDIOFOCUS (-5). Listeners are still told the mode
					// afterwards.
					DoStopAudioDrivers();
					res=AUDIOSETTINGS_ERROR_AUDIOFOCUS;
				}
			}
			CallListeners(GetMode());
		}
	
		return res;
	}
	
	public static boolean AbandonAudioFocus() {
		// Throws if Init has not run, because audioMan is null. The listener's flag is cleared
		// only on a granted result.
		int result = audioMan.abandonAudioFocus(audioFocusListener);

		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			audioFocusListener.SetHasAudioFocus(false);
			return true;
		} else {
			Dbg.Toast("Could not release audio focus! If this causes problems, please report us.");
		}

		return false;
	}
	
	public static boolean RequestAudioFocus() {
		// Requests permanent focus on the music stream and records the outcome in the listener,
		// which DoesHaveAudioFocus reads later.
		int result = audioMan.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		
		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			audioFocusListener.SetHasAudioFocus(true);
			return true;
		} else {
			audioFocusListener.SetHasAudioFocus(false);			
		}

		return false;
	}
	
	public static boolean DoesHaveAudioFocus() {
		return ((audioFocusListener != null) && audioFocusListener.DoesHaveAudioFocus());
	}
	
	public static void AudioFocusErrorDialog(final boolean actuallyStart){
		AnalyticsTracker.SendScreenView("AudioFocusErrorDialog");
		// Without a context for the dialog, the method returns and nothing is started.
		if (QuickAlert.GetQuickAlertContext() == null) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(QuickAlert.GetQuickAlertContext() );
		builder.setTitle(R.string.audio_focus_error_title);
		builder.setMessage(R.string.audio_focus_error_message);

		builder.setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				Retry(actuallyStart);
				dialog.dismiss();
			}
		});

		builder.setNegativeButton(R.string.ignore, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				SetIgnoreFocus(true);
				Retry(actuallyStart);
				dialog.dismiss();
			}
		});

		builder.create().show();
	}
	
	/**
	 * Starts the drivers without requesting focus, so a retry succeeds even if focus is still held
	 * elsewhere.
	 */
	static void Retry(boolean actuallyStart){
		if(actuallyStart){
			DoStartAudioDrivers();
		}
	}
	
	private static void SetIgnoreFocus(boolean ignore){
		ignoreFocus = ignore;
	}
	
	public static boolean ShouldIgnoreFocus(){
		return ignoreFocus;
	}
	
	public static boolean AudioFocusOk(){
		// The checks short-circuit in order: an active USB device, then the ignore flag, then
		// focus already held. Only when all three fail is focus requested, which may change the
		// focus state as a side effect.
		return (IsUsbDeviceActive() || ShouldIgnoreFocus() || (DoesHaveAudioFocus() || RequestAudioFocus()));
	}
	
	/**
	 * Only stages values in native code; ApplyAudioSettingsChanges must follow for them to take
	 * effect. When the tuner is static the recording preset is left as is, so IsFastPathEnabled
	 * stays false unless the preset already is REC_PRESET_VOICE_RECOGNITION.
	 */
	public static void EnableFastPath() {
        SetFramesPerBuffer(GetOptimalFramesPerBuffer());

        SetSampleRate(GetOptimalSampleRate());

		if (!DiapasonApp.IsTunerStatic()) {
			SetRecordingPreset(REC_PRESET_VOICE_RECOGNITION);
		}
	}
	
	public static boolean IsFastPathAvailable() {
        // Needs API 17 or later plus the low-latency feature recorded by Init. Before Init, the
        // feature flag is false.
        return (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) && deviceHasLowLatencyFeature;
	}
	
	public static boolean IsFastPathAvailablePro() {
		return deviceHasLowLatencyFeaturePro;
	}
	
	public static boolean IsFastPathEnabled(boolean output) {
		if (!IsFastPathAvailable()) {
			return false;
		}
		
		// The fast path counts as enabled only when all three match. For example, a device
		// reporting 48000 Hz and 192 frames with the engine at 44100 Hz returns false.
		return (GetSampleRate(output)==GetOptimalSampleRate() &&
				GetFramesPerBuffer(output)==GetOptimalFramesPerBuffer() &&
				GetRecordingPreset()==REC_PRESET_VOICE_RECOGNITION);
	}

	public static int GetOptimalFramesPerBuffer() {
		if (!IsFastPathAvailable()) {
			return DEFAULT_BUFFSIZE;
		}
		// The platform reports this value as a decimal string. A missing property falls back to
		// 1024, and a non-numeric one makes Integer.parseInt throw NumberFormatException.
		String property = audioMan.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
		if (property == null) {
			return DEFAULT_BUFFSIZE;
		}
		return Integer.parseInt(property);
	}

	public static int GetOptimalSampleRate() {
		if (!IsFastPathAvailable()) {
			return DEFAULT_SAMPRATE;
		}
		String property = audioMan.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
		if (property == null) {
			return DEFAULT_SAMPRATE;
		}
		return Integer.parseInt(property);
	}

	/**
	 * Bytes needed for the given duration with the current audio format.
	 * Falls back to 16-bit stereo at 44.1 kHz if the format yields no positive size.
	 */
	public static long CalculateMinSpace(long duration) {
		// GetBitDepth() / 8 is integer division, so 24-bit gives 3 bytes and anything under 8 bits
		// gives 0. Example: 16-bit, 48000 Hz, 2 channels and duration 10 give 2 × 48000 × 2 × 10 =
		// 1,920,000. 176400 equals 44100 × 2 channels × 2 bytes.
		long bytes = GetBitDepth() / 8 * GetSampleRate(true) * GetNumChannels() * duration;
		return bytes <= 0L ? 176400L * duration : bytes;
	}
	
	public static boolean LoadAudioSettings(boolean loadNative) {
		return LoadAudioSettings(currentMode,loadNative);
	}
	
	public static void LoadAudioSettings() {
		LoadAudioSettings(currentMode,true);
	}
	
	/**
	 * 
	 * @param mode
	 * @param loadNative
	 * @return true if a saved recording preset was loaded
	 */
	public static boolean LoadAudioSettings(int mode, boolean loadNative) {
        // Affinity and CPU flags go to native code in every mode. The rest is loaded only for
        // OpenSL, so other modes always return false.
        SetCpuExclusiveCores(getExclusiveCores(), GetWantSetThreadAffinity(), GetWantTuneBuffers(), GetWantMaximizeCpu(), GetWantReverb());

		boolean hasSavedPreset=false;
		
		if (mode==OPENSL) {
			// -1 marks "never saved". In that case the version- and tuner-dependent default preset
			// is used instead.
			int recP=PrefManager.LoadInt(PREF_AUDIO_RECPRES, -1);				
			hasSavedPreset = recP != -1;
			
			SetRecordingPreset(hasSavedPreset?recP:GetDefaultRecordingPreset());
			SetOutputRoute(PrefManager.LoadInt(PREF_AUDIO_OUTROUTE, DEFAULT_OUTROUTE));
			SetMaxDriftInBuffers(PrefManager.LoadInt(PREF_AUDIO_MAXDRIFT, DEFAULT_MAXDRIFT));
			if (loadNative) {
				// Runs after the Java-side values are set, so anything the native preferences also
				// cover is applied last.
				PrefManager.LoadNativePreferences();
			}
						
			if (!hasSavedPreset) {				
				IsFastPathAvailable();
			}
		}
		return hasSavedPreset;
	}
	
	public static void SaveAudioSettings() {
		//Save native prefs
		PrefManager.SaveNativePreferences();
		// Drift, preset and route are saved in every mode. The USB block stores exactly the keys
		// that AutomaticallyActivateDevice reads back.
		PrefManager.SaveInt(PREF_AUDIO_MAXDRIFT, AudioDevice.GetMaxDriftInBuffers(true));
		PrefManager.SaveInt(PREF_AUDIO_RECPRES, AudioDevice.GetRecordingPreset());
		PrefManager.SaveInt(PREF_AUDIO_OUTROUTE, AudioDevice.GetOutputRoute());
		if (GetMode() == LIBUSB) {
			PrefManager.SaveString(PREF_AUDIO_USB_DEVICE_ID, AudioDevice.GetActiveUsbDeviceId());
			PrefManager.SaveInt(PREF_AUDIO_USB_BUFFSIZE, AudioDevice.GetFramesPerBuffer(true));
			PrefManager.SaveInt(PREF_AUDIO_USB_NUMBUFF, AudioDevice.GetNumberOfBuffers(true));
			PrefManager.SaveInt(PREF_AUDIO_USB_SAMPRATE, AudioDevice.GetSampleRate(true));
			PrefManager.SaveInt(PREF_AUDIO_USB_NUM_INS, AudioDevice.GetMaxNumInputs(true));
			PrefManager.SaveInt(PREF_AUDIO_USB_NUM_OUTS, AudioDevice.GetMaxNumOutputs(true));
			PrefManager.SaveString(PREF_AUDIO_USB_IN_INTERFACE, AudioDevice.GetActiveAudioDevice(false));
			PrefManager.SaveString(PREF_AUDIO_USB_OUT_INTERFACE, AudioDevice.GetActiveAudioDevice(true));
		}
	}
	
	public static void CheckApplyFastPathSettingsNow() {
		//set this to faster settings for low-latency

		boolean defaultsApplied=PrefManager.LoadBool(PREF_AUDIO_LOADED_DEFAULTS, false);
		// The flag is saved before the attempt, so the fast-path defaults are tried at most once
		// per installation, even if applying them fails.
		if (!defaultsApplied) {
			PrefManager.SaveBool(PREF_AUDIO_LOADED_DEFAULTS, true);
			ApplyFastPathSettingsNow();
		}
	}
	
	public static native boolean IsAudiorouteAudioDevice();
	
	/**
	 * 
	 * @return -1: Not available or already enabled
	 * 		   -2: A USB device is active
	 * 		   otherwise the result of ApplyAudioSettingsChanges()
	 */
	public static int ApplyFastPathSettingsNow() {
		if (IsUsbDeviceActive()) {
			return -2;
		}
		else if ((IsFastPathAvailable() && !IsFastPathEnabled(true))) {
			// Clears the staged settings so EnableFastPath starts from a fresh set before the
			// commit.
			InitializeNextSettings();
			EnableFastPath();
			return ApplyAudioSettingsChanges();

		}
		return -1;
	}
	
	public static void ForceAudioToEarpiece(boolean force) {
		try {
			// Forcing selects communication mode with the speakerphone off, which GetOutputRoute
			// reads as the earpiece. Releasing only restores normal mode and leaves the
			// speakerphone state alone.
			if (force) {
				audioMan.setMode(AudioManager.MODE_IN_COMMUNICATION);						
				audioMan.setSpeakerphoneOn(false);
			} else {
				audioMan.setMode(AudioManager.MODE_NORMAL);			
			}
		}
		catch (SecurityException ex) {
			Log.e("nTrackAudio", "Error setting audio to earpiece-"+ (force ?"force=1":"force=0"));				
		}

		// The platform may ignore these requests without throwing, so the resulting state is read
		// back and mismatches are logged.
		if (force) {
			if (audioMan.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
				Log.e("nTrackAudio", "Error setting audio mode to in_communicatoin");
			}
			
			if (audioMan.isSpeakerphoneOn()) {
				Log.e("nTrackAudio", "Error turning off speakerphone");
			}
		}
	}
	
	public static void ForceAudioToHeadphones(boolean force) {
		// AudioSystem.FOR_MEDIA
		int usage = 1;
		
		try {
			// AudioSystem is hidden, so setForceUse is called via reflection
			Class<?> as=Class.forName("android.media.AudioSystem");
					
			Method m = as.getMethod("setForceUse", int.class, int.class);  
			
			// AudioSystem.FORCE_HEADPHONES : AudioSystem.FORCE_NONE
			int mode_local = force ? 2 : 0;
			
	        // Static method, so the receiver argument is null. Any failure, from a missing class
	        // or method to a refused invocation, ends in the catch block and routing is left
	        // unchanged.
	        m.invoke(null,usage,mode_local);
		}
		catch (Exception e) {
	        Dbg.msg("Exception setting stream routing");
	        Dbg.e(TAG,"Exception setting stream routing");
	    }
	}

	public static int GetOutputRoute() {
		// The earpiece is reported only for the exact state ForceAudioToEarpiece(true) sets, so
		// the saved route reloads to the same value through SetOutputRoute.
		if (audioMan.getMode() == AudioManager.MODE_IN_COMMUNICATION && !audioMan.isSpeakerphoneOn()) {
			return OUTPUT_ROUTE_EARPIECE;
		}
		
		return OUTPUT_ROUTE_SPEAKER;
	}

	public static void SetOutputRoute(int route) {
		ForceAudioToEarpiece(route == OUTPUT_ROUTE_EARPIECE);
	}

	// Registered once, on the application context, so repeated activations share one receiver.
	private static BroadcastReceiver scoReceiver = null;

	/**
	 * SCO connection is asynchronous: startBluetoothSco returns at once and the outcome arrives as
	 * a broadcast to ScoBroadcastReceiver.
	 */
	public static void ActivateBluetoothAudio(Context context) {
		audioMan.setBluetoothScoOn(true);

		IntentFilter filter = new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
		// The receiver is registered only on the first call. Later calls build a filter but reuse
		// the existing receiver, so state changes are not delivered twice.
		if (scoReceiver == null) {
			scoReceiver = new ScoBroadcastReceiver();
			context.getApplicationContext().registerReceiver(scoReceiver, filter);
		}

		audioMan.startBluetoothSco();
	}

	/**
	 * Restarts audio when the SCO link connects or disconnects, so the drivers reopen on the new
	 * route.
	 */
	private static class ScoBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {
				// -1 is the default when an extra is missing. Such a value falls into the default
				// branch and returns without a restart.
				int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
				int prevState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_PREVIOUS_STATE, -1);
				Log.e(TAG, "ACTION_SCO_AUDIO_STATE_UPDATED, state: " + state + " prev state: " + prevState);

				switch (state) {
					case AudioManager.SCO_AUDIO_STATE_CONNECTED:
						QuickAlert.Toast("SCO AUDIO STATE CONNECTED");
						break;
					case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
						QuickAlert.Toast("SCO AUDIO STATE DISCONNECTED");
						// Ends the SCO request made by ActivateBluetoothAudio once the link is
						// gone.
						audioMan.stopBluetoothSco();
						break;
					default:
						return;
				}

				//Restart audio
				Stop();
				Start();
			}
		}
	}

	/**
	 * Skipped when the native library failed to load, because calling the native method would then
	 * throw UnsatisfiedLinkError.
	 */
	public static void DoStartAudioDrivers() {
		if (DiapasonApp.libraryLoadingError)
			return;

		NativeStartAudioDrivers();
		started=true;
	}
	
	public static void DoStopAudioDrivers() {
		if (DiapasonApp.libraryLoadingError)
			return;

		NativeStopAudioDrivers();
		started=false;
		nTrackLog.i("AUDIOSTART", "DoStopAudioDrivers");
	}

	public static final int GetDefaultRecordingPreset(){
        // API 25 and later always get REC_PRESET_GENERIC. Older versions get VOICE_RECOGNITION
        // unless the tuner is static, for example API 23 with a non-static tuner gives 3.
        return (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1) ? REC_PRESET_GENERIC : DiapasonApp.IsTunerStatic() ? REC_PRESET_GENERIC : REC_PRESET_VOICE_RECOGNITION;
	}

	private static native void NativeStartAudioDrivers();
	private static native void NativeStopAudioDrivers();

	//Device enumeration
	public static native void EnumerateAudioDevices();
	public static native String[] ListAvailableInputDevices();
	public static native String[] ListAvailableOutputDevices();

	public static native String GetActiveAudioDevice(boolean output);

	/**
	 *
	 * @param output
	 * @param interfaceName
	 * @param activate
	 * @return device idx. -1 (NO_SUCH_DEVICE) if none
	 */
	public static native int SelectDeviceForActivation(boolean output, String interfaceName, boolean activate);

	public static native String FindCompatibleInDevice(String vendor_product, boolean useStringIsJustSerial);
	public static native String FindCompatibleOutDevice(String vendor_product, boolean useStringIsJustSerial);
	public static native String GetAudioDeviceSelectedForActivation(boolean output);
	public static native boolean IsLastAudioOpenOk();
	public static native boolean IsUsbDeviceSelectedForActivation();
	public static native void InitializeNextSettings();
	public static native int NativeApplyAudioSettingsChanges();
	public static native boolean IsUsbDeviceActive();
	public static native String GetActiveUsbDeviceId();
	public static native boolean IsUsbDevicePresent();
	public static native String DumpUsbDeviceInfo();
	
	public static native void SetEffectTailLength(double secs);
	public static native double GetEffectTailLength();
	
	//Audio settings
	public static native int[] GetAllowedBufferSizes(boolean output);
	public static native int GetMaxDriftInBuffers(boolean output);
	public static native void SetMaxDriftInBuffers(int num);
	public static native void SetCpuExclusiveCores(int[] cores, boolean use, boolean tuneBuffers, boolean maximizeCpu, boolean reverb);
	public static native int GetNumAvailableInputs(boolean output);
	public static native int GetNumAvailableOutputs(boolean output);
	public static native int GetMaxNumInputs(boolean output);
	public static native int GetMaxNumOutputs(boolean output);
	public static native int GetNumInputsIdeal(boolean output);
	public static native void SetMaxNumInputs(int count);
	public static native void SetMaxNumOutputs(int count);
	public static native int GetBitDepth();
	public static native int GetNumChannels();
	public static native int GetNumberOfBuffers(boolean output);
	public static native void SetNumberOfBuffers(int num);
	public static native int GetSampleRate(boolean output);
	public static native long[] GetAllowedSampleRates(boolean output);
	public static native int GetNumUnderruns();

	public static native boolean SetSampleRate(int SR);
	public static native int QuickOpenSLSetup(int outputInterface, int buffsize, int numBuffers, int recPreset);
	public static native void SetFramesPerBuffer(int frames);
	public static native int GetFramesPerBuffer(boolean output);
	public static native void SetRecFormat(int format);
	public static native int GetUsingMMAP();
	private static native void SetOpenSLRecordingPreset(int recordingPreset);
	private static native int GetOpenSLRecordingPreset();
	private static native void SetOpenSLStreamMode(int mode);
	private static native int GetOpenSLStreamMode();


	public static void SetRecordingPreset(int recordingPreset) {
		SetOpenSLRecordingPreset(recordingPreset);
	}
	
	public static int GetRecordingPreset() {
		return GetOpenSLRecordingPreset();
	}
	
	public static void SetStreamMode(int mode) {
		SetOpenSLStreamMode(mode);
	}
	
	public static int GetStreamMode() {
		return GetOpenSLStreamMode();
	}
	
	public static native boolean Get64bitMixing();
	public static native boolean Set64bitMixing(boolean on);

	/**
	 * COMPOSITE_DEVICE_MODE_DEFAULT and COMPOSITE_DEVICE_AUDIO_AND_MIDI are both 0, so an unset
	 * preference allows both audio and MIDI.
	 */
	public static int GetCompositeDeviceMode() {
		return PrefManager.LoadInt(PREF_AUDIO_COMPOSITEDEVICEMODE, COMPOSITE_DEVICE_AUDIO_AND_MIDI);
	}

	public static boolean CompositeDeviceMidiAllowed() {
		int mode = GetCompositeDeviceMode();
		return mode == COMPOSITE_DEVICE_AUDIO_AND_MIDI || mode == COMPOSITE_DEVICE_MIDI_ONLY;
	}

	public static boolean CompositeDeviceAudioAllowed() {
		int mode = GetCompositeDeviceMode();
		return mode == COMPOSITE_DEVICE_AUDIO_AND_MIDI || mode == COMPOSITE_DEVICE_AUDIO_ONLY;
	}

	public static void SetCompositeDeviceMode(int mode) {
		// Clamps the mode to the range 0 to 2 before saving, for example 5 becomes 2 and -3
		// becomes 0.
		if (mode < COMPOSITE_DEVICE_MODE_DEFAULT) mode = COMPOSITE_DEVICE_MODE_DEFAULT;
        int maxMode = COMPOSITE_DEVICE_AUDIO_ONLY;
        if (mode > maxMode) mode = maxMode;

		PrefManager.SaveInt(PREF_AUDIO_COMPOSITEDEVICEMODE, mode);
	}

	public static boolean IsLastUsedUsbDevice(String deviceId) {
		String lastDeviceId = PrefManager.LoadString(PREF_AUDIO_USB_DEVICE_ID);
		// With no saved id, or an empty one, nothing matches. With a saved id, deviceId must not
		// be null.
		if (lastDeviceId != null && !lastDeviceId.isEmpty()) {
			return deviceId.equals(lastDeviceId);
		}
		return false;
	}

	public static boolean AutomaticallyActivateDevice(int vendorId, int productId) {
		// The id is the decimal vendor and product ids joined by a colon, for example 1234 and
		// 5678 give "1234:5678", the same form the saved id is compared against.
		if (!IsLastUsedUsbDevice(Integer.toString(vendorId) + ":" + Integer.toString(productId))) return false;
		// Every early return below leaves the staged settings uncommitted, so nothing changes
		// unless the final apply runs.
		InitializeNextSettings();

		String input = PrefManager.LoadString(PREF_AUDIO_USB_IN_INTERFACE);
		// Each direction is optional, but when an interface was saved it must still exist and have
		// a non-zero saved channel count.
		if (!input.isEmpty()) {
			if (AudioDevice.SelectDeviceForActivation(false, input, false) == AudioDevice.NO_SUCH_DEVICE) return false;

			int saved_num_inputs_activated = PrefManager.LoadInt(PREF_AUDIO_USB_NUM_INS, 0);
			if (saved_num_inputs_activated == 0) return false;

			SetMaxNumInputs(saved_num_inputs_activated);
		}

		String output = PrefManager.LoadString(PREF_AUDIO_USB_OUT_INTERFACE);
		if (!output.isEmpty()) {
			if (AudioDevice.SelectDeviceForActivation(true, output, false) == AudioDevice.NO_SUCH_DEVICE) return false;

			int saved_num_outputs_activated = PrefManager.LoadInt(PREF_AUDIO_USB_NUM_OUTS, 0);
			if (saved_num_outputs_activated == 0) return false;

			SetMaxNumOutputs(saved_num_outputs_activated);
		}

		// At least one direction must have been saved. Otherwise there is no device to activate.
		if (input.isEmpty() && output.isEmpty()) return false;

		// 0 is the default for a missing key here, so an unsaved sample rate, buffer size or
		// buffer count aborts activation.
		int saved_sample_rate = PrefManager.LoadInt(PREF_AUDIO_USB_SAMPRATE, 0);
		if (saved_sample_rate == 0) return false;

		SetSampleRate(saved_sample_rate);

		int saved_buf_size = PrefManager.LoadInt(PREF_AUDIO_USB_BUFFSIZE, 0);
		if (saved_buf_size == 0) return false;

		SetFramesPerBuffer(saved_buf_size);

		int saved_num_buffers = PrefManager.LoadInt(PREF_AUDIO_USB_NUMBUFF, 0);
		if (saved_num_buffers == 0) return false;

		SetNumberOfBuffers(saved_num_buffers);

		// Success means the commit returned AUDIOSETTINGS_OK. Focus is released in USB mode during
		// that commit, and the listeners are told about the mode change.
		return ApplyAudioSettingsChanges() == AUDIOSETTINGS_OK;
	}
}
