/*
 * Shows toasts, message boxes, error dialogs and a wait spinner from any thread, using one
 * Activity kept in a static field. SetContext installs the Activity and ClearContext removes it.
 * Each method first drops the request when there is no Activity or it is finishing, then posts the
 * UI work with runOnUiThread and checks the field again there, since ClearContext can run in
 * between. MessageBox reports the pressed button to native code, and the wait dialog is one shared
 * instance that ShowWait reuses and HideWait dismisses.
 */
package com.taltabex.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.taltabex.studio.BetaUtils;
import com.taltabex.studio.R;

public class QuickAlert {
    /**
     * b1 is always added as the neutral button; b2 and b3 appear only when non-empty. The pressed
     * button is reported as 1, 2 or 3, and a nativeObject of 0 means no result is sent. No cancel
     * listener is set, so closing the box without a button reports nothing.
     */
    public static void MessageBox(final String header, final String message, final String b1, final String b2, final String b3, final long nativeObject) {
        if(activity == null)
            return;

        if(activity.isFinishing())
            return;

        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                if(activity == null)
                    return;

                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                alert.setTitle(header);
                alert.setMessage(message);

                alert.setNeutralButton(b1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();

                        if(nativeObject != 0)
                            MessageBoxResult(nativeObject, 1);
                    }
                });

                if(b2 != null && b2.length() > 0) {
                    alert.setPositiveButton(b2, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();

                            if(nativeObject != 0)
                                MessageBoxResult(nativeObject, 2);
                        }
                    });
                }

                if(b3 != null && b3.length() > 0) {
                    alert.setNegativeButton(b3, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();

                            if(nativeObject != 0)
                                MessageBoxResult(nativeObject, 3);
                        }
                    });
                }

                alert.create().show();
            }
        });
    }

    public static native void MessageBoxResult(long nativeObject, int btnId);

    /**
     * Shared by every method; written by SetContext and ClearContext, and read on both the calling
     * thread and the UI thread.
     */
    private static Activity activity = null;
    /**
     * The single wait dialog. ShowWait creates it on the current activity, and HideWait and
     * ClearContext set it back to null.
     */
    private static ProgressDialog progDialog = null;

    /**
     * ClearContext runs first, so a wait dialog made on the previous activity is dismissed before
     * the new activity is installed.
     */
    public static void SetContext(Activity a) {
        ClearContext(a);
        activity = a;
    }

    public static void ClearContext(Activity a) {
        // Only the current activity clears the field, so a late call from an older activity leaves
        // a newer one in place. The wait dialog is dismissed either way.
        if(a == activity)
            activity = null;

        if(progDialog != null) {
            progDialog.dismiss();
            progDialog = null;
        }
	}

    /**
     * Logged even when no activity is set, so the message still reaches the log when the toast is
     * dropped.
     */
    public static void ShortToast(final String msg) {
        Log.i("Quick toast", msg);

        if(activity == null)
            return;

        if(activity.isFinishing())
            return;

        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                if(activity == null)
                    return;

                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void Toast(final String msg) {
        Log.i("Quick toast", msg);

        if(activity == null)
            return;

        if(activity.isFinishing())
            return;

        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                if(activity == null)
                    return;

                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void Simple(final String text) {
        if(activity == null)
            return;

        if(activity.isFinishing())
            return;

        // A null text is shown as the string "null".
        final String message = (text == null) ? "null" : text;

        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                if(activity == null)
                    return;

                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                alert.setMessage(message);
                alert.setNeutralButton("OK", null);
                alert.create().show();
            }
        });
    }

    public static void Info(final String header, final String text) {
        if(activity == null)
            return;

        if(activity.isFinishing())
            return;

        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                if(activity == null)
                    return;

                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                alert.setTitle(header);
                alert.setMessage(text);
                alert.setNeutralButton("OK", null);
                alert.create().show();
            }
        });
    }

    public static void ShowWait(final String fmsg) {
        if(activity == null)
            return;

        if(activity.isFinishing())
            return;

        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                // ClearContext may have run since this was posted; then there is nothing to show on.
                if(activity == null)
                    return;

                // An existing dialog gets the new message and is shown again only if it is not
                // currently showing.
                if(progDialog != null) {
                    progDialog.setMessage(fmsg);

                    if(progDialog.isShowing())
                        return;
                } else {
                    // Spinner style and indeterminate; touching outside does not close it.
                    progDialog = new ProgressDialog(activity);
                    progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progDialog.setMessage(fmsg);
                    progDialog.setIndeterminate(true);
                    progDialog.setCanceledOnTouchOutside(false);
                }

                progDialog.show();
            }
        });
	}

    public static void HideWait() {
        if(activity == null)
            return;

        if(activity.isFinishing())
            return;

        // Posted even with no dialog yet: a ShowWait queued before this one creates it first.
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                // Checked on the UI thread because an earlier queued HideWait or ClearContext may
                // already have dismissed and cleared it.
                if(progDialog == null)
                    return;

                progDialog.dismiss();
                progDialog = null;
            }
        });
	}

    /**
     * Static, so the count spans the whole process rather than one activity.
     */
    static private int threshold = 1;
    public static void Error(final String tag, final String message, final String additionalInfo) {
        // Report issue is allowed by default.
        Error(tag, message, additionalInfo, true);
    }

    public static void Error(final String tag, final String message, final String additionalInfo, final boolean reportIssueAllowed) {
        if(activity == null)
            return;

        if(activity.isFinishing())
            return;

        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                if(activity == null)
                    return;

                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                // The title is the tag followed by " error"; Close dismisses the dialog with no
                // further action.
                alert.setTitle(tag + " error");

                alert.setMessage(message);

                alert.setNegativeButton(R.string.close, null);

                // The first "Audio setup" error uses up threshold and gets only Close. Later ones
                // also get Report issue when reportIssueAllowed is true.
                if(tag.equals("Audio setup") && threshold > 0) {
                    --threshold;
                } else if(reportIssueAllowed) {
                    alert.setNeutralButton(R.string.report_issue, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // For example, tag "Audio setup" gives the title "[Audio setup] Error
                            // Report". The body is the message, a blank line, then additionalInfo.
                            String fullTitle = "[" + tag + "] Error Report";
                            String all_info = message + "\n\n" + additionalInfo;

                            BetaUtils.ReportIssue(activity, fullTitle, all_info, false);

                            dialog.dismiss();
                        }
                    });
                }

                alert.create().show();
            }
        });
    }

    /**
     * Returns null when no activity has been set or after ClearContext removed it.
     */
    public static Activity GetQuickAlertContext() {
        return activity;
    }
}
