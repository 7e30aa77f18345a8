package com.taltabex.songtree.notifications;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the pushed messages and hands each to SongtreeGcmListenerService, which shows it as a
 * notification. Open screens extend it to see the messages while they are shown.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent);
        service.setComponent(new ComponentName(context, SongtreeGcmListenerService.class));
        context.startService(service);
    }
}
