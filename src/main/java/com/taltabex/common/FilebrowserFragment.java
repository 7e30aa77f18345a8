/*
 * Shows a dialog that lets the user move through the file system, pick one file or the folder
 * being viewed, and check files to delete or import, and passes the result to a
 * FilebrowserListener. Callers set the listener, type filter, directory mode and start folder
 * before it is shown. onCreateView then moves to the default home if still at the root, loads the
 * list and reapplies the filter so the title follows it. Navigation changes currentDir and calls
 * RefreshView, which reloads currentFileList in place, clears the adapter's checks and highlight,
 * and updates the path label.
 */
package com.taltabex.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.taltabex.diapason.DiapasonApp;
import com.taltabex.studio.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilebrowserFragment extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	public static final int FILETYPE_ALL = 0;
	public static final int FILETYPE_SONG = 1;
	public static final int FILETYPE_AUDIO = 2;
	public static final int FILETYPE_SOUNDFONT= 3;
	public static final int FILETYPE_MIDI = 4;
	public static final int FILETYPE_WAV = 5;
	/**
	 * Equals the number of FILETYPE_ values above, which run from 0 to 5.
	 */
	public static final int FILETYPES_COUNT = 6;
	private static final String TAG = "FileBrowser";

	
	/**
	 * Receives the outcome; confirm may fire once per file when several checked files are
	 * imported.
	 */
	public interface FilebrowserListener {
		public void OnFilebrowserCancel(FilebrowserFragment fileBrowser);
		public void OnFilebrowserConfirm(FilebrowserFragment fileBrowser, File file);
	};

	private FilebrowserListener filebrowserListener = null;
	private List<File> currentFileList = null;
	/**
	 * The root path also acts as an unset marker, since onCreateView swaps it for the default home
	 * folder.
	 */
	private File currentDir = new java.io.File("/");
	private ListView fileListView;
	private Button deleteCheckedButton, confirmButton, importButton;
	private TextView textCurrentDir;
	private boolean directorySelectionMode = false;
	private FilesAdapter currentFilesAdapter ;
	/**
	 * Extensions without dots that are passed to FileUtils.getFileList; SetExtensionsFilter
	 * rebuilds this list on each call.
	 */
	List<String> extensionsToShow = new ArrayList<String>();
	private int filetypesToShow = FILETYPE_ALL;
	/**
	 * Set by onCreateView so that only the first list load after opening can fall back to the
	 * default home when the folder is empty.
	 */
	boolean justOpened = true;
	private View fragmentView = null;

	public void SetFilebrowserListener(FilebrowserListener listener) {
		filebrowserListener = listener;
	}


    private void AddToExtensionsFilter(String extension) {
        // todo check exists
        extensionsToShow.add(extension);
    }

    private void ClearExtensionsFilter() {
        extensionsToShow.clear();
    }

	private boolean IsExtensionsFilterEmpty() {
		return extensionsToShow.size()==0;
	}

	private void OnBackPressed() {
		Log.e(TAG, "GO UP. Now in " + currentDir.getPath() + " Parent: " + currentDir.getParent());
		// Stops at the file system root, where there is no parent to move to.
		if (currentDir.getPath().equals("/")) return;
		currentDir = currentDir.getParentFile();
		RefreshView();
	}

	private void OnCancelPressed() {
		if (filebrowserListener != null) filebrowserListener.OnFilebrowserCancel(FilebrowserFragment.this);
	}
	
	/**
	 * In directory mode the folder being viewed is the answer; otherwise a highlighted row is
	 * needed, and with none (position -1) nothing is reported.
	 */
	private void OnConfirmPressed() {
		File selection;
		if (directorySelectionMode) selection = currentDir;
		else {
			int selectedPos = currentFilesAdapter.GetSelectedFilePos();
			if (selectedPos == -1) return;
			selection = (File) fileListView.getItemAtPosition(selectedPos);
		}
		if (filebrowserListener != null) filebrowserListener.OnFilebrowserConfirm(FilebrowserFragment.this,selection );
	}
	
	private void OnDeleteSelectedFiles() {
		currentFilesAdapter.DeleteCheckedFiles();
		RefreshView();
	}

	/**
	 * Imports the checked files, the same set that delete uses, reporting each non-folder through
	 * OnFilebrowserConfirm one call at a time; checked folders are skipped.
	 */
	private void OnImportPressed() {
		ArrayList<File> files = currentFilesAdapter.markedForDeletion;
		if (files.isEmpty()) return;
		for (int i=0;i<files.size();i++) {
			if (!files.get(i).isDirectory()) {
				if (filebrowserListener != null) filebrowserListener.OnFilebrowserConfirm(FilebrowserFragment.this,files.get(i) );
			}
		}
	}

	/**
	 * Refills the existing list object rather than replacing it, so the adapter built on it in
	 * SetupFilesAdapter keeps showing the current folder.
	 */
	private void RefreshCurrentFileList() {
		if (currentFileList == null) currentFileList = FileUtils.getFileList(currentDir.getPath(), extensionsToShow, directorySelectionMode);
		else {
			currentFileList.clear();
			currentFileList.addAll(FileUtils.getFileList(currentDir.getPath(), extensionsToShow, directorySelectionMode));
		}
		CheckEmptyFolder();
	}
	
	private void RefreshView() {
		RefreshCurrentFileList();
		Log.i(TAG, "current files adapter: " + currentFilesAdapter);
		// ClearSelections ends in notifyDataSetChanged, which is what redraws the list after the
		// refill above.
		currentFilesAdapter.ClearSelections();
		textCurrentDir.setText(currentDir.getPath());
	}
	
	/**
	 * While any file is checked the import button takes the place of confirm, and the reverse when
	 * none are; song mode keeps its buttons as they are.
	 */
	private void SetConfirmButtonState(boolean checked, int currentFiletypes) {
        if (currentFiletypes == FILETYPE_SONG) return; // don't change visible buttons when opening a song
		importButton.setVisibility(checked ? View.VISIBLE : View.GONE);
		confirmButton.setVisibility(!checked ? View.VISIBLE : View.GONE);
	}
	
	private void SetDeleteCheckedButtonVisibility(boolean visible) {
		deleteCheckedButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Returns null until RefreshCurrentFileList has created the list, so onCreateView calls that
	 * first.
	 */
	private ArrayAdapter<File> SetupFilesAdapter() {
		if (currentFileList == null) return null;
		
		currentFilesAdapter = new FilesAdapter(getActivity(), android.R.layout.simple_list_item_1, currentFileList, directorySelectionMode);
		return currentFilesAdapter;
	}

	/**
	 * Acts only once per opening: if the first folder shown has no entries, it moves to the
	 * default home and loads that instead. It assigns a new list object, so in onCreateView it
	 * runs before SetupFilesAdapter wraps the list.
	 */
	void CheckEmptyFolder() {
        if (!justOpened) return;
        justOpened = false;
        if (currentFileList == null || currentFileList.size() == 0) { // empty folder, go home
        	SetDefaultHome();
            currentFileList = FileUtils.getFileList(currentDir.getPath(), extensionsToShow, directorySelectionMode);
        }
	}

	public void RemoveFromExtensionsFilter(String extension) {
		if (extensionsToShow.contains(extension)) extensionsToShow.remove(extension);
	}

	public void SetCurrentDir(String path) {
		currentDir = new java.io.File(path);
	}

	/**
	 * Leaves currentDir unchanged when no home path is available, for example when the fragment
	 * has no activity yet.
	 */
	void SetDefaultHome() {
        String defaultHomePath = getDefaultHomePath();
        if (defaultHomePath != null)
            SetCurrentDir(defaultHomePath);
    }
	
	/**
	 * Turning directory mode off resets the type filter to FILETYPE_ALL, which empties the
	 * extension list; turning it on sets the folder title only once a dialog exists.
	 */
	public void SetDirectorySelectionMode(boolean set) {
		directorySelectionMode = set;
		if (directorySelectionMode) {
			if (getDialog() != null) getDialog().setTitle(R.string.select_folder);
			RefreshCurrentFileList();
		} else SetExtensionsFilter(FILETYPE_ALL);
	}

    /**
     * @param filetypes Filetypes flag, see filebrowser.FILETYPE_*
     */
    public void SetExtensionsFilter(int filetypes) {

        filetypesToShow = filetypes;
        ClearExtensionsFilter();

		// Title kept when filetypes matches no case below, FILETYPE_ALL included, in which case
		// the extension list stays empty.
		int title = R.string.select_file;
        switch (filetypesToShow) {
            case FILETYPE_SONG:
                AddToExtensionsFilter("sng");
                AddToExtensionsFilter("sgw");
                title = R.string.open_song;
                break;
            case FILETYPE_AUDIO:
                AddToExtensionsFilter("wav");
                AddToExtensionsFilter("aiff");
                AddToExtensionsFilter("aif");
                AddToExtensionsFilter("w64");
                AddToExtensionsFilter("mp3");
                AddToExtensionsFilter("flac");
                AddToExtensionsFilter("aac");
                AddToExtensionsFilter("m4a");
                title = R.string.import_audio_file;
                break;
            case FILETYPE_WAV:
                AddToExtensionsFilter("wav");
                title = R.string.import_audio_file;
                break;
            case FILETYPE_MIDI:
                AddToExtensionsFilter("mid");
                title = R.string.import_midi_file;
                break;
            case FILETYPE_SOUNDFONT:
                AddToExtensionsFilter("sf2");
                title = R.string.select_soundfont;
                break;
        }

		// Before the dialog exists no title is set here; onCreateView calls this again to apply
		// it.
		if (getDialog() != null) getDialog().setTitle(directorySelectionMode ? R.string.select_folder : title);

	}

	/**
	 * When DiapasonApp.IsSongtree() is true the external storage root is used, falling back to
	 * "/"; otherwise the app's storage path, or null when there is no activity or application.
	 */
	String getDefaultHomePath() {
        String defaultHomePath;
        if (DiapasonApp.IsSongtree()) {
			File externalStorageDir = Environment.getExternalStorageDirectory();
			if (externalStorageDir != null)
				defaultHomePath = externalStorageDir.getAbsolutePath();
			else
				defaultHomePath = "/";
        } else {
            Activity activity = getActivity();
            if (activity == null) return null;
            DiapasonApp app = (DiapasonApp) activity.getApplication();
            if (app == null) return null;
            defaultHomePath = app.GetStoragePath();
        }

        return defaultHomePath;
    }

	/** Called when a button is clicked */
	@Override
	public void onClick(View v) {

		switch( v.getId() ) {

			case R.id.button_back: 
				OnBackPressed();
				break;

			case R.id.button_home:
                // One entry per storage volume; null entries for volumes that are not available
                // are skipped below, which keeps folders and validRoots aligned by index.
                File[] roots=ContextCompat.getExternalFilesDirs(getActivity(), null);
                final ArrayList<String> folders= new ArrayList<>();
                ArrayList<File> validRoots= new ArrayList<>();

                for (int i=0;i<roots.length;i++) {
					if (roots[i]!=null) {
                        folders.add(roots[i].getAbsolutePath());
                        validRoots.add(roots[i]);
					}
                }

                final ArrayList<String> folderNames= new ArrayList<>();
                int sdCount=0;
                int intCount=0;
                // Removable volumes are named SD card and others Internal storage, with repeats
                // numbered: two removable volumes become SD card and SD card 2.
                for (int i=0;i<folders.size();i++) {
					if (validRoots.get(i)!=null) {
						try {
							if (Environment.isExternalStorageRemovable(validRoots.get(i))) {
								folderNames.add(sdCount > 0 ? "SD card " + Integer.toString(sdCount + 1) : "SD card");
                        		sdCount++;
							} else {
								folderNames.add(intCount > 0 ? "Internal storage " + Integer.toString(intCount + 1) : "Internal storage");
                        		intCount++;
							}
						} catch(IllegalArgumentException e) {
							// Labelled by its path, so the labels stay in step with folders.
							folderNames.add(validRoots.get(i).getAbsolutePath());
						}
					}
                }

                // A chooser appears only with two or more volumes; the default home is put first
                // in both lists so that index which picks the matching folder and label. With one
                // volume, home goes straight to the default folder.
                if (folders.size()>1) {
                    folders.add(0, getDefaultHomePath());
                    folderNames.add(0,"n-Track shared folder (default)");
			        final FilebrowserFragment fragment = this;
                    String []listItems = folderNames.toArray(new String[0]);

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Choose folder");
                    builder.setItems(listItems, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which>=0 && which<folders.size()) {
                                fragment.SetCurrentDir(folders.get(which));
							}
							// Refreshes even when which is out of range, which just reloads the
							// current folder.
							fragment.RefreshView();
                        }
                    });
                    builder.create().show();
                }
                else {
                    SetDefaultHome();
                    RefreshView();
                }
				break;

			case R.id.button_cancel:
				OnCancelPressed();
				break;
				
			case R.id.button_confirm: 
				OnConfirmPressed();
				break;
				
			case R.id.button_delete_checked:
				// Deletion happens only after the user answers yes in a confirmation dialog.
				new AlertDialog.Builder(getActivity())
				.setMessage(R.string.are_you_sure_action_not_undoable)
				.setPositiveButton(R.string.yes,	new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						OnDeleteSelectedFiles();
					}
				})
				.setNegativeButton(R.string.no, null)
				.show();
				
				break;
            case R.id.button_import_checked:
                OnImportPressed();
                break;
			default:
				Log.e(TAG, "Button not handled");
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The last two arguments ensure LayoutParams are inflated
		// properly.
		try {
			// Reset on every view creation so CheckEmptyFolder may redirect an empty starting
			// folder again.
			justOpened = true;
			fragmentView = inflater.inflate(R.layout.filebrowser, container, false);

			fileListView = (ListView) fragmentView.findViewById(R.id.listview_files);
			deleteCheckedButton = (Button) fragmentView.findViewById(R.id.button_delete_checked);
			confirmButton = (Button) fragmentView.findViewById(R.id.button_confirm);
			importButton = (Button) fragmentView.findViewById(R.id.button_import_checked);
			textCurrentDir = (TextView) fragmentView.findViewById(R.id.textview_location);

			// A root path here means the caller set no start folder.
			if (currentDir.getPath().equals("/")) SetDefaultHome();
			
			RefreshCurrentFileList();
			textCurrentDir.setText(currentDir.getPath());
			
			// RefreshCurrentFileList above must run first, since SetupFilesAdapter returns null
			// without a list.
			fileListView.setAdapter(SetupFilesAdapter());
			fileListView.setOnItemClickListener(this);
			fileListView.setDrawSelectorOnTop(true);
			fragmentView.findViewById(R.id.button_cancel).setOnClickListener(this);
			fragmentView.findViewById(R.id.button_confirm).setOnClickListener(this);
			fragmentView.findViewById(R.id.button_back).setOnClickListener(this);
			fragmentView.findViewById(R.id.button_home).setOnClickListener(this);
			fragmentView.findViewById(R.id.button_delete_checked).setOnClickListener(this);
            fragmentView.findViewById(R.id.button_import_checked).setOnClickListener(this);
			// Reapplied now that the dialog exists, so its title matches the filter and directory
			// mode.
			SetExtensionsFilter(filetypesToShow);
			
			return fragmentView;

		} catch (InflateException e) {
			// On inflation failure the fragment returns no view.
			nTrackLog.d("Filebrowser", "InflateException, rooted device?");
		}
		return null;
	}

	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		File selectedFile = (File) l.getItemAtPosition(position);

		// Tapping a folder always opens it; outside directory mode, tapping a file highlights it
		// and confirms it at once, so a single tap picks a file.
		if (selectedFile.isDirectory()) {
			currentDir = selectedFile;
			RefreshView();
		}
		else {
			if (!directorySelectionMode) {
				v.setBackgroundResource(R.color.filebrowser_selected);
				FilesAdapter selectedAdapter = (FilesAdapter)l.getAdapter();
				selectedAdapter.SetSelectedFilePos(position);
				OnConfirmPressed();
			}
		}
	}
	/**
	 * Maps 1 to FILETYPE_WAV and 2 to FILETYPE_SONG; any other value gives FILETYPE_ALL.
	 */
	public static int NativeTypeToFiletype(int nativeType) {
		switch(nativeType) {
			case 1:
				return FILETYPE_WAV;
			case 2:
				return FILETYPE_SONG;
			default:
			    return FILETYPE_ALL;
        }
	}

	/**
	 * Draws each file as a checkbox and name row, tracks the single highlighted position and the
	 * set of checked files, and reports checkbox changes back to the fragment's buttons.
	 */
	private class FilesAdapter extends ArrayAdapter<File> implements CompoundButton.OnCheckedChangeListener {
		
		private boolean directoryMode = false;
		/**
		 * Position of the highlighted row, -1 for none; read by OnConfirmPressed.
		 */
		private int selectedFilePos = -1;
		/**
		 * Files checked by their row checkbox, used by both delete and import; contains and remove
		 * match entries with equals.
		 */
		private ArrayList<File> markedForDeletion = new ArrayList<File>();
		
		FilesAdapter(Context context, int textViewResourceId, List<File> objects, boolean directory ) {
			super(context, textViewResourceId, objects);
			directoryMode = directory;
		}

		public void ClearSelectedFilePos() {
			SetSelectedFilePos(-1);
		}

		public void ClearSelections() {
			markedForDeletion.clear();
			ClearSelectedFilePos();
		}

		/**
		 * Deletes every checked file, then clears checks and highlight; the caller reloads the
		 * folder afterwards.
		 */
		public void DeleteCheckedFiles() {
			if (markedForDeletion.isEmpty()) return;
			for (File file : markedForDeletion) {
				file.delete();
			}
			ClearSelections();
		}

		public int GetSelectedFilePos() {
			return selectedFilePos;
		}

		/**
		 * Each change triggers a redraw so the highlight colour in getView follows it.
		 */
		public void SetSelectedFilePos(int pos) {
			selectedFilePos = pos;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CheckBox checkBox;
			TextView textView;
			try {
				File file = getItem(position);
			
				// Rows are built in code with the checkbox as child 0 and the text as child 1; the
				// recycle branch below depends on that order.
				if (convertView == null) {
					LinearLayout layout = new LinearLayout(getContext());
					convertView = layout;
					checkBox = new CheckBox(getContext());
					// A non-focusable checkbox lets row taps still reach onItemClick.
					checkBox.setFocusable(false);
					checkBox.setOnCheckedChangeListener(FilesAdapter.this);
					layout.addView(checkBox, 0);
					textView = new TextView(getContext());
					layout.addView(textView, 1);
				}
				else {
					LinearLayout layout = (LinearLayout) convertView;
					checkBox = (CheckBox)layout.getChildAt(0);
					textView = (TextView)layout.getChildAt(1);
				}

				textView.setTextColor(Color.WHITE);

				// Folders show in bold inside brackets, for example [ Music ].
				if (file.isDirectory()) {
					textView.setTypeface(null, Typeface.BOLD);
					textView.setText("[ " + file.getName() + " ]");
				}
				else {
					textView.setTypeface(null, Typeface.NORMAL);
					textView.setText(file.getName());
				}

				textView.setTextSize(23);
				textView.setPadding(10, 7, 7, 7);
				textView.setTextColor(Color.WHITE);

				// change background color if selected
				int selectedColor;
				// The highlighted row gets light gray and every other row gray, which also resets
				// the colour on recycled rows.
				if (position == selectedFilePos) {
					selectedColor = getResources().getColor(R.color.col_ntrack_light_gray);
				}
				else {
					selectedColor = getResources().getColor(R.color.col_ntrack_gray);
				}
				convertView.setBackgroundColor(selectedColor);

				if (directoryMode) {
					checkBox.setVisibility(View.GONE);
				}
				else {
					checkBox.setVisibility(View.VISIBLE);
					// The tag must be set before setChecked, because setChecked can fire
					// onCheckedChanged, which reads the file from the tag.
					checkBox.setTag(file);
					checkBox.setChecked( markedForDeletion.contains(file));
				}
			}
			catch(IllegalStateException e) {
				Log.i("NTRACK", "IllegalStateException in filebrowserfragment getview");
			}
			return convertView;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			File fileChecked = (File)buttonView.getTag();
			// Read before the list changes, so it tells whether this event changes membership at
			// all.
			boolean isCurrentlyChecked =  markedForDeletion.contains(fileChecked);
			
			if (isCurrentlyChecked && !isChecked) markedForDeletion.remove(fileChecked);
			else if (!isCurrentlyChecked && isChecked) markedForDeletion.add(fileChecked);
			
			// Recomputed after each change: checking the first file shows delete and, outside song
			// mode, import instead of confirm.
			SetDeleteCheckedButtonVisibility(!markedForDeletion.isEmpty());
			SetConfirmButtonState(!markedForDeletion.isEmpty(), filetypesToShow);
			// move selected cursor to checked item, unless this was a recycled box set to the state
			// its new file already has
			for (int i=0;isCurrentlyChecked != isChecked && i<getCount();i++) {
				if (fileChecked == getItem(i)) {
					SetSelectedFilePos(i);
				}
			}

		}
		
	}

	@Override
	public void onStart() {
		super.onStart();
		// change width and height of dialog
		Window window = getDialog().getWindow();
		// Width is 500 scaled by RenderingUtils.GetDip(), and height fills the screen.
		window.setLayout((int) (500 * RenderingUtils.GetDip()), LayoutParams.MATCH_PARENT);
		int flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		window.setFlags(flags, flags);
	}

}
