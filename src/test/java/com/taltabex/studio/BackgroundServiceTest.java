/*
 * Drives the background-audio service under Robolectric. One test starts it from a plain activity
 * and checks its foreground notification and the disable action, which stops the service and turns
 * the setting off. The other checks that leaving the studio screen with background audio on sends
 * STARTFOREGROUND_ACTION, and that coming back sends STOPFOREGROUND_ACTION.
 */
package com.taltabex.studio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;

import com.taltabex.common.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {
    @Test
    public void backgroundAudioNotificationAndItsDisableAction() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] started = {false};
        BackgroundService.startService(activity, new BackgroundService.OnServiceStartedListener() {
            public void serviceStarted() { started[0] = true; }
            public void onDisconnect() { }
        }, Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        // startService only records the intent in the shadow, so the test builds the service from
        // that recorded intent itself.
        Intent start = shadowOf(activity).getNextStartedService();
        ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class, start).create().startCommand(0, 1);
        // The listener has been called by the end of the first start command.
        assertTrue(started[0]);
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(2, n.actions.length);
        // The setting is turned on first so that the disable action can be seen clearing it.
        PrefManager.SaveBool("BACKGROUND_AUDIO", true);
        service.withIntent(new Intent(BackgroundService.DISABLE_ACTION)).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // The default of true means a false here can only come from a saved false.
        assertFalse(PrefManager.LoadBool("BACKGROUND_AUDIO", true));
    }

    @Test
    public void studioLeftWithBackgroundAudioStartsTheServiceAndStopsItOnReturn() {
        PrefManager.SaveBool("BACKGROUND_AUDIO", true);
        org.robolectric.android.controller.ActivityController<StudioActivity> studio = Robolectric.buildActivity(StudioActivity.class).setup();
        // Pausing and stopping is how the screen is left.
        studio.pause().stop();
        Intent start = shadowOf(studio.get()).getNextStartedService();
        assertEquals(BackgroundService.STARTFOREGROUND_ACTION, start.getAction());
        Robolectric.buildService(BackgroundService.class, start).create().startCommand(0, 1);
        // Started intents are taken off the shadow's queue one at a time, so this reads the one
        // sent on return.
        studio.restart();
        assertEquals(BackgroundService.STOPFOREGROUND_ACTION, shadowOf(studio.get()).getNextStartedService().getAction());
    }
}
