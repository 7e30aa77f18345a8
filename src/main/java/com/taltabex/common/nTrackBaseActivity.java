package com.taltabex.common;

import android.app.Activity;

// Base of the studio screens: the subscription level checks.
public abstract class nTrackBaseActivity extends Activity {

    public abstract boolean HasLevel(int level, boolean showMessageIfNot, String message);

    public boolean HasLevelOne(boolean showMessageIfNot, String message) {
        return HasLevel(1, showMessageIfNot, message);
    }

    public boolean HasLevelTwo(boolean showMessageIfNot, String message) {
        return HasLevel(2, showMessageIfNot, message);
    }
}
