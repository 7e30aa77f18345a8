package com.taltabex.studio;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import com.taltabex.common.LatencyCompensation;
import com.taltabex.stubs.VendorServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LatencyTest {
    @org.junit.After
    public void Stop() { VendorServer.Stop(); }

    @Test
    public void latencyTestRunsToItsResultAndSharesIt() throws Exception {
        VendorServer.Start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LatencyEstimator estimator = LatencyEstimator.Show(activity, false);
        Dialog start = ShadowDialog.getLatestDialog();
        start.findViewById(R.id.latency_go).performClick();
        assertFalse(start.isShowing());
        // the engine reports its measurement
        estimator.ShowResultDialog(300, LatencyEstimator.LATENCY_MEASUREMENT_GOOD);
        assertEquals(300, LatencyCompensation.Get());
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(result.isShowing());
        assertEquals("Ok", result.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        ReportTest.WaitFor(VendorServer.stats);
        assertEquals("LATENCY_MEASUREMENT_GOOD", VendorServer.stats.get(0).get("act"));
        assertEquals("300", VendorServer.stats.get(0).get("measured"));
    }
}
