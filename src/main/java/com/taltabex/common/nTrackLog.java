/*
 * Passes info and debug messages straight to Android's Log under the caller's tag.
 */
package com.taltabex.common;

import android.util.Log;

public class nTrackLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
