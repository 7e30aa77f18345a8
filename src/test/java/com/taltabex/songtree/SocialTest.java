package com.taltabex.songtree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.taltabex.diapason.DiapasonApp;
import com.taltabex.stubs.SongtreeServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {
    static int users = 0;
    Activity activity;

    @BeforeClass
    public static void StartServer() throws Exception {
        SongtreeServer.Start();
    }

    @Before
    public void Setup() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    static void Await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    static void Type(SongtreeLoginDialog d, int id, String text) {
        ((EditText) d.root.findViewById(id)).setText(text);
    }

    /** Signs a new user up through the login dialog; returns its e-mail. */
    String SignUp(String name) throws Exception {
        boolean[] continued = {false};
        SongtreeLoginDialog d = SongtreeLoginDialog.CreateAndShow(activity, () -> continued[0] = true, true);
        shadowOf(Looper.getMainLooper()).idle();
        String email = name + (++users) + "@mail.example";
        Type(d, R.id.login_email, email);
        Type(d, R.id.login_screenname, name);
        Type(d, R.id.login_password, "secret");
        d.root.findViewById(R.id.login_button).performClick();
        Await(() -> continued[0]);
        assertTrue(SongtreeApi.HaveUserToken());
        return email;
    }

    @Test
    public void logInAndOut() throws Exception {
        String email = SignUp("ann");
        DiapasonApp.Logout(activity);
        assertFalse(SongtreeApi.HaveUserToken());

        boolean[] continued = {false};
        SongtreeLoginDialog d = SongtreeLoginDialog.CreateAndShow(activity, () -> continued[0] = true, false);
        shadowOf(Looper.getMainLooper()).idle();
        Type(d, R.id.login_email, email);
        Type(d, R.id.login_password, "wrong");
        d.root.findViewById(R.id.login_button).performClick();
        Await(() -> "Wrong e-mail or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(continued[0] || SongtreeApi.HaveUserToken());

        Type(d, R.id.login_password, "secret");
        d.root.findViewById(R.id.login_button).performClick();
        Await(() -> continued[0]);
        assertTrue(SongtreeApi.HaveUserToken());
        assertNull(activity.getFragmentManager().findFragmentByTag(SongtreeLoginDialog.TAG));
    }
}
