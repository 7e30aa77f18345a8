package com.taltabex.songtree.notifications;

import com.taltabex.common.PrefManager;

/**
 * The push token of this device, kept so it can be sent again after the next login.
 */
public class SongtreeNotifications {
    public static void StoreGcmToken(String token) {
        PrefManager.SaveString("songtree_notifications_gcm_token", token);
    }
}
