/*
 * Edits a pattern's settings, held in a native object whose handle is passed to Show. Showing the
 * dialog triggers onShow, which attaches listeners, fills the spinners and copies the native
 * values into the views. Each later button or spinner change writes straight to the native object,
 * and RefreshView then reads it back. OK applies the settings before dismissing, Close only
 * dismisses, and in both cases onDismiss destroys the native object and zeroes the handle. Spinner
 * selections made by code are marked with the IGNORE_SELECTION tag, so the callback they trigger
 * is swallowed instead of being written back.
 */
package com.taltabex.studio;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.taltabex.common.RenderingUtils;

import java.util.ArrayList;
import java.util.List;

public class PatternSettingsDialog implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener, TextWatcher, View.OnClickListener, AdapterView.OnItemSelectedListener
{
	/**
	 * Upper bound for the step count. The lower bound is 1, as enforced in OnNumStepsChange.
	 */
	final int MaxNumSteps = 256;
	/**
	 * Scale mode index for which, as for mode 0, RefreshView disables the key spinner.
	 */
	private static final int CUSTOMIZED = 6;
	String TAG = "Pattern settings Dialog";
	/**
	 * Handle to the native settings object. It is 0 after onDismiss has destroyed the object.
	 */
	private long nativeSettings = 0;
	private Dialog dialog;
	
	/**
	 * Private, because instances come from the static Show, which sets nativeSettings before
	 * showing. A touch outside does not close the dialog.
	 */
	private PatternSettingsDialog(Context context)
	{
		dialog = new Dialog(context);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(this);
		dialog.setContentView(R.layout.pattern_settings);
		dialog.setOnDismissListener(this);
		dialog.setOnShowListener(this);
		dialog.setTitle("Pattern settings");
	}
	
	/**
	 * Steps to the next note and back again through the native walk. This puts the start note on a
	 * note that the walk reaches after the key or mode has changed.
	 */
	private void AdjustStartNote() 
	{
		int start = GetStartNote(nativeSettings);
		int note = GetNextNote(nativeSettings, start);
		note = GetPreviousNote(nativeSettings, note);
		SetStartNote(nativeSettings, note);
	}
	
	private native void ApplySettings(long nativeSettings);
	
	public static void Dismiss(PatternSettingsDialog dialog)
	{
		dialog.Dismiss();
	}
	
	private Button GetBtn(int btnId)
	{
		return (Button) dialog.findViewById(btnId);
	}
	private native int GetColor(long nativeSettings);
	
	private SeekBar GetColorBar(){
		return (SeekBar) dialog.findViewById(R.id.seekbar_color);
	}
	
	private native void DestroySettings(long nativeSettings);
	
	private native int GetNextNote(long nativeSettings, int note);
	private native int GetPreviousNote(long nativeSettings, int note);
	
	private native String GetKeyNoteName(long nativeSettings, int note);
	private native String GetScaleModeName(long nativeSettings, int mode);
	private native String GetNoteName(long nativeSettings, int note);
	private native int SetNoteNameSet(long nativeSettings, int noteNameSet);
	private native int GetNoteNameSet(long nativeSettings);
	private native int GetNumNotes(long nativeSettings);
	private native String GetNoteNamesetName(int noteNameSet);
	private native int GetNumScaleModes(long nativeSettings);
	private native int GetNumSteps(long nativeSettings);

	private native String GetName(long nativeSettings);
	private EditText GetNameBox(){
		return (EditText) dialog.findViewById(R.id.edit_name);
	}
	
	private native int GetNumberOfNameSets();

	private native int GetScaleKey(long nativeSettings);
	private native int GetScaleMode(long nativeSettings);
	
	private Spinner GetSpinner(int spinnerId){
		return (Spinner) dialog.findViewById(spinnerId);
	}
	private native int GetStartNote(long nativeSettings);
	private native int GetStepBeatUnit(long nativeSettings);
	
	private TextView GetTextView(int textViewId){
		return (TextView) dialog.findViewById(textViewId);
	}
	
	/**
	 * The native apply must run before dismiss, because onDismiss destroys the settings object.
	 */
	private void OnApplyPatternSettings()
	{
		ApplySettings(nativeSettings);
		dialog.dismiss();
	}
	private void OnCancel()
	{
		dialog.dismiss();
	}

	private void OnNoteNamesetSelected(int noteNameSet)
	{
		SetNoteNameSet(nativeSettings, noteNameSet);
		RefreshView();
	}
	private void OnNumNotesChange(int value)
	{
		// The allowed range is 1 to 127. Example: with 127 notes, +1 gives 128 and is dropped;
		// with 1 note, -1 gives 0 and is also dropped, and neither case refreshes the view.
		int num_notes = GetNumNotes(nativeSettings) + value;
		if(num_notes > 0  &&  num_notes <= 127){
			SetNumNotes(nativeSettings, num_notes);
			RefreshView();
		}
	}
	private void OnNumStepsChange(int value){
		int num_steps = GetNumSteps(nativeSettings) + value;
		// Same guard capped at MaxNumSteps, so 256 + 1 is dropped.
		if(num_steps > 0  &&  num_steps <= MaxNumSteps){
			SetNumSteps(nativeSettings, num_steps);
			RefreshView();
		}
	}
	
	private void OnScaleKeySelected(int key){
		SetScaleKey(nativeSettings, key);
		AdjustStartNote();
		RefreshView();
	}
	
	private void OnScaleModeSelected(int value){
		SetScaleMode(nativeSettings, value);
		AdjustStartNote();
		RefreshView();
	}

	
	/**
	 * Walks through the native next/previous functions until it reaches or passes starting_note +
	 * value. A single press therefore lands on the next allowed note even if it is more than one
	 * number away. Example: with start 60, value +1 and a next note of 62, the loop runs once
	 * because 60 < 61, then stops at 62. The breaks end the walk when native returns a note that
	 * does not move in the wanted direction.
	 */
	private void OnStartNoteChange(int value){
		int starting_note = GetStartNote(nativeSettings);
		int note = starting_note;
		if(value < 0){
			while(note > starting_note + value){
				int new_note = GetPreviousNote(nativeSettings, note);
				if(new_note >= note){
					break;
				}
				note = new_note;
			}
		}
		else{
			while(note < starting_note + value)	{
				int new_note = GetNextNote(nativeSettings, note);
				if(new_note <= note){
					break;
				}
				note = new_note;
			}
		}
		SetStartNote(nativeSettings, note);
		RefreshView();
	}
	
	private void OnStepUnitSelected(int pos)
	{
		// Maps the spinner position to a power of two: 0 gives 2, 1 gives 4, and so on up to 4,
		// which gives 32. This matches the "1/2" to "1/32" entries built in SetupStepUnitSpinner.
		int unit = 2;
		for(int i=0; i<pos; ++i)
			unit *= 2;
		SetStepBeatUnit(nativeSettings, unit);
	}
	
	/**
	 * Full load used once on show. Unlike RefreshView, it also fills the name box and the step
	 * unit spinner.
	 */
	private void PopulateView(){
		if(dialog == null){
			return;
		}
		
		GetNameBox().setText(GetName(nativeSettings));
		GetTextView(R.id.display_numsteps).setText(Integer.toString((GetNumSteps(nativeSettings))));
		GetTextView(R.id.display_numnotes).setText(Integer.toString((GetNumNotes(nativeSettings))));
		GetTextView(R.id.display_startnote).setText(GetNoteName(nativeSettings, GetStartNote(nativeSettings)) );

		SetStepUnitSpinnerValue(GetStepBeatUnit(nativeSettings));
		SetSpinnerValue(R.id.spinner_scale_key, GetScaleKey(nativeSettings));
		SetSpinnerValue(R.id.spinner_scale_mode, GetScaleMode(nativeSettings));
		SetSpinnerValue(R.id.spinner_notenames, GetNoteNameSet(nativeSettings));
	}

	private void RefreshView(){
		
		if(dialog == null){
			return;
		}
		
		GetTextView(R.id.display_numsteps).setText(Integer.toString((GetNumSteps(nativeSettings))));
		GetTextView(R.id.display_numnotes).setText(Integer.toString((GetNumNotes(nativeSettings))));
		GetTextView(R.id.display_startnote).setText(GetNoteName(nativeSettings, GetStartNote(nativeSettings)));

		SetSpinnerValue(R.id.spinner_scale_key, GetScaleKey(nativeSettings));
		SetSpinnerValue(R.id.spinner_scale_mode, GetScaleMode(nativeSettings));
		SetSpinnerValue(R.id.spinner_notenames, GetNoteNameSet(nativeSettings));
		
		final int scale_mode = GetScaleMode(nativeSettings);
		Spinner scale_key_spinner = GetSpinner(R.id.spinner_scale_key);
		// The key spinner is disabled for mode 0 and for CUSTOMIZED, and enabled for every other
		// mode.
		scale_key_spinner.setEnabled(scale_mode != CUSTOMIZED && scale_mode != 0);
	}
	private native void SetColor(long nativeSettings, int color);
	private native void SetName(long nativeSettings, String name);
	private native void SetNumNotes(long nativeSettings, int num_notes);
	private native void SetNumSteps(long nativeSettings, int num_steps);
	private native void SetScaleKey(long nativeSettings, int key);
	private native void SetScaleMode(long nativeSettings, int mode);
	/**
	 * The tag is set only when the position changes. Selecting the current position fires no
	 * onItemSelected, so a tag set then would swallow the user's next real pick.
	 */
	private void SetSpinnerValue(int spinnerId, int pos){
		Spinner ddl = GetSpinner(spinnerId);
		if(ddl.getSelectedItemPosition() == pos) return;
		GetSpinner(spinnerId).setTag(IGNORE_SELECTION);
		GetSpinner(spinnerId).setSelection(pos);
	}
	
	private native void SetStartNote(long nativeSettings, int note);
	private native void SetStepBeatUnit(long nativeSettings, int unit);

	/**
	 * Inverse of OnStepUnitSelected, rounding down to a power of two: below 4 gives 0, 4 to 7
	 * gives 1, 8 to 15 gives 2, 16 to 31 gives 3, and 32 or more gives 4. Example: 12 maps to
	 * position 2, which shows "1/8".
	 */
	private void SetStepUnitSpinnerValue(int value)
	{
		int pos = 0;
		if(value < 32){
			if(value < 16){
				if(value < 8){
					if(value >= 4){
						pos = 1;
					}
				}
				else{
					pos = 2;
				}
			}
			else{
				pos = 3;
			}
		}
		else{
			pos = 4;
		}
		GetSpinner(R.id.spinner_stepunit).setSelection(pos);
	}
	
	private void SetupListeners()
	{
		GetBtn(R.id.btn_numsteps_minus).setOnClickListener(this);
		GetBtn(R.id.btn_numsteps_plus).setOnClickListener(this);
		GetBtn(R.id.btn_numnotes_minus).setOnClickListener(this);
		GetBtn(R.id.btn_numnotes_plus).setOnClickListener(this);
		GetBtn(R.id.btn_startnote_minus).setOnClickListener(this);
		GetBtn(R.id.btn_startnote_plus).setOnClickListener(this);
		GetSpinner(R.id.spinner_scale_mode).setOnItemSelectedListener(this);

		GetNameBox().addTextChangedListener(this);
		GetBtn(R.id.patt_sett_btn_close).setOnClickListener(this);
		GetBtn(R.id.patt_sett_btn_ok).setOnClickListener(this);
	}
	private void SetupNoteNamesSpinner()
	{
		Spinner ddl = GetSpinner(R.id.spinner_notenames);

		List<String> list = new ArrayList<String>();
		// Calls the native GetNumberOfNameSets again on each loop pass.
		for(int i=0; i<GetNumberOfNameSets(); i++)
			list.add(GetNoteNamesetName(i));
		
		SetupSpinner(ddl, list);
	}
	
	private void SetupScaleSpinners() 
	{
		Spinner ddl = GetSpinner(R.id.spinner_scale_mode);
		List<String> list = new ArrayList<String>();
		for(int i=0; i<GetNumScaleModes(nativeSettings); i++)
			list.add(GetScaleModeName(nativeSettings, i));
		SetupSpinner(ddl, list);
		
		ddl = GetSpinner(R.id.spinner_scale_key);

		list = new ArrayList<String>();
		// Always twelve key entries, whose positions 0 to 11 are passed unchanged to SetScaleKey.
		for(int i=0; i<12; i++)
			list.add(GetKeyNoteName(nativeSettings, i));
		SetupSpinner(ddl, list);
	}
	
	private void SetupSpinner(Spinner ddl, List<String> list)
	{
		Context context = dialog.getContext();
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ddl.setAdapter(dataAdapter);
		
		// The initial selection of position 1 is tagged so its callback does not write to the
		// native settings. PopulateView then selects the real values.
		ddl.setTag(IGNORE_SELECTION);
		ddl.setSelection(1);
		
		ddl.setOnItemSelectedListener(this);
	}
	
	private void SetupSpinners() 
	{
		SetupStepUnitSpinner();
		SetupScaleSpinners();
		SetupNoteNamesSpinner();
	}
	
	private void SetupStepUnitSpinner() 
	{
		Spinner ddl = GetSpinner(R.id.spinner_stepunit);
		List list = new ArrayList();
		// Builds five entries, "1/2", "1/4", "1/8", "1/16" and "1/32", as i doubles from 2 up to
		// 32.
		for(int i=2; i<=32; i*=2)
			list.add("1/" + i);
		SetupSpinner(ddl, list);
	}
	
	public static void Show(Context context, long nativeSettings) 
	{
		PatternSettingsDialog settingsDialog = new PatternSettingsDialog(context);
		settingsDialog.nativeSettings = nativeSettings;
		settingsDialog.Show();
	}

	public void Dismiss()
	{
		if(dialog != null)
			dialog.dismiss();
	}
	public void Show()
	{
		if(dialog != null)
			dialog.show();
		
		// Targets 600 by 400 dip, with a margin of 20 px in width and 10 px in height. Example: at
		// density 2 the target is 1200 by 800 px; on a screen 1080 px wide, 1080 < 1220, so the
		// width becomes 1060.
		int wd = (int) (600 * RenderingUtils.GetDip());
		int ht = (int) (400 * RenderingUtils.GetDip());
		
		if(RenderingUtils.GetScreenWidth() < wd + 20)
			wd = RenderingUtils.GetScreenWidth() - 20;
		if(RenderingUtils.GetScreenHeight() < ht + 10)
			ht = RenderingUtils.GetScreenHeight() - 10;
		
		dialog.getWindow().setLayout(wd, ht);
		
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	            WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	
	/**
	 * Sentinel tag. Any non-null tag on a spinner makes onItemSelected drop the next callback and
	 * clear the tag.
	 */
	private static final Object IGNORE_SELECTION = new Object();
	
	@Override
	public void onClick(View view) 
	{
		switch (view.getId()) 
		{
			case R.id.btn_numnotes_minus:
				OnNumNotesChange(-1);
				break;
			case R.id.btn_numnotes_plus:
				OnNumNotesChange(1);
				break;
			case R.id.btn_numsteps_minus:
				OnNumStepsChange(-1);
				break;
			case R.id.btn_numsteps_plus:
				OnNumStepsChange(1);
				break;
			case R.id.btn_startnote_minus:
				OnStartNoteChange(-1);
				break;
			case R.id.btn_startnote_plus:
				OnStartNoteChange(1);
				break;
			case R.id.patt_sett_btn_close:
				OnCancel();
				break;
			case R.id.patt_sett_btn_ok:
				OnApplyPatternSettings();
				break;
		}
	}

	@Override
	public void onDismiss(DialogInterface arg0) 
	{
		// Runs for both OK and Close, so the native object is released once per dialog. OK has
		// already pushed the settings in OnApplyPatternSettings.
		DestroySettings(nativeSettings);
		nativeSettings = 0;
	}

	@Override
	public void onItemSelected(AdapterView<?> adapter, View view, int pos, long id) 
	{
		// Each programmatic selection uses up one tag. Clearing it lets the user's following
		// choice through.
		if(adapter.getTag() != null){
		    Log.d("", "IGNORING selected " + pos + " on spinner " + adapter);
		    adapter.setTag(null);
		    return;
		}
		
		switch(adapter.getId()){
			case R.id.spinner_scale_key:
				OnScaleKeySelected(pos);
				break;
			case R.id.spinner_scale_mode:
				OnScaleModeSelected(pos);
				break;
			case R.id.spinner_stepunit:
				OnStepUnitSelected(pos);
				break;
			case R.id.spinner_notenames:
				OnNoteNamesetSelected(pos);
				break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapter) 
	{
		
	}

	@Override
	public void onShow(DialogInterface arg0) 
	{
		// Order matters: listeners and adapters must exist before PopulateView selects values, and
		// those code-made selections are then skipped through the tags.
		SetupListeners();
		SetupSpinners();
		PopulateView();
	}

	@Override
	public void afterTextChanged(Editable arg0) 
	{	
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) 
	{
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// Each edit writes the full current text to the native settings, so the name is current
		// when OK applies it. Because the listener is attached before PopulateView, its setText
		// also passes through here.
		SetName(nativeSettings, s.toString());
	}
}
