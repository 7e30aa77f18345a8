/*
 * Shows a one-time prompt asking the user to wear headphones, then hands control back through a
 * callback. Show first checks a saved boolean preference. If the flag is already set, it calls the
 * listener at once and creates no dialog. Otherwise it opens the dialog. Pressing OK stores the
 * flag, calls the listener and closes the dialog.
 */
package com.taltabex.studio;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.taltabex.common.AnalyticsTracker;
import com.taltabex.common.PrefManager;
import com.taltabex.common.nString;

public class UseHeadphonesDialog extends Dialog {

    /**
     * Preference key for the saved flag. Once it is true, later Show calls go straight to the
     * listener.
     */
    public static final String USE_HEADPHONES_PROMPT_VIEWED = "ntrack_showed_headphones_prompt";

    public interface Listener {
        void OnFinished();
    }

    Context theActivity;
    Listener listener;

    public UseHeadphonesDialog(Context act) {
        super(act);
        theActivity = act;
    }

    public static void Show(Context act, Listener l) {
        if (PrefManager.LoadBool(USE_HEADPHONES_PROMPT_VIEWED, false)) {
            l.OnFinished();
            return;
        }

        UseHeadphonesDialog dlg = new UseHeadphonesDialog(act);
        dlg.listener = l;
        dlg.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android only accepts a window feature request before content is added, so this must come
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        AnalyticsTracker.SendScreenView("Use_headphones");

        setContentView(R.layout.use_headphones_splash);
        // Copies the current window attributes and changes only the size, so the dialog spans the
        // screen width and is as tall as its content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button butt = (Button) findViewById(R.id.buttonOk);
        butt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is saved before the listener runs, so a Show call made from inside the
                // callback already skips the dialog.
                PrefManager.SaveBool(USE_HEADPHONES_PROMPT_VIEWED, true);
                listener.OnFinished();
                dismiss();
            }
        });

        nString.Text(this, R.id.textViewMessage, 65273);
        nString.Button(this, R.id.buttonOk, 65274);
    }
}
