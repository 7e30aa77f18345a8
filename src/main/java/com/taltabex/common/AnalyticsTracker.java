/*
 * Writes analytics events and screen views to the Android log under the tag Analytics, and keeps
 * the app's version code once Setup has run.
 */
package com.taltabex.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

// Usage analytics. No analytics service can be reached here, so events and screens are logged.
public class AnalyticsTracker {
    /**
     * Version code read by Setup; it stays 0 before Setup or when the package lookup fails.
     */
    private static int version;

    public static void Setup(Context context) {
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            version = 0;
        }
    }

    public static int getVersion() {
        return version;
    }

    public static void SendEvent(String category, String action) {
        // Passes an empty label, so the logged line ends with a slash, as in "event ui/tap/".
        SendEvent(category, action, "");
    }

    public static void SendEvent(String category, String action, String label) {
        Log.i("Analytics", "event " + category + "/" + action + "/" + label);
    }

    public static void SendEvent(String category, String action, String label, long value) {
        Log.i("Analytics", "event " + category + "/" + action + "/" + label + " = " + value);
    }

    public static void SendScreenView(String screen) {
        Log.i("Analytics", "screen " + screen);
    }
}
