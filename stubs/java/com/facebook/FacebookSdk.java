// Stand-in for the Facebook SDK's start-up (no Facebook service here): it only remembers that it was initialized.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
