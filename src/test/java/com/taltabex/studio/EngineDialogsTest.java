/*
 * Opens the pattern-settings, headphones and metronome dialogs on a bare activity and checks the
 * values they show and keep. Pattern steps change only when OK is pressed. The headphones prompt
 * appears once and afterwards the listener runs at once. The metronome's plus buttons step tempo,
 * beats and division and its activate button turns the click on.
 */
package com.taltabex.studio;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
// Dialogs the engine or the transport bar opens, and the song values they keep.
public class EngineDialogsTest {
    /**
     * JUnit makes a fresh test instance per method, so each test gets its own activity.
     */
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Idles the main looper first so any posted display update has landed before the step count is
     * read.
     */
    static String Steps(Dialog d) {
        ShadowLooper.idleMainLooper();
        return ((TextView) d.findViewById(R.id.display_numsteps)).getText().toString();
    }

    @Test
    public void patternSettingsAppliedOnOkOnly() {
        PatternSettingsDialog.Show(activity, 3);
        Dialog d = ShadowDialog.getLatestDialog();
        String before = Steps(d);
        d.findViewById(R.id.btn_numsteps_plus).performClick();
        // Close discards the pending +1, so reopening must show the old count.
        d.findViewById(R.id.patt_sett_btn_close).performClick();
        PatternSettingsDialog.Show(activity, 3);
        d = ShadowDialog.getLatestDialog();
        assertEquals(before, Steps(d));
        d.findViewById(R.id.btn_numsteps_plus).performClick();
        d.findViewById(R.id.patt_sett_btn_ok).performClick();
        PatternSettingsDialog.Show(activity, 3);
        // After OK, reopening shows the count one higher, e.g. a shown 16 becomes 17.
        assertEquals(Integer.toString(Integer.parseInt(before) + 1), Steps(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void headphonesPromptOnlyOnce() {
        // An array holds the count because the lambda can only capture an effectively final
        // variable.
        final int[] started = {0};
        UseHeadphonesDialog.Listener l = () -> started[0]++;
        UseHeadphonesDialog.Show(activity, l);
        // The first Show only prompts; the listener has not run yet.
        assertEquals(0, started[0]);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        UseHeadphonesDialog.Show(activity, l);
        // One call came from pressing OK and one from the second Show, which runs the listener
        // without prompting.
        assertEquals(2, started[0]);
    }

    static int Shown(View root, int id) {
        return Integer.parseInt(((TextView) root.findViewById(id)).getText().toString());
    }

    @Test
    public void metronomeDialogStepsTempoBeatsAndDivisionAndTurnsTheClickOn() {
        // The spinner re-selects what the engine accepted: only a real spinner stops re-notifying.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        MetronomeFragment.CreateAndShow(activity, false);
        ShadowLooper.idleMainLooper();
        // The metronome dialog's views are reached through its window's decor view.
        View v = ((MetronomeFragment) activity.getFragmentManager().findFragmentByTag("mixer_dialog")).getDialog().getWindow().getDecorView();
        int bpm = MetronomeFragment.GetBpm(), beats = MetronomeFragment.GetBeats(), division = MetronomeFragment.GetDivision();
        v.findViewById(R.id.btn_bpm_plus).performClick();
        v.findViewById(R.id.btn_beats_plus).performClick();
        v.findViewById(R.id.btn_division_plus).performClick();
        v.findViewById(R.id.btn_activate).performClick();
        // Cleared right after the clicks so the real spinner selection stays limited to this test.
        System.clearProperty("robolectric.useRealSpinnerSelection");
        assertEquals(bpm + 1, Shown(v, R.id.display_bpm));
        assertEquals(beats + 1, Shown(v, R.id.display_beats));
        // Division doubles on a press instead of adding one, e.g. 4 becomes 8.
        assertEquals(division * 2, Shown(v, R.id.display_division));
        assertTrue(MetronomeFragment.IsEnabled());
    }
}
