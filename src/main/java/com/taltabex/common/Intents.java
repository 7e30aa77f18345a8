package com.taltabex.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Intents to other apps: a web page in the browser, a link shared through the chooser.
 */
public class Intents {
    public static void OpenInBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            nTrackLog.d("Intents", "No browser for " + url);
        }
    }

    /** id names the shared item in the log only. */
    public static void ShareLink(Activity activity, String subject, String url, int id) {
        if (activity == null)
            return;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, url);
        nTrackLog.d("Intents", "Sharing " + id + ": " + url);
        activity.startActivity(Intent.createChooser(intent, subject));
    }
}
