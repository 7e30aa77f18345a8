/*
 * Presents a dialog for editing metronome settings that live in native code: tempo, beats,
 * division, click sound, song key, volume, count-in and grid interval. onCreateView inflates the
 * layout, fills the two spinners, wires the listeners and then calls RefreshViews, in that order,
 * because FindView returns null until the layout has been inflated. Most handlers call a static
 * native setter and then read the value back through the getter for display, so the screen shows
 * whatever the native side kept. Toggle notifies a static set of listeners shared by every
 * instance. The minimalMode flag is set by CreateAndShow before the fragment is added and hides
 * most rows.
 */
package com.taltabex.studio;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.taltabex.diapason.DiapasonApp;

import java.util.HashSet;
import java.util.Set;

public class MetronomeFragment extends DialogFragment implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemSelectedListener, SeekBar.OnSeekBarChangeListener
{
	/**
	 * Root of the inflated layout. FindView searches only this view, so every lookup made before
	 * onCreateView returns null.
	 */
	private View theView = null;
	
	/**
	 * Seek bar progress is volume times CONV_FACTOR, so this maximum of 1800 matches a volume of
	 * 1.8, and a volume of 0.5 appears as progress 500.
	 */
	private static final int SEEK_VOL_MAX = 1800;
	private static final float CONV_FACTOR = 1000.0f;

	/**
	 * Sentinel exchanged with SetSongKey and GetSongKey for "no key". It is shown as the last
	 * spinner entry.
	 */
	final int MUSICAL_KEY_NOT_SET = -9999;
	
	/**
	 * Positions 0 to 11 are passed to SetSongKey unchanged. The last position, 12, stands for the
	 * MUSICAL_KEY_NOT_SET sentinel.
	 */
	static final String[] keys = new String[]{"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B", "None"};

	public interface MetronomeListener
	{
		public void OnMetronomeStateChanged(boolean bEnabled);
	}

	/**
	 * Static, so one registry is shared by all dialogs and by callers that never open one. Because
	 * it is a HashSet, adding the same listener twice returns false and it is still notified only
	 * once.
	 */
	private static Set<MetronomeListener> metronomeListeners = new HashSet<MetronomeListener>();
	public static boolean AddMetronomeListener(MetronomeListener listener)
	{
		return metronomeListeners.add(listener);
	}
	
	public static boolean RemoveMetronomeListener(MetronomeListener listener)
	{
		return metronomeListeners.remove(listener);
	}
	
	public static void ClearMetronomeListeners()
	{
		metronomeListeners.clear();
	}
	
	
	/**
	 * Iterates the set directly, so a listener must not add or remove listeners from inside its
	 * callback. Notification order is not defined.
	 */
	public static void NotifyStateToListeners(boolean bEnabled)
	{
		for (MetronomeListener listener : metronomeListeners)
			listener.OnMetronomeStateChanged(bEnabled);
	}
	
	static MetronomeFragment newInstance() 
	{
		return new MetronomeFragment();
	}

	/**
	 * Returns null when there is no activity or it is finishing. Any fragment already tagged
	 * "mixer_dialog" is removed first, so only one is attached. Adding the transaction to the back
	 * stack lets Back undo it, and commitAllowingStateLoss lets it commit even after the activity
	 * has saved its state.
	 */
	public static MetronomeFragment CreateAndShow(Activity source, boolean minimalMode)
	{
		if(source == null || source.isFinishing())
			return null;

		FragmentTransaction ft = source.getFragmentManager().beginTransaction();
		Fragment prev = source.getFragmentManager().findFragmentByTag("mixer_dialog");
		if (prev != null)
		{
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		// Create and show the dialog.
		MetronomeFragment frag = newInstance();
		// Assigned before the fragment is added, so RefreshViews reads it when the view is first
		// built.
		frag.minimalMode = minimalMode;
		ft.add(frag, "mixer_dialog");
		ft.commitAllowingStateLoss();

		return frag;
	}
	
	/**
	 * The native code owns every value below, and these static calls work with no dialog open.
	 * After each setter, the callers read the value back, so any clamping done natively shows up
	 * on screen.
	 */
	public native static int GetBpm();
	public native static void SetBpm(int val);
	
	public native static int GetBeats();
	public native static void SetBeats(int val);
	
	public native static int GetDivision();
	public native static void SetDivision(int val);
	
	public native static boolean IsEnabled();
	public native static boolean NativeToggle();
	
	public native static int GetSound();
	public native static void SetSound(int val);
	
	public native static int GetSongKey();
	public native static void SetSongKey(int val);
	
	public native static float GetVolume();
	public native static void SetVolume(float fvolume);


	private boolean minimalMode = false;
	
	@Override public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// A theme of 0 makes the dialog use the default theme for STYLE_NORMAL.
		setStyle(DialogFragment.STYLE_NORMAL, 0);
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{		
		getDialog().setTitle("Metronome");
		theView = inflater.inflate(R.layout.metronome_dialog, container, false);

		((SeekBar)FindView(R.id.seekbar_volume)).setMax(SEEK_VOL_MAX);
		
		// Adapters and initial selections are set before the listeners are attached. RefreshViews
		// then fills the text fields, button labels, seek bar and row visibility from the native
		// state.
		SetupSoundsSpinner();
		SetupViewsListeners();
		RefreshViews();

		return theView;
	}

	private View FindView(int id)
	{
		if (theView != null)
			return theView.findViewById(id);
		
		return null;
	}
	
	/**
	 * The bpm buttons also register for long clicks, which step by ten. All short clicks arrive at
	 * onClick and are told apart by view id.
	 */
	private void SetupViewsListeners()
	{	
		FindView(R.id.btn_bpm_minus).setOnClickListener(this);
		FindView(R.id.btn_bpm_minus).setOnLongClickListener(this);
		FindView(R.id.btn_bpm_plus).setOnClickListener(this);
		FindView(R.id.btn_bpm_plus).setOnLongClickListener(this);
		
		FindView(R.id.btn_beats_minus).setOnClickListener(this);
		FindView(R.id.btn_beats_plus).setOnClickListener(this);
		
		FindView(R.id.btn_division_minus).setOnClickListener(this);
		FindView(R.id.btn_division_plus).setOnClickListener(this);
		
		FindView(R.id.display_bpm).setOnClickListener(this);
		
		FindView(R.id.btn_activate).setOnClickListener(this);
		FindView(R.id.btn_close).setOnClickListener(this);
		
		FindView(R.id.btn_grid).setOnClickListener(this);

		//sounds spinner
		Spinner sp = ((Spinner)FindView(R.id.spinner_sound));
		sp.setOnItemSelectedListener(this);
	
	sp = ((Spinner)FindView(R.id.spinner_key));
	sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
		{
				// Maps the "None" position to the sentinel, stores it, then reselects from the
				// value read back. For example, position 12 becomes SetSongKey(-9999), GetSongKey
				// returns -9999, and position 12 is selected again.
				int ik = (pos == keys.length - 1) ? MUSICAL_KEY_NOT_SET : pos;
				SetSongKey(ik);
				int key = GetSongKey();
				((Spinner)FindView(R.id.spinner_key)).setSelection(key == MUSICAL_KEY_NOT_SET ? keys.length - 1 : key);
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> arg0)
		{
		}
	});
	
	SeekBar sb = ((SeekBar)FindView(R.id.seekbar_volume));
	sb.setOnSeekBarChangeListener(this);
	
	FindView(R.id.checkboxCountin).setOnClickListener(this);
	
	}

	/**
	 * A spinner position is passed straight to SetSound, so the order of this array defines the
	 * sound index.
	 */
	private static final int soundIDs[] = 
	{R.string.click, R.string.claves, R.string.cowbell, R.string.rimshot, R.string.classic, R.string.digital};
	
	private void SetupSoundsSpinner()
	{
		Spinner spinner = (Spinner)FindView(R.id.spinner_sound);

		//fill the spinner with sounds
		final String[] labels = new String[soundIDs.length];
		for (int i = 0; i < soundIDs.length; ++i)
			labels[i] = getActivity().getString(soundIDs[i]);
			
         ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, labels);
         adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
         spinner.setAdapter(adapter);
         
         //select current sound
         spinner.setSelection(GetSound());
         
         Spinner key_spinner = (Spinner)FindView(R.id.spinner_key);
        	ArrayAdapter<String> adapter_key = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, keys);
        	adapter_key.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        	key_spinner.setAdapter(adapter_key);
        	
        	// The sentinel and any out-of-range key both select the last entry, "None". For
        	// example, -9999 gives position 12, and so does 15.
        	int iSel = GetSongKey();
        	iSel = iSel == MUSICAL_KEY_NOT_SET ? keys.length - 1 : iSel;
        	if(iSel < 0 || iSel >= keys.length)
        		iSel = keys.length - 1;
        	
        key_spinner.setSelection(iSel);
	}


	private void RefreshViews()
	{
		((TextView)FindView(R.id.display_bpm)).setText(String.valueOf(GetBpm()));
		((TextView)FindView(R.id.display_beats)).setText(String.valueOf(GetBeats()));
		((TextView)FindView(R.id.display_division)).setText(String.valueOf(GetDivision()));
		((Button)FindView(R.id.btn_activate)).setText(IsEnabled() ? R.string.disable : R.string.enable);
		((SeekBar)FindView(R.id.seekbar_volume)).setProgress((int)(GetVolume() * CONV_FACTOR));
		((Button)FindView(R.id.btn_grid)).setText(NativeMenu.GetCurrentIntervalName());

		// Minimal mode hides the beats, division, sound and key rows, and shows the grid row only
		// when IsStudio returns false. The full view always hides the grid row.
		if(minimalMode)
		{
			FindView(R.id.line_beats).setVisibility(View.GONE);
			FindView(R.id.line_division).setVisibility(View.GONE);
			FindView(R.id.line_sound).setVisibility(View.GONE);
			FindView(R.id.line_key).setVisibility(View.GONE);
			FindView(R.id.line_grid).setVisibility(((DiapasonApp)getActivity().getApplication()).IsStudio() ? View.GONE : View.VISIBLE);
		}
		else
		{
			FindView(R.id.line_beats).setVisibility(View.VISIBLE);
			FindView(R.id.line_division).setVisibility(View.VISIBLE);
			FindView(R.id.line_sound).setVisibility(View.VISIBLE);
			FindView(R.id.line_key).setVisibility(View.VISIBLE);
			FindView(R.id.line_grid).setVisibility(View.GONE);
		}

		CheckBox cb = (CheckBox)FindView(R.id.checkboxCountin);
		// Reflects Transport's count-in flag. A click on the checkbox flips that flag in onClick.
		cb.setChecked(Transport.GetCountin());

	}

	
	/**
	 * No range check is made here; the display reads back whatever SetBeats kept.
	 */
	private void OnSetBeatsClicked(int plus)
	{
		SetBeats(GetBeats() + plus);
		
		((TextView)FindView(R.id.display_beats)).setText(String.valueOf(GetBeats()));
	}
	
	private void OnSetBpmClicked(int plus)
	{
		// Refuses when the new tempo would be at least 120 while division is 32 or more, for
		// either direction. For example, at 119 and division 32, plus one gives 120 and is
		// refused, and at 130 minus one gives 129 and is also refused.
		if (GetBpm() + plus >= 120 && GetDivision() >= 32)
		{
			Toast.makeText(getActivity(), "Bpm too high,  try lowering Division", Toast.LENGTH_LONG).show();
			return;
		}
		
		SetBpm(GetBpm() + plus);
		((TextView)FindView(R.id.display_bpm)).setText(String.valueOf(GetBpm()));
	}
	
	
	private void OnSetDivisionClicked(int plus)
	{
		// Only increases are blocked, and only when tempo is at least 120 and division is 16 or
		// more. Decreases always go through.
		if (GetBpm() >= 120 && GetDivision() >= 16 && plus > 0)
		{
			Toast.makeText(getActivity(), "Division too high, try lowering Bpm", Toast.LENGTH_LONG).show();
			return;
		}
		// scale the division by 2^|plus|, up or down
		boolean increase = plus >= 0;
		// powVal is 2 raised to the absolute value of plus. With division 8, plus 1 gives 16 and
		// minus 1 gives 4. Integer division truncates, so halving 1 yields 0.
		int powVal = 1;
		for (int i = 0; i < Math.abs(plus); i++)
			powVal *= 2;
		int division = GetDivision();
		division = increase ? division * powVal : division / powVal;
		SetDivision(division);
		((TextView)FindView(R.id.display_division)).setText(String.valueOf(GetDivision()));
	}	
	
	
	private void OnCloseClicked()
	{
		getDialog().dismiss(); 
	}
	
	private void OnToggleClicked()
	{
		// Goes through Toggle, so registered listeners hear about the change made from this button
		// too.
		boolean bisEnabled = Toggle();
		((Button)FindView(R.id.btn_activate)).setText(bisEnabled ? "Disable" : "Enable");
	}
	
	private void OnDisplayBpmClicked()
	{
	}
	

	
	/**
	 * NativeToggle returns the new enabled state. That value is passed to every listener and
	 * returned to the caller.
	 */
	public static boolean Toggle()
	{
		boolean bRes = NativeToggle();
		NotifyStateToListeners(bRes);
		return bRes;
	}



	@Override public void onClick(View button) 
	{
		switch (button.getId()) 
		{
		case R.id.btn_close:
			OnCloseClicked();
		break;
		
		case R.id.btn_activate:
			OnToggleClicked();
		break;
		
		case R.id.btn_bpm_minus:
			OnSetBpmClicked(-1);
		break;
		
		case R.id.btn_bpm_plus:
			OnSetBpmClicked(1);
		break;
		
		case R.id.btn_beats_minus:
			OnSetBeatsClicked(-1);
		break;
		
		case R.id.btn_beats_plus:
			OnSetBeatsClicked(1);
		break;
		
		case R.id.btn_division_minus:
			OnSetDivisionClicked(-1);
		break;
		
		case R.id.btn_division_plus:
			OnSetDivisionClicked(1);
		break;
		
		case R.id.display_bpm:
			OnDisplayBpmClicked();
		break;
		
		case R.id.checkboxCountin:
			// Reads the count-in flag, inverts it and writes it back; the checkbox changes its own
			// checked state on click.
			Transport.SetCountin(!Transport.GetCountin());
		break;
				
			case R.id.btn_grid:
				// Opens the grid-interval menu. RefreshViews labels this button with the current
				// interval name.
				NativeMenu.CreateAndShow(button, NativeMenu.MENU_ID_GRID_INTERVAL);
			break;
		}
	}
		
	@Override public void onItemSelected(AdapterView<?> parent, View child, int pos, long id)
	{
		Log.i("Metronome", "ItemSelected: " + pos);
		// Sends the chosen position as the sound index, then reselects from GetSound so the
		// spinner matches what the native side kept.
		SetSound(pos);
		parent.setSelection(GetSound());
	}
	
	@Override public void onNothingSelected(AdapterView<?> parent)
	{
		
	}


	@Override public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser)
	{
		// Only user drags write the volume, so the setProgress call in RefreshViews does not echo
		// back. For example, progress 900 sets a volume of 0.9.
		if(fromUser)
			SetVolume((float)(progress) / CONV_FACTOR);
	}

	@Override public void onStartTrackingTouch(SeekBar seekBar)
	{
		
	}

	@Override public void onStopTrackingTouch(SeekBar seekBar)
	{
	
	}


	/**
	 * Long presses on the bpm buttons step by ten. Returning true consumes the event, so no short
	 * click follows, and other views return false.
	 */
	@Override public boolean onLongClick(View button)
	{
		switch(button.getId())
		{
		case R.id.btn_bpm_minus:
			OnSetBpmClicked(-10);
			return true;
		
		case R.id.btn_bpm_plus:
			OnSetBpmClicked(10);
			return true;
		
		default:
			return false;
		}
	}
	
}
