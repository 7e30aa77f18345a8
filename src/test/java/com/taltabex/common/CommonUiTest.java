/*
 * Drives a fully set-up StudioActivity under Robolectric to check the shared helpers it uses:
 * QuickAlert's wait spinner called from other threads, the audio settings dialog, the file
 * browser's deletion of ticked files, NativeView's screen position and touch handling, and the
 * parameter text dialog. Start builds a fresh activity before every test. Menu entries are opened
 * through StudioJobsTest.Menu, and fragments are found by tag after idling the main looper, where
 * their transactions are committed.
 */
package com.taltabex.common;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.taltabex.songtree.SocialTest;
import com.taltabex.studio.R;
import com.taltabex.studio.StudioActivity;
import com.taltabex.studio.StudioJobsTest;
import com.taltabex.studio.TimelineFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// The shared screens and helpers (common) as the studio, StudioActivity, joins them.
@RunWith(RobolectricTestRunner.class)
public class CommonUiTest {
    StudioActivity studio;

    @Before
    public void Start() {
        studio = Robolectric.buildActivity(StudioActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    void Menu(int button) {
        StudioJobsTest.Menu(studio, button);
    }

    /**
     * Idles first so pending fragment transactions are committed; null when nothing has that tag.
     */
    Fragment Shown(String tag) {
        ShadowLooper.idleMainLooper();
        return studio.getFragmentManager().findFragmentByTag(tag);
    }

    /**
     * join makes the test wait for the worker, but what the worker posts to the main looper stays
     * queued until the next idle.
     */
    static void OnWorker(Runnable work) throws InterruptedException {
        Thread worker = new Thread(work);
        worker.start();
        worker.join();
    }

    /**
     * True only if, once posted work has run, some shown dialog is a ProgressDialog still showing.
     */
    static boolean WaitShowing() {
        ShadowLooper.idleMainLooper();
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof ProgressDialog && d.isShowing())
                return true;
        return false;
    }

    @Test
    public void waitSpinnerFromAWorkerHidesAndOutlivesItsActivity() throws Exception {
        // Shown and hidden on the same worker, so nothing is left showing once the posted work
        // runs.
        OnWorker(() -> { QuickAlert.ShowWait("Exporting"); QuickAlert.HideWait(); });
        assertFalse(WaitShowing());

        // the engine asks from its thread while the screen lets go of QuickAlert
        OnWorker(() -> { QuickAlert.ShowWait("Saving"); QuickAlert.Toast("Saved"); });
        // The spinner and toast requests are still queued when the activity is let go, and
        // afterwards no spinner shows.
        QuickAlert.ClearContext(studio);
        assertFalse(WaitShowing());
    }

    /**
     * A lone "." is not a number, so OK still closes the dialog and the stored tail length stays
     * exactly as before.
     */
    @Test
    public void effectTailLeftAsALonePointKeepsItsLength() {
        double tail = AudioDevice.GetEffectTailLength();
        Menu(R.id.advancedsettings);
        Dialog settings = ((DialogFragment) Shown("audio_settings_dialog")).getDialog();
        ((EditText) settings.findViewById(R.id.text_effect_tail)).setText(".");
        settings.findViewById(R.id.btn_ok).performClick();
        assertNull(Shown("audio_settings_dialog"));
        assertEquals(tail, AudioDevice.GetEffectTailLength(), 0.0);
    }

    /**
     * b.wav is ticked and deleted, after which c.wav takes its row; pressing confirm must then
     * leave the browser open with nothing imported.
     */
    @Test
    public void confirmAfterDeletingATickedFileImportsNothing() throws Exception {
        File folder = android.os.Environment.getExternalStorageDirectory();
        for (String name : new String[]{"a.wav", "b.wav", "c.wav"})
            assertTrue(new File(folder, name).createNewFile());
        Menu(R.id.importaudiofile);
        FilebrowserFragment browser = (FilebrowserFragment) Shown("the_filebrowser");
        ListView list = browser.getView().findViewById(R.id.listview_files);
        // List items are Files; b ends as b.wav's adapter position.
        int b = 0;
        while (!new File(folder, "b.wav").equals(list.getItemAtPosition(b)))
            b++;
        ((ViewGroup) list.getChildAt(b - list.getFirstVisiblePosition())).getChildAt(0).performClick();
        browser.getView().findViewById(R.id.button_delete_checked).performClick();
        // Accepts the delete confirmation.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(new File(folder, "b.wav").exists());

        // the row that showed b.wav now shows c.wav, which nobody picked
        View confirm = browser.getView().findViewById(R.id.button_confirm);
        assertEquals(View.VISIBLE, confirm.getVisibility());
        confirm.performClick();
        // The same browser is still shown, so confirm neither imported nor closed anything.
        assertSame(browser, Shown("the_filebrowser"));
    }

    /**
     * GetRootPosition packs y in the high 32 bits and x in the low 32; with x at, say, -40 the low
     * word is 0xFFFFFFD8, which casts back to -40, and y must come out unchanged rather than carry
     * x's sign.
     */
    @Test
    public void rootPositionKeepsYLeftOfTheScreen() {
        NativeView timeline = SocialTest.Find(studio.getWindow().getDecorView(), TimelineFragment.TimelineView.class);
        int[] location = new int[2];
        timeline.getLocationOnScreen(location);
        timeline.setTranslationX(-location[0] - 40); // sliding in from the left edge
        timeline.getLocationOnScreen(location);
        assertTrue(location[0] < 0);
        long position = timeline.GetRootPosition();
        assertEquals(location[1], (int) (position >> 32));
        assertEquals(location[0], (int) position);
    }

    /**
     * The down event object is recycled and obtained again as a hover move at (5, 5), so the long
     * press must work from what was read at dispatch; a second of idled time passes the long-press
     * timeout.
     */
    @Test
    public void fingerHeldOnTheTimelineIsSentAsALongPress() {
        NativeView timeline = SocialTest.Find(studio.getWindow().getDecorView(), TimelineFragment.TimelineView.class);
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 120, 0);
        timeline.dispatchTouchEvent(down);
        down.recycle(); // the system recycles each event once dispatched
        MotionEvent.obtain(t, t + 5, MotionEvent.ACTION_HOVER_MOVE, 5, 5, 0); // and reuses it for the next one
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("[]", ShadowLog.getLogsForTag("Touch").toString()); // no "Unhandled touch gesture"
    }

    /**
     * Back and Cancel each answer once with an empty value and false; OK without editing answers
     * with the starting value and true; the callback id passes through unchanged.
     */
    @Test
    public void parameterDialogStartsFromTheValueAndAnswersOnceHoweverItCloses() {
        final List<String> answers = new ArrayList<>();
        // The override records each answer in place of the view's own callback.
        NativeView view = new TimelineFragment.TimelineView(studio) {
            @Override
            void GetStringForParameterCallback(long callback, String value, boolean success) {
                answers.add(callback + ":" + value + ":" + success);
            }
        };
        view.GetStringForParameter("Track name", "Take 1", 7);
        ShadowDialog.getLatestDialog().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals("[7::false]", answers.toString());

        view.GetStringForParameter("Track name", "Take 1", 8);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("[7::false, 8::false]", answers.toString());

        view.GetStringForParameter("Track name", "Take 1", 9); // OK right away keeps the name
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("[7::false, 8::false, 9:Take 1:true]", answers.toString());
    }
}
