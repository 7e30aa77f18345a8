/*
 * Walks a context's wrapper chain to find the Activity behind it.
 */
package com.taltabex.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class nTrackUtils {
    /** The Activity a view's context wraps, or null. */
    public static Activity GetActivityFromContext(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity)
                return (Activity) context;
            // A context that is not a ContextWrapper ends the walk with null.
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
