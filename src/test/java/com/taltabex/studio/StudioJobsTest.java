/*
 * Runs studio jobs through the action menu and dialogs, with and without the subscription owned.
 * Paid jobs refused at level zero bring up the subscription invitation, a failed purchase and a
 * rejected code leave the user unpaid, and saving, sharing, new song, MIDI export, audio import,
 * links and settings are each checked by what they leave in storage, started intents, toasts or
 * song state. Start builds a fresh screen, optionally from an intent, and the helpers press menu
 * entries, alert buttons and the save dialog on it.
 */
package com.taltabex.studio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.android.vending.billing.PlayStore;
import com.taltabex.common.FilebrowserFragment;
import com.taltabex.songtree.SocialTest;
import com.taltabex.stubs.VendorServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

// The studio's menus and dialogs as a user reaches them from StudioActivity.
@RunWith(RobolectricTestRunner.class)
public class StudioJobsTest {
    StudioActivity activity;

    void Start(Intent intent) {
        // lastSplashShow is static and outlives each screen, so it is reset to 0 before every
        // build.
        SubscriptionInviteDialog.lastSplashShow = 0;
        activity = Robolectric.buildActivity(StudioActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void Unpaid() { PlayStore.SetOwned("subscription_standard", false); VendorServer.Stop(); }

    SubscriptionInviteDialog Invite() {
        ShadowLooper.idleMainLooper();
        // Null when no invitation is showing.
        return (SubscriptionInviteDialog) activity.getFragmentManager().findFragmentByTag(SubscriptionInviteDialog.THE_TAG);
    }

    void Menu(int button) {
        Menu(activity, button);
    }

    // Picks an entry of the studio's action menu.
    public static void Menu(Activity studio, int button) {
        studio.findViewById(R.id.button_actionmenu).performClick();
        // The menu opens as a popup window, and the entry is found in the application's latest
        // one.
        shadowOf(studio.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    static AlertDialog Press(int button) {
        // Returns the dialog so callers can tell it apart from the next one shown.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return d;
    }

    static Dialog SaveAs(String name) {
        // Returns the dialog so callers can check whether it closed.
        Dialog save = ShadowDialog.getLatestDialog();
        ((EditText) save.findViewById(R.id.name_edit_text)).setText(name);
        save.findViewById(R.id.confirm_button).performClick();
        ShadowLooper.idleMainLooper();
        return save;
    }

    File Storage(String name) { return new File(activity.GetApplication().GetStoragePath(), name); }

    File Wav(String name) throws Exception {
        File f = new File(java.nio.file.Files.createTempDirectory("in").toFile(), name);
        // Only the first bytes of a WAV header are written; each test picks the file name and
        // extension its case needs.
        try (FileOutputStream out = new FileOutputStream(f)) { out.write("RIFF\0\0\0\0WAVEfmt ".getBytes()); }
        return f;
    }

    static Intent View(File f) { return new Intent(Intent.ACTION_VIEW, Uri.fromFile(f)); }

    @Test
    public void levelZeroRefusesAndInvites_purchaseAndRedeemEndUnpaid() throws Exception {
        // The stub vendor server is started for the purchase and redemption requests.
        VendorServer.Start();
        Start(null);
        Invite().getView().findViewById(R.id.button_std).performClick();
        ShadowLooper.idleMainLooper();
        // Trying to buy the standard plan ends in a billing error.
        assertEquals("Billing error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Five taps on the logo come before the redeem link is used.
        for (int i = 0; i < 5; i++) Invite().getView().findViewById(R.id.subscribe_logo).performClick();
        Invite().getView().findViewById(R.id.textview_redeem_code).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The account picker's result is fed back as OK with an account name.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("authAccount", "me@example.com"));
        SocialTest.Find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), EditText.class).setText("ABC123");
        AlertDialog redeem = Press(AlertDialog.BUTTON_POSITIVE);
        // Waits until the redemption answer replaces the redeem dialog.
        SocialTest.Await(() -> ShadowAlertDialog.getLatestAlertDialog() != redeem);
        assertEquals("The code is not valid. Please retry.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Both failures leave the user without level one.
        assertFalse(activity.HasLevelOne(false, null));
        // Each paid job (MIDI export, bouncing all tracks, the last entry of the add-instrument
        // list) must bring up the invitation.
        Refused(() -> { Menu(R.id.importexportmidi); Press(AlertDialog.BUTTON_POSITIVE); });
        Refused(() -> { activity.OnBounceRequested(); ShadowDialog.getLatestDialog().findViewById(R.id.btn_all).performClick(); });
        Refused(() -> {
            AddInstrumentDialog.CreateAndShow(activity);
            ListView l = ShadowAlertDialog.getLatestAlertDialog().getListView();
            l.performItemClick(null, l.getCount() - 1, 0);
        });
    }

    void Refused(Runnable job) {
        // Any invitation is closed first, so a non-null one after the job shows the job opened it.
        if (Invite() != null) Invite().dismiss();
        ShadowLooper.idleMainLooper();
        job.run();
        assertNotNull(Invite());
    }

    @Test
    public void paidStoreExportsMidi() {
        PlayStore.SetOwned("subscription_standard", true);
        Start(null);
        // Owning the subscription keeps the invitation from showing at start.
        assertNull(Invite());
        Menu(R.id.importexportmidi);
        Press(AlertDialog.BUTTON_POSITIVE);
        SaveAs("Tune");
        // Saving under Tune writes Tune.mid to the app's storage.
        assertTrue(Storage("Tune.mid").exists());
        activity.OnBounceRequested();
        Dialog bounce = ShadowDialog.getLatestDialog();
        // Bouncing only the selected track closes the dialog and keeps the audio track selected.
        bounce.findViewById(R.id.btn_selected).performClick();
        assertFalse(bounce.isShowing());
        assertEquals("Audio", Song.GetSelectedTrackName());
    }

    @Test
    public void saveShareAndNewSong() {
        Start(null);
        Menu(R.id.savesong);
        // An empty name shows a toast and leaves the dialog open for the next try.
        Dialog save = SaveAs("");
        assertEquals("Please choose a name for the file", ShadowToast.getTextOfLatestToast());
        SaveAs("Demo");
        assertFalse(save.isShowing());
        assertEquals("Demo", Song.GetName());
        activity.findViewById(R.id.songtree_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_share_project).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Sharing the project leaves the open song's name as it was.
        assertEquals("Demo", Song.GetName()); // the shared copy is not the open song
        activity.ShareSong();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_share_audio).performClick();
        ShadowLooper.idleMainLooper();
        // The chooser wraps the share intent, whose stream is the exported audio file.
        Uri mp3 = ((Intent) shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(mp3.getPath().endsWith(".mp3"));
        activity.AskToAddAudioTrack();
        Menu(R.id.newsong);
        // Confirming new song leads to the save dialog first.
        Press(AlertDialog.BUTTON_POSITIVE);
        ShadowDialog.getLatestDialog().onBackPressed(); // Back in the save dialog keeps the song open
        ShadowLooper.idleMainLooper();
        assertEquals("Didn't save song. It won't be closed.", ShadowToast.getTextOfLatestToast());
        assertTrue(Song.IsModified());
        Menu(R.id.newsong);
        // The negative button closes without saving, leaving an unmodified song under the default
        // name.
        Press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(Song.IsModified());
        assertEquals(Song.GetDefaultName(), Song.GetName());
    }

    @Test
    public void failedMixdownOrCompressionIsNoSave() {
        PlayStore.SetOwned("subscription_standard", true);
        Start(null);
        SaveDialog export = SaveDialog.ShowAudioExportDialog(activity, activity);
        export.MixdownStarted(); // as the engine reports it
        // Passing false, false reports a failed mixdown the way the engine does.
        export.MixdownCompleted(false, false);
        ShadowLooper.idleMainLooper();
        assertEquals("Back to unsaved song", ShadowToast.getTextOfLatestToast());
        export = SaveDialog.ShowAudioExportDialog(activity, activity);
        // A compression result of 0 is handled as a failure too.
        export.CompressionCompleted(0);
        ShadowLooper.idleMainLooper();
        assertEquals("Back to unsaved song", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void importAudio_fromTheMenuAndFromAnotherApp_songFilesRefused() throws Exception {
        Start(null);
        File take = new File(android.os.Environment.getExternalStorageDirectory(), "take.wav");
        // The file is moved to external storage so the file browser lists it.
        assertTrue(Wav("x.wav").renameTo(take));
        Menu(R.id.importaudiofile);
        FilebrowserFragment browser = (FilebrowserFragment) activity.getFragmentManager().findFragmentByTag("the_filebrowser");
        ListView list = browser.getView().findViewById(R.id.listview_files);
        for (int i = 0; i < list.getCount(); i++)
            if (take.equals(list.getItemAtPosition(i))) list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        assertEquals("take", Song.GetSelectedTrackName());

        // A VIEW intent from another app imports the file in the background, so the test waits for
        // the track.
        Start(View(Wav("loop.m4a")));
        SocialTest.Await(() -> Song.GetSelectedTrackName().startsWith("loop"));
        // On this path the track name keeps the extension.
        assertEquals("loop.m4a", Song.GetSelectedTrackName());
        Start(View(Wav("other.sng")));
        // Song files opened this way are not copied into the app's storage.
        assertFalse(Storage("other.sng").exists());
    }

    /**
     * The data string of the next activity the screen started.
     */
    String Opened() { return shadowOf(activity).getNextStartedActivity().getDataString(); }

    @Test
    public void menuLinksSettingsAndRename() {
        Start(null);
        // The start-up invitation is dismissed so the menu entry below opens a new one.
        Invite().dismiss();
        Menu(R.id.buyupgrade);
        Invite().getView().findViewById(R.id.manage_subscriptions).performClick();
        assertEquals("https://play.google.com/store/account/subscriptions", Opened());
        Invite().getView().findViewById(R.id.button_buy).performClick();
        assertTrue(Opened().startsWith("https://play.google.com/store/apps/details?id=com.taltabex.studio.eight.pro"));
        Menu(R.id.getntrackdesktop);
        assertEquals("http://vendor.example/rd?d=android_desktop_rd", Opened());
        Menu(R.id.userguide);
        assertEquals("http://taltabex.com/help/manual-android.php", Opened());
        Dialog before = ShadowDialog.getLatestDialog();
        Menu(R.id.quickgroove);
        // Quick groove opens a dialog of its own, distinct from the one before.
        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Menu(R.id.advancedsettings);
        DialogFragment settings = (DialogFragment) activity.getFragmentManager().findFragmentByTag("audio_settings_dialog");
        android.widget.Spinner rates = settings.getDialog().findViewById(R.id.spinner_samplerate);
        int rate = com.taltabex.common.AudioDevice.GetSampleRate(true);
        // Picks whichever of the first two rates is not selected, so OK must change the rate.
        rates.setSelection(rates.getSelectedItemPosition() == 0 ? 1 : 0);
        settings.getDialog().findViewById(R.id.btn_ok).performClick();
        assertNotEquals(rate, com.taltabex.common.AudioDevice.GetSampleRate(true));
        ShadowLooper.idleMainLooper();
        // OK also removes the settings dialog fragment.
        assertNull(activity.getFragmentManager().findFragmentByTag("audio_settings_dialog"));
        Menu(R.id.advancedsettings); // the studio's settings reach its add-on manager
        before = ShadowDialog.getLatestDialog();
        ((DialogFragment) activity.getFragmentManager().findFragmentByTag("audio_settings_dialog")).getDialog().findViewById(R.id.addon_manager).performClick();
        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        activity.AskToAddAudioTrack();
        // The new track's name comes from the name dialog, and OK applies it to the selected
        // track.
        activity.ShowNewTrackNameDialog();
        SocialTest.Find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), EditText.class).setText("Vocals");
        Press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Vocals", Song.GetSelectedTrackName());
    }
}
