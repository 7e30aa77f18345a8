/*
 * A settings dialog that shows audio engine, device and app options, loads their current values
 * from AudioDevice and PrefManager into spinners and checkboxes, and writes the user's choices
 * back. onCreate prepares pending settings with InitializeNextSettings. onCreateView then inflates
 * the layout, wires listeners through InitViews and fills the device-dependent controls through
 * RefreshViews(true); later refreshes pass false, so they show the selection pending activation
 * instead of the active one. Each spinner's label-to-value map is kept in the spinners field so a
 * selected label can be turned back into a number, and two view tags suppress callbacks caused by
 * programmatic selection. Spinner changes reach AudioDevice at once, while OK applies the checkbox
 * options, calls ApplyAudioSettingsChanges, and saves and closes only on success.
 */
package com.taltabex.common;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.taltabex.diapason.DiapasonApp;
import com.taltabex.studio.BetaUtils;
import com.taltabex.studio.R;
import com.taltabex.studio.StudioActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AudioSettingsDialog extends DialogFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener, AudioDevice.AudioDeviceListener{
	/**
	 * Used only as a key for setTag/getTag; the button it names plays no part. When true, it drops
	 * the first selection callback after SetupSpinner installs a new adapter.
	 */
	private static final int IGNORE_FAKE_SELECTION = R.id.button_cancel;
	/**
	 * Tag key that DoSetSpinnerSelectionFromValue sets so the callback from its own setSelection
	 * is dropped when no change notification was requested.
	 */
	private static final int IGNORE_NEXT_SELECTION = R.id.button_close;
	/**
	 * Supplied by newInstance and read only to add device details to the error alert; may stay
	 * null.
	 */
	private UsbHandler usbHandler = null;
	/**
	 * When true, RefreshViews hides the advanced rows; set by newInstance and Update.
	 */
	boolean simplified = false;
	private View theView = null;
	/**
	 * Graphics acceleration preference as last loaded by RefreshViews; OK compares the checkbox
	 * against it to decide whether to ask for a restart.
	 */
	boolean useGpu = false;
	/**
	 * Per spinner id, the label-to-value map the spinner was last filled with; replaced by each
	 * SetupSpinner call and read by onItemSelected and DoSetSpinnerSelectionFromValue.
	 */
	private Map<Integer, Map<String, Integer>> spinners= new HashMap<>();
	/**
	 * Once OK has been pressed, RefreshViews stops reloading the graphics checkbox and useGpu, so
	 * a refresh after a failed apply keeps the user's choice.
	 */
	boolean okClicked = false;

	private void Dismiss(){
		this.dismiss();
	}
	/**
	 * Returns null until onCreateView has assigned theView; callers cast and use the result
	 * directly, so they must run after inflation.
	 */
	private View FindView (int id){
		if (theView != null)
			return theView.findViewById(id);
		else
			return null;
	}

	/**
	 * LinkedHashMap keeps insertion order, which becomes the order of the spinner's items.
	 * "Unprocessed" is offered only on API 25 (N_MR1) and later.
	 */
	static public Map<String, Integer> GetRecordingPresets(){

		Map<String, Integer> map = new LinkedHashMap<>();
		map.put("Default", AudioDevice.REC_PRESET_GENERIC);
		map.put("Camcorder", AudioDevice.REC_PRESET_CAMCORDER);
		map.put("No processing", AudioDevice.REC_PRESET_VOICE_RECOGNITION);
		map.put("Voice enhancement", AudioDevice.REC_PRESET_VOICE_COMMUNICATION);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
			map.put("Unprocessed", AudioDevice.REC_PRESET_UNPROCESSED);
		return map;
	}


	/**
	 * Both level checks delegate to the hosting activity, which must be an nTrackBaseActivity or
	 * the cast throws ClassCastException.
	 */
	private boolean HasLevelOne(boolean showMessageIfNot, String givenMessage){
		return ((nTrackBaseActivity)getActivity()).HasLevelOne(showMessageIfNot, givenMessage);
	}
	private boolean HasLevelTwo(boolean showMessageIfNot, String givenMessage){
		return ((nTrackBaseActivity)getActivity()).HasLevelTwo(showMessageIfNot, givenMessage);
	}
	/**
	 * Wires the fixed buttons and checkboxes once per inflation; their values are filled later by
	 * RefreshViews.
	 */
	private void InitViews(){
		// Reveals the notice only when USB is unsupported; otherwise the visibility is left as the
		// layout defines it.
		if (!UsbHandler.IsUsbSupported())
			FindView(R.id.text_usb_not_supported).setVisibility(View.VISIBLE);

		FindView(R.id.btn_close).setOnClickListener(this);
		FindView(R.id.btn_ok).setOnClickListener(this);

		((CheckBox)FindView(R.id.checkbox_earpiece_out)).setOnCheckedChangeListener(this);
		((CheckBox)FindView(R.id.checkbox_64bit_mixing)).setOnCheckedChangeListener(this);

		FindView(R.id.button_latencycompensation).setOnClickListener(this);
		((CheckBox)FindView(R.id.checkbox_lowlatency)).setOnCheckedChangeListener(this);

		// setup spinners
		SetupSpinners();

		// set version
		((TextView)FindView(R.id.app_version)).setText(Integer.toString(1400401024) + "-" + Configuration.GetAppParameter("CPUARCHITECTURE")
				+ (DiapasonApp.IsStudioProStatic() ? "-pro": ""));
	}
	private void OnCancelClicked(){
		Dismiss();
	}
	private void OnOkButtonClicked(){
		okClicked = true;

		// An empty field means 0.0. Text that isn't a number (a lone point) keeps the current length.
		try {
			AudioDevice.SetEffectTailLength(((EditText)FindView(R.id.text_effect_tail)).getText().length() == 0 ? 0.0 :
					Double.parseDouble(((EditText)FindView(R.id.text_effect_tail)).getText().toString()));
		} catch (NumberFormatException e) {
		}
		// Without level two, 64-bit mixing is forced off before the apply whatever the checkbox
		// shows; a selected USB device only triggers a warning and stays selected.
		if (!HasLevelTwo(false, null)) {
			AudioDevice.Set64bitMixing(false);
			if (AudioDevice.IsUsbDeviceSelectedForActivation())
				Toast.makeText(getActivity(), "USB requires PRO subscription. Record time will be limited", Toast.LENGTH_SHORT).show();
		}

		AudioDevice.SetWantSetAffinity(((CheckBox)FindView(R.id.checkbox_affinity)).isChecked());
		AudioDevice.SetWantMaximizeCpu(((CheckBox)FindView(R.id.checkbox_hogcpu)).isChecked());

		// The preference is saved at once, but the restart notice is shown only when the box
		// differs from the value loaded into useGpu.
		CheckBox cb = (CheckBox)FindView(R.id.checkbox_graphicsaccel);
		PrefManager.SaveBool("UseGraphicsAcceleration", cb.isChecked());
		if (cb.isChecked() != useGpu){
			QuickAlert.Simple(getResources().getString(R.string.restartapp));
		}
		PrefManager.SaveBool("BACKGROUND_AUDIO", ((CheckBox)FindView(R.id.checkbox_backgroundaudio)).isChecked());
		AudioDevice.SetWantTuneBuffers(((CheckBox)FindView(R.id.checkbox_allowsetbuf)).isChecked());
		AudioDevice.SetWantReverb(((CheckBox)FindView(R.id.checkbox_reverb)).isChecked());

		// Applies what the spinners and the setters above have prepared; only AUDIOSETTINGS_OK
		// saves the settings and closes the dialog.
		int result = AudioDevice.ApplyAudioSettingsChanges();

		if (result == AudioDevice.AUDIOSETTINGS_OK){
			AudioDevice.SaveAudioSettings();
			Dismiss();
		} else if (result != AudioDevice.AUDIOSETTINGS_ERROR_AUDIOFOCUS) {
			String message = "Audio setup error.";

			switch (result){
                case AudioDevice.AUDIOSETTINGS_ERROR_DEVICES:
                    message = "Invalid input or output interface"; break;
                case AudioDevice.AUDIOSETTINGS_ERROR_SR:
                    message = "Invalid sampling frequency value"; break;
                case AudioDevice.AUDIOSETTINGS_ERROR_FPB:
                    message = "Invalid buffer size"; break;
                case AudioDevice.AUDIOSETTINGS_ERROR_CHANNELS:
                    message = "Invalid number of channels value"; break;
            }

			String details = "";

			// Details come from the USB handler only when one was passed to newInstance; otherwise
			// they stay empty.
			if(usbHandler != null) {
                details = usbHandler.DumpDevicesInfo();
            }

			QuickAlert.Error("Audio settings", message + ": try with different settings, if the issue persists please contact us.", details);
		}
	}
	/**
	 * Without fast path support only a toast is shown; the checkbox keeps the user's state and no
	 * refresh happens.
	 */
	void OnLowLatencyChecked(boolean checked){
		if (!AudioDevice.IsFastPathAvailable()){
			Dbg.Toast("Audio Fast Path not available on this device");
			return;
		}

		// Checking the box selects the optimal sample rate, buffer size, buffer count and the
		// voice recognition preset with sendSelectionChanged true, which leaves the ignore-next
		// tag false instead of setting it. Unchecking calls no AudioDevice method and only
		// refreshes the views.
		if (checked) {
			AudioDevice.EnableFastPath();

			SetSpinnerSelectionFromValue(R.id.spinner_samplerate, AudioDevice.GetOptimalSampleRate(), true);
			SetSpinnerSelectionFromValue(R.id.spinner_framesperbuffer, AudioDevice.GetOptimalFramesPerBuffer(), true);
			SetSpinnerSelectionFromValue(R.id.spinner_numbuffers, AudioDevice.GetNumberOfBuffers(true), true);
			// Voice recognition is "No processing" in GetRecordingPresets.
			SetSpinnerSelectionFromValue(R.id.spinner_rec_preset, AudioDevice.REC_PRESET_VOICE_RECOGNITION, true);
		}
		RefreshViews(false);
	}
	/**
	 * Callers pass the USB state as allowSelectionOnly; when it is true, or fast path is
	 * unavailable, the checkbox state is not updated. The performance text is rebuilt in every
	 * case.
	 */
	private void RefreshLowLatencyState(boolean init, boolean allowSelectionOnly){
		if (!allowSelectionOnly && AudioDevice.IsFastPathAvailable()) {
			FindView(R.id.line_lowlatency).setEnabled(false);
			boolean enabled = AudioDevice.IsFastPathEnabled(init);
			((CheckBox) FindView(R.id.checkbox_lowlatency)).setChecked(enabled);
		} else{
			FindView(R.id.line_lowlatency).setEnabled(false);
		}

		// The most specific message wins: the pro check comes first, then plain fast path, else
		// the default warning.
		String string = "This device may not support low latency audio";
		if (AudioDevice.IsFastPathAvailablePro())
			string = "This device should support pro latency performance (<=20 ms)";
		else if (AudioDevice.IsFastPathAvailable())
			string = "This device should support low latency performance (<=40 ms)";

		// Codes 1, 2 and 3 name the mmap modes; any other value adds no mmap line.
		int mmapVal = AudioDevice.GetUsingMMAP();
		String s = "";
		if (mmapVal == 1)
			s += " playback";
		else if (mmapVal == 2)
			s += " recording";
		else if (mmapVal == 3)
			s += " recording & playback";
		if (s.length()>0)
			string += "\nAAudio mmap modes: " + s;

		// Underruns are read only on API 26 (O) and later, and -1 is left out of the text.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			int numUnderruns = AudioDevice.GetNumUnderruns();
			if (numUnderruns != -1)
				string += "\nUnderruns: " + Integer.toString(numUnderruns);
		}
		((TextView)FindView(R.id.audioPerformanceText)).setText(string);
	}
	/**
	 * init true reads the active device state; false reads the state selected for activation but
	 * not yet applied, e.g. after a spinner change.
	 */
	private void RefreshViews(boolean init){
		boolean usb = init ? AudioDevice.IsUsbDeviceActive() : AudioDevice.IsUsbDeviceSelectedForActivation();

		FindView(R.id.line_max_drift).setVisibility(simplified? View.GONE: View.VISIBLE);
		FindView(R.id.line_midi_polyphony).setVisibility(simplified? View.GONE: View.VISIBLE);
		FindView(R.id.line_composite_device_mode).setVisibility(simplified? View.GONE: View.VISIBLE);
		FindView(R.id.line_back_button_behaviour).setVisibility(simplified? View.GONE: View.VISIBLE);
		FindView(R.id.line_effect_tail).setVisibility(simplified? View.GONE: View.VISIBLE);

		FindView(R.id.line_64bit_mixing).setVisibility(simplified ? View.GONE : View.VISIBLE);

		FindView(R.id.line_rec_format).setVisibility(simplified ? View.GONE : View.VISIBLE);

		// Earpiece and low latency rows hide when simplified or with USB; the recording preset row
		// hides with USB alone.
		FindView(R.id.line_earpiece_out).setVisibility(simplified || usb ? View.GONE : View.VISIBLE);
		FindView(R.id.line_latencycompensation).setVisibility(View.VISIBLE);

		FindView(R.id.line_recording_preset).setVisibility( usb? View.GONE : View.VISIBLE);
		FindView(R.id.line_lowlatency).setVisibility( simplified || usb ? View.GONE : View.VISIBLE);
		FindView(R.id.addon_manager).setVisibility(simplified ? View.GONE : View.VISIBLE);

		SetupInInterfacesSpinner(init);
		SetupOutInterfacesSpinner(init);
		SetupMaxInputSpinner(init);
		SetupMaxOutputSpinner(init);
		SetupSampleRateSpinner(init);
		// The USB flag goes in as activeOnly, which adds 10, 20 and 30 to the buffer count
		// choices.
		SetupNumberOfBuffersSpinner(init, usb);
		SetupMaxDriftSpinner(init);
		SetupFramesPerBufferSpinner(init);
		RefreshLowLatencyState(init, usb);


		// The button text is red (0xFFFF3333) while latency compensation is dirty and white
		// otherwise.
		boolean isDirty = LatencyCompensation.IsDirty();
		((Button)FindView(R.id.button_latencycompensation)).setTextColor(isDirty ? 0xFFFF3333: Color.WHITE);

		Log.i("Audio Settings", "   LAGZ - refreshview OVER");

		boolean earPieceEnabled =  AudioDevice.GetOutputRoute() == AudioDevice.OUTPUT_ROUTE_EARPIECE;
		((CheckBox)FindView(R.id.checkbox_earpiece_out)).setChecked(earPieceEnabled);

		// The listener is detached while setting the value so this programmatic setChecked does
		// not reach onCheckedChanged, where the level-two check could show its message.
		CheckBox mixingOption = ((CheckBox)FindView(R.id.checkbox_64bit_mixing));
		mixingOption.setOnCheckedChangeListener (null);
		mixingOption.setChecked(AudioDevice.Get64bitMixing());
		mixingOption.setOnCheckedChangeListener (this);

		((CheckBox)FindView(R.id.checkbox_hogcpu)).setChecked(AudioDevice.GetWantMaximizeCpu());
		// useGpu is assigned inside the call, so it always matches the box as loaded here.
		if (!okClicked)
			((CheckBox)FindView(R.id.checkbox_graphicsaccel)).setChecked(useGpu = PrefManager.LoadBool("UseGraphicsAcceleration", PrefManager.DefaultGraphicsAccelleration()));
		((CheckBox)FindView(R.id.checkbox_backgroundaudio)).setChecked(PrefManager.LoadBool("BACKGROUND_AUDIO", false));

		((CheckBox)FindView(R.id.checkbox_affinity)).setChecked(AudioDevice.GetWantSetThreadAffinity());
		((CheckBox)FindView(R.id.checkbox_reverb)).setChecked(AudioDevice.GetWantReverb());
		((CheckBox)FindView(R.id.checkbox_allowsetbuf)).setChecked(AudioDevice.GetWantTuneBuffers());
        ((EditText)FindView(R.id.text_effect_tail)).setText("" + AudioDevice.GetEffectTailLength());

        ((Button)FindView(R.id.button_latencycompensation)).setText(-LatencyCompensation.Get() + " samples");


        // The button label comes from the string table entry for contacting support.
        nString.Button(theView, R.id.report_issue, nStringID.sCONTACT_SUPPORT);
        FindView(R.id.report_issue).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Sends a user feedback report through BetaUtils from the hosting activity.
				BetaUtils.ReportIssue(getActivity(), "User feedback", "", false);
			}
		});
		FindView(R.id.restart_engine).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Restarts the engine at once and closes the dialog without applying pending
				// changes.
				AudioDevice.RestartAudioEngine();
				Dismiss();
			}
		});

		FindView(R.id.addon_manager).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((StudioActivity)getActivity()).ShowAddonManager();
				Dismiss();
			}
		});
        FindView(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DiapasonApp.Logout(getActivity());
				Dismiss();
            }
        });
		// Pro builds hide the button. Other builds label it by level one state and pass -1 with
		// level one, 0 without, to ShowSubscriptionInvite.
		Button manageSubsBtn = ((Button)FindView(R.id.manage_subscriptions));
		if (DiapasonApp.IsStudioProStatic())
		    manageSubsBtn.setVisibility(View.GONE);
		else {
			manageSubsBtn.setText(HasLevelOne(false, "") ? R.string.manage_subscriptions: R.string.UpgradeFullVersion);
			manageSubsBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((nTrackBaseActivity)getActivity()).ShowSubscriptionInvite(HasLevelOne(false, "") ? -1: 0, "");
				}
			});
		}
	}

	/**
	 * Always searches from theView, so it needs the inflated layout.
	 */
	private void SetSpinnerSelectionFromValue(int spinnerId, int value, boolean sendSelectionChanged){
		DoSetSpinnerSelectionFromValue(spinnerId, value, sendSelectionChanged, theView);
	}
	/**
	 * Values are saved by onItemSelected under the same preference key; a missing key gives 0,
	 * "Exit immediately".
	 */
	private void SetupBackButtonBehaviourSpinner(){
		Map <String, Integer> theMap = new LinkedHashMap<>();
		theMap.put("Exit immediately", 0);
		theMap.put("Ask for confirmation", 1);
		theMap.put("Undo", 2);
		theMap.put("Do nothing", 3);

		int val = PrefManager.LoadInt("ntrack_studio_back_button_behaviour", 0);
		SetupSpinner(R.id.spinner_back_button_behaviour, theMap, val);
	}
	private void SetupCompositeDeviceModeSpinner(){
		Map <String, Integer> theMap = new LinkedHashMap<>();
		theMap.put("Audio + MIDI", AudioDevice.COMPOSITE_DEVICE_AUDIO_AND_MIDI);
		theMap.put("MIDI Only", AudioDevice.COMPOSITE_DEVICE_MIDI_ONLY);
		theMap.put("Audio Only", AudioDevice.COMPOSITE_DEVICE_AUDIO_ONLY);
		SetupSpinner(R.id.spinner_composite_device_mode, theMap, AudioDevice.GetCompositeDeviceMode());
	}

	/**
	 * Choices are the allowed sizes plus the optimal size when fast path is available without USB.
	 * Re-putting an existing label keeps its place in the LinkedHashMap, so no label is listed
	 * twice. Example: allowed {128, 256} and optimal 192 give "128", "256", "192".
	 */
	private void SetupFramesPerBufferSpinner(boolean init){
		Map <String, Integer> theMap = new LinkedHashMap<>();

		int [] values = AudioDevice.GetAllowedBufferSizes(init);

		for (int i=0; i<values.length; ++i)
			theMap.put(String.valueOf(values[i]), values[i]);

		boolean usb = init ? AudioDevice.IsUsbDeviceActive() : AudioDevice.IsUsbDeviceSelectedForActivation();

		if (AudioDevice.IsFastPathAvailable() && !usb){
			int optimal = AudioDevice.GetOptimalFramesPerBuffer();

			if (!theMap.containsKey(optimal))
				theMap.put(String.valueOf(optimal), optimal);
		}

		int val = AudioDevice.GetFramesPerBuffer(init);
		SetupSpinner(R.id.spinner_framesperbuffer, theMap, val);
	}
	/**
	 * Each device name maps to its list index. A name not in the list gives -1, which matches no
	 * item, so DoSetSpinnerSelectionFromValue logs an error and the selection stays as the adapter
	 * set it.
	 */
	private void SetupInInterfacesSpinner(boolean init){
		String [] inputs = AudioDevice.ListAvailableInputDevices();
		int count = inputs.length;
		Map <String, Integer> theMap = new LinkedHashMap<>();
		for (int i=0; i<count; ++i)
			theMap.put(inputs[i], i);

		String deviceName = init ? AudioDevice.GetActiveAudioDevice(false) : AudioDevice.GetAudioDeviceSelectedForActivation(false);
		int val = -1;
		Integer index = theMap.get(deviceName);
		if (index != null)
			val = index;
		SetupSpinner(R.id.spinner_in_interface, theMap, val);
	}
	/**
	 * Five choices, "2 buffers" to "10 buffers", for values 2, 4, 6, 8 and 10.
	 */
	private void SetupMaxDriftSpinner(boolean init){
		Map <String, Integer> theMap = new LinkedHashMap<>();
		for (int i=1; i<6; ++i)
			theMap.put(String.valueOf(i * 2) + " buffers", i * 2);

		int val = AudioDevice.GetMaxDriftInBuffers(init);
		SetupSpinner(R.id.spinner_max_drift, theMap, val);
	}
	/**
	 * Example: limit 5 gives 1, 2, 4; limit 1 gives only 1 and disables the spinner.
	 */
	private void SetupMaxInputSpinner(boolean init){
		int limit = AudioDevice.GetNumAvailableInputs(init);
		Map <String, Integer> theMap = new LinkedHashMap<>();

		FindView(R.id.spinner_usb_max_in).setEnabled(limit > 1);

		theMap.put("1", 1);

		for (int i=2; i<=limit; i+= 2)
			theMap.put(String.valueOf(i), i);

		int val = AudioDevice.GetMaxNumInputs(init);
		SetupSpinner(R.id.spinner_usb_max_in, theMap, val);
	}
	/**
	 * Example: limit 6 gives 2, 4, 6; a limit below 2 gives an empty list, and the spinner is
	 * disabled for any limit up to 2.
	 */
	private void SetupMaxOutputSpinner(boolean init){
		Log.i("audio settings", "MAXCHAN - setup max out spinner. active: " + init);

		int limit = AudioDevice.GetNumAvailableOutputs(init);
		FindView(R.id.spinner_usb_max_out).setEnabled(limit > 2);
		Map <String, Integer> theMap = new LinkedHashMap<>();
		for (int i=2; i<=limit; i+= 2)
			theMap.put(String.valueOf(i), i);

		int val = AudioDevice.GetMaxNumOutputs(init);
		SetupSpinner(R.id.spinner_usb_max_out, theMap, val);
	}
	/**
	 * Powers of two from 1 to 32 voices.
	 */
	private void SetupMidiPolyphonySpinner(){
		Map <String,Integer> theMap = new LinkedHashMap<>();
		for (int i=1; i<=32; i*= 2)
			theMap.put(String.valueOf(i), i);

		int val = Configuration.GetMidiPolyphonyVoices();
		SetupSpinner(R.id.spinner_midi_polyphony, theMap, val);
	}
	/**
	 * Counts 2 to 8 are always offered; the current value is capped at 8 before selection, e.g. 20
	 * is shown as 8.
	 */
	private void SetupNumberOfBuffersSpinner(boolean init, boolean activeOnly){
		Map <String, Integer> theMap = new LinkedHashMap<>();

		for (int i=2; i<=8; ++i)
			theMap.put(String.valueOf(i), i);

		if (activeOnly)
			for (int i=1; i<4; ++i)
				theMap.put(String.valueOf(i * 10), i*10);

		int val = AudioDevice.GetNumberOfBuffers(init);
		if (val > 8)
			val = 8;

		SetupSpinner(R.id.spinner_numbuffers, theMap, val);
	}
	private void SetupOutInterfacesSpinner(boolean init){
		String [] outputs = AudioDevice.ListAvailableOutputDevices();
		int count = outputs.length;
		Map <String, Integer> theMap = new LinkedHashMap<>();
		for (int i=0; i<count; ++i)
			theMap.put(outputs[i], i);

		String deviceName = init ? AudioDevice.GetActiveAudioDevice(true) : AudioDevice.GetAudioDeviceSelectedForActivation(true);
		int val = -1;
		Integer index = theMap.get(deviceName);
		if (index != null)
			val = index;
		SetupSpinner(R.id.spinner_out_interface, theMap, val);
	}
	/**
	 * Only 16 and 24 bit are offered; any other depth matches no item and is logged.
	 */
	private void SetupRecFormatSpinner(){
		Map <String, Integer> theMap = new LinkedHashMap<>();

		int [] values = {16, 24};

		for (int i=0; i<values.length; ++i)
			theMap.put(String.valueOf(values[i]) + " bit", values[i]);

		int val = AudioDevice.GetBitDepth();
		SetupSpinner(R.id.spinner_rec_format, theMap, val);
	}

	private void SetupRecordingPresetSpinner(){
		int val = AudioDevice.GetRecordingPreset();
		SetupSpinner(R.id.spinner_rec_preset, GetRecordingPresets(), val);
	}
	/**
	 * Rates come back as long and are cast to int values; the optimal rate is added under the same
	 * rules as the buffer size spinner.
	 */
	private void SetupSampleRateSpinner(boolean init){
		Map <String, Integer> theMap = new LinkedHashMap<>();

		long [] values = AudioDevice.GetAllowedSampleRates(init);
		for (int i=0; i<values.length; ++i)
			theMap.put(String.valueOf(values[i]) + " Hz", (int)values[i]);

		boolean usb = init ? AudioDevice.IsUsbDeviceActive() : AudioDevice.IsUsbDeviceSelectedForActivation();

		if (AudioDevice.IsFastPathAvailable() && !usb) {
			int optimal = AudioDevice.GetOptimalSampleRate();

			if (!theMap.containsKey(optimal))
				theMap.put(String.valueOf(optimal) + " Hz", optimal);
		}

		int val = AudioDevice.GetSampleRate(init);

		SetupSpinner(R.id.spinner_samplerate, theMap, val);
	}
	/**
	 * The map is stored before selection because DoSetSpinnerSelectionFromValue reads it. The
	 * fake-selection tag is set before setAdapter so the callback caused by the new adapter is
	 * dropped, and the listener is attached last.
	 */
	private void SetupSpinner(int spinnerId, Map<String, Integer> theMap, int selectedValue){
		Spinner spinner = (Spinner)FindView (spinnerId);
		spinners.put(spinnerId, theMap);
		ArrayList <String> arr = new ArrayList<>(theMap.keySet());
		ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
				android.R.layout.simple_spinner_item, arr);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setTag (IGNORE_FAKE_SELECTION, true);
		spinner.setAdapter(adapter);
		SetSpinnerSelectionFromValue(spinnerId, selectedValue, false);
		spinner.setOnItemSelectedListener(this);
	}
	/**
	 * Builds the spinners whose choices do not depend on the selected device; the rest are rebuilt
	 * in RefreshViews.
	 */
	private void SetupSpinners(){


		SetupRecordingPresetSpinner();

		SetupMidiPolyphonySpinner();

		SetupCompositeDeviceModeSpinner();

		SetupBackButtonBehaviourSpinner();

		SetupRecFormatSpinner();
	}

	public static AudioSettingsDialog newInstance (UsbHandler usbHandler, boolean simplified) {
		AudioSettingsDialog dialog = new AudioSettingsDialog();
		dialog.simplified = simplified;
		dialog.usbHandler = usbHandler;
		return dialog;
	}

	/**
	 * Three buffers for device names containing "AAudio", two otherwise; device selection calls
	 * it, replacing any buffer count chosen earlier.
	 */
	void SetDefaultBuffering(boolean aaudio){
		AudioDevice.SetNumberOfBuffers(aaudio ? 3: 2);
	}

	/**
	 * A preset change can alter the low latency text, so only that part is refreshed.
	 */
	void OnRecPresetSelected(int value){
		AudioDevice.SetRecordingPreset(value);
		RefreshLowLatencyState(false, AudioDevice.IsUsbDeviceSelectedForActivation());
	}

	/**
	 * SelectDeviceForActivation returning 1 means the input was accepted alone. Otherwise a
	 * compatible output is searched with true, then with false; if none is found a toast is shown
	 * and the views refresh with nothing else changed.
	 */
	void OnInputInterfaceSelected(final String selectedValue){
		Log.d("Aset", "Input interface selected! " + selectedValue);
		SetDefaultBuffering(selectedValue.indexOf("AAudio") != -1);

		boolean okin = AudioDevice.SelectDeviceForActivation(false, selectedValue, true) == 1;

		String pairingOut = "";

		if (!okin){
			pairingOut = AudioDevice.FindCompatibleOutDevice(selectedValue, true);
			if (pairingOut.isEmpty())
				pairingOut = AudioDevice.FindCompatibleOutDevice(selectedValue, false);

			if (pairingOut.isEmpty()) {
				QuickAlert.Toast("Cannot find compatible OUT device for selected input!");
				RefreshViews(false);
				return;
			}

			AudioDevice.SelectDeviceForActivation(true, pairingOut, false);
			Log.d("Aset", "Found compatible out device: " + pairingOut);
		}

		AdjustSettingsAfterDeviceSelection();
	}

	/**
	 * Unlike input selection, only one search for a compatible input is made, with false.
	 */
	void OnOutputInterfaceSelected(final String selectedValue){
		boolean okout = AudioDevice.SelectDeviceForActivation(true, selectedValue, false) == 1;
		SetDefaultBuffering(selectedValue.indexOf("AAudio") != -1);

		if (!okout){
			String pairingIn = AudioDevice.FindCompatibleInDevice(selectedValue, false);

			if (pairingIn.isEmpty()) {
				QuickAlert.Toast("Cannot find a compatible IN device for selected output");
				RefreshViews(false);
				return;
			}

			AudioDevice.SelectDeviceForActivation(false, pairingIn, false);
		}

		AdjustSettingsAfterDeviceSelection();
	}

	/**
	 * With force true the buffer size is rechecked even when SetSampleRate returns false. The
	 * current size is kept if allowed, else the last entry is used; fast path appends the optimal
	 * size, which then becomes that fallback. Example: allowed {256, 512}, current 1024: without
	 * fast path 512; with optimal 240, 240.
	 */
	void OnSampleRateSelected(int selectedValue, boolean force){
		if (!AudioDevice.SetSampleRate(selectedValue) && !force)
			return;

		int frameCount = AudioDevice.GetFramesPerBuffer(false);

		int[] values = AudioDevice.GetAllowedBufferSizes(false);

		boolean usb = AudioDevice.IsUsbDeviceSelectedForActivation();
		if (AudioDevice.IsFastPathAvailable() && !usb){
			int optimal = AudioDevice.GetOptimalFramesPerBuffer();
			int res [] = new int[values.length + 1];
			for (int i=0; i<values.length; ++i)
				res[i] = values[i];
			res[res.length-1] = optimal;
			values = res;
		}

		if (values.length == 0){
			QuickAlert.Toast("No valid buffer size for selected in/out combination!");
			RefreshViews (false);
			return;
		}

		boolean ok = false;

		for (int i=0; i<values.length; ++i)
			if (values[i] == frameCount) {
				ok = true;
				break;
			}

		int toSet = values[values.length-1];
		if (ok)
			toSet = frameCount;

		AudioDevice.SetFramesPerBuffer(toSet);
		Log.d("Aset", "Selected frames per buffer value: " +
		(ok ? frameCount : toSet));
		RefreshViews (false);
	}

	void OnFramesPerBufferSelected(int selectedValue){
		AudioDevice.SetFramesPerBuffer(selectedValue);
		RefreshLowLatencyState (false, AudioDevice.IsUsbDeviceSelectedForActivation());
	}

	void OnNumBuffersSelected(int selectedValue){
		AudioDevice.SetNumberOfBuffers(selectedValue);
	}

	void OnRecFormatSelected(int selectedValue){
		AudioDevice.SetRecFormat(selectedValue);
	}

	/**
	 * Keeps the active sample rate when the new device pair allows it, else takes the first
	 * allowed rate, forcing the buffer check. Example: allowed {44100, 48000} with 96000 active
	 * gives 44100. Then inputs are set to the ideal count and outputs to all available.
	 */
	void AdjustSettingsAfterDeviceSelection(){
		long [] outs = AudioDevice.GetAllowedSampleRates(false);
		if (outs.length == 0){
			QuickAlert.Toast("Input and output have no sample rate value in common!");
		} else{
			int currSr = AudioDevice.GetSampleRate(true);
			boolean okSr = false;
			for (int i=0; i<outs.length; ++i)
				if (outs[i] == currSr) {
					okSr = true;
					break;
				}
			int srToSet = okSr ? currSr : (int)outs[0];
			OnSampleRateSelected(srToSet, true);

			AudioDevice.SetMaxNumInputs(AudioDevice.GetNumInputsIdeal(false));
			AudioDevice.SetMaxNumOutputs(AudioDevice.GetNumAvailableOutputs(false));
		}
		RefreshViews(false);
	}

	/**
	 * Lets the host switch between simplified and full views while the dialog is open.
	 */
	public void Update(boolean simplified){
		this.simplified = simplified;
		RefreshViews(false);
	}

	/**
	 * theView must be assigned before InitViews because FindView reads it; the listener is added
	 * before the first refresh.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		getDialog().setTitle("Settings");
		theView = inflater.inflate(R.layout.audio_settings, container, false);
		AudioDevice.AddListener(this);

		InitViews();
		RefreshViews(true);
		return theView;
	}

	/**
	 * The listener is removed and the configuration saved on every dismissal, whether or not OK
	 * was pressed.
	 */
	@Override
	public void onDismiss(DialogInterface dialog){
		AudioDevice.RemoveListener(this);
		Configuration.Save();
		super.onDismiss(dialog);
	}

	/**
	 * Pending settings must exist before any refresh reads them with init false.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, 0);
		AudioDevice.InitializeNextSettings();
	}

	/**
	 * Selects the first item whose mapped value equals toValue. When it is already selected the
	 * tag is cleared, since setSelection on the same position gives no callback and a leftover
	 * true would drop the next real one; otherwise the tag is set to the opposite of
	 * sendSelectionChange.
	 */
	public void DoSetSpinnerSelectionFromValue(int spinnerId, int toValue, boolean sendSelectionChange, View parentView){
		Spinner spinner = (Spinner)parentView.findViewById(spinnerId);
		boolean found = false;
		for (int i=0; i<spinner.getAdapter().getCount(); ++i){
			Map<String, Integer> themap = spinners.get(spinnerId);
			String item = (String)spinner.getAdapter().getItem(i);
			if (themap.get(item) != toValue)
				continue;

			found = true;
			if (((String)spinner.getSelectedItem()).equals(item)) {
				spinner.setTag (IGNORE_NEXT_SELECTION, false);
			}else {
				spinner.setTag(IGNORE_NEXT_SELECTION, !sendSelectionChange);
				spinner.setSelection(i);
			}
			break;
		}
		if (!found)
			Dbg.e("AudioSettings", "No matching value \"" + toValue + "\" on the spinner to be set");
	}

	@Override
	public void onStart()
	{
		super.onStart();

		SetSize();
	}

	/**
	 * The width is 600 dp, or the screen width minus 20 when the screen is narrower than that plus
	 * 20. Example: dip 2 gives 1200; a 1080 wide screen gives 1060.
	 */
	void SetSize(){
		if (getDialog() == null)
			return;

		int dialogWidth = (int)(RenderingUtils.GetDip() * 600);
		if (RenderingUtils.GetScreenWidth() < dialogWidth + 20)
			dialogWidth = RenderingUtils.GetScreenWidth() - 20;

		getDialog().getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		SetSize();
	}

	/**
	 * The views are updated on the UI thread; pending settings are reset from the device before
	 * the active state is shown.
	 */
	@Override
	public void OnDeviceChanged(int newDeviceIndex) {
		getDialog().getOwnerActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AudioDevice.InitializeNextSettings();
				RefreshViews(true);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btn_close:
				OnCancelClicked(); break;
			case R.id.btn_ok:
				OnOkButtonClicked(); break;
			// Opens latency estimation and closes this dialog without applying pending changes.
			case R.id.button_latencycompensation:{
				((nTrackBaseActivity)getActivity()).ShowLatencyEstimationDialog(false);
				Dismiss();
				break;
			}
		}
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
			case R.id.checkbox_earpiece_out:
				AudioDevice.ForceAudioToEarpiece(isChecked);
				break;
			case R.id.checkbox_64bit_mixing:
				// Without level two the message is shown and the box is unchecked, which calls
				// this method again with false.
				if (HasLevelTwo(true, "64 bit audio engine is not available.")) {
					AudioDevice.Set64bitMixing(isChecked);
				} else {
					AudioDevice.Set64bitMixing(false);
					buttonView.setChecked(false);
				}
				break;
			case R.id.checkbox_lowlatency:
				OnLowLatencyChecked(isChecked);
				break;
		}
	}

	@Override
    public void onItemSelected(AdapterView<?> spinner, View parentView, int position, long id) {
		Log.i("Audio Settings", "LAGZ - onItemSelected");
		// Both tags are read, then cleared before any return, so each suppresses at most one
		// callback.
		Boolean fakeSelection = (Boolean) spinner.getTag(IGNORE_FAKE_SELECTION);
		// A true value here drops the callback. DoSetSpinnerSelectionFromValue stores the
		// opposite of its sendSelectionChange argument in this tag.
		Boolean nextIgnore = (Boolean) spinner.getTag(IGNORE_NEXT_SELECTION);
		spinner.setTag(IGNORE_FAKE_SELECTION, false);
		spinner.setTag(IGNORE_NEXT_SELECTION, false);
		if (fakeSelection != null && fakeSelection)
			return;

		if (nextIgnore != null && nextIgnore)
			return;

		int viewId = spinner.getId();
		String key = (String)spinner.getAdapter().getItem(position);
		// Interface spinners pass the label (the device name) below; the others pass this value.
		int value = spinners.get(viewId).get(key);

		switch (spinner.getId()){
			case R.id.spinner_in_interface:
				OnInputInterfaceSelected(key);
				break;
			case R.id.spinner_out_interface:
				OnOutputInterfaceSelected(key);
				break;
			case R.id.spinner_samplerate:
				OnSampleRateSelected(value, false);
				break;
			case R.id.spinner_numbuffers:
				OnNumBuffersSelected(value);
				break;
			case R.id.spinner_framesperbuffer:
				OnFramesPerBufferSelected(value);
				break;
			case R.id.spinner_usb_max_in:
				AudioDevice.SetMaxNumInputs(value);
				break;
			case R.id.spinner_usb_max_out:
				AudioDevice.SetMaxNumOutputs(value);
				break;
			case R.id.spinner_rec_format:
				OnRecFormatSelected(value);
				break;
			case R.id.spinner_back_button_behaviour:
				PrefManager.SaveInt("ntrack_studio_back_button_behaviour", value);
				break;
			case R.id.spinner_composite_device_mode:
				AudioDevice.SetCompositeDeviceMode(value);
				break;
			case R.id.spinner_rec_preset:
				OnRecPresetSelected(value);
				break;
			case R.id.spinner_max_drift:
				AudioDevice.SetMaxDriftInBuffers(value);
				break;
			case R.id.spinner_midi_polyphony:
				Configuration.SetMidiPolyphonyVoices(value, 0);
				break;
			default:
				Log.e("Audio Settings", "Invalid spinner selection");
				break;
		}
		Log.i("Audio Settings", "   LAGZ - onItemSelected OVER");
    }

	@Override
    public void onNothingSelected(AdapterView<?> parentView) {
    }

}
