package com.taltabex;

import android.app.Activity;

// Small helpers shared by the screens.
public class nTrackUtility {
    // True while the activity can still show dialogs and fragments.
    public static boolean ActivityIsValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
