/*
 * Turns each incoming GCM push message into a system notification that opens the community screen.
 * onMessageReceived reads the message text and the pending-event count from the data bundle and
 * passes them to sendNotification. That method builds the notification, makes sure its channel
 * exists on Android O and later, and posts it under a fixed id.
 */
package com.taltabex.songtree.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.taltabex.songtree.CommunityActivityFullscreen;
import com.taltabex.songtree.R;

public class SongtreeGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = data.getString("message");
        String songid = data.getString("songidnew");
        String notifyId = data.getString("notificationid");
        // The count arrives as a string; a missing or non-numeric value makes Integer.valueOf
        // throw NumberFormatException, so no notification is posted.
        int numNotifications = Integer.valueOf(data.getString("num_notifications"));

        sendNotification(message, numNotifications);
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param message GCM message received.
     * @param num_events Number of pending events.
     */
    private void sendNotification(String message, int num_events) {
        Intent intent = new Intent(this, CommunityActivityFullscreen.class);
        // CLEAR_TOP brings an existing CommunityActivityFullscreen to the front and finishes the
        // activities above it; the custom action string sets this launch apart from other intents
        // for that activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("com.taltabex.songtree.GOT_NOTIFICATION");
        // FLAG_ONE_SHOT lets this pending intent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.songtree_icon);

        int smallicon = R.drawable.songtree_notification_icon;
        // More than one pending event switches to the multi-event small icon; a count of 0 or 1
        // keeps the single icon.
        if (num_events > 1)
        {
            smallicon = R.drawable.songtree_notification_multi_icon;
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Small icon, large icon, title, text, auto-cancel, sound, content intent, ticker
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "songtree_channel_id")
                .setSmallIcon(smallicon)
                .setLargeIcon(icon)
                .setContentTitle("Songtree")
				.setContentText(message)
				.setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setTicker(message);

        // For 4 events the sub text reads "and 3 more events"; a count of 1 or less adds no sub
        // text.
        if (num_events > 1)
		{
			// Sub text
			notificationBuilder.setSubText("and " + (num_events - 1) + " more events");
		}

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        int importance = NotificationManager.IMPORTANCE_HIGH;

        // Notification channels exist only from Android O on. The channel is created once and
        // reused afterwards, so its importance, light colour and vibration are fixed at first
        // creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel existingChannel = notificationManager.getNotificationChannel("songtree_channel_id");
            if (existingChannel == null) {
                NotificationChannel channel = new NotificationChannel("songtree_channel_id", "Songtree community", importance);
                channel.setLightColor(Color.GREEN);
                channel.enableVibration(true);
                notificationManager.createNotificationChannel(channel);
            }
        }
        int id = 0;
        // Because the id is always 0, each new push replaces the notification already shown
        // instead of adding another.
        notificationManager.notify(id /* ID of notification */, notificationBuilder.build());
    }
}
