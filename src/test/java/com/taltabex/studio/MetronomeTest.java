package com.taltabex.studio;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MetronomeTest {
    static String Text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    // The spinner re-selects what the engine accepted: only a real spinner stops re-notifying that.
    @org.junit.Before
    public void RealSpinners() { System.setProperty("robolectric.useRealSpinnerSelection", "true"); }

    @org.junit.After
    public void ShadowSpinners() { System.clearProperty("robolectric.useRealSpinnerSelection"); }

    @Test
    public void metronomeSettingsAreKeptInTheSavedSong() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MetronomeFragment.CreateAndShow(activity, false);
        ShadowLooper.idleMainLooper();
        View v = ((MetronomeFragment) activity.getFragmentManager().findFragmentByTag("mixer_dialog")).getDialog().findViewById(R.id.btn_bpm_plus).getRootView();
        int bpm = MetronomeFragment.GetBpm(), beats = MetronomeFragment.GetBeats(), division = MetronomeFragment.GetDivision();
        v.findViewById(R.id.btn_bpm_plus).performClick();
        v.findViewById(R.id.btn_beats_plus).performClick();
        v.findViewById(R.id.btn_division_plus).performClick();
        v.findViewById(R.id.btn_activate).performClick();
        assertEquals(Integer.toString(bpm + 1), Text(v, R.id.display_bpm));
        assertEquals(Integer.toString(beats + 1), Text(v, R.id.display_beats));
        assertEquals(Integer.toString(division * 2), Text(v, R.id.display_division));
        assertTrue(MetronomeFragment.IsEnabled());

        File dir = Files.createTempDirectory("song").toFile();
        assertEquals(Song.SAVE_OK, Song.Save(dir + "/Groove", Song.Format.SONG.ordinal(), false, true));
        assertEquals(Song.SAVE_ERROR_EXISTS, Song.Save(dir + "/Groove", Song.Format.SONG.ordinal(), false, true));
        Song.Close(false);
        assertEquals(bpm, MetronomeFragment.GetBpm());
        assertTrue(Song.Open(dir + "/Groove.sng"));
        assertEquals("Groove", Song.GetName());
        assertEquals(bpm + 1, MetronomeFragment.GetBpm());
        assertEquals(beats + 1, MetronomeFragment.GetBeats());
        assertEquals(division * 2, MetronomeFragment.GetDivision());
        assertFalse(Song.IsModified());
    }
}
