package com.taltabex.songtree.notifications;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.taltabex.common.PrefManager;
import com.taltabex.songtree.SongtreeApi;

/**
 * This {@code IntentService} fetches the GCM token and hands it to the Songtree server.
 */
public class SongtreeRegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    /**
     * Each name is subscribed as "/topics/<name>".
     */
    private static final String[] TOPICS = {"global"};

    public SongtreeRegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        try {
			// String literals are interned, so any other code synchronizing on the same literal
			// shares this lock.
			synchronized (TAG)
			{
				String token = InstanceID.getInstance(this).getToken("YOUR_GCM_SENDER_ID", "GCM", null);

				// The flag below is set true only if this call returns without throwing.
				sendRegistrationToServer(token);

				// Remember that the token has been sent to the server.
				PrefManager.SaveBool("songtree_notifications_sent_token_to_gcm_server", true);
			}
        } catch (Exception e) {
			Log.e(TAG, "NOTIFY - Failed to complete token refresh", e);
            // Any exception, including one from the token fetch, records the token as not sent.
            PrefManager.SaveBool("songtree_notifications_sent_token_to_gcm_server", false);
        }
        // Notify that registration has completed.
		Intent registrationComplete = new Intent("songtree_notifications_gcm_registration_complete");
		// Sent after success and failure alike; receivers must read the saved flag to tell which.
		LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * Stores the GCM token and, if the user is logged in, refreshes the push id on the server.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
		Log.d(TAG, "NOTIFY - GCM token received");
		SongtreeNotifications.StoreGcmToken(token);
		// Without a user token the new token is only stored locally.
		if (SongtreeApi.HaveUserToken())
		{
			Log.d(TAG, "Refresh push id");
			SongtreeApi.RefreshPushId(SongtreeApi.GetUserToken(), token);
        }
    }

    /**
     * Subscribe to any GCM topics of interest, as defined by the TOPICS constant.
     *
     * @param token GCM token
     */
    private void subscribeTopics(String token) {
		for (String topic : TOPICS)
		{
            GcmPubSub.getInstance(this).subscribe(token, "/topics/" + topic, null);
        }
    }

}
