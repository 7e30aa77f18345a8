// Stand-in for GCM topic subscriptions (Google's push service cannot be reached here): subscribing does nothing.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

public class GcmPubSub {
    private static final GcmPubSub instance = new GcmPubSub();

    public static GcmPubSub getInstance(Context context) {
        return instance;
    }

    public void subscribe(String token, String topic, Bundle extras) {
    }
}
