/*
 * Checks that an issue report and a latency-test result each reach VendorServer with the expected
 * fields. Each test starts the server, drives the app's dialogs on a Robolectric activity, then
 * reads the first map the server collected, through Received; the server is stopped after each
 * test.
 */
package com.taltabex.studio;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;

import com.taltabex.common.LatencyCompensation;
import com.taltabex.songtree.SocialTest;
import com.taltabex.stubs.VendorServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

// What reaches the vendor's endpoints: issue reports and latency statistics.
@RunWith(RobolectricTestRunner.class)
public class VendorTest {
    /**
     * Built through Robolectric's full setup (create, start, resume) so dialogs can be shown on
     * it; JUnit makes a new one for each test.
     */
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Waits through SocialTest.Await until the list holds an entry, then returns the first one;
     * later entries are not checked.
     */
    static Map<String, String> Received(List<Map<String, String>> list) throws Exception {
        SocialTest.Await(() -> !list.isEmpty());
        return list.get(0);
    }

    /**
     * Runs after every test, failed ones included, so no server is left running.
     */
    @After
    public void Stop() { VendorServer.Stop(); }

    @Test
    public void reportReachesTheVendorWithTheFormFields_tooShortOneIsRefused() throws Exception {
        VendorServer.Start();
        BetaUtils.ReportIssue(activity, "Issue", "extra info", true);
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText text = form.findViewById(R.id.editText);
        text.setText("short");
        // Five characters are too few, so the send button stays disabled until the longer text is
        // typed.
        assertFalse(form.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        text.setText("The mixer does not open after a recording.");
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Map<String, String> report = Received(VendorServer.reports);
        assertEquals("The mixer does not open after a recording.", report.get("user_text"));
        assertEquals("extra info", report.get("additional_info"));
        assertEquals("-1", report.get("subscription_level"));
    }

    @Test
    public void latencyTestRunsToItsResultAndSharesIt() throws Exception {
        VendorServer.Start();
        LatencyEstimator estimator = LatencyEstimator.Show(activity, false);
        Dialog start = ShadowDialog.getLatestDialog();
        start.findViewById(R.id.latency_go).performClick();
        // Go closes the start dialog; the measurement itself is not run, so the test calls
        // ShowResultDialog directly.
        assertFalse(start.isShowing());
        estimator.ShowResultDialog(300, LatencyEstimator.LATENCY_MEASUREMENT_GOOD); // as the engine reports it
        assertEquals(300, LatencyCompensation.Get());
        assertEquals("Ok", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The stats carry the constant's name as act and the measured value as text.
        Map<String, String> stats = Received(VendorServer.stats);
        assertEquals("LATENCY_MEASUREMENT_GOOD", stats.get("act"));
        assertEquals("300", stats.get("measured"));
    }
}
