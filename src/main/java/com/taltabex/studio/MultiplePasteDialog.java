/*
 * Builds and immediately shows an alert dialog for repeating a paste: a spinner chooses how many
 * repetitions to make and a checkbox chooses whether each repetition snaps to the grid. Pressing
 * Paste reads both controls and passes them, along with the pianoroll pointer given at
 * construction, to the native PerformMultiplePaste. CreateAndShow logs an error and shows nothing
 * when the context is null. No reference to the new object is kept by CreateAndShow.
 */
package com.taltabex.studio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.taltabex.common.RenderingUtils;

public class MultiplePasteDialog implements DialogInterface.OnClickListener
{
	private AlertDialog dialog = null;
	private CheckBox check;
	Spinner spinner;
	
	/**
	 * Opaque native handle kept only to be passed back to PerformMultiplePaste.
	 */
	private long nativePianorollPtr = 0;
	
	public MultiplePasteDialog(Context ctx, long nativePianorollPtr)
	{
		this.nativePianorollPtr = nativePianorollPtr;
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle("Select number of repetitions");
		builder.setPositiveButton("Paste", this);
		
		// Entries run from "1" to "1000", so position i stands for i + 1 repetitions.
		String[] items = new String[1000];
		for(int i = 0; i < items.length; i++)
			items[i] = Integer.toString(i + 1);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_item, items);

		spinner = new Spinner(ctx);
		spinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		spinner.setAdapter(adapter);

		check = new CheckBox(ctx);
		check.setText("Snap to grid the beginning of each repetition");
		
		LinearLayout layout = new LinearLayout(ctx);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Padding of 10 dip on every side, converted to pixels.
		int m = RenderingUtils.DipToPix(10);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.setPadding(m, m, m, m);
		
		layout.addView(spinner);
		layout.addView(check);
		
		builder.setView(layout);
		
		dialog = builder.create();
		dialog.show();

	}

	public static void CreateAndShow(Context ctx, long nativePianorollPtr)
	{
		if(ctx == null)
		{
			Log.e("MultiplePaste", "context null");
			return;
		}
		
		new MultiplePasteDialog(ctx, nativePianorollPtr);
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Defaults to a single repetition if the selected text cannot be parsed as an integer.
		int n = 1;
		try
		{
			n = Integer.valueOf((String)spinner.getSelectedItem());
		}
		catch (NumberFormatException e)
		{}
		
		PerformMultiplePaste(nativePianorollPtr, n, check.isChecked()); 
	}
	
	private static native void PerformMultiplePaste(long nativePianorollPtr, int nreps, boolean bSnapToGrid);
}
