package com.taltabex.studio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.taltabex.stubs.VendorServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    static void WaitFor(java.util.List<?> list) throws Exception {
        for (int i = 0; i < 100 && list.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @org.junit.After
    public void Stop() { VendorServer.Stop(); }

    @Test
    public void reportReachesTheVendorWithTheFormFields_emptyOneIsRefused() throws Exception {
        VendorServer.Start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BetaUtils.ReportIssue(activity, "Issue", "extra info", true);
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner kind = form.findViewById(R.id.spinner);
        EditText text = form.findViewById(R.id.editText);
        text.setText("short");
        assertFalse(form.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        text.setText("The mixer does not open after a recording.");
        assertTrue(form.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        WaitFor(VendorServer.reports);
        Map<String, String> report = VendorServer.reports.get(0);
        assertEquals("The mixer does not open after a recording.", report.get("user_text"));
        assertEquals("extra info", report.get("additional_info"));
        assertEquals(Integer.toString(kind.getSelectedItemPosition()), report.get("report_kind"));
        assertEquals("-1", report.get("subscription_level"));
    }
}
