package com.taltabex.songtree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.taltabex.diapason.DiapasonApp;
import com.taltabex.stubs.SongtreeServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicReference;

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

    /** Signs a user up straight through the api; returns its id. */
    static int NewUser(String name) throws Exception {
        AtomicReference<UserInfo> me = new AtomicReference<>();
        SongtreeApi.Login(name + (++users) + "@mail.example", "pw", name, new SongtreeApi.RequestListener() {
            @Override void OnLoggedIn(boolean ok) {
                SongtreeApi.GetUserInfo(SongtreeApi.GetUserToken(), -1, new SongtreeApi.RequestListener() {
                    @Override void OnUserInfoReceived(int error, UserInfo info) { me.set(info); }
                });
            }
        });
        Await(() -> me.get() != null);
        return me.get().id;
    }

    static <T extends View> T Find(View v, Class<T> type) {
        if (type.isInstance(v))
            return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = Find(((ViewGroup) v).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }

    CommunityContentFragment Community() {
        CommunityActivityFullscreen a = Robolectric.buildActivity(CommunityActivityFullscreen.class).setup().get();
        activity = a;
        return a.GetCommunity().GetContentFragment();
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

    @Test
    public void chatIsSentShownInTheInboxAndDeleted() throws Exception {
        int cat = NewUser("cat");
        NewUser("bob");
        CommunityContentFragment content = Community();
        content.ShowConversation(cat, "cat");
        MessagesConversationView chat = Find(content.getView(), MessagesConversationView.class);
        View send = chat.findViewById(R.id.send_message);
        EditText text = chat.findViewById(R.id.edit_text_chat);
        assertFalse(send.isEnabled());
        text.setText("Hello cat");
        assertTrue(send.isEnabled());
        send.performClick();
        assertEquals("", text.getText().toString());
        assertEquals("Hello cat", chat.nAdapter.getItem(chat.nAdapter.getCount() - 1).message);
        Await(() -> {
            if (chat.refresher.isRefreshing() || chat.nAdapter.getCount() == 1 && chat.nAdapter.getItem(0).id > 1)
                return !chat.refresher.isRefreshing();
            chat.Refresh();
            return false;
        });

        assertTrue(content.LoadMessagesPage());
        MessagesListView inbox = Find(content.getView(), MessagesListView.class);
        Await(() -> inbox.nAdapter.getCount() == 1);
        assertEquals("Hello cat", inbox.nAdapter.getItem(0).message);

        inbox.theList.setAdapter(inbox.nAdapter);
        MessagesFeedInfoView row = (MessagesFeedInfoView) inbox.nAdapter.getView(0, null, inbox.theList);
        RoboMenu menu = new RoboMenu(activity);
        ContextMenu cm = (ContextMenu) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{ContextMenu.class},
                (p, m, args) -> Menu.class.getMethod(m.getName(), m.getParameterTypes()).invoke(menu, args));
        inbox.onCreateContextMenu(cm, inbox.theList, new AdapterView.AdapterContextMenuInfo(row, 0, 0));
        ((RoboMenuItem) menu.getItem(0)).click();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains("cat"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await(() -> inbox.nAdapter.getCount() == 0 && !inbox.alreadyRequestedConversation);
    }
}
