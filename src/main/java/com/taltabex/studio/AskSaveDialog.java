/*
 * Asks whether to save the song, with save, don't-save and cancel buttons, and forwards the choice
 * to a listener. CreateAndShow builds the dialog with this object as the handler for all three
 * buttons. onClick maps the button to a listener call and then drops the listener.
 */
package com.taltabex.studio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.taltabex.common.nString;
import com.taltabex.common.nStringID;

public class AskSaveDialog implements DialogInterface.OnClickListener {

    public interface AskSaveListener{
        void OnSaveSongRequested();
        void OnDiscardSongRequested();

        void OnExportSongRequested();
    }

    AskSaveListener listener = null;

    public AskSaveDialog(AskSaveListener listener)
    {
        this.listener = listener;
    }

    public static AskSaveDialog CreateAndShow(Context context,AskSaveListener listener)
    {
        AskSaveDialog dialog = new AskSaveDialog(listener);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(nString.get(nStringID.sASK_SAVE_DIALOG_TITLE));
        builder.setMessage(nString.get(nStringID.sASK_SAVE_DIALOG_MESSAGE));
        // All three buttons share one handler, which tells them apart by the which constant.
        builder.setPositiveButton(nString.get(nStringID.sSAVE_LABEL), dialog);
        builder.setNegativeButton(nString.get(nStringID.sDONT_SAVE), dialog);
        builder.setNeutralButton(nString.get(nStringID.sCANCEL), dialog);

        AlertDialog d = builder.show();
        TextView messageText = (TextView)d.findViewById(android.R.id.message);
        // Lets the message text wrap over several lines.
        messageText.setSingleLine(false);

        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // After one handled button the listener is null, so later clicks are ignored.
        if(listener==null)return;
        switch (which)
        {
            case DialogInterface.BUTTON_POSITIVE:
                listener.OnSaveSongRequested();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                listener.OnDiscardSongRequested();
                break;
            // Cancel only dismisses the dialog and calls no listener method, but the listener is
            // still cleared below.
            case DialogInterface.BUTTON_NEUTRAL:
                dialog.dismiss();
                break;
            // Any other value leaves the listener in place.
            default:
                return;
        }
        listener=null;

    }
}
