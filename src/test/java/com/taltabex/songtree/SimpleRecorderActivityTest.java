/*
 * Tests that drive SimpleRecorderActivity under Robolectric against the engine and the stub
 * server. Start builds the activity and keeps its recorder view, and every test calls it first.
 * Each test then clicks buttons or calls the view's engine handlers and checks the dialogs,
 * fragments, started intents and engine state that result. CallListeners and Shown stand in for a
 * device change and for waiting until a dialog is up. Close resets store ownership and the song
 * after each test, so state set by one test does not reach the next.
 */
package com.taltabex.songtree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.android.vending.billing.PlayStore;
import com.taltabex.common.AudioDevice;
import com.taltabex.common.FilebrowserFragment;
import com.taltabex.common.HttpRequest;
import com.taltabex.common.LatencyCompensation;
import com.taltabex.studio.BottomPanelView;
import com.taltabex.studio.Song;
import com.taltabex.studio.SubscriptionInviteDialog;
import com.taltabex.studio.Transport;
import com.taltabex.stubs.SongtreeServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

// The Songtree recorder from its start: a take recorded and reviewed, the engine's calls on the
// recorder view reaching their results, and the avatars it hands the engine.
@RunWith(RobolectricTestRunner.class)
public class SimpleRecorderActivityTest {
    /**
     * All three fields are filled by Start and are replaced each time it runs.
     */
    ActivityController<SimpleRecorderActivity> controller;
    SimpleRecorderActivity activity;
    RecorderFragment.RecorderView view;

    /**
     * setup() runs the whole create-to-resume sequence, so the recorder fragment's view already
     * exists here; the cast fails if that view is not a RecorderView.
     */
    void Start() {
        controller = Robolectric.buildActivity(SimpleRecorderActivity.class).setup();
        activity = controller.get();
        view = (RecorderFragment.RecorderView) activity.recorder.getView();
    }

    @After
    public void Close() {
        // Undoes the ownership that engineCallsReachTheirResults grants. Without this, a later
        // test would start with the subscription already owned.
        PlayStore.SetOwned("subscription_standard", false);
        Song.Close(false);
    }

    @Test
    public void takeRecordedAndReviewed() {
        Start();
        // The same button starts and stops recording, so the second click ends the take; stopping
        // is what starts the review activity read next.
        activity.findViewById(R.id.button_simple_rec).performClick();
        assertTrue(Transport.IsRecording());
        activity.findViewById(R.id.button_simple_rec).performClick();
        assertFalse(Transport.IsRecording());
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The review is built from the intent the recorder really started, so it gets the same
        // extras a device would pass.
        ReviewRecordingActivity review = Robolectric.buildActivity(ReviewRecordingActivity.class, next).setup().get();
        assertTrue(review.recorder.getView() instanceof RecorderFragment.RecorderView);
        // The review reuses the recorder layout with its recording controls hidden, and each of
        // these must be GONE rather than INVISIBLE.
        for (int id : new int[]{R.id.imageViewBigMic, R.id.button_close, R.id.button_simple_rec, R.id.container_vumeter, R.id.countin_button, R.id.takes_spinner})
            assertEquals(View.GONE, review.findViewById(id).getVisibility());
        // The back press finishes only the review and raises the static flag; the recorder stays
        // open.
        review.onBackPressed();
        assertTrue(review.isFinishing());
        assertTrue(SimpleRecorderActivity.comingFromReviewRec);
        assertFalse(activity.isFinishing());
        // The flag is cleared in the pause/resume cycle, so it has to be checked before this line.
        controller.pause().resume();
        assertFalse(SimpleRecorderActivity.comingFromReviewRec);
    }

    @Test
    public void backFromReviewSelectsTheFirstEmptyTake() {
        Start();
        SongtreeUtils.AddAndSelectEmptyTake();
        assertTrue(SongtreeUtils.GetSelectedUserTrackTake() > 0);
        // No intent is given here, so the review starts with default extras.
        ReviewRecordingActivity review = Robolectric.buildActivity(ReviewRecordingActivity.class).setup().get();
        review.onBackPressed();
        assertEquals(0, SongtreeUtils.GetSelectedUserTrackTake()); // every take here is empty
        // Resets the engine to a new song with a single selected take, so later tests do not
        // inherit the extra take added above.
        SongtreeUtils.NewSongFromParent(-1, null, null); // the engine's takes as at start: one, selected
    }

    /**
     * AudioDevice.CallListeners is reached by reflection with an int argument; the tests pass 1
     * and check only that open estimators close.
     */
    static void CallListeners(int change) {
        ReflectionHelpers.callStaticMethod(AudioDevice.class, "CallListeners", ReflectionHelpers.ClassParameter.from(int.class, change));
    }

    /**
     * Idling the main looper first lets a posted show() run. getLatestDialog returns the most
     * recently created dialog, so the caller gets whatever opened last, and the test fails if that
     * dialog is not showing.
     */
    static Dialog Shown() {
        ShadowLooper.idleMainLooper();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    @Test
    public void engineCallsReachTheirResults() throws Exception {
        Start();
        FragmentManager fm = activity.getFragmentManager();
        view.OnMetronomeButtonClicked();
        ShadowLooper.idleMainLooper();
        // The metronome handler opens the mixer dialog, which in this activity hides its beats
        // line.
        assertEquals(View.GONE, fm.findFragmentByTag("mixer_dialog").getView().findViewById(R.id.line_beats).getVisibility());

        // settings, simplified; the level and the invite come from the store
        view.OnSettingsClicked();
        ShadowLooper.idleMainLooper();
        Dialog settings = ((DialogFragment) fm.findFragmentByTag("audio_settings_dialog")).getDialog();
        assertEquals(View.GONE, settings.findViewById(R.id.line_max_drift).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.addon_manager).getVisibility());
        settings.findViewById(R.id.report_issue).performClick();
        // Shown() returns a new dialog that differs from the settings dialog. The settings dialog
        // stays open, so its buttons are still used below.
        assertNotSame(settings, Shown()); // the report asks for the account first
        Button manage = settings.findViewById(R.id.manage_subscriptions);
        assertEquals(activity.getString(R.string.UpgradeFullVersion), manage.getText().toString());
        manage.performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(fm.findFragmentByTag(SubscriptionInviteDialog.THE_TAG));
        // Ownership is only read when VerifyExistingSubscriptions runs, so HasLevelOne turns true
        // only after that call.
        PlayStore.SetOwned("subscription_standard", true);
        activity.VerifyExistingSubscriptions();
        assertTrue(activity.HasLevelOne(false, ""));

        // the latency estimator, from the settings and from the recorder; a new device closes it
        settings.findViewById(R.id.button_latencycompensation).performClick();
        Dialog estimator = Shown();
        // A simulated device change closes the open estimator, whether it was opened from settings
        // or from OnSongSetupCompleted.
        CallListeners(1);
        assertFalse(estimator.isShowing());
        view.OnSongSetupCompleted();
        estimator = Shown();
        CallListeners(1);
        assertFalse(estimator.isShowing());
        // checkLatency is false while no compensation is set and opens a dialog of its own. After
        // LatencyCompensation.Set(-256), it returns true.
        assertFalse(view.checkLatency());
        Shown();
        LatencyCompensation.Set(-256);
        assertTrue(view.checkLatency());

        view.onTakeModeClicked();
        assertNotNull(SocialTest.Find(Shown().getWindow().getDecorView(), BottomPanelView.class));

        view.OnShareButtonClicked();
        // The started intent carries the share intent in EXTRA_INTENT, as a chooser does, so the
        // shared text is read from that inner intent.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(SongtreeUrl.GetWeb(), send.getStringExtra(Intent.EXTRA_TEXT));

        File take = new File(Environment.getExternalStorageDirectory(), "take.wav");
        // Writes the start of a RIFF/WAVE header into the external storage root, where the file
        // browser is expected to list it.
        Files.write(take.toPath(), "RIFF\0\0\0\0WAVEfmt ".getBytes());
        view.SongtreeImportAudioFile();
        ShadowLooper.idleMainLooper();
        FilebrowserFragment browser = (FilebrowserFragment) fm.findFragmentByTag("the_filebrowser");
        ListView list = browser.getView().findViewById(R.id.listview_files);
        // The list holds File items, so the row is found by equality with the written file and
        // clicked with its position used as the id.
        for (int i = 0; i < list.getCount(); i++)
            if (take.equals(list.getItemAtPosition(i))) list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        // The imported track takes the file name without the extension.
        assertEquals("take", Song.GetSelectedTrackName());
        // The browser is only removed after the main looper runs again.
        ShadowLooper.idleMainLooper();
        assertNull(fm.findFragmentByTag("the_filebrowser"));

        view.OnCommunityButtonClicked();
        // The community handler finishes the recorder and starts the fullscreen community
        // activity.
        assertTrue(activity.isFinishing());
        assertEquals(CommunityActivityFullscreen.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Posts the file to the server's image endpoint under the current token, so the avatar goes to
     * whichever user logged in last.
     */
    static void Avatar(File image) throws Exception {
        HttpRequest.UploadFile(SongtreeUrl.GetUpload() + "image?token=" + SongtreeApi.GetUserToken(), image);
    }

    @Test
    public void userAndParentSongOwnerAvatars() throws Exception {
        // Each user is logged in just before its avatar is uploaded, so pam owns the base song and
        // the ownerAvatar image, and rex ends up as the current user.
        SongtreeServer.Start();
        // The two avatars differ in size and content ({1,2} and {3}), so the byte comparison at
        // the end shows the parent's avatar was used, not the user's.
        final File ownerAvatar = Files.write(File.createTempFile("owner", ".png").toPath(), new byte[]{1, 2}).toFile();
        SocialTest.NewUser("pam");
        Avatar(ownerAvatar);
        int parent = SocialTest.Upload("&name=Base");
        SocialTest.NewUser("rex");
        Avatar(Files.write(File.createTempFile("mine", ".png").toPath(), new byte[]{3}).toFile());
        SongtreeApi.GetUserInfo(SongtreeApi.GetUserToken(), -1, new SongtreeApi.RequestListener());
        // The parent id is passed as a string extra. The first Await waits until both the user's
        // avatar file and the parent info have arrived before the activity is built.
        SongtreeUtils.SetupParentSong(new Intent().putExtra(SongtreeUtils.EXTRA_PARENT_ID, "" + parent), false);
        SocialTest.Await(new BooleanSupplier() {
            public boolean getAsBoolean() { return SongtreeApi.MyAvatarFile().exists() && SongtreeUtils.LoadParentSongInfo().valid; }
        });
        Start();
        // The parent avatar path is filled in asynchronously after Start, so the test polls for it
        // instead of reading it right away.
        SocialTest.Await(new BooleanSupplier() {
            public boolean getAsBoolean() { return view.parentAvatarPath != null; }
        });
        assertEquals(SongtreeApi.GetUserAvatar(), view.userAvatarPath);
        assertArrayEquals(Files.readAllBytes(ownerAvatar.toPath()), Files.readAllBytes(new File(view.parentAvatarPath).toPath()));
    }
}
