/*
 * Shows a dialog of bounce options and, when a bounce button is pressed, runs the bounce through
 * the native method NativeDoBounce. Each button first passes a HasLevelOne check on the owning
 * activity, then opens the progress dialog pd and then calls DoBounce. DoBounce reads the five
 * checkboxes at that moment and passes them, with the all-tracks choice, to NativeDoBounce.
 * OnBounceProgress and OnBounceCompleted act on pd and on the options dialog. On success the
 * options dialog closes; on failure it stays open with a toast.
 */
package com.taltabex.studio;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.Toast;

import com.taltabex.common.RenderingUtils;
import com.taltabex.common.nTrackBaseActivity;

public class BounceDialog implements DialogInterface.OnDismissListener,
        View.OnClickListener {

    public interface BounceDialogListener{

    }

    private nTrackBaseActivity context;
    private Dialog dialog;
    String TAG = "Bounce Dialog";

    private BounceDialogListener listener = null;

    /**
     * Null until ShowProgress creates it, so the progress and completion callbacks check for null
     * before touching it.
     */
    private ProgressDialog pd = null;

    /**
     * Private, so instances come only from ShowBounceDialog. Builds the dialog once and sets the
     * checkbox defaults: insert effects and bounce-from-beginning on, EQ and both envelope options
     * off.
     */
    private BounceDialog(nTrackBaseActivity context) {
        this.context = context;
        dialog = new Dialog(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(this);
        dialog.setContentView(R.layout.bounce_dialog);
        dialog.setOnDismissListener(this);

        // All three buttons share this object's onClick, which tells them apart by view id.
        dialog.findViewById(R.id.btn_selected).setOnClickListener(this);
        dialog.findViewById(R.id.btn_close).setOnClickListener(this);
        dialog.findViewById(R.id.btn_all).setOnClickListener(this);

        dialog.setTitle("Bounce options");

        // default values
        SetChecked(R.id.checkbox_apply_eq,false);
        SetChecked(R.id.checkbox_apply_insert_effects,true);
        SetChecked(R.id.checkbox_apply_vol_envelopes,false);
        SetChecked(R.id.checkbox_apply_pan_envelopes,false);
        SetChecked(R.id.checkbox_bounce_from_beginning,true);

    }

    private nTrackBaseActivity GetNtrackActivity(){
        return context;
    }

    private boolean IsChecked(int id){
        CheckBox cb = (CheckBox)dialog.findViewById(id);
        return cb.isChecked();
    }

    private void SetChecked(int id, boolean checked){
        CheckBox cb = (CheckBox)dialog.findViewById(id);
        cb.setChecked(checked);
    }

    /**
     * Creates the dialog, stores the listener and shows it right away; the caller keeps the
     * returned object so it can close it later with Dismiss.
     */
    public static BounceDialog ShowBounceDialog(nTrackBaseActivity activity, BounceDialogListener l) {
        BounceDialog dlg = new BounceDialog(activity);
        dlg.SetBounceDialogListener(l);
        dlg.Show();
        return dlg;
    }

    public void Dismiss() {
        if(dialog != null)
            dialog.dismiss();
    }

    // Get checkboxes status
    public boolean applyEffect(){
        return IsChecked(R.id.checkbox_apply_insert_effects);
    }

    public boolean applyEQ(){
        return IsChecked(R.id.checkbox_apply_eq);
    }

    public boolean applyVolume(){
        return IsChecked(R.id.checkbox_apply_vol_envelopes);
    }

    public boolean applyPan(){
        return IsChecked(R.id.checkbox_apply_pan_envelopes);
    }

    public boolean bounceFromBeginning(){
        return IsChecked(R.id.checkbox_bounce_from_beginning);
    }

    /**
     * The order of arguments follows the native signature: EQ, insert effects (from applyEffect),
     * volume, pan, from-beginning, then all tracks. The checkbox states are read when the button
     * is pressed, not when the dialog was built.
     */
    void DoBounce(boolean bounceAllTracks){
        NativeDoBounce(applyEQ(), applyEffect(),
                applyVolume(), applyPan(),
                bounceFromBeginning(), bounceAllTracks);
    }

    public native void NativeDoBounce(boolean EQ, boolean Insert, boolean Volume,
                                      boolean Pan, boolean bounceFromBeginning, boolean bounceAllTracks);

    /**
     * On success only the options dialog is closed. On failure it stays open with the same
     * checkbox states, so the user can press a bounce button again.
     */
    public void OnBounceCompleted(boolean res){
        if(pd!=null) pd.dismiss();

        if(res){

            Dismiss();

        }else{
            Toast.makeText(dialog.getContext(), "Something went wrong, please retry or contact us", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Turns a fraction into a percent for ProgressDialog's default maximum of 100, cutting off the
     * decimals: 0.456 becomes 45.
     */
    public void OnBounceProgress(float p){
        if(pd!=null) pd.setProgress((int)(p*100));
    }

    public void onDismiss(DialogInterface arg0) {
    }

    public void SetBounceDialogListener(BounceDialogListener l){
        this.listener = l;
    }

    public void Show() {
        if(dialog != null)
            dialog.show();
        // Preferred size is 600 by 400 scaled by GetDip, shrunk to the screen minus a margin when
        // it does not fit. Example: a 1000 px wide screen with GetDip 2 gives a preferred width of
        // 1200; 1000 < 1220, so the width is 980.
        int preferredWidth = (int) (600 * RenderingUtils.GetDip());
        int preferredHeight = (int) (400 * RenderingUtils.GetDip());
        int width = RenderingUtils.GetScreenWidth() < preferredWidth + 20 ?
                RenderingUtils.GetScreenWidth() - 20 : preferredWidth;
        int height = RenderingUtils.GetScreenHeight() < preferredHeight + 10 ?
                RenderingUtils.GetScreenHeight() - 10 : preferredHeight;
        dialog.getWindow().setLayout(width, height);
        // FLAG_FULLSCREEN hides the status bar while this dialog's window is in front.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Non-cancelable, so Back cannot close it. Only OnBounceCompleted dismisses it. The
     * horizontal, determinate style shows the percentage set by OnBounceProgress.
     */
    void ShowProgress(String message){
        pd = new ProgressDialog(context);
        pd.setMessage(message);
        pd.setIndeterminate(false);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setCancelable(false);
        pd.show();
    }

    public void onClick(View v) {
        int id = v.getId();

        switch(id) {

            case R.id.btn_selected:
                // When HasLevelOne returns false, nothing else runs: no progress dialog is opened
                // and no bounce starts. The same holds for the all-tracks branch.
                if (!GetNtrackActivity().HasLevelOne(true, "Track export is disabled.")) return;
                ShowProgress("Bouncing selected track(s)...");
                DoBounce(false);
                break;

            case R.id.btn_all:
                if (!GetNtrackActivity().HasLevelOne(true, "Multitrack export is disabled.")) return;
                ShowProgress("Bouncing all tracks...");
                DoBounce(true);
                break;

            case R.id.btn_close:
                Dismiss();
                break;

            default:
                break;
        }
    }
}
