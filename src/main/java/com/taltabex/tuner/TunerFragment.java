/*
 * Shows a tuner and spectrum display drawn by native code on a surface view, with an options panel
 * of spinners and check boxes whose choices are stored in SharedPreferences and sent to the native
 * renderer as integer option codes. onCreate fetches the application object and the tuner
 * preference file, and CreateView inflates the layout, builds the option tables and wraps each
 * spinner in a SpinnerData. onResume loads the saved values and attaches listeners once per view.
 * When the surface exists, the nested TunerNativeView sets up the native window, replays every
 * saved option, then posts SwitchVisualizationMode to the main thread. onPause reads the controls
 * back and saves them, and spinners in proSpinsList can be gated behind a purchase listener that
 * reverts the user's choice.
 */
package com.taltabex.tuner;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.Toast;

import com.taltabex.common.AudioDevice;
import com.taltabex.common.AudioSettingsDialog;
import com.taltabex.common.NativeView;
import com.taltabex.common.PrefManager;
import com.taltabex.common.QuickAlert;
import com.taltabex.common.RadialButtonLayout;
import com.taltabex.common.RenderingUtils;
import com.taltabex.common.SpinnerData;
import com.taltabex.common.nTrackBaseActivity;
import com.taltabex.common.nTrackLog;
import com.taltabex.diapason.DiapasonApp;
import com.taltabex.nTrackUtility;
import com.taltabex.studio.Channel;
import com.taltabex.studio.R;
import com.taltabex.studio.StudioActivity;
import com.taltabex.studio.Transport;
import com.taltabex.studio.nTrackFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click, spinner-selection and check-box listener for its own controls, so each
 * callback switches on the view id to tell them apart.
 */
public class TunerFragment extends nTrackFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Static, so the last chosen code is shared by all instances; onItemSelected sets it to
     * TUNER_PRESET plus the spinner index, e.g. index 2 gives 1346.
     */
    public static int sensibility = TunerOpts.TUNER_PRESET;	//intial pitch extraction sensibility
    /**
     * Matches onItemSelected's formula WINDOW_DIM_BASE + index + 6 with index 0; index 2 would
     * give 1228.
     */
    public static int size = TunerOpts.WINDOW_DIM_BASE+6;		//initial window size index
    /**
     * Updated in onItemSelected to PITCH_DETECTION_TECHNIQUE plus the detection spinner index.
     */
    public static int method = TunerOpts.PITCH_DETECTION_TECHNIQUE;

	/**
	 * Default index of the temperament spinner in proSpinsList.
	 */
	static final int TUNER_TEMPERAMENT_EQUAL	 		= 0;

    /**
     * Track live (monitor) modes exchanged with NativeSetTrackLiveMode and NativeGetTrackLiveMode;
     * OnMonitorModeClick and UpdateView treat LIVE_NO_ECHO and LIVE_UNKNOWN as invalid for the
     * equalizer view and replace them with LIVE_OFF.
     */
    public static final int LIVE_NO_ECHO	 			= 0;
    public static final int LIVE_ON						= 1;
    public static final int LIVE_OFF					= 2;
    public static final int LIVE_UNKNOWN				= -1;
	
    /**
     * Name of the private preference file for the tuner's own options; temperament, note naming
     * and the base frequency go to PrefManager's common preferences instead.
     */
    public static final String tunerPrefs 				= "nTrackTunerPreferences";
    public static final String TAG 						= "Tuner Activity";
    
    /**Modes available in tuner view */
    public static final int TUNER_SPECTRUM_VIEW 		= 0, 
    						TUNER_SONOGRAM_VIEW 		= 1, 
    						EQ_SPECTRUM_VIEW 	 		= 2,
    						EQ_SONOGRAM_VIEW 	 		= 3, 
    						TUNER_NEEDLE_VIEW 	 		= 4, 
    						GONIOMETER			 		= 5,
    						SPECTRUM3D			 		= 6;

    /**
     * Static, so it survives view and fragment recreation; OnSurfaceCreated passes it back to
     * PositionInfoAndSettingsButtons to restore the last layout.
     */
    static boolean lastShowingInfoboxes 		= true;

    /**
     * -1 means no mode has been chosen yet, and OnSurfaceCreated then takes the mode from the
     * saved state or the fragment arguments.
     */
    private int currentMode = -1;
    
    /**
     * Inflated in SetupOptionsPanel; SwitchVisualizationMode puts tunerOptions in optionsComposer
     * with either sonogramOptions or spectrumOptions, and SpinnerData looks spinners up inside
     * these tables.
     */
    TableLayout tunerOptions, spectrumOptions, sonogramOptions;
    private LinearLayout optionsPanel;

    private SharedPreferences tunerPreferences;
    private DiapasonApp app;
    FrequencyCalibrator calibrator;

    /**
     * Each SpinnerData ties a spinner to a preference key and a default index; entries in
     * proSpinsList may get proSpinnerListener instead of this fragment, see SetupSpinListeners.
     */
    private List<SpinnerData> spinsList, proSpinsList;
    
    private Button buttonCalibrateBaseFreq;
    /**
     * Result of IsTunerTrackingFrequency, stored by SetupBaseFrequencyCalibrationButton; a
     * negative value means no frequency is tracked, and onClick uses it to choose the calibration
     * action.
     */
    private float trackedFreq;

    private AlertDialog.Builder proAlertBuilder;
    private AlertDialog proAlert;

    private int calibrateMode = 0;

    /**
     * Listener for gated spinners. A previous value of -1 marks the next callback as one the code
     * itself caused, such as the one fired when the listener is attached or after a revert, so
     * that index is recorded and nothing else happens. Any other choice that is not the default
     * shows a purchase prompt and reverts. Example: previous 0, default 0, user picks 2; the
     * prompt shows, previous becomes -1, setSelection(0) follows, and the resulting callback
     * stores 0 again.
     */
    private AdapterView.OnItemSelectedListener proSpinnerListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> adapter, View view,
				int spinnerIndex, long id) {
            SpinnerData proSpin =  null;
            // Finds the entry by the spinner's view id; only the first match is used.
            for(SpinnerData theSpin : proSpinsList){
                if(theSpin.id == adapter.getId()) {
                    Log.i(TAG, "Dummy listener, spinner " + theSpin.name +
                            " Prev value: " + theSpin.GetPreviousValue() +
                            " selected value: " + spinnerIndex + " pointer: " + adapter);
                    if(theSpin.GetPreviousValue() == -1){
                        theSpin.SetPreviousValue(spinnerIndex);
                        Log.i(TAG, "   Now its previous value is" + theSpin.GetPreviousValue());
                        return;
                    }
                    proSpin = theSpin;
                    break;
                }
            }

            if(proSpin == null)
                return;

            // The default index is allowed without purchase; returning here leaves the stored
            // previous value unchanged.
            if(adapter.getSelectedItemPosition() == proSpin.defaultValue)
                return;

            // Demo studio builds prompt through HasLevelOne; other builds show the dialog built in
            // SetupProAlertBox.
            if (app.IsStudioDemo())
                ((nTrackBaseActivity) getActivity()).HasLevelOne(true, "Spectrum advanced options require purchase");
            else
                proAlert.show();

            // Previous is set to -1 before setSelection so the callback triggered by the revert is
            // absorbed by the branch above instead of prompting again.
            int prevValue = proSpin.GetPreviousValue();
            proSpin.SetPreviousValue(-1);
            adapter.setSelection(prevValue);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

    /**
     * Casts the host to nTrackBaseActivity; while the fragment is detached getActivity gives null
     * and so does this.
     */
    private nTrackBaseActivity GetActivity(){
        return ((nTrackBaseActivity) getActivity());
    }

    /**
     * Must run after SetupOptionsPanel, which creates the three tables, and after onCreate, which
     * sets tunerPreferences and app. Plot thickness defaults to index 2 on screens above 320 dpi
     * and to 0 otherwise, and the note naming default comes from app.noteNamingConvention, which
     * onItemSelected keeps updated.
     */
    private void InitSpinnersList(){
        spinsList = Arrays.asList(
                new SpinnerData(R.id.spin_mistuning_unit, "mistuning_unit", tunerOptions, 1, tunerPreferences),
                new SpinnerData(R.id.spin_denoised_spectrum, "show_denoised_spectrum", spectrumOptions, 0, tunerPreferences),
                new SpinnerData(R.id.spin_window_size, "window_size", spectrumOptions, 0, tunerPreferences),
                new SpinnerData(R.id.spin_scale, "scale", spectrumOptions, 1, tunerPreferences),
                new SpinnerData(R.id.spin_plot_thickness, "plot_thickness", spectrumOptions, (RenderingUtils.GetDpi() > 320.0f ? 2 : 0), tunerPreferences),
                new SpinnerData(R.id.spin_plot_mode, "plot_mode", spectrumOptions, 0, tunerPreferences),
                new SpinnerData(R.id.spin_display_type, "display_type", spectrumOptions, 0, tunerPreferences),
                new SpinnerData(R.id.spin_peak_decay, "peak_decay", spectrumOptions, 2, tunerPreferences),
                new SpinnerData(R.id.spin_ampl_range, "ampl_range", spectrumOptions, 2, tunerPreferences),
                new SpinnerData(R.id.spin_sonogram_colors, "sonogram_colors", sonogramOptions, 2, tunerPreferences),
                new SpinnerData(R.id.spin_sonogram_vertical_gradient, "sonogram_vertical_gradient", sonogramOptions, 1, tunerPreferences),
                new SpinnerData(R.id.spin_sonogram_horizontal_gradient, "sonogram_horizontal_gradient", sonogramOptions, 1, tunerPreferences),
                new SpinnerData(R.id.spin_sonogram_freq_scale, "sonogram_freq_scale", sonogramOptions, 3, tunerPreferences)
        );
        // Temperament and note naming read and write the common preferences, so their values are
        // not kept in the tuner preference file.
        proSpinsList = Arrays.asList(
                new SpinnerData(R.id.spin_detection_technique, "detection_technique", tunerOptions, 0, tunerPreferences),
                new SpinnerData(R.id.spin_tuned_quantum, "tuned_quantum", tunerOptions, 3, tunerPreferences),
                new SpinnerData(R.id.spin_tuner_preset, "tuner_preset", tunerOptions, 0, tunerPreferences),
                new SpinnerData(R.id.spin_temperament, "temperament", tunerOptions, TUNER_TEMPERAMENT_EQUAL, PrefManager.GetCommonPreferences()),
                new SpinnerData(R.id.spin_note_naming, "note_naming", tunerOptions, app.noteNamingConvention, PrefManager.GetCommonPreferences()),
                new SpinnerData(R.id.spin_scale, "scale", spectrumOptions, 1, tunerPreferences)
        );
    }

    /**
     * Modes in this group show the equalizer buttons bar; OnSurfaceCreated starts the native
     * window without the tuner VU display for them.
     */
    private boolean IsEqualizerMode(int mode){
        return mode == EQ_SPECTRUM_VIEW ||
                mode == EQ_SONOGRAM_VIEW ||
                mode == GONIOMETER ||
                mode == SPECTRUM3D;
    }

    /**
     * Picks the sonogram option table and the sonogram icon in place of the spectrum ones.
     */
    private boolean IsSonogramMode(int mode){
        return (mode == TUNER_SONOGRAM_VIEW || mode == EQ_SONOGRAM_VIEW);
    }

    /**
     * Returns false while detached; otherwise the host must implement TunerProManager for the cast
     * to succeed.
     */
    private boolean IsTunerProPurchased(){
        TunerProManager manager = (TunerProManager) getActivity();
        if(manager == null)
            return false;
        return manager.IsAdsRemovalPurchased();
    }

    /**
     * Loads previously saved parameters from preferences into the option controls.
     */
    private void LoadPreferences(){
		// Restores each spinner from its own preference store, then the three check boxes; smooth
		// rendering defaults to on above API level 10 when no value is stored.
		for(SpinnerData theSpin : spinsList)
			theSpin.LoadValue();

        for(SpinnerData theSpin : proSpinsList)
            theSpin.LoadValue();

		((CheckBox) spectrumOptions.findViewById(R.id.check_rounded_corners)).setChecked(tunerPreferences.getBoolean("rounded_corners", false));
		((CheckBox) spectrumOptions.findViewById(R.id.check_smooth_rendering)).setChecked(tunerPreferences.getBoolean("smooth_rendering", Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1));
		((CheckBox) tunerOptions.findViewById(R.id.check_poly)).setChecked(tunerPreferences.getBoolean("poly_mode", false));

		//load calibrated base frequency
		app.CalibrateBaseFreq(PrefManager.GetCommonPreferences().getFloat("baseFrequency", app.GetBaseFreq()));

		// Lets SetPreferencesOnNativeObjects skip a second load when onResume already ran.
		preferencesHaveBeenLoaded = true;
    }

    /**
     * While dontRedrawOnSpectrumOption is true, onItemSelected passes requestDraw=false so a bulk
     * replay does not redraw after every option.
     */
    boolean dontRedrawOnSpectrumOption = false, preferencesHaveBeenLoaded = false;
    
    /**
     * Toggles monitoring: LIVE_ON becomes LIVE_OFF and LIVE_OFF becomes LIVE_ON, while
     * LIVE_NO_ECHO or LIVE_UNKNOWN is logged as invalid and set to LIVE_OFF.
     */
    private void OnMonitorModeClick(){
		int liveMode = nativeView.GetTrackLiveMode();
		int newMode = LIVE_ON;

		if(liveMode == LIVE_NO_ECHO || liveMode == LIVE_UNKNOWN){
			Log.e(TAG, "Invalid Live Mode for equalizer view: " + liveMode);
			newMode = LIVE_OFF;
		}
		else if(liveMode == LIVE_ON)
			newMode = LIVE_OFF;

        SetTrackLiveMode(newMode);
    }
   
	/**
	 * Sets bottom margins in dip and converts them to pixels: portrait starts at 144 with a right
	 * margin of 11, landscape at 109 with 46. Hidden infoboxes subtract 30, and two tuner lines
	 * with infoboxes shown add 18. Example: portrait, infoboxes shown, two lines gives 162 dip
	 * below the info button and 160 below the settings button. Small screens also scale both
	 * buttons to 0.8.
	 */
	private void PositionInfoAndSettingsButtons(Context theContext, boolean showingInfoboxes){
		// Stored statically so OnSurfaceCreated can restore this state later.
		lastShowingInfoboxes = showingInfoboxes;
		
		LinearLayout.LayoutParams p1 = (LinearLayout.LayoutParams) findViewById(R.id.button_show_pro_info).getLayoutParams();
		LinearLayout.LayoutParams p2 = (LinearLayout.LayoutParams) findViewById(R.id.button_show_settings).getLayoutParams();
		
		int xMarginDip, yMarginDip;

		if(RenderingUtils.IsPortrait(theContext)){
			yMarginDip 		= 144;
			xMarginDip 		= 11;
		}
		else{
			yMarginDip 		= 109;
			xMarginDip 		= 46;
		}
		
		yMarginDip 			-= (showingInfoboxes ? 0 : 30);
		yMarginDip 			+= ((showingInfoboxes && app.GetNumberOfTunerLines() == 2) ? 18 : 0);
		
		p1.setMargins(RenderingUtils.DipToPix(11), 0, 0, RenderingUtils.DipToPix(yMarginDip));	
		p2.setMargins(0, 0, RenderingUtils.DipToPix(xMarginDip), RenderingUtils.DipToPix(yMarginDip-2));
		
		findViewById(R.id.button_show_pro_info).setLayoutParams(p1);
		findViewById(R.id.button_show_settings).setLayoutParams(p2);
		
		if(!RenderingUtils.IsScreenLarge()){
			findViewById(R.id.button_show_pro_info).setScaleX(0.8f);
			findViewById(R.id.button_show_pro_info).setScaleY(0.8f);

			findViewById(R.id.button_show_settings).setScaleX(0.8f);
			findViewById(R.id.button_show_settings).setScaleY(0.8f);
		}				
	}
    
    /**
     * Writes the base frequency under the same common-preferences key that LoadPreferences reads,
     * and commits synchronously.
     */
    public static void SaveBaseFreq(DiapasonApp theApp){
		SharedPreferences.Editor prefsEditor = PrefManager.GetCommonPreferences().edit();
		prefsEditor.putFloat("baseFrequency", theApp.GetBaseFreq());
		prefsEditor.commit();
    }
    
    /**
     * Pass saved parameters to native objects (spectrogram, etc.).
     */
    private void SetPreferencesOnNativeObjects(){
    	if(!preferencesHaveBeenLoaded)
    		LoadPreferences();
    	
    	//suppress a redraw for each single option while all of them are applied
		dontRedrawOnSpectrumOption = true;

        // GetSelection supplies the stored index, and a null view is passed because onItemSelected
        // reads only the adapter id and the index.
        for(SpinnerData theSpin : spinsList)
            onItemSelected(theSpin.GetSpinner(), null,
                    theSpin.GetSelection(), 0);

        for(SpinnerData theSpin : proSpinsList)
            onItemSelected(theSpin.GetSpinner(), null,
                    theSpin.GetSelection(), 0);

		CheckBox checkRoundedCorners = (CheckBox) spectrumOptions.findViewById(R.id.check_rounded_corners);
    	CheckBox checkBoxSmoothRendering = (CheckBox) spectrumOptions.findViewById(R.id.check_smooth_rendering);
    	CheckBox checkBoxPolyMode = (CheckBox) tunerOptions.findViewById(R.id.check_poly);

        // Routed through onCheckedChanged, so rounded corners are sent only when the native state
        // differs from the box.
        onCheckedChanged(checkRoundedCorners, checkRoundedCorners.isChecked());
        onCheckedChanged(checkBoxSmoothRendering, checkBoxSmoothRendering.isChecked());
		onCheckedChanged(checkBoxPolyMode, checkBoxPolyMode.isChecked());

        // These settings are applied on every surface creation, whatever the saved options: zero
        // overlap for the hop size, two raw spectrum option codes, and the IDC_FREQRANGE24
        // frequency-response code.
        nativeView.SetHopSizeUsingOverlap(0);
		nativeView.SetSpectrumOptions(1242, false);
		nativeView.SetSpectrumOptions(1300, false);
		nativeView.SetFreqResponseOptions(FreqRespOpts.IDC_FREQRANGE24, false);
		
		// Cleared so later selections made by the user redraw at once.
		dontRedrawOnSpectrumOption = false;
    }

    /**
     * Sends the mode to native code first, then updates the monitor button: LIVE_NO_ECHO or any
     * unknown value clears its image (resource 0), LIVE_ON and LIVE_OFF show the eq_live_off
     * drawable, and only LIVE_ON is tinted with colorActive.
     */
    private void SetTrackLiveMode(int liveMode){
    	nativeView.NativeSetTrackLiveMode(liveMode);
    	
    	int imgId = R.drawable.eq_live_off;
    	
    	switch(liveMode){
    	case LIVE_NO_ECHO:
    		imgId = 0;
    		break;
    	case LIVE_ON:
    	case LIVE_OFF:
    		break;
    	default:
    		imgId = 0;
    		Log.e(TAG, "Non existent live mode");
    	}
    	
    	ImageButton monitorButton = (ImageButton) findViewById(R.id.button_monitor_mode);
    	monitorButton.setImageResource(imgId);
    	if(liveMode == LIVE_ON) monitorButton.setColorFilter(colorActive);
    	else monitorButton.clearColorFilter();
    }

    /**
     * Attaches this fragment to the free spinners, the check boxes and the calibration, peak-reset
     * and remove-ads controls; SetupSpinListeners then decides which listener the pro spinners
     * get.
     */
    private void SetupListeners(){
        buttonCalibrateBaseFreq = ((Button) tunerOptions.findViewById(R.id.button_calibrate_base_freq));
    	buttonCalibrateBaseFreq.setOnClickListener(this);

    	spectrumOptions.findViewById(R.id.button_peak_reset).setOnClickListener(this);

		findViewById(R.id.remove_ads).setOnClickListener(this);

    	for(SpinnerData theSpin : spinsList)
            theSpin.SetListener(this);

		((CheckBox) spectrumOptions.findViewById(R.id.check_rounded_corners)).setOnCheckedChangeListener(this);
		((CheckBox) spectrumOptions.findViewById(R.id.check_smooth_rendering)).setOnCheckedChangeListener(this);
		((CheckBox) tunerOptions.findViewById(R.id.check_poly)).setOnCheckedChangeListener(this);

        SetupSpinListeners();
		
		// Keeps onResume from attaching listeners again until onDestroyView clears the flag.
		listenersAreSet = true;
    }

    boolean listenersAreSet = false;

    /**
     * Inflates the three option tables without a parent and stacks tuner and spectrum options in a
     * vertical LinearLayout inside the scroll area; SwitchVisualizationMode later rebuilds that
     * stack for the active mode.
     */
    private void SetupOptionsPanel(){
		optionsPanel = (LinearLayout) findViewById(R.id.options_panel);
    	LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	ScrollView scrollOptionsArea = (ScrollView) optionsPanel.findViewById(R.id.options_area);
		sonogramOptions = (TableLayout) inflater.inflate(R.layout.sonogramoptions, null);
    	tunerOptions = (TableLayout) inflater.inflate(R.layout.tuneroptions, null);
    	spectrumOptions = (TableLayout) inflater.inflate(R.layout.spectrumoptions, null);
    	optionsComposer = new LinearLayout(getActivity());
    	optionsComposer.setOrientation(LinearLayout.VERTICAL);

    	scrollOptionsArea.addView(optionsComposer);
    	optionsComposer.addView(tunerOptions);
    	optionsComposer.addView(spectrumOptions);
    	
    	findViewById(R.id.button_options_done).setOnClickListener(this);
    	findViewById(R.id.button_show_pro_info).setOnClickListener(this);
    	findViewById(R.id.button_show_settings).setOnClickListener(this);
		findViewById(R.id.button_remove_ads_x).setOnClickListener(this);

        // The recording preset spinner gets its own listener in SetupSpinner and is not part of
        // either SpinnerData list.
        SetupSpinner(R.id.spin_tuner_recording_preset, AudioSettingsDialog.GetRecordingPresets(),
                AudioDevice.GetRecordingPreset(), tunerOptions);
    }

    /**
     * Built once per view; its positive button starts the purchase through the host, which must
     * implement TunerProManager.
     */
    private void SetupProAlertBox(){
        proAlertBuilder = new AlertDialog.Builder(getActivity());

        proAlertBuilder.setMessage(getString(R.string.get_pro_to_enable_feature));
        proAlertBuilder.setPositiveButton(getString(R.string.get_pro), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                ((TunerProManager) getActivity()).StartPurchaseForAdsRemoval();
            }
        });
        proAlertBuilder.setNegativeButton(getString(R.string.not_now), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        proAlert = proAlertBuilder.create();
    }

    /**
     * Fills the spinner from the map's key order, and a list position maps to preset position + 1.
     * The initial selection is max(0, currentSetting - 1): preset 3 selects index 2, and preset 0
     * or 1 selects index 0.
     */
    private void SetupSpinner(int spinnerId, Map <String, Integer> range, int currentSetting, View parent) {
        Spinner spin = (Spinner) parent.findViewById(spinnerId);

        List<String> spinnerArray =  new ArrayList<>(range.keySet());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this.getActivity(), R.layout.tuneroptions_spinner_item, spinnerArray);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // The tag key must be an application resource id, which is why a button id is reused as
        // the key.
        spin.setTag(IGNORE_FAKE_SELECTION, true);
        spin.setAdapter(adapter);

        // Captured by the listener so the callback for this initial selection can be recognised
        // and ignored.
        final int actualSel = Math.max(0, currentSetting - 1);

        spin.setSelection(actualSel);

        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View view,
                                       final int position, long id) {

                //workaround for short loading selected item
                if (position == actualSel)
                    return;

                Log.d("Audio input", "recording preset selected item " + position);
                // Audio is stopped at once, and the new preset is applied 500 ms later on the main
                // thread's handler, because onItemSelected runs there.
                AudioDevice.Stop();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DoSetRecordingPreset(id);
                    }
                }, 500);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

    }

    /**
     * For an ArrayAdapter the item id equals its position, so position 2 sets preset 3; the saved
     * value is read back from AudioDevice before the device and audio engine are restarted.
     */
    void DoSetRecordingPreset(long id){
        AudioDevice.SetRecordingPreset((int)id + 1);
        PrefManager.SaveInt("audiosettings_recordingpreset", AudioDevice.GetRecordingPreset());
        AudioDevice.Start();
        Transport.StartAudioEngine();
    }

    private void ShowButtonsBar(boolean visible){
        Log.i(TAG, "Show buttons bar: " + visible);
        (findViewById(R.id.container_eq_buttons)).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    
    /**
     * Called with false when the display type index is 0, which hides the peak decay and peak
     * reset rows.
     */
    private void ShowPeakRelatedOptions(boolean show){
    	spectrumOptions.findViewById(R.id.peak_decay_line).setVisibility(show ? View.VISIBLE : View.GONE);
    	spectrumOptions.findViewById(R.id.peak_reset_line).setVisibility(show ? View.VISIBLE : View.GONE);    	
    }
    
    /**
     * Techniques 0 and 2 show the denoised-spectrum and tuner-preset rows; any other index hides
     * both.
     */
    private void ShowTunerProcessingRelatedOptions(int technique){
    	if(technique == 0 || 2 == technique){
        	spectrumOptions.findViewById(R.id.denoised_spectrum_line).setVisibility(View.VISIBLE);
        	tunerOptions.findViewById(R.id.tuner_preset_line).setVisibility(View.VISIBLE);
    	}    		
    	else{
        	spectrumOptions.findViewById(R.id.denoised_spectrum_line).setVisibility(View.GONE);
        	tunerOptions.findViewById(R.id.tuner_preset_line).setVisibility(View.GONE);
    	}    		
    }

    private void StartTunerProPurchase(){
        TunerProManager manager = (TunerProManager) getActivity();
        if(manager != null)
            manager.StartPurchaseForAdsRemoval();
    }
    
    /**
     * In the static tuner the order is spectrum, then needle, then sonogram, and any other mode
     * goes back to spectrum. Otherwise EQ spectrum and EQ sonogram alternate, and 3D or any other
     * mode goes to EQ spectrum. The new mode is applied and the toggle icon follows whether it is
     * a sonogram mode.
     */
    private void SwitchBetweenSpectrumAndSonogram() {
    	if (DiapasonApp.IsTunerStatic()) {
    		if (currentMode == TunerFragment.TUNER_SPECTRUM_VIEW)
    			currentMode = TunerFragment.TUNER_NEEDLE_VIEW;
    		else 
    			currentMode = currentMode == TunerFragment.TUNER_NEEDLE_VIEW ?
    					TunerFragment.TUNER_SONOGRAM_VIEW : TunerFragment.TUNER_SPECTRUM_VIEW;
    	}
    	else {
    		if(currentMode != TunerFragment.SPECTRUM3D) {
	    		if(currentMode == TunerFragment.EQ_SPECTRUM_VIEW)
	    			currentMode = TunerFragment.EQ_SONOGRAM_VIEW;
	    		else currentMode = TunerFragment.EQ_SPECTRUM_VIEW;
    		}
    		else {
    			currentMode = TunerFragment.EQ_SPECTRUM_VIEW;
    		}
    	}
    	
    	SwitchVisualizationMode(currentMode);

    	((ImageButton) findViewById(R.id.button_spectrum_sonogram)).setImageResource(
    			IsSonogramMode(currentMode) ? R.drawable.eq_sonogram : R.drawable.eq_spectrum);
    }

    LinearLayout optionsComposer;
    TunerNativeView nativeView;
    /**
     * Tint used to mark the active mode, the toggled tuner and the live monitor state.
     */
    final int colorActive = Color.parseColor("#00BBBB");
    /**
     * Instance state passed to CreateView; OnSurfaceCreated reads "current_view_mode" from it.
     */
    private Bundle savedState = null;
    private View theView = null;
    private boolean preferencesHaveBeenSet = false;

    /**
     * Looks up views in the fragment's inflated root and returns null before CreateView has run.
     */
    private View findViewById(int id){
        if(theView == null)
            return null;
        return theView.findViewById(id);
    }

	/**
	 * Key for the view tag set in SetupSpinner.
	 */
	private static final int IGNORE_FAKE_SELECTION = R.id.button_cancel;

    public void RestartSpectrum(){
        TunerNativeView.RestartSpectrum();
    }

    public void StopSpectrum(){
        TunerNativeView.StopSpectrum();
    }

	/**
	 * Features guarded by this need API level 17; below it a toast is shown and false returned.
	 */
	boolean CheckSupportedOs(){
		
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1){
				QuickAlert.Toast("This feature requires Android 4.2 or later");
				return false;
			}

		return true;
	}
	
	/**
	 * Requires API 17 and level-one access. It sets currentMode to 3D, hides the native surface
	 * and puts a Tuner3DFragment into eq_parent under the "the_equalizer" tag, which the spectrum
	 * and goniometer buttons use to remove it. The state-loss commit and the caught
	 * IllegalStateException let this run late in the lifecycle without throwing.
	 */
	void ShowTuner3D(){
		if(!CheckSupportedOs())
			return;
		
		FragmentTransaction trans;
		
		try{
            if (!nTrackUtility.ActivityIsValid(GetActivity()))
            	return;

			if (!GetActivity().HasLevelOne(true, "3D spectrum view disabled in the Free edition"))
				return;

			currentMode = TunerFragment.SPECTRUM3D;
			UpdateModeButtons();
			
			trans = getChildFragmentManager().beginTransaction();
			
			Tuner3DFragment tuner3DView = new Tuner3DFragment(); 
			findViewById(R.id.tunerSurfaceView).setVisibility(View.GONE);
			trans.replace(R.id.eq_parent, tuner3DView, "the_equalizer");
			
			trans.commitAllowingStateLoss();
		}
		catch(IllegalStateException e){
			nTrackLog.d("TunerFragment", "Illegal state exception on ShowTuner3D - should happen only on Android 4.x");
		}
	}
    
    /**
     * currentMode is stored before the early return, so a call made before the surface exists is
     * not lost: OnSurfaceCreated then prefers currentMode when it is not -1. After the native
     * sonogram/spectrum switch it rebuilds the option stack, gates ads and the sonogram behind
     * purchase, and hides the info, settings and spectrum controls in poly mode or when the app is
     * not the tuner.
     */
    public void SwitchVisualizationMode(int mode){
    	Log.i(TAG, "Switch to visualizationmode: " + mode);
    	currentMode = mode;
    	
    	DoShowOptionsPanel(false);
    	
    	if(nativeView == null || !nativeView.created)
    		return;

    	// Removes every table so the two additions below leave exactly the tables for this mode.
    	if(optionsComposer != null)
    		optionsComposer.removeAllViews();

    	Log.i(TAG, "Toggle sonogram:" + IsSonogramMode(mode));

		// The mode number is passed straight to native code, except that 3D is sent as 0.
		nativeView.NativeToggleSonogram(mode != SPECTRUM3D ? mode : 0);

		boolean isEq = IsEqualizerMode(mode);
		
		// Equalizer modes show the buttons bar and refresh the monitor button for the native
		// channel; in the static tuner they also hide the VU meters.
		if(isEq){
			if(DiapasonApp.IsTunerStatic()) {
                nativeView.NativeShowVuMeters(false);
            }
			ShowButtonsBar(true);

			UpdateView(nativeView.NativeGetChannel());
        }
        else{
        	// Tuner modes in the static tuner restore the VU meters, hide the bar and set
        	// LIVE_NO_ECHO.
        	if(DiapasonApp.IsTunerStatic()){
        		SetTrackLiveMode(LIVE_NO_ECHO);
        		nativeView.NativeShowVuMeters(true);
        		ShowButtonsBar(false);
        	}
        }

		UpdateModeButtons();
    	
    	optionsComposer.addView(tunerOptions);

    	optionsComposer.addView
    		(IsSonogramMode(mode) ? 	sonogramOptions : spectrumOptions);
    	
    	{
    		// Without purchase the tuner sonogram opens the get-pro panel, which also resets
    		// currentMode to tuner spectrum.
    		boolean isPro = ((TunerProManager) getActivity()).IsAdsRemovalPurchased();
	    	if (mode == TunerFragment.TUNER_SONOGRAM_VIEW && !isPro)
	    		ShowGetProPanel();
			
	    	// Ads are shown only in tuner spectrum and needle modes, and only without purchase.
	    	if(mode != TUNER_SPECTRUM_VIEW && mode != TUNER_NEEDLE_VIEW)
				ShowAds(false);
	    	else
	    		ShowAds(!isPro);
    	
	    	// The remove-ads entry and its separator are hidden for pro, studio or purchased
	    	// builds.
	    	boolean proOrRemoved = DiapasonApp.IsPro() || app.IsStudio() || isPro;
	    	
	    	findViewById(R.id.remove_ads)
	    		.setVisibility(proOrRemoved ? View.GONE : View.VISIBLE);
	    	findViewById(R.id.ads_separator_line)
	    		.setVisibility(proOrRemoved ? View.GONE : View.VISIBLE);
    	}
    	
    	findViewById(R.id.button_show_pro_info).setVisibility(
    			(nativeView.NativeGetPoly() || !app.IsTuner()) ? View.GONE : View.VISIBLE);
    	
    	findViewById(R.id.button_show_settings).setVisibility(
    			(nativeView.NativeGetPoly() || !app.IsTuner()) ? View.GONE : View.VISIBLE);
    	
    	if(!IsSonogramMode(mode)){
        	spectrumOptions.setVisibility(
        			nativeView.NativeGetPoly() ? View.GONE : View.VISIBLE);
        	
        	findViewById(R.id.tuner_method_line).setVisibility(
        			nativeView.NativeGetPoly() ? View.GONE : View.VISIBLE);
        	
    		findViewById(R.id.tuner_preset_line).setVisibility(
    				nativeView.NativeGetPoly() ? View.GONE : View.VISIBLE);
    	}
    	
		((RadialButtonLayout) findViewById(R.id.button_menu_layout)).selectButton(GetMenuIdToSelect());
	}

    /**
     * Resets the mode to tuner spectrum before the host shows the panel; the host must be a
     * TunerPagerActivity.
     */
    public void ShowGetProPanel(){
        currentMode = TUNER_SPECTRUM_VIEW;
        ((TunerPagerActivity) getActivity()).ShowGetProPanel();
    }

    /**
     * Maps the mode to a radial menu item; any mode other than sonogram or needle selects the
     * spectrum item.
     */
    int GetMenuIdToSelect(){
        if(currentMode == TunerFragment.TUNER_SONOGRAM_VIEW)
            return R.id.btn_menu_sonogram;
        else if(currentMode == TunerFragment.TUNER_NEEDLE_VIEW)
            return R.id.btn_menu_needle;
        else
            return R.id.btn_menu_spectrum;
    }

    /**
     * The close-ads button beside the banner follows the same visibility as the ads.
     */
    public void ShowAds(boolean show){
		Log.i(TAG, "Show ads (tuner fragment): " + show);
        ((TunerProManager)getActivity()).ShowAds(show);
        findViewById(R.id.button_remove_ads_x).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    void ShowCircleMenu(){
    }

    /**
     * Reapplying the current mode updates ads and gated panels, and SetupSpinListeners moves the
     * pro spinners to this fragment's listener once purchase is detected.
     */
    public void RefreshVisualizationOnPurchase(){
        SwitchVisualizationMode(currentMode);
        SetupSpinListeners();
    }

	/**
	 * Native-rendered view whose surface callbacks start and resize the native window; SetFragment
	 * links it to its fragment in CreateView and unlinks it in onDestroyView.
	 */
	public static class TunerNativeView extends NativeView{
    	
    	private TunerFragment fragment;

    	public TunerNativeView(Context context) {
			super(context);
		}

		public TunerNativeView(Context context, AttributeSet attrs) {
			super(context, attrs);			
		}

		public TunerNativeView(Context context, AttributeSet attrs, int defStyleAttr) {
			super(context, attrs, defStyleAttr);
		}

		/**
		 * Private natives are still callable from the enclosing fragment because it is the outer
		 * class.
		 */
		private native void SetSmoothRendering(boolean smooth);
		private native void SetSpectrumOptions(int option, boolean requestDraw);
		private native void SetSonogramOptions(int option);
		private native void SetFreqResponseOptions(int option, boolean requestDraw);
		private native void SetHopSizeUsingOverlap(float overlap);
		private native int GetAnalysisHopSize();		
		private native int GetAnalysisWindowSize();
		private native boolean GetIfRoundedCorners();
		private native void StartTunerThreadDraw();
    	public native boolean NativeGetPoly();
    	public native void NativeSetPoly(boolean poly);
    	private native void ShowTuner(boolean show);
    	private native int NativeSetTrackLiveMode(int live);
    	private native int NativeGetTrackLiveMode();
    	private native int GetHorizontalShadeIndex();
    	private native int GetVerticalShadeIndex();
    	private native int NativeGetChannel();
    	private native void NativeShowGoniometer();
    	private native void NativeShowVuMeters(boolean show);
    	private native void NativeToggleSonogram(int on);
    	private native float IsTunerTrackingFrequency();
    	private native void ResetBaseFrequency();
    	private native void NativeAddBand();
    	private native void NativeDeleteBand();
    	private native boolean IsTunerVisible();
		/**
		 * Receives the fragment itself, together with the surface, size, format and whether the
		 * tuner VU display starts visible.
		 */
		public native long InitializeTunerNativeWindow(Surface surface, int width, int height, int format, boolean showVuMeters, TunerFragment fragment);
		private native long ResizeTunerNativeWindow(Surface surface, int width, int height, int format, long nativeSurfaceDescriptor);
		private native long ResizeTunerNativeWindowNoSurface(int width, int height);
		public native void NativeSurfaceDestroyed(long nativeSurfaceDescriptor);
    	
    	private int GetTrackLiveMode(){
    		return NativeGetTrackLiveMode();
    	}
    	
    	public static native void StopSpectrum();
        public static native void RestartSpectrum();

    	/**
    	 * Chooses the starting mode, where each later source wins: the "visualization_mode"
    	 * argument, then the saved "current_view_mode", then currentMode if set. Example: argument
    	 * 0, saved 1, currentMode -1 gives mode 1. Native setup and option replay run here; the
    	 * mode switch is posted to the main looper.
    	 */
    	@Override
    	protected long OnSurfaceCreated(Surface surface, int width, int height, int format){
    		created = true;
    		
    		Bundle args 				= fragment.getArguments();

    		int initialViewMode 		= 0;
    		
    		if (args != null) {
    			initialViewMode 		= args.getInt("visualization_mode");    			
    		}
    		
    		if(fragment.savedState != null)
    			initialViewMode = fragment.savedState.getInt("current_view_mode");
    		
    		if(fragment.currentMode != -1){
    			initialViewMode = fragment.currentMode;
    		}
    		
    		// Equalizer modes start with the tuner VU display hidden.
    		boolean showTuner = !fragment.IsEqualizerMode(initialViewMode);
    		
    		Log.d(TAG, "Tuner Mode: " + initialViewMode + " SavedState: " + 
    				fragment.savedState + " ShowVu: " + showTuner);
    		
			long nativeSurfDescrp = InitializeTunerNativeWindow(
    				surface, width, height, format, showTuner, fragment);    		

    		// Must follow InitializeTunerNativeWindow, since the replay sends options to the
    		// native objects it creates.
    		fragment.SetPreferencesOnNativeObjects();
    		
    		final int finalMode = initialViewMode;

    		// Posted so the switch runs on the main thread after this callback returns; the null
    		// check covers a view destroyed before the runnable runs.
    		new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
		    		if(fragment != null)
		    			fragment.SwitchVisualizationMode(finalMode);
				}
			});
    		
    		// Only the tuner app positions the info and settings buttons; other apps hide them.
    		if(fragment.app.IsTuner()){
    			fragment.PositionInfoAndSettingsButtons(fragment.app, lastShowingInfoboxes);
    		}
    		else{
				fragment.findViewById(R.id.button_show_pro_info).setVisibility(View.GONE);
				fragment.findViewById(R.id.button_show_settings).setVisibility(View.GONE);
    		}

    		SetGesturesEnabled(true);

			setZOrderOnTop(GetZOrder());

    		StartTunerThreadDraw();
    		
    		return nativeSurfDescrp;
    	}

    	/**
    	 * Clears the inherited root pointer and returns 0; the main-thread runnable stores the
    	 * real pointer once the native resize completes.
    	 */
    	@Override
    	protected long OnSurfaceChanged(final Surface surface, final int width, final int height, final int format, final long nativeRootPtr){
			nativeRootWindowPtr = 0;

			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					nativeRootWindowPtr = ResizeTunerNativeWindow(surface, width, height, format, nativeRootPtr);
				}
			});

            setZOrderOnTop(GetZOrder());

			return 0;
    	}
    	
    	@Override
    	protected void OnSurfaceDestroyed(long nativeSurfaceDescriptor){
    		NativeSurfaceDestroyed(nativeSurfaceDescriptor);
    	}
    	
    	/**
    	 * The surface is placed on top except in the static tuner.
    	 */
    	boolean GetZOrder(){
    		return !DiapasonApp.IsTunerStatic();
    	}
    	
    	/**
    	 * Set in OnSurfaceCreated; SwitchVisualizationMode does nothing beyond storing the mode
    	 * until it is true.
    	 */
    	boolean created = false;
    	
    	public void SetFragment(TunerFragment fragment){
    		this.fragment = fragment;
    	}
    }
	
	/**
	 * Outside the static tuner the native surface is set on top of the window, so it is hidden
	 * while the panel shows and brought back in front when the panel closes.
	 */
	void DoShowOptionsPanel(boolean show){
		if(optionsPanel != null)
			optionsPanel.setVisibility(show ? View.VISIBLE : View.GONE);
		
		if(!DiapasonApp.IsTunerStatic() && nativeView != null){			
			nativeView.setVisibility(show ? View.GONE : View.VISIBLE);
			nativeView.bringToFront();
			nativeView.setZOrderOnTop(true);
		}
	}
    
    /**
     * Before opening, it refreshes the calibration button text and the peak and processing rows,
     * and copies the native shade indices into the gradient spinners. In the static tuner it
     * closes the radial menu and drops the surface's z-order so the panel can be raised over it,
     * while other layouts hide the surface instead.
     */
    public void ToggleOptionsMenu(){
		if(optionsPanel.getVisibility() == View.VISIBLE)
			DoShowOptionsPanel(false);
		else{
            SetupBaseFrequencyCalibrationButton();
			
			ShowPeakRelatedOptions(
					((Spinner) spectrumOptions
							.findViewById(R.id.spin_display_type)).getSelectedItemPosition() != 0);
			
			ShowTunerProcessingRelatedOptions(
					((Spinner) tunerOptions
							.findViewById(R.id.spin_detection_technique)).getSelectedItemPosition());

			((Spinner) sonogramOptions.findViewById(R.id.spin_sonogram_horizontal_gradient))
					.setSelection(nativeView.GetHorizontalShadeIndex());
			((Spinner) sonogramOptions.findViewById(R.id.spin_sonogram_vertical_gradient))
					.setSelection(nativeView.GetVerticalShadeIndex());
			
			if(DiapasonApp.IsTunerStatic()){
				View o = findViewById(R.id.button_menu_layout);
				if(o != null)
					((RadialButtonLayout) o).CloseMenu(true);
			}
			
			optionsPanel.setVisibility(View.VISIBLE);
			
			if(!DiapasonApp.IsTunerStatic()){
				nativeView.setVisibility(View.GONE);
			}		
			else{
				nativeView.setZOrderOnTop(false);
				optionsPanel.bringToFront();
			}
		}
    }
    
    /**
     * Repositions the info and settings buttons using the host activity as context.
     */
    public void UpdateAndroidTunerButtons(boolean showingInfoboxes){
    		PositionInfoAndSettingsButtons(getActivity(), showingInfoboxes);
    }
    
    public void OnPurchaseStateChange(Context ctx){
        RadialButtonLayout menu = (RadialButtonLayout) findViewById(R.id.button_menu_layout);
        if(menu != null)
            menu.UpdatePurchased(ctx, false);
    }

    /**
     * Returns at once for the static tuner. Otherwise exactly one of the goniometer,
     * spectrum/sonogram and 3D buttons is tinted, with spectrum/sonogram used for every other
     * mode, and the tuner toggle is tinted while native code reports the tuner visible.
     */
    void UpdateModeButtons(){
    	if(DiapasonApp.IsTunerStatic())
    		return;
    	
    	if(currentMode == GONIOMETER){
    		((ImageButton) findViewById(R.id.button_goniometer)).setColorFilter(colorActive);
			((ImageButton) findViewById(R.id.button_spectrum_sonogram)).clearColorFilter();
            ((ImageButton) findViewById(R.id.button_3d)).clearColorFilter();
    	}
        else if(currentMode == SPECTRUM3D){
            ((ImageButton) findViewById(R.id.button_goniometer)).clearColorFilter();
            ((ImageButton) findViewById(R.id.button_spectrum_sonogram)).clearColorFilter();
            ((ImageButton) findViewById(R.id.button_3d)).setColorFilter(colorActive);
        }
    	else{
    		((ImageButton) findViewById(R.id.button_goniometer)).clearColorFilter();
    		((ImageButton) findViewById(R.id.button_spectrum_sonogram)).setColorFilter(colorActive);
            ((ImageButton) findViewById(R.id.button_3d)).clearColorFilter();
        }
		
		if(nativeView.IsTunerVisible())
			((ImageButton) findViewById(R.id.button_toggle_tuner))
				.setColorFilter(colorActive);
		else
			((ImageButton) findViewById(R.id.button_toggle_tuner))
				.clearColorFilter();
    }
    
    /**
     * Channel mode 1 hides the monitor button; any other mode shows it and reapplies the live
     * mode, with LIVE_NO_ECHO or LIVE_UNKNOWN replaced by LIVE_OFF.
     */
    public void UpdateView(int channel){

        if (Channel.GetMode(channel) == 1) {
            findViewById(R.id.button_monitor_mode).setVisibility(View.GONE);
        }
        else {
            findViewById(R.id.button_monitor_mode).setVisibility(View.VISIBLE);
            int liveMode = nativeView.GetTrackLiveMode();

            if (liveMode == LIVE_NO_ECHO || liveMode == LIVE_UNKNOWN) {
                    liveMode = LIVE_OFF;
            }
            SetTrackLiveMode(liveMode);
        }
    }

    /**
     * Order matters: the native view gets its fragment link first, the option tables exist before
     * InitSpinnersList looks spinners up, and the buttons bar follows the argument mode until the
     * surface applies the real one.
     */
    @Override
    public View CreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        theView = inflater.inflate(R.layout.tuner, container, false);
        nativeView = (TunerNativeView) theView.findViewById(R.id.tunerSurfaceView);
        nativeView.SetFragment(this);

        SetupOptionsPanel();

        InitSpinnersList();

        Bundle args = getArguments();

        ShowButtonsBar(IsEqualizerMode(args != null ? args.getInt("visualization_mode") : 0));

        savedState = savedInstanceState;

        SetupProAlertBox();

        findViewById(R.id.button_spectrum_sonogram).setOnClickListener(this);
        findViewById(R.id.button_goniometer).setOnClickListener(this);
        findViewById(R.id.button_close_fragment).setOnClickListener(this);
        findViewById(R.id.button_monitor_mode).setOnClickListener(this);
        findViewById(R.id.button_toggle_tuner).setOnClickListener(this);
        findViewById(R.id.button_3d).setOnClickListener(this);

        // The static tuner's radial menu shows only in portrait or on large screens, and in
        // landscape the close-ads button gets a 15 dip right margin.
        if (DiapasonApp.IsTunerStatic()){
            ((TunerPagerActivity) getActivity()).SetupRadialButton(findViewById(R.id.button_menu_layout), GetMenuIdToSelect());

            theView.findViewById(R.id.button_menu_layout).setVisibility(
                    RenderingUtils.IsPortrait(getActivity()) || RenderingUtils.IsScreenLarge() ?
                            View.VISIBLE : View.GONE);

            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) theView.findViewById(R.id.button_remove_ads_x).getLayoutParams();
                params.setMargins(0, 0, (int)(15.0f * RenderingUtils.GetDip()), 0);
                theView.findViewById(R.id.button_remove_ads_x).setLayoutParams(params);
            }
        }
        else
            theView.findViewById(R.id.button_menu_layout).setVisibility(View.GONE);

        // currentMode can already be 3D when the view is recreated inside a live fragment, so the
        // 3D child fragment is restored here.
        if(!DiapasonApp.IsTunerStatic()) {
        	nativeView.setZOrderOnTop(true);
        	if(currentMode == TunerFragment.SPECTRUM3D){
        		ShowTuner3D();
        	}
        }

        // Confirming a value in the calibrator pickers sets the base frequency and hides the
        // pickers; onPause persists the new value.
        calibrator = new FrequencyCalibrator();
        calibrator.SetupPickers(theView, getActivity());
        calibrator.listener = new FrequencyCalibrator.Listener() {

            @Override
            public void onCalibrationChanged(double value) {
            }

            @Override
            public void doCalibrate(double value) {
                app.CalibrateBaseFreq((float) value);
                calibrator.hide();
            }
        };

       	return theView;
    }
    
    @Override
    public void onDestroy(){
        Log.i(TAG, ">>> Tuner FRAGMENT DESTROY.");
        super.onDestroy();
    }

    /**
     * Clearing the flag makes onResume attach listeners to the next view, and unlinking the
     * fragment makes pending surface runnables skip their work.
     */
    @Override
    public void onDestroyView()
    {
    	super.onDestroyView();
    	Log.i(TAG, "Tuner OnDestroyView");
    	listenersAreSet = false;
    	nativeView.SetFragment(null);
    	nativeView = null;
    }
    
    /**
     * Turns a spinner id and index into a native option code, mostly a base code plus the index.
     * For example, window size index 2 sends 1228, plot mode adds one more so index 0 sends 1285,
     * and scale or amplitude range indices go through switches to named codes. Spectrum options
     * redraw unless a bulk replay is running, while frequency-response and sonogram options are
     * sent without a redraw request.
     */
    @Override
	public void onItemSelected(AdapterView<?> adapter, View view, int spinnerIndex,
			long id) {

    	if(adapter.getId() == R.id.spin_mistuning_unit)
    		nativeView.SetSpectrumOptions(TunerOpts.SHOWN_DETUNING_UNIT + spinnerIndex, !dontRedrawOnSpectrumOption);
    	else if(adapter.getId() == R.id.spin_scale){

    		int option = 0;

			switch(spinnerIndex){
			case 0:
				option = FreqRespOpts.IDC_SCALE_LIN;
				break;
			case 1:
				option = FreqRespOpts.IDC_SCALE_LOG;
				break;
			case 2:
				option = FreqRespOpts.IDC_SCALE_MEL;
				break;
			case 3:
				option = FreqRespOpts.IDC_SCALE_BARK;
				break;
			}
			
			nativeView.SetFreqResponseOptions(option, false);
    	}
    	else if(adapter.getId() == R.id.spin_window_size){
    		// Stored in the static field as well as sent to native code.
    		size = TunerOpts.WINDOW_DIM_BASE + spinnerIndex + 6;
    		nativeView.SetSpectrumOptions(size, !dontRedrawOnSpectrumOption);
    	}
    	else if(adapter.getId() == R.id.spin_plot_thickness)
    		nativeView.SetSpectrumOptions(TunerOpts.PLOT_DIM + spinnerIndex, !dontRedrawOnSpectrumOption);
    	else if(adapter.getId() == R.id.spin_plot_mode)
    		nativeView.SetSpectrumOptions(TunerOpts.DISPLAY_MODE_BASE+1 + spinnerIndex, !dontRedrawOnSpectrumOption);
    	else if(adapter.getId() == R.id.spin_display_type){
    		nativeView.SetSpectrumOptions(TunerOpts.PEAK_BASE + spinnerIndex, !dontRedrawOnSpectrumOption);
			// Display type 0 hides the peak decay and reset rows.
			ShowPeakRelatedOptions(spinnerIndex != 0);
    	}
    	else if(adapter.getId() == R.id.spin_peak_decay)
    		nativeView.SetSpectrumOptions(TunerOpts.PEAK_DECAY_BASE + spinnerIndex, !dontRedrawOnSpectrumOption);
    	else if(adapter.getId() == R.id.spin_detection_technique){
    		method = TunerOpts.PITCH_DETECTION_TECHNIQUE + spinnerIndex;
    		nativeView.SetSpectrumOptions(method, !dontRedrawOnSpectrumOption);
    		// Also shows or hides the rows that only apply to techniques 0 and 2.
    		ShowTunerProcessingRelatedOptions(spinnerIndex);
    	}
    	else if(adapter.getId() == R.id.spin_denoised_spectrum)
    		nativeView.SetSpectrumOptions(TunerOpts.SHOW_DENOISED_SPECTRUM+spinnerIndex, !dontRedrawOnSpectrumOption);
    	else if(adapter.getId() == R.id.spin_temperament)
    		nativeView.SetSpectrumOptions(TunerOpts.TUNER_TEMPERAMENT+spinnerIndex, !dontRedrawOnSpectrumOption);
    	else if(adapter.getId() == R.id.spin_note_naming){
    		nativeView.SetSpectrumOptions(TunerOpts.TUNER_NOTE_NAMING+spinnerIndex, !dontRedrawOnSpectrumOption);
    		// Kept on the application object so the note-naming default in InitSpinnersList
    		// follows the latest choice.
    		app.noteNamingConvention = spinnerIndex;
    	}
    	else if(adapter.getId() == R.id.spin_tuned_quantum)
    		nativeView.SetSpectrumOptions(TunerOpts.TUNER_QUANTUM_PRESET + spinnerIndex, !dontRedrawOnSpectrumOption);
    	else if(adapter.getId() == R.id.spin_tuner_preset){
    		sensibility = TunerOpts.TUNER_PRESET + spinnerIndex;
    		nativeView.SetSpectrumOptions(sensibility, !dontRedrawOnSpectrumOption);
    	}
    	else if(adapter.getId() == R.id.spin_ampl_range){

    		int ioption = 0;

			switch(spinnerIndex){
			case 0:
				ioption = FreqRespOpts.IDC_RANGE10;
				break;
			case 1:
				ioption = FreqRespOpts.IDC_RANGE15;
				break;
			case 2:
				ioption = FreqRespOpts.IDC_RANGE30;
				break;
			case 3:
				ioption = FreqRespOpts.IDC_RANGE45;
				break;
			case 4:
				ioption = FreqRespOpts.IDC_RANGE90;
				break;
			}

			nativeView.SetFreqResponseOptions(ioption, false);
    	}
    	else if(adapter.getId() == R.id.spin_sonogram_colors)
    		nativeView.SetSonogramOptions(SonogramOpts.SONOGRAM_COLORS + spinnerIndex);
    	else if(adapter.getId() == R.id.spin_sonogram_vertical_gradient)
    		nativeView.SetSonogramOptions(SonogramOpts.SONOGRAM_VERTICAL_GRADIENT + spinnerIndex);
    	else if(adapter.getId() == R.id.spin_sonogram_horizontal_gradient)
    		nativeView.SetSonogramOptions(SonogramOpts.SONOGRAM_HORIZ_GRADIENT + spinnerIndex);
    	else if(adapter.getId() == R.id.spin_sonogram_freq_scale){

    		int ioption = 0;

			switch(spinnerIndex){
			case 0:
				ioption = FreqRespOpts.IDC_SCALE_LIN;
				break;
			case 1:
				ioption = FreqRespOpts.IDC_SCALE_LOG;
				break;
			case 2:
				ioption = FreqRespOpts.IDC_SCALE_MEL;
				break;
			case 3:
				ioption = FreqRespOpts.IDC_SCALE_BARK;
				break;
			}
			
			nativeView.SetSonogramOptions(ioption);
    	}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Rounded corners are sent as EQ_CURVED_LINES only when native state and the box disagree, so
	 * replaying an unchanged value sends nothing; smooth rendering is passed straight to native
	 * code.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(buttonView.getId() == R.id.check_rounded_corners){
			if(nativeView.GetIfRoundedCorners() != isChecked)
				nativeView.SetSpectrumOptions(TunerOpts.EQ_CURVED_LINES, true);
		}
		else if(buttonView.getId() == R.id.check_smooth_rendering){
			nativeView.SetSmoothRendering(isChecked);
		}
	}
	
	/**
	 * The gradient spinners are first synced from the native shade indices so the saved values
	 * match the renderer. Then every spinner, the three check boxes and the base frequency are
	 * saved, with commit writing synchronously.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
    	Log.d("Tuner", "Pausing tuner...");

		((Spinner) sonogramOptions.findViewById(R.id.spin_sonogram_horizontal_gradient)).
				setSelection(nativeView.GetHorizontalShadeIndex());
		((Spinner) sonogramOptions.findViewById(R.id.spin_sonogram_vertical_gradient)).
				setSelection(nativeView.GetVerticalShadeIndex());
   	 // Remember the current option values when the fragment is paused.

        for(SpinnerData theSpinData : spinsList)
   	 		theSpinData.SaveValue();

        for(SpinnerData theSpinData : proSpinsList)
            theSpinData.SaveValue();

   	 SharedPreferences.Editor prefsEditor = tunerPreferences.edit();
   	 prefsEditor.putBoolean("rounded_corners", ((CheckBox) spectrumOptions.findViewById(R.id.check_rounded_corners)).isChecked());
   	 prefsEditor.putBoolean("smooth_rendering", ((CheckBox) spectrumOptions.findViewById(R.id.check_smooth_rendering)).isChecked());
   	 prefsEditor.putBoolean("poly_mode", ((CheckBox) tunerOptions.findViewById(R.id.check_poly)).isChecked());
   	 prefsEditor.commit();
   	 
   	 SaveBaseFreq(app);
	}

    /**
     * app and tunerPreferences are set here because CreateView and InitSpinnersList use them;
     * outside the tuner app the host's mixer stripe is closed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Log.i(TAG, ">>> Creating Tuner FRAGMENT...");    	
        
        app 				= (DiapasonApp) getActivity().getApplication();
        tunerPreferences 	= getActivity().getSharedPreferences(tunerPrefs, Context.MODE_PRIVATE);

		if(!app.IsTuner())
			GetActivity().CloseMixerStripeIfVisible();
    }

    /**
     * Reloads preferences on every resume, and attaches listeners only once per view.
     */
    @Override
    public void onResume(){
    	super.onResume();
    	
    	Log.i(TAG, "Resuming tuner...");
    	
        LoadPreferences();

    	if(!listenersAreSet)
    		SetupListeners();
    }

	/**
	 * Dispatches every click registered by this fragment by view id; the close button returns
	 * straight after the host toggles the equalizer.
	 */
	@Override
	public void onClick(View v) {
		Fragment oldFragment;
		FragmentTransaction trans;
		
		switch(v.getId()){
		case R.id.button_show_pro_info:
			 ((TunerPagerActivity) getActivity()).ShowInfoFragment();
			 break;
		case R.id.button_show_settings:
			 ToggleOptionsMenu();
			 break;
		case R.id.button_close_fragment:			
			 ((StudioActivity) getActivity()).ToggleEqualizer();
			 return;
		case R.id.button_options_done:
			 DoShowOptionsPanel(false);
			 break;
		case R.id.button_monitor_mode:
			 OnMonitorModeClick();
			 break;
        case R.id.button_remove_ads_x:
		case R.id.remove_ads:
		case R.id.get_pro_button:
			((TunerProManager) getActivity()).StartPurchaseForAdsRemoval();
			 break;
		case R.id.button_calibrate_base_freq:
            // Three-way action matching the button label: calibrate to the tracked frequency,
            // reset a non-standard base frequency, or open the picker at the current base
            // frequency.
            if(trackedFreq >= 0.0f){
				app.CalibrateBaseFreq(trackedFreq);
				Toast.makeText(getActivity().getApplicationContext(), getString(R.string.calibrated_at) + " " + app.GetBaseFreq() + " Hz", Toast.LENGTH_LONG).show();
			}
			else if(app.IsBaseFreqNonStandard()){
				app.ResetBaseFreq();
                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.base_frequency_back_to_default), Toast.LENGTH_LONG).show();
			}
			else{
                calibrator.togglePicker(app.GetBaseFreq());
			}

			DoShowOptionsPanel(false);
			break;
		case R.id.button_toggle_tuner:
			nativeView.ShowTuner(!nativeView.IsTunerVisible());
			UpdateModeButtons();
			break;
    	case R.id.button_peak_reset:
    		nativeView.SetSpectrumOptions(TunerOpts.PEAK_DECAY_RESET, true);
    		break;
    	// After the mode switch any 3D child fragment is removed and the native surface is shown
    	// again.
    	case R.id.button_spectrum_sonogram:
			if (!CheckSupportedOs()) return;

    		SwitchBetweenSpectrumAndSonogram();	

    		oldFragment = getChildFragmentManager().findFragmentByTag("the_equalizer");
    		if(oldFragment != null){						
				trans = getChildFragmentManager().beginTransaction();
				trans.remove(oldFragment);
				trans.commitAllowingStateLoss();
    			findViewById(R.id.tunerSurfaceView).setVisibility(View.VISIBLE);
    		}

			break;
    	// Requires API 17 and level-one access; the native surface is made visible whether or not
    	// a 3D fragment was removed.
    	case R.id.button_goniometer:
			if (!CheckSupportedOs()) return;

			if (!GetActivity().HasLevelOne(true, "Stereo Image view disabled in the Free edition"))
				return;

			SwitchVisualizationMode(GONIOMETER);
			
			oldFragment = getChildFragmentManager().findFragmentByTag("the_equalizer");

			if (oldFragment != null) {
				trans = getChildFragmentManager().beginTransaction();
				trans.remove(oldFragment);
				trans.commitAllowingStateLoss();
				findViewById(R.id.tunerSurfaceView).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.tunerSurfaceView).setVisibility(View.VISIBLE);
			}
			
			break;
        case R.id.button_3d:
            ShowTuner3D();

        	break;
    	default:     	
    		Log.i(TAG, "default. ID: " + v.getId());
		}
	}

    /**
     * Saved under the key that OnSurfaceCreated reads from the saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("current_view_mode", currentMode);
    }

	/**
	 * Truncates the base frequency to three decimals for the label, e.g. 440.12345 becomes
	 * 440.123, since the int cast drops the rest. A negative tracked frequency gives a calibrate
	 * or reset label depending on whether the base is non-standard; otherwise the label offers the
	 * tracked frequency.
	 */
	void SetupBaseFrequencyCalibrationButton(){
        trackedFreq = nativeView.IsTunerTrackingFrequency();

		float baseFreq = app.GetBaseFreq();
        baseFreq = (float) ((int)(baseFreq * 1000.0f) / 1000.0);

		if(trackedFreq < 0.0f) {
			if(!app.IsBaseFreqNonStandard()){
				buttonCalibrateBaseFreq.setVisibility(View.VISIBLE);
				buttonCalibrateBaseFreq.setText(getString(R.string.calibrate) + " (" + baseFreq + " Hz)");
			}
			else{
                buttonCalibrateBaseFreq.setVisibility(View.VISIBLE);
				buttonCalibrateBaseFreq.setText(getString(R.string.reset_base_freq) + " (" + baseFreq + " Hz)");
			}
		}
		else {
			buttonCalibrateBaseFreq.setVisibility(View.VISIBLE);
			buttonCalibrateBaseFreq.setText(getString(R.string.calibrate_base_freq) + " " + trackedFreq + "Hz");
		}
	}

    /**
     * Gated pro spinners get proSpinnerListener in two cases: studio demo without level one, or a
     * build that is neither studio nor pro and has no purchase. In every other case they use this
     * fragment. Called after listener setup and again after a purchase.
     */
    void SetupSpinListeners(){
        if (getActivity() == null)
            return;

        boolean isPro = ((TunerProManager)getActivity()).IsAdsRemovalPurchased();

        if (app == null || proSpinsList == null)

            return;

        if (app.IsStudioDemo() && !((nTrackBaseActivity)getActivity()).HasLevelOne(false, ""))
            for(SpinnerData theSpin : proSpinsList)
                theSpin.SetListener(proSpinnerListener);
        else if (!app.IsStudio() && !DiapasonApp.IsPro() && !isPro) {
            for(SpinnerData theSpin : proSpinsList)
                theSpin.SetListener(proSpinnerListener);
        }else {
            for(SpinnerData theSpin : proSpinsList)
                theSpin.SetListener(this);
        }

    }

    /**
     * Integer option codes for SetFreqResponseOptions; onItemSelected selects among the scale and
     * range codes by spinner index.
     */
    public static class FreqRespOpts {
        public static final int IDC_FREQRANGE24 = 1081;
        public static final int IDC_FREQRANGE48 = 1082;
        public static final int IDC_FREQRANGE96 = 1083;
        public static final int IDC_FULLSCREEN_LEAVEONKILLFOCUS = 1079;
        public static final int IDC_RANGE10 = 1077;
        public static final int IDC_RANGE15 = 1045;
        public static final int IDC_RANGE30 = 1044;
        public static final int IDC_RANGE45 = 1076;
        public static final int IDC_RANGE90 = 1080;
        public static final int IDC_SCALE_BARK = 1087;
        public static final int IDC_SCALE_LIN = 1084;
        public static final int IDC_SCALE_LOG = 1085;
        public static final int IDC_SCALE_MEL = 1086;
        public static final int IDC_SHOWAXISX = 1074;
        public static final int IDC_SHOWAXISY = 1075;
        public static final int IDC_SHOWEQHANDLES = 1047;
        public static final int IDC_SHOWEQRESPONSE = 1046;
        public static final int IDC_SHOWFULLSCREEN = 1049;
        public static final int IDC_SHOWFULLSCREENOFF = 1050;
        public static final int IDC_SHOWSPECTRUM = 1124;
        public static final int IDC_SHOWTUNER = 1078;
        public static final int IDC_SWITCHLOG = 1043;
        public static final int WM_USER = 1024;
    }

    /**
     * Sonogram option codes; the colour and gradient codes are bases to which onItemSelected adds
     * the spinner index.
     */
    public static class SonogramOpts {
        public static final int SHOW_SONOGRAM = 1350;
        public static final int SONOGRAM_ACTIVE_UPDATE = 1387;
        public static final int SONOGRAM_COLORS = 1363;
        public static final int SONOGRAM_DISABLE = 1385;
        public static final int SONOGRAM_GRID = 1383;
        public static final int SONOGRAM_HORIZ_GRADIENT = 1351;
        public static final int SONOGRAM_SCALE_TYPE = 1388;
        public static final int SONOGRAM_SCROLLING = 1384;
        public static final int SONOGRAM_SENSIBILITY = 1373;
        public static final int SONOGRAM_SPLIT = 1386;
        public static final int SONOGRAM_VERTICAL_GRADIENT = 1357;
    }

    /**
     * Spectrum and tuner option codes; most are bases to which onItemSelected adds a spinner
     * index, e.g. TUNER_QUANTUM_PRESET 1338 plus index 3 gives 1341.
     */
    public static class TunerOpts {
        public static final int ACTIVEUPDATE_BASE = 1282;
        public static final int ANTIALIAS = 1306;
        public static final int DISPLAY_MODE_BASE = 1284;
        public static final int EQ_CURVED_LINES = 1312;
        public static final int EVERY_FFT_BASE = 1262;
        public static final int FFT_DIM_BASE = 1200;
        public static final int ONOFF_BASE = 1258;
        public static final int PEAK_BASE = 1291;
        public static final int PEAK_DECAY_BASE = 1296;
        public static final int PEAK_DECAY_RESET = 1295;
        public static final int PITCH_DETECTION_TECHNIQUE = 1317;
        public static final int PLOT_DIM = 1307;
        public static final int SHOWN_DETUNING_UNIT = 1315;
        public static final int SHOW_DENOISED_SPECTRUM = 1322;
        public static final int SPECTRUM_SMOOTH_INTERPOLATION = 1314;
        public static final int TUNER_BASE = 1283;
        public static final int TUNER_NOTE_NAMING = 1335;
        public static final int TUNER_PRESET = 1344;
        public static final int TUNER_PRESETS = 6;
        public static final int TUNER_QUANTUM_PRESET = 1338;
        public static final int TUNER_QUANTUM_PRESETS = 6;
        public static final int TUNER_TEMPERAMENT = 1324;
        public static final int TUNER_TOTAL_TEMPERAMENTS = 11;
        public static final int WINDOW_DIM_BASE = 1220;
        public static final int WINDOW_TYPE_BASE = 1240;
        public static final int XSCALE_TYPE_BASE = 1250;
        public static final int YSCALE_TYPE_BASE = 1254;
    }
}
