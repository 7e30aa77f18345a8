/*
 * Shows an alert with a checkbox whose state is remembered in the common preferences under
 * preferenceName. Each button stores the checkbox state as the string "checked" or "NOT checked"
 * and then calls its callback. When the stored value is "checked", the dialog is not shown at all
 * and neither callback runs.
 */
package com.taltabex.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.taltabex.studio.R;

public class SkippableAlert
{
	static public void Show( Context context, final String message, final String title, final String preferenceName, final DialogInterface.OnClickListener onOk,final DialogInterface.OnClickListener onCancel)
	{
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		LayoutInflater inflater = LayoutInflater.from(context);
        View checkBoxView = inflater.inflate(R.layout.message_never_show, null);
        final CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.skip);
        dialog.setView(checkBoxView);
        dialog.setIcon(android.R.drawable.stat_notify_error);
		
		dialog.setTitle(title);
        dialog.setMessage(message);

        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
        {
			public void onClick(DialogInterface dialog, int which)
            {
				
				String checkBoxResult = "NOT checked";
				
				if(checkBox.isChecked())
					checkBoxResult = "checked";
				else
					checkBoxResult = "NOT checked";
				// commit writes synchronously, so the choice is stored before onOk runs.
				SharedPreferences.Editor editor = PrefManager.GetCommonPreferences().edit();
				editor.putString(preferenceName, checkBoxResult);
				editor.commit();

				if (onOk!=null)
					onOk.onClick(dialog, which);
			}
		});
			   
        // if the check box is checked, it will forever stop the dialog box from appearing.
        // if the check box is not checked, the dialog box may appear again the next time
        // the dialog event occurs
        if (onCancel!=null)
        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				String checkBoxResult = "NOT checked";
				
				if(checkBox.isChecked())
					checkBoxResult = "checked";
				else
					checkBoxResult = "NOT checked";
				SharedPreferences.Editor editor = PrefManager.GetCommonPreferences().edit();
				editor.putString(preferenceName, checkBoxResult);
				editor.commit();
				
				if (onCancel!=null)
					onCancel.onClick(dialog, which);

			}
		});
        
        // A key never written reads as "NOT checked", so the dialog shows the first time.
        String preference = PrefManager.GetCommonPreferences().getString(preferenceName, "NOT checked");
		if ( preference.equals("checked"))
		{
		}
		else
		{
	        dialog.show();
		}

	}
}
