/*
 * Shows an alert built from the error_message string with its [MINVERSION] placeholder replaced by
 * 5.0. Its single close button dismisses the dialog and finishes the activity.
 */
package com.taltabex.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.taltabex.studio.R;

public class LibraryErrorAlert
{

    public LibraryErrorAlert(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * Static, so no instance is needed to show the alert.
     */
    public static void Show(final Activity act)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setMessage(act.getResources().getString(R.string.error_message).replace("[MINVERSION]", "5.0"));
        builder.setNeutralButton(R.string.close,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog,
                                        final int id) {
                        if (dialog == null) {
                            return;
                        }
                        // If dismiss throws IllegalArgumentException the exception is swallowed
                        // and finish is skipped, leaving the activity open.
                        try {
                            dialog.dismiss();
                            if (act!=null) act.finish();
                        } catch (IllegalArgumentException ignored) {
                        }
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private Activity activity = null;
}
