/*
 * Shows a native window inside a BottomPanelView placed in a plain Android Dialog sized to 90% of
 * the display. The native create info both builds the view and yields the window handle. The
 * dismiss listener uses that handle to have native code destroy the popup window when the dialog
 * closes.
 */
package com.taltabex.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.taltabex.studio.BottomPanelView;
import com.taltabex.studio.R;

public class NativeWindowHost {
    native long GetWindowHWNDFromCreateInfo(long createInfo);
    native void DestroyNativePopupWindowOnDismiss(long hwnd);

    public void Display(Context parent, final int whichWindow, long createInfo, View anchor) {
        final BottomPanelView view = new BottomPanelView(parent, whichWindow, null, createInfo);

        int widthPixels = parent.getResources().getDisplayMetrics().widthPixels;
        int heightPixels = parent.getResources().getDisplayMetrics().heightPixels;
        // For example, a 1080x1920 display gives a 972x1728 view; the int cast drops any fraction.
        int width = (int) (widthPixels * 0.9);
        int height = (int) (heightPixels * 0.9);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        view.setMinimumHeight(height);
        view.setMinimumWidth(width);

        int marginHeight = RenderingUtils.DipToPix(50);
        int marginWidth = RenderingUtils.DipToPix(50);
        layoutParams.setMargins(marginWidth, marginHeight, marginWidth, marginHeight);

        view.setLayoutParams(layoutParams);

        Dialog dialog = new Dialog(parent);
        view.parentPopup = dialog;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().getAttributes().windowAnimations = R.style.NativePopupAnimation;
        dialog.getWindow().setDimAmount(0.0f);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
            dialog.getWindow().setElevation(10.0f);

        // Read before show, so the dismiss listener captures the handle as a final value.
        final long windowHwnd = GetWindowHWNDFromCreateInfo(createInfo);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Only window 998 gets native cleanup on dismiss, and only while the view's
                // requestedDestroy flag is false; other windows get nothing here.
                if(whichWindow == 998) {
                    if(!view.requestedDestroy)
                        DestroyNativePopupWindowOnDismiss(windowHwnd);
                }
            }
        });

        dialog.show();
        // Sets the dialog window itself to the same 90% size once it is shown.
        dialog.getWindow().setLayout(width, height);
    }
}
