/*
 * Sends debug output to the Android log. Toast also shows the message on screen once SetAppContext
 * has supplied a context, and IsNativeDebug asks the native side.
 */
package com.taltabex.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

public class Dbg {
    /**
     * Set by SetAppContext; Toast reads it when it posts.
     */
    private static Context appContext;

    public static void SetAppContext(Context context) {
        appContext = context;
    }

    public static native boolean IsNativeDebug();

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void msg(String msg) {
        Log.d("nTrack", msg);
    }

    // Shown on the main thread, as callers may be on the audio or network threads.
    public static void Toast(final String msg) {
        Log.w("nTrack", msg);
        // Before SetAppContext, the message is only logged.
        if (appContext == null)
            return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, msg, Toast.LENGTH_LONG).show();
            }
        });
    }
}
