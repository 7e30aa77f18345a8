// Stand-in for GCM topic subscriptions (Google's push service cannot be reached here): remembers the topics of each token.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public class GcmPubSub {
    private static final GcmPubSub instance = new GcmPubSub();
    final Set<String> subscriptions = new HashSet<>();

    public static GcmPubSub getInstance(Context context) {
        return instance;
    }

    public synchronized void subscribe(String token, String topic, Bundle extras) {
        subscriptions.add(token + " " + topic);
    }
}
