// Stand-in for the Facebook SDK's start-up (no Facebook service here): initializing does nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
