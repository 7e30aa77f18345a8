/*
 * Shows a modal dialog that saves the current song as a project, exports an audio mixdown, or
 * writes a MIDI file, and lets the user pick a name, folder, format and compression quality. The
 * static Show*Dialog factories and SaveForSharing build the dialog, attach a listener, apply a
 * mode, then show it. The confirm button hands the path, format ordinal and quality to
 * NativeSaveSong, and the returned code decides what happens next: an alert, a toast, a wait for
 * asynchronous work, or dismissal. During asynchronous work, MixdownStarted,
 * UpdateMixdownProgress, StartCompression, PublishCompressionProgress, MixdownCompleted and
 * CompressionCompleted update the progress UI and close the dialog. Every close goes through
 * onDismiss, which cancels running native work and reports to the listener as either completed or
 * cancelled. Static fields remember the last project name and format across dialog instances.
 */
package com.taltabex.studio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;
import android.graphics.Color;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.taltabex.common.FilebrowserFragment;
import com.taltabex.common.FilebrowserFragment.FilebrowserListener;
import com.taltabex.common.QuickAlert;
import com.taltabex.common.RenderingUtils;
import com.taltabex.common.nString;
import com.taltabex.common.nStringID;
import com.taltabex.common.nTrackBaseActivity;
import com.taltabex.common.nTrackBaseActivity.ActivityDestroyListener;
import com.taltabex.common.utils.Font;
import com.taltabex.diapason.DiapasonApp;
import com.taltabex.studio.Song.Format;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The constructor is private, so instances come only from SetupAndShowDialog. The object is its
 * own listener for the dialog, buttons, keys, seekbar, spinner, file browser and activity
 * destruction.
 */
public class SaveDialog implements OnDismissListener, OnShowListener,
        OnClickListener, OnKeyListener, OnItemSelectedListener,
        OnSeekBarChangeListener, FilebrowserListener, ActivityDestroyListener {
	/*valid save dialog purposes*/
	public static enum SaveMode{
		/**
		 * PROJECT offers eight spinner entries (two project files plus six mixdown choices),
		 * EXPORT offers the six mixdown choices, and MIDI offers one.
		 */
		PROJECT,
		EXPORT,
		MIDI
	}
	/**
	 * onDismiss calls OnSaveCompleted with the chosen format only when nothing was cancelled,
	 * failed or stopped by the user. In every other case it calls OnSaveCancelled.
	 */
	public interface SaveDialogListener {
		public void OnSaveCompleted(Song.Format encodingFormat);
		public void OnSaveCancelled();
	}

	/**
	 * These are the spinner indexes of the mp3 entry in the EXPORT list (2) and the PROJECT list
	 * (4). Users without level one are redirected to these positions.
	 */
	final int SpinnerMp3FormatExport = 2;
	final int SpinnerMp3FormatSave = 4;
	/**
	 * These fields are static, so they are shared by every dialog in the process. They are written
	 * only after a PROJECT save the native side accepted, or started, without error. lastSavedPath
	 * holds the typed name, not a directory.
	 */
	static boolean lastSavedFormatSet = false;
    static Song.Format lastSavedFormat = Song.Format.FWAVE;
    static String lastSavedPath = null;
	String TAG = "Save Dialog";

	/**
	 * These are the arguments to ShowMixdownProgress. Only COMPRESS (true) adds the mp3 encoding
	 * text to the ETA line.
	 */
	private static final boolean MIXDOWN = false;
	private static final boolean COMPRESS = true;
	private static final String STRING_NTRACK_DOCUMENTS = "n-Track folder";
    /**
     * Each entry is a string ID that onProgressChanged looks up by seekbar progress. The seekbar
     * value must therefore stay within 0..4 for these five entries.
     */
    public static int[] qualityIDs = new int[] { 40428, 57953, 495, 57954, 40424 };
    /**
     * Quality positions above this one need level one. onStopTrackingTouch pulls the seekbar back
     * to this value for users who lack it.
     */
    final int MaxFreeQualityLevel = 2;
	private Context context;
	private Dialog dialog;
	/**
	 * One runnable is reused for every compression completion. CompressionCompleted rewrites its
	 * message before each post.
	 */
	FailedSaveRunnable failedSave = new FailedSaveRunnable();
	private String nTrackDocumentsPath = "";
	private SaveDialogListener listener;
	private long nativeContextPtr;
	private SeekBar qualitySeekbar;
	/**
	 * SaveSongForSharing sets this flag and a cancel clears it. When it is still set at dismissal,
	 * onDismiss opens the share chooser on the mp3.
	 */
	private boolean launchShareChooserWhenFinished = false;
    /**
     * While this is true, the spinner listener does not overwrite the name field or rebuild the
     * format-dependent views. The sharing path relies on this to keep its timestamped name.
     */
    private boolean autoStartingMixdown = false;
    SaveMode saveMode = SaveMode.PROJECT;
	private ProgressBar pBar = null;
	private TextView tEta = null;
	/**
	 * These two flags, together with any work cancelled during dismissal, make onDismiss report a
	 * cancel instead of a completion.
	 */
	private boolean cancelButtonPressed = false;
	private boolean saveFailed = false;
	private Song.Format chosenFormat;
	
	/**
	 * These flags are read and cleared under their locks. This way, a cancel deciding between
	 * NativeCancelMixdown, NativeCancelCompression and Dismiss sees a consistent state against the
	 * completion callbacks.
	 */
	private Boolean isMixingDown = false;
	boolean isSaving =false;
	Boolean isCompressing = false;
	private final Object mixdownLock = new Object(), compressionLock = new Object();
	/**
	 * currentSaveDir is the folder picked by the user (or the default storage folder). pathSaving
	 * is that folder joined with the typed name, as sent to native code.
	 */
	String currentSaveDir;
	String pathSaving;
	private ProgressDialog pd;
    /**
     * Builds the content view and wires its controls. SetupMode must run afterwards, because it
     * replaces the spinner listener, the location and the format list set up here.
     */
    private SaveDialog(Context inContext) {
        context = inContext;
        dialog = new Dialog(context);
        final Context dialogContext = inContext;
        // A '/' is appended to the storage path. Any folder compared against it (see
        // OnFilebrowserConfirm) must carry a trailing slash too.
        nTrackDocumentsPath = ((DiapasonApp) ((Activity) context).getApplication()).GetStoragePath() + '/';
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(this);
        // Back cancels the save, as the cancel button does.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                OnSaveDialogCancel();
            }
        });
        dialog.setOnShowListener(this);
        dialog.setContentView(R.layout.save_dialog);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The width is 550 density-independent units converted to pixels through the app's DIP
        // scale.
        params.width = (int) (550 * RenderingUtils.GetDip());
        dialog.getWindow().setAttributes(params);
        final EditText editText = (EditText) dialog.findViewById(R.id.name_edit_text);
        editText.setOnKeyListener(this);
        // The cursor stays hidden until the field is tapped, and the editor action hides it again.
        editText.setCursorVisible(false);
        editText.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                editText.setCursorVisible(false);

                // Only an Enter key event closes the soft keyboard. Returning false leaves the
                // action for default handling.
                if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                {
                    InputMethodManager imm = (InputMethodManager)inContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false; // pass on to other listeners.
            }
        });
        if(editText!=null) {
            editText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditText editText = (EditText) dialog.findViewById(R.id.name_edit_text);
                    editText.setCursorVisible(true);
                }
            });
        }
        View view = dialog.findViewById(R.id.confirm_button);
        if (view != null) {
            view.setOnClickListener(this);
        }
        view = dialog.findViewById(R.id.select_location_button);
        if (view != null) {
            view.setOnClickListener(this);
        }
        view = dialog.findViewById(R.id.textview_purchase_to_removead);
        if (view != null) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    GetStudioActivity().HasLevelOne(true, "");
                }
            });
        }
        ((Button)dialog.findViewById(R.id.select_location_button)).setTypeface(Font.Awesome(dialogContext));
        // The change listener is attached before the progress is set, so a change to the free
        // maximum can refresh the quality text and icon through onProgressChanged.
        qualitySeekbar = (SeekBar) dialog.findViewById(R.id.seekbar_quality);
        qualitySeekbar.setOnSeekBarChangeListener(this);
        GetStudioActivity().HasLevelOne(false, "");
        qualitySeekbar.setProgress(MaxFreeQualityLevel);
        Spinner spinner = (Spinner) dialog.findViewById(R.id.format_spinner);
        spinner.setOnItemSelectedListener(this);

        if (!GetStudioActivity().HasLevelOne(false, "") && saveMode == SaveMode.EXPORT) {
            ((Spinner) dialog.findViewById(R.id.format_spinner)).setSelection(SpinnerMp3FormatExport);
        }

        pBar = (ProgressBar) dialog.findViewById(R.id.mixdown_progress);
		tEta = (TextView) dialog.findViewById(R.id.textview_eta);
		
		// The song's own folder is used when it differs from the default storage folder. The
		// location label shows only the last path segment.
		String songPath = Song.GetAbsPath();
        Log.d(TAG,"SAVE PATH get song abs path in savedialog : "+songPath);
		if(songPath.equals(nTrackDocumentsPath) || songPath.isEmpty()){
			currentSaveDir = nTrackDocumentsPath;
            ((TextView)dialog.findViewById(R.id.location_textview)).setText(STRING_NTRACK_DOCUMENTS);
		}
		else {
            currentSaveDir = songPath;
            ((TextView)dialog.findViewById(R.id.location_textview)).setText(FormatPath(songPath));
        }
	}


	/**
	 * Shown when NativeSaveSong reports that the target folder exists. Yes retries with the
	 * overwrite flag set, and No closes only this alert.
	 */
	private void FolderExistsAlert(Context context) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle("Folder exists");
		alertDialogBuilder.setMessage("Folder already exists: tracks will be saved in this folder. Continue?")
				.setPositiveButton(nString.get(nStringID.sYES), 
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						SaveSong(true);
					}
				})
				.setNegativeButton(nString.get(nStringID.sNO),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int id) {
						dialog.cancel();
					}
				});
		alertDialogBuilder.show();
	}
	/**
	 * Shown when the target file exists. Yes repeats the save with overwrite set to true, and No
	 * leaves the save dialog open for another name.
	 */
	private void OverwriteAlert(Context context) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle(nString.get(nStringID.sOVERWRITE_LABEL));
		alertDialogBuilder
				.setMessage(nString.get(nStringID.sOVERWRITE))
				.setPositiveButton(nString.get(nStringID.sYES), 
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						SaveSong(true);
					}
				})
				.setNegativeButton(nString.get(nStringID.sNO),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int id) {
						dialog.cancel();
					}
				});
		alertDialogBuilder.show();
	}
	/**
	 * The entry order here must match GetFormatFromSpinner and GetSpinnerPosFromFormat position by
	 * position. The enabled flag only greys an entry in the dropdown; locked choices are blocked
	 * later, by the spinner listener and by onClick.
	 */
	private SaveFormatDescriptor[] GenerateChoicesArray(SaveMode saveMode){
        if(saveMode==SaveMode.PROJECT){
            final boolean enable24bitSongs = GetStudioActivity().HasLevelTwo(false,"");
            final boolean enableSongs = GetStudioActivity().HasLevelOne(false,"");
            // Mp3 stays selectable for everyone and is the fallback entry for users without level
            // one.
            final boolean enableMp3Songs = true;
            final SaveFormatDescriptor format[] = {
                    new SaveFormatDescriptor(nString.get(nStringID.sSAVE_OPTION_SNG), true),
                    new SaveFormatDescriptor(nString.get(nStringID.sSAVE_OPTION_SGW), true),
                    new SaveFormatDescriptor(nString.get(nStringID.sAUDIO_MIXDOWN_FORMAT) + " - 16 bit wav",
                            enableSongs),
                    new SaveFormatDescriptor(nString.get(nStringID.sAUDIO_MIXDOWN_FORMAT) + " - 24 bit wav",
                            enable24bitSongs),
                    new SaveFormatDescriptor(nString.get(nStringID.sAUDIO_MIXDOWN_FORMAT) + " - mp3",
                            enableMp3Songs),
                    new SaveFormatDescriptor(nString.get(nStringID.sAUDIO_MIXDOWN_FORMAT) + " - 32 bit wav (float)",
                            enable24bitSongs),
                    new SaveFormatDescriptor(nString.get(nStringID.sAUDIO_MIXDOWN_FORMAT) + " - 64 bit wav (float)",
                            enable24bitSongs),
                    new SaveFormatDescriptor(nString.get(nStringID.sEXPORT_SEPARATE), enable24bitSongs)
            };
            return format;
        }
        else if(saveMode==SaveMode.EXPORT){
            final boolean enable24bitSongs = GetStudioActivity().HasLevelTwo(false,"");
            final boolean enableSongs = GetStudioActivity().HasLevelOne(false,"");
            final boolean enableMp3Songs = true;
            final SaveFormatDescriptor format[] = {
                    new SaveFormatDescriptor(nString.get(nStringID.sAUDIO_MIXDOWN_FORMAT) + " - 16 bit wav",
                            enableSongs),
                    new SaveFormatDescriptor(nString.get(nStringID.sAUDIO_MIXDOWN_FORMAT) + " - 24 bit wav",
                            enable24bitSongs),
                    new SaveFormatDescriptor(nString.get(nStringID.sAUDIO_MIXDOWN_FORMAT) + " - mp3",
                            enableMp3Songs),
                    new SaveFormatDescriptor(nString.get(nStringID.sAUDIO_MIXDOWN_FORMAT) + " - 32 bit wav (float)",
                            enable24bitSongs),
                    new SaveFormatDescriptor(nString.get(nStringID.sAUDIO_MIXDOWN_FORMAT) + " - 64 bit wav (float)",
                            enable24bitSongs),
                    new SaveFormatDescriptor(nString.get(nStringID.sEXPORT_SEPARATE), enable24bitSongs)

            };
            return format;
        }
        else if(saveMode==SaveMode.MIDI){
            final boolean enableSongs = GetStudioActivity().HasLevelTwo(false,"");
            final SaveFormatDescriptor format[] = {
                    new SaveFormatDescriptor("MIDI file",enableSongs)
            };
            return format;
        }
		return null;
	}
	/**
	 * Maps the spinner position to a Format according to the mode. Example: EXPORT at position 2
	 * gives MP3, while PROJECT at position 2 gives WAVE. A position outside the listed cases
	 * leaves the default SONG, and MIDI mode always yields MIDIFILE.
	 */
	private Format GetFormatFromSpinner() {
		final Spinner spin = (Spinner) dialog.findViewById(R.id.format_spinner);
		Format encodingFormat = Format.SONG;
		if (saveMode == SaveMode.PROJECT) {
			switch (spin.getSelectedItemPosition()) {
				case 0:
					encodingFormat = Format.SONG;
					break;
				case 1:
					encodingFormat = Format.PACKED_SONG;
					break;
				case 2:
					encodingFormat = Format.WAVE;
					break;
				case 3:
					encodingFormat = Format.WAVE24;
					break;
				case 4:
					encodingFormat = Format.MP3;
					break;
				case 5:
					encodingFormat = Format.FWAVE;
					break;
				case 6:
					encodingFormat = Format.FWAVE64;
					break;
				case 7:
					encodingFormat = Format.SEPARATED_TRACKS;
					break;
			}
		}
		else if (saveMode == SaveMode.EXPORT) {
			switch (spin.getSelectedItemPosition()) {
				case 0:
					encodingFormat = Format.WAVE;
					break;
				case 1:
					encodingFormat = Format.WAVE24;
					break;
				case 2:
					encodingFormat = Format.MP3;
					break;
				case 3:
					encodingFormat = Format.FWAVE;
					break;
				case 4:
					encodingFormat = Format.FWAVE64;
					break;
				case 5:
					encodingFormat = Format.SEPARATED_TRACKS;
					break;
			}
		}
        else{
            encodingFormat = Format.MIDIFILE;
        }

		return encodingFormat;
	}
	/**
	 * Only the bar and ETA line are hidden and the inputs re-enabled. The quality and location
	 * rows hidden by ShowMixdownProgress stay hidden.
	 */
	private void HideMixdownProgress() {
		if (tEta != null) {
			tEta.setVisibility(View.GONE);
		}
		if (pBar != null) {
			pBar.setVisibility(View.GONE);
		}
		SetControlsEnabledState(true);
	}
	private native void NativeCancelCompression();
	private native void NativeCancelMixdown();
	/**
	 * encodingFormat is the Format ordinal, so the order of the Format constants is part of the
	 * contract with the native side. The return value is one of the Song.SAVE_* codes handled in
	 * SaveSong.
	 */
	private native int NativeSaveSong(String songAbsPath, int encodingFormat, int outputQuality, boolean keepFiles, boolean saveInFolder);
	/**
	 * While a mixdown or compression runs, only the native work is cancelled and the dialog stays
	 * open. MixdownCompleted or CompressionCompleted then dismisses it. With no work running, the
	 * dialog is dismissed at once. Locks are taken mixdown first, then compression.
	 */
	private void OnSaveDialogCancel() {
		Log.i(TAG, "Save dialog cancel");
		cancelButtonPressed = true;
		launchShareChooserWhenFinished = false;
		synchronized (mixdownLock) {
			if (isMixingDown) {
				NativeCancelMixdown();
			} else {
				synchronized (compressionLock) {
					if (isCompressing) {
						NativeCancelCompression();
					} else {
						Dismiss();
					}
				}

			}
		}

	}
	/**
	 * Posts to the UI thread because the progress bar can only be touched there. Unlike
	 * UpdateMixdownProgress, the value is used as the bar progress without scaling.
	 */
	private void PublishCompressionProgress(final int progress) {
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				SetProgress(progress); }
		});
	}
	/**
	 * Has no listener, so onDismiss reports to no one. The export starts immediately without
	 * waiting for input.
	 */
	public static void SaveForSharing(Context inContext){
		SaveDialog sd = SetupAndShowDialog(inContext, null, SaveMode.EXPORT);
		sd.SaveSongForSharing();
	}
	/**
	 * overwrite reaches NativeSaveSong as its last argument. A first attempt passes false so
	 * existing targets raise an alert, and the alert's Yes repeats the call with true.
	 */
	private void SaveSong(boolean overwrite)	{


		final boolean moveFiles = ((CheckBox) dialog.findViewById(R.id.move_files_checkbox)).isChecked();
		final CharSequence userSaveName = ((EditText) dialog.findViewById(R.id.name_edit_text)).getText();
		final Format selectedFormat = GetFormatFromSpinner();
		chosenFormat = selectedFormat;

		// An empty name stops the save with a toast and no native call. The toast says folder or
		// file depending on whether the choice is separate tracks.
		if(userSaveName.length()==0){
			QuickAlert.Toast("Please choose a name for the "+(selectedFormat==Format.SEPARATED_TRACKS?"folder":"file"));
			return;
		}

		pathSaving = ComposePath(currentSaveDir, userSaveName.toString());
		int value = qualitySeekbar.getProgress();
		Log.i(TAG, "BOUNCE - save song!");
        // The name is remembered before the native result is known, so a PROJECT save that fails
        // still replaces the name offered next time.
        if(this.saveMode==SaveMode.PROJECT){

            lastSavedPath = userSaveName.toString();
        }
        int nativeSaveSongResult = NativeSaveSong(pathSaving,selectedFormat.ordinal(),value, moveFiles, overwrite);
		switch (nativeSaveSongResult) {
			case Song.SAVE_ERROR_DIR_EXISTS:
				FolderExistsAlert(context);
				break;
			case Song.SAVE_ERROR_GENERIC:
				QuickAlert.Toast("Save error: please try a different location");
				break;
			case Song.SAVE_ERROR_EXISTS:
				OverwriteAlert(context);
				break;
			// The save continues in the background. The confirm button is relabelled and isSaving
			// makes its next press a cancel, while the completion callbacks close the dialog.
			case Song.SAVE_ASYNC:
				isSaving = true;
				nString.Button(dialog, R.id.confirm_button, 304);
                if(this.saveMode==SaveMode.PROJECT) {

                    lastSavedFormatSet = true;
                    lastSavedFormat = chosenFormat;
                }
				break;
			// Any other code is treated as a finished synchronous save: the format is recorded for
			// PROJECT mode and the dialog is closed.
			default:

                if(this.saveMode==SaveMode.PROJECT) {

                    lastSavedFormatSet = true;
                    lastSavedFormat = chosenFormat;
                }
				Dismiss();
				break;
		}
	}
	/**
	 * Locks the inputs that feed SaveSong while work runs, so the name, format, quality and
	 * location can't change mid-save.
	 */
	private void SetControlsEnabledState(boolean enabled) {
		dialog.findViewById(R.id.name_edit_text).setEnabled(enabled);
		dialog.findViewById(R.id.format_spinner).setEnabled(enabled);
		dialog.findViewById(R.id.move_files_checkbox).setEnabled(enabled);
		dialog.findViewById(R.id.seekbar_quality).setEnabled(enabled);
		dialog.findViewById(R.id.select_location_button).setEnabled(enabled);
	}
	private void SetEta(String eta) {
		if (tEta != null) {
			tEta.setText(eta);
		}
	}

	private void SetProgress(int progress) {
		if (pBar != null) {
			pBar.setProgress(progress);
		}
	}
	/**
	 * The order matters: SetupMode relies on the listener-free construction state, and Show comes
	 * last so the user never sees the unconfigured layout.
	 */
	private static SaveDialog SetupAndShowDialog(Context context, SaveDialogListener listener, SaveMode mode){
        final SaveDialog sd = new SaveDialog(context);
        sd.SetSaveDialogListener(listener);
        sd.SetupMode(mode);
        sd.Show();
       return sd;
    }
    /**
     * Registers for activity destruction, which onDismiss undoes. It then resets the folder to the
     * default storage path, overriding the constructor's choice.
     */
    private void SetupMode(SaveMode saveMode) {
        ((nTrackBaseActivity)context).AddActivityDestroyListener(this);
        this.saveMode = saveMode;
        currentSaveDir = nTrackDocumentsPath;
        ((TextView)dialog.findViewById(R.id.location_textview)).setText(STRING_NTRACK_DOCUMENTS);
        final Spinner spin = (Spinner) dialog.findViewById(R.id.format_spinner);
        // This listener replaces the one attached in the constructor, adding the level-one check
        // on top of the view update.
        spin.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                final Format format = GetFormatFromSpinner();
                // Without level one, only SONG, PACKED_SONG and MP3 pass. Example: in EXPORT,
                // picking position 0 (WAVE) prompts for the upgrade and jumps to position 2. That
                // selection fires this listener again and passes as MP3.
                if (!GetStudioActivity().HasLevelOne(false, "")) {
                    if (format != Format.SONG && format != Format.PACKED_SONG && format != Format.MP3) {
                        GetStudioActivity().HasLevelOne(true, nString.get(nStringID.sSAVE_REQUIRES_UPGRADE));
                        spin.setSelection(saveMode == SaveMode.PROJECT ? SpinnerMp3FormatSave : SpinnerMp3FormatExport);
                    }
                }
                if (!autoStartingMixdown) {
                    // Choosing the plain project format puts the song name back into the name
                    // field, replacing any remembered mixdown name.
                    if (GetFormatFromSpinner() == Format.SONG) {
                        ((EditText) dialog.findViewById(R.id.name_edit_text)).setText(GetSongName());
                    }
                    ShowViewsAccordingToFormat();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });
        SetLocalizedStrings();
        String saveName = GetSongName();
        // The remembered name is offered only in PROJECT mode and only when the last project save
        // used a format other than SONG. Otherwise the song name is used.
        if (lastSavedPath != null && this.saveMode == SaveMode.PROJECT && lastSavedFormat != Song.Format.SONG) {
            saveName = lastSavedPath;
        }
        ((EditText) dialog.findViewById(R.id.name_edit_text)).setText(saveName);
        SaveFormatDescriptor[] formats = GenerateChoicesArray(this.saveMode);
        if (saveMode == SaveMode.PROJECT) {
            dialog.setTitle(nString.get(nStringID.sSAVE_DIALOG_TITLE_PROJECT));
            nString.Text(dialog, R.id.textview_label, 57941);
            spin.setVisibility(View.VISIBLE);
            spin.setEnabled(true);
        } else if (saveMode == SaveMode.EXPORT) {
            spin.setVisibility(View.VISIBLE);
            spin.setEnabled(true);
        } else {
            dialog.setTitle(nString.get(nStringID.sSAVE_DIALOG_TITLE_MIDI));
            nString.Text(dialog, R.id.textview_label, 57943);
            spin.setVisibility(View.VISIBLE);
            spin.setEnabled(false);
        }
        dialog.findViewById(R.id.format_label).setVisibility(View.VISIBLE);
        // toString of each descriptor supplies the label. Entries that are not enabled are drawn
        // grey in the dropdown but remain selectable.
        ArrayAdapter<SaveFormatDescriptor> formatAdapter = new ArrayAdapter<SaveFormatDescriptor>(dialog.getContext(), R.layout.spinner_layout_align, formats) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                SaveFormatDescriptor item = getItem(position);
                final int color = item.IsEnabled() ? Color.WHITE : Color.GRAY;
                tv.setTextColor(color);
                return view;
            }
        };
        formatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin.setAdapter(formatAdapter);

        // Users without level one start EXPORT on mp3. Otherwise the spinner starts at the
        // remembered format, and GetSpinnerPosFromFormat gives 0 when that format is not in this
        // mode's list.
        if (saveMode == SaveMode.EXPORT && !GetStudioActivity().HasLevelOne(false, "")) {
            spin.setSelection(SpinnerMp3FormatExport);
        } else {
            if (!lastSavedFormatSet) {
				spin.setSelection(0);
            } else {
				spin.setSelection(GetSpinnerPosFromFormat(lastSavedFormat));
            }
        }
        ShowViewsAccordingToFormat();
    }
	/**
	 * Text comes from nString by numeric ID. textview_label is overwritten afterwards by SetupMode
	 * and ShowViewsAccordingToFormat.
	 */
	void SetLocalizedStrings() {
		nString.Button(dialog, R.id.confirm_button, 303);
		nString.Text(dialog, R.id.textview_purchase_to_removead, 65264);
		nString.Text(dialog, R.id.textview_quality_label, 57951);
		nString.Text(dialog, R.id.format_label, 337);
		nString.Text(dialog, R.id.save_in_label, 57944);
		nString.Text(dialog, R.id.textview_label, 57942);
	}

	public static SaveDialog ShowAudioExportDialog(Context context, SaveDialogListener listener){
        return SetupAndShowDialog(context, listener, SaveMode.EXPORT);
	}
    public static SaveDialog ShowMIDIExportDialog(Context context, SaveDialogListener listener){
        return SetupAndShowDialog(context, listener, SaveMode.MIDI);
    }
	/**
	 * Disables the inputs and resets the bar to 0. It also hides the location label and the whole
	 * quality row, which nothing shown here makes visible again until ShowViewsAccordingToFormat
	 * runs.
	 */
	private void ShowMixdownProgress(boolean encodingMp3) {
		SetControlsEnabledState(false);
		if (pBar != null) {
			pBar.setVisibility(View.VISIBLE);
			SetProgress(0);
		}
		if (tEta != null) {
			tEta.setVisibility(View.VISIBLE);
			if (encodingMp3) {
				tEta.setText(R.string.encoding_to_mp3);
			}
		}
		dialog.findViewById(R.id.save_in_label).setVisibility(View.GONE);
		dialog.findViewById(R.id.textview_quality_label).setVisibility(View.GONE);
		dialog.findViewById(R.id.seekbar_quality).setVisibility(View.GONE);
		dialog.findViewById(R.id.textview_quality_value).setVisibility(View.GONE);
		dialog.findViewById(R.id.quality_image).setVisibility(View.GONE);
	}
	public static SaveDialog ShowSaveProjectDialog(Context context, SaveDialogListener listener){
        return SetupAndShowDialog(context, listener, SaveMode.PROJECT);
	}
	/**
	 * Also sets chosenFormat, which onClick reads for its pro check. The quality controls appear
	 * only for compressed mixdowns, and the upgrade notice appears only when such a format is
	 * chosen without level one.
	 */
	private void ShowViewsAccordingToFormat() {
		chosenFormat = GetFormatFromSpinner();
		final int quality = chosenFormat.IsCompressedMixdown() ? View.VISIBLE : View.GONE;
		dialog.findViewById(R.id.textview_quality_label).setVisibility(quality);
		dialog.findViewById(R.id.textview_quality_value).setVisibility(quality);
		dialog.findViewById(R.id.quality_image).setVisibility(quality);
		dialog.findViewById(R.id.seekbar_quality).setVisibility(quality);
		dialog.findViewById(R.id.textview_purchase_to_removead).setVisibility(chosenFormat.IsCompressedMixdown() && !GetStudioActivity().HasLevelOne(false,"") ? View.VISIBLE : View.GONE); 
		
		// Separate tracks are written into a new folder, so the name label, title and location
		// label describe a folder rather than a file.
		if(chosenFormat==Format.SEPARATED_TRACKS){
			((TextView) dialog.findViewById(R.id.textview_label)).setText("New Folder name");
			dialog.setTitle("Export tracks in new folder");
			((TextView)dialog.findViewById(R.id.save_in_label)).setText(R.string.save_dialog_create_folder_in);
		}
		else{
			if(chosenFormat.IsMixdown()){
				nString.Text(dialog, R.id.textview_label, 57942);
				nString.Text(dialog, R.id.textview_label, 57942);
				dialog.setTitle(nString.get(nStringID.sSAVE_DIALOG_TITLE_EXPORT));
			}
			else{
				nString.Text(dialog, R.id.textview_label, 57941);
				dialog.setTitle(nString.get(nStringID.sSAVE_DIALOG_TITLE_PROJECT));
			}
			nString.Text(dialog, R.id.save_in_label, 57944);
		}
    }
	/**
	 * Setting the flag first makes a cancel or dismissal during encoding call
	 * NativeCancelCompression. The UI change is posted to the UI thread.
	 */
	private void StartCompression() {
		isCompressing = true;
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				ShowMixdownProgress(COMPRESS); }
		});
	}
	/**
	 * prog is a fraction scaled to a percentage for the bar. For example, 0.375 becomes (int)
	 * 37.5, which is 37.
	 */
	private void UpdateMixdownProgress(final float prog, final String eta) {
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				SetProgress((int) (prog *100));
				SetEta(eta);
			}
		});
	}
	public void CloseFileBrowser() {
	}
	/**
	 * Joins with a single separator. Examples: ("", "a") gives "a", ("/x/", "a") gives "/x/a", and
	 * ("/x", "a") gives "/x/a".
	 */
	String ComposePath(String dirPath, String fileName) {
		if (dirPath.length() < 1) {
			return fileName;
		}
		String composedPath = "";
		if (dirPath.charAt(dirPath.length() - 1) == File.separatorChar) {
			composedPath = dirPath + fileName;
		}
		else {
			composedPath = dirPath + File.separator + fileName;
		}
		return composedPath;
	}
	/**
	 * An exitStatus of 0 is treated as failure: saveFailed is set so onDismiss reports a cancel,
	 * and a toast is queued. Any other status posts the runnable with an empty message, which only
	 * dismisses.
	 */
	public void CompressionCompleted(int exitStatus) {
		synchronized(compressionLock){
		isCompressing = false;
        }
		failedSave.message = "";
		if (exitStatus == 0) {
			failedSave.message = "Compression error: please, try another location";
			saveFailed = true;
		}
	
		((Activity)context).runOnUiThread(failedSave);
	}
	/**
	 * Dismissal triggers onDismiss, which handles cancellation and the listener callback, so every
	 * close path should come through here or through dialog cancel.
	 */
	public void Dismiss() {
		if (dialog != null && context != null) {
			dialog.dismiss();
		}
	}
	/**
	 * Returns the last path segment, so "/a/b/c" gives "c". Trailing empty pieces are dropped by
	 * split, so "/" yields no pieces and is returned unchanged.
	 */
	String FormatPath(String path) {
		final String[] split = path.split(File.separator);
		if (split.length == 0) {
			return path;
		}
		final String formattedPath = split[split.length - 1];
		return formattedPath;
	}
	/**
	 * An untitled song is offered under the localized default save name instead of the internal
	 * default name.
	 */
	String GetSongName() {
		final String songName = Song.GetName();
		if(songName.equals(Song.GetDefaultName())){
			return nString.get(nStringID.sDEFAULT_SAVE_NAME);
		}
		else{
			return songName;
		}
	}
	/**
	 * This is the inverse of GetFormatFromSpinner for PROJECT and EXPORT. Any format missing from
	 * the mode's list, and every format in MIDI mode, maps to position 0.
	 */
	int GetSpinnerPosFromFormat(Format f){
		if(saveMode==SaveMode.PROJECT){
			switch(f){
                case SONG:
                    return 0;
                case PACKED_SONG:
                    return 1;
				case WAVE:
					return 2;
				case WAVE24:
					return 3;
				case MP3:
					return 4;
				case FWAVE:
					return 5;
				case FWAVE64:
					return 6;
				case SEPARATED_TRACKS:
					return 7;
			}
        }
		else if(saveMode==SaveMode.EXPORT){
			switch(f){
				case WAVE:
					return 0;
				case WAVE24:
					return 1;
				case MP3:
					return 2;
				case FWAVE:
					return 3;
				case FWAVE64:
					return 4;
				case SEPARATED_TRACKS:
					return 5;
			}
		}
        return 0;
	}
    /**
     * Assumes the dialog was created from a StudioActivity. The license checks and share chooser
     * are reached through this cast.
     */
    StudioActivity GetStudioActivity(){
        return (StudioActivity)context;
    }
	/**
	 * On failure the dialog closes, with an error toast only if the user did not cancel. A
	 * successful compressed mixdown keeps the dialog open for the encoding step, which
	 * CompressionCompleted finishes.
	 */
	public void MixdownCompleted(boolean success, boolean wasCompressed) {
		synchronized(mixdownLock){
		isMixingDown = false;
		}
		HideMixdownProgress();
		if (!success) {
			saveFailed = true;
			if (!cancelButtonPressed) {
				Dismiss();
				QuickAlert.Toast("Mixdown error: please, try another location");
			}
			else {
				Dismiss();
			}
		}
		else {
			if (!wasCompressed) {
				Dismiss();
			}
		}
	}
	/**
	 * Marks the mixdown active so cancel and dismissal route to NativeCancelMixdown. It then
	 * switches the dialog to its progress layout.
	 */
	public void MixdownStarted() {
		isMixingDown = true;
		ShowMixdownProgress(MIXDOWN);
	}
	/**
	 * Closing on activity destruction runs onDismiss, which cancels any native work still running.
	 */
	@Override
	public void OnActivityDestroyed(Activity activity) {
		Dismiss();
	}
	@Override
	public void OnFilebrowserCancel(FilebrowserFragment browser) {
		browser.dismiss();
	}
	/**
	 * The trailing '/' is added so the comparison matches nTrackDocumentsPath. The default storage
	 * folder is then shown by its label instead of its path.
	 */
	@Override
	public void OnFilebrowserConfirm(FilebrowserFragment browser, File folder) {
		TextView textview = (TextView) dialog.findViewById(R.id.location_textview);
		currentSaveDir = folder.getPath();
		if (textview != null) {
			final String folderPathName = ((currentSaveDir + '/').equals(nTrackDocumentsPath) || currentSaveDir.isEmpty()) ? 
			STRING_NTRACK_DOCUMENTS : currentSaveDir;
			
			textview.setText(FormatPath(folderPathName));
		}
		browser.dismiss();
	}
	/**
	 * Reuses a browser fragment already registered under the tag, if any, and sets it to pick
	 * directories rather than files.
	 */
	public void OpenFilebrowser(int extensions) {
		if (!(context instanceof Activity)) {
			Log.e(TAG, "you didn't open the SaveDialog from a fragment activity! Can't open the browser");
			return;
		}
		FragmentManager fragmentManager = ((Activity)context).getFragmentManager();
		FilebrowserFragment browser = (FilebrowserFragment) fragmentManager.findFragmentByTag("the_location_browser");
		if (browser == null) {
			browser = new FilebrowserFragment();
		}
		browser.SetFilebrowserListener(this);
		browser.SetExtensionsFilter(FilebrowserFragment.FILETYPE_ALL);
		browser.SetDirectorySelectionMode(true);
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		browser.show(fragmentTransaction, "the_location_browser");
	}

	/**
	 * Drives the dialog as if the user had chosen an mp3 export: it sets the controls, builds a
	 * timestamped name and saves with overwrite already allowed, so no alert appears.
	 */
	public void SaveSongForSharing() {
		autoStartingMixdown = true;
		final boolean MP3 = true;
		launchShareChooserWhenFinished = MP3;
		((CheckBox) dialog.findViewById(R.id.move_files_checkbox)).setChecked(false);
		((Spinner) dialog.findViewById(R.id.format_spinner)).setSelection(SpinnerMp3FormatExport);
		// Set directly because ShowViewsAccordingToFormat is skipped while autoStartingMixdown is
		// true. onDismiss reports this value.
		chosenFormat = Format.MP3;
		String songName = Song.GetName();
		if (songName.isEmpty() || songName.equals(Song.GetDefaultName())) {
			songName = "My_n-Track_song";
		}
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd_hh-mm-ss", Locale.getDefault());
		// The song name gets "__" and the formatted current time appended, for example "Demo"
		// becomes "Demo__" followed by that time text.
		songName += "__" + simpleDateFormat.format(calendar.getTime());
		((EditText) dialog.findViewById(R.id.name_edit_text)).setText(songName);
		qualitySeekbar.setProgress(MaxFreeQualityLevel);
        this.SaveSong(true);
	}
	public void SetSaveDialogListener(SaveDialogListener inListener) {
		this.listener = inListener;
	}
	public void Show() {
		if (dialog != null) {
			dialog.show();
		}
	}
	@Override
	public void onClick(View v) {
		// While a save runs the confirm button acts as cancel. Otherwise a pro format without
		// level two stops at the upgrade prompt, and SaveSong(false) lets existing targets raise
		// an alert.
		switch (v.getId()) {
			case R.id.confirm_button:
					if (isSaving) {
						OnSaveDialogCancel();
					}
					else {
                        //if it is a pro format and you aren't pro, ask to buy the full version
                        if (chosenFormat.IsPro() && !GetStudioActivity().HasLevelTwo(true, nString.get(nStringID.sSAVE_REQUIRES_UPGRADE))) {
                            break;
                        }
						SaveSong(false);
					}
					break;
			case R.id.select_location_button:
				OpenFilebrowser(0);
				break;
		}
	}
	/**
	 * Every close path ends here. It unregisters from the activity and cancels any running mixdown
	 * or compression. It then reports a completion only if nothing was cancelled, stopped by the
	 * user or failed.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		((nTrackBaseActivity) context).RemoveActivityDestroyListener(this);
		boolean canceled = false;
		synchronized(mixdownLock){
		if(isMixingDown){
			NativeCancelMixdown();
			canceled = true;
		}
		}
		synchronized(compressionLock){
		if(isCompressing){
			NativeCancelCompression();
			canceled = true;
		}
		}
		if (listener != null) {
			if (!canceled && !cancelButtonPressed && !saveFailed) {
				listener.OnSaveCompleted(chosenFormat);
			}
			else {
				listener.OnSaveCancelled();
			}
		}
		// The share path is rebuilt from the name field with ".mp3" appended, matching the mp3
		// export SaveSongForSharing started.
		if (!canceled && !saveFailed && launchShareChooserWhenFinished) {
			final CharSequence userSaveName = ((EditText) this.dialog.findViewById(R.id.name_edit_text)).getText();
			pathSaving = ComposePath(currentSaveDir, userSaveName.toString()+".mp3");
			GetStudioActivity().ShowShareChooser(pathSaving,true);
		}
	}
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
		ShowViewsAccordingToFormat();
	}
	/**
	 * Returning true for an Enter key-down consumes it, so the name field does not receive the
	 * key.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode()==android.view.KeyEvent.KEYCODE_ENTER);
	}
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
	/**
	 * The progress indexes qualityIDs directly. Values above MaxFreeQualityLevel get white text
	 * and the headphone icon, while lower ones get grey text and the radio icon.
	 */
	@Override
	public void onProgressChanged(SeekBar arg0, int newValue, boolean arg2) {
		TextView qualityText = (TextView) dialog.findViewById(R.id.textview_quality_value);
		qualityText.setText(nString.get(qualityIDs[newValue]));
		ImageView quality = (ImageView) dialog.findViewById(R.id.quality_image);
		int imageResource = R.drawable.radio;
		final boolean enableHighlight = newValue > MaxFreeQualityLevel;
		if (enableHighlight) {
			qualityText.setTextColor(Color.WHITE);
			imageResource = R.drawable.headphone_small;
		}
		else {
			qualityText.setTextColor(0xFF999999);
		}
		quality.setImageResource(imageResource);
	}
	@Override
	public void onShow(DialogInterface dialog) {
	}
	@Override
	public void onStartTrackingTouch(SeekBar arg0) {
	}
	/**
	 * Checked on release rather than on every change. Example: releasing at 4 gives min(2, 4) = 2,
	 * which is less than 4, so a user without level one is pulled back to 2 and shown the purchase
	 * prompt.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekbar) {
		final int value = seekbar.getProgress();
		final int bypass = Math.min(MaxFreeQualityLevel, value);
		if (bypass < value) {
			if (!GetStudioActivity().HasLevelOne(false, "")) {
				seekbar.setProgress((int) bypass);
				GetStudioActivity().HasLevelOne(true, nString.get(nStringID.sSAVE_QUALITY_PURCHASE));
			}
		}
	}
	/**
	 * Posted to the UI thread by CompressionCompleted. An empty message closes the dialog without
	 * a toast.
	 */
	private class FailedSaveRunnable implements Runnable {
		public String message = "";
		@Override
		public void run() {
			if (!message.isEmpty()) {
				QuickAlert.Toast(message);
			}
			Dismiss();
		}
	}
	/**
	 * A spinner entry: the label shown through toString and whether the dropdown draws it as
	 * available.
	 */
	private class SaveFormatDescriptor {
		String name;
		boolean enabled;
		public SaveFormatDescriptor(String name, boolean enabled) {
			this.name = name;
			this.enabled = enabled;
		}
		boolean IsEnabled() {
			return this.enabled;
		}
		public String toString() {
			return this.name;
		}
		
	}
	
}
