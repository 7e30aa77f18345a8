/*
 * Tests of the Songtree social features, run against the stub SongtreeServer, which is started
 * once for the whole class. Helpers make new accounts with unique e-mail addresses, upload
 * one-byte songs, wait on asynchronous callbacks, and search view trees. Each test logs in one or
 * more new users. The user who logs in last holds the global token, so that user is the "me" the
 * following API calls and screens act for. Community() swaps a fullscreen community activity in
 * for the plain activity built in Setup, and CloseCommunity tears it down after each test.
 */
package com.taltabex.songtree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.taltabex.common.HttpRequest;
import com.taltabex.common.PrefManager;
import com.taltabex.common.utils.RateApp;
import com.taltabex.diapason.DiapasonApp;
import com.taltabex.songtree.notifications.*;
import com.taltabex.studio.Song;
import com.taltabex.stubs.SongtreeServer;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {
    /**
     * The counter is static and shared with other test classes through NewUser, so addresses stay
     * unique while the stub server keeps accounts across tests.
     */
    static int users = 0;
    /**
     * Setup sets this to a bare Activity, and Community replaces it with the community activity,
     * so later intents and dialogs are read from whichever is current.
     */
    Activity activity;
    ActivityController<CommunityActivityFullscreen> community;

    @BeforeClass
    public static void StartServer() throws Exception {
        SongtreeServer.Start();
    }

    @Before
    public void Setup() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Runs the tasks already queued on the main looper, which is where the API callbacks and
     * dialog shows land.
     */
    static void Idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls at most 500 times with a 10 ms sleep, about five seconds plus idle time, and runs
     * queued main-looper work on each pass. The final assert checks the condition once more, so it
     * fails the test on a timeout instead of returning quietly.
     */
    public static void Await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Writes into the login dialog's inflated root, so the dialog must already be shown and idled.
     */
    static void Type(SongtreeLoginDialog d, int id, String text) {
        ((EditText) d.root.findViewById(id)).setText(text);
    }

    /**
     * Every account uses the password "pw". User info is requested only after a successful login.
     * If the login fails, the reference stays null and Await fails the test. Callers pass a null
     * name to log an existing address back in.
     */
    static UserInfo LogIn(String email, String name) throws Exception {
        AtomicReference<UserInfo> me = new AtomicReference<>();
        SongtreeApi.Login(email, "pw", name, new SongtreeApi.RequestListener() {
            @Override void OnLoggedIn(boolean ok) {
                if (ok)
                    SongtreeApi.GetUserInfo(SongtreeApi.GetUserToken(), -1, new SongtreeApi.RequestListener() {
                        @Override void OnUserInfoReceived(int error, UserInfo info) { me.set(info); }
                    });
            }
        });
        Await(() -> me.get() != null);
        return me.get();
    }

    /**
     * The query is appended right after the token, so it has to start with "&". The song id comes
     * from the "id" field of the JSON reply.
     */
    static int Upload(String query) throws Exception {
        File audio = Files.write(File.createTempFile("song", ".sng").toPath(), new byte[]{1}).toFile();
        return new JSONObject(HttpRequest.UploadFile(SongtreeUrl.GetUpload() + "song?token=" + SongtreeApi.GetUserToken() + query, audio)).getInt("id");
    }

    static int NewUser(String name) throws Exception {
        return LogIn(name + (++users) + "@social.example", name).id;
    }

    /**
     * Searches depth first and checks the root first, so it returns the first match in pre-order,
     * or null. For a view that is not a ViewGroup the loop never runs.
     */
    public static <T extends View> T Find(View v, Class<T> type) {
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
        // The controller is kept so CloseCommunity can take the activity through its lifecycle.
        // Assigning activity makes later intent and toast checks read from the community.
        community = Robolectric.buildActivity(CommunityActivityFullscreen.class).setup();
        CommunityActivityFullscreen a = community.get();
        activity = a;
        return a.GetCommunity().GetContentFragment();
    }

    /** A community left open would hear later tests' logouts (DiapasonApp keeps its listeners). */
    @After
    public void CloseCommunity() {
        // community is null unless the test called Community(). The teardown goes pause, stop,
        // destroy, in the same order as a real close.
        if (community != null)
            community.pause().stop().destroy();
    }

    @Test
    public void signUpLogOutAndLogIn() throws Exception {
        boolean[] continued = {false};
        // The first dialog is created with true and gets a screen name. The second, created with
        // false, is given only e-mail and password.
        SongtreeLoginDialog d = SongtreeLoginDialog.CreateAndShow(activity, () -> continued[0] = true, true);
        Idle();
        String email = "ann" + (++users) + "@social.example";
        Type(d, R.id.login_email, email);
        Type(d, R.id.login_screenname, "ann");
        Type(d, R.id.login_password, "secret");
        d.root.findViewById(R.id.login_button).performClick();
        Await(() -> continued[0]);
        // A successful sign-up starts the registration service. It is run by hand here, and the
        // saved preference shows it reached the end.
        Intent register = shadowOf(activity).getNextStartedService();
        Robolectric.buildIntentService(SongtreeRegistrationIntentService.class, register).create().handleIntent();
        assertTrue(PrefManager.LoadBool("songtree_notifications_sent_token_to_gcm_server", false));
        DiapasonApp.Logout(activity);
        assertFalse(SongtreeApi.HaveUserToken());

        continued[0] = false;
        d = SongtreeLoginDialog.CreateAndShow(activity, () -> continued[0] = true, false);
        Idle();
        Type(d, R.id.login_email, email);
        Type(d, R.id.login_password, "wrong");
        d.root.findViewById(R.id.login_button).performClick();
        // A wrong password produces only this toast: the continue callback does not run and no
        // token is stored.
        Await(() -> "Wrong e-mail or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(continued[0] || SongtreeApi.HaveUserToken());

        Type(d, R.id.login_password, "secret");
        d.root.findViewById(R.id.login_button).performClick();
        Await(() -> continued[0]);
        assertTrue(SongtreeApi.HaveUserToken());
        // After a successful login, the dialog's fragment is gone from the manager.
        assertNull(activity.getFragmentManager().findFragmentByTag(SongtreeLoginDialog.TAG));
    }

    @Test
    public void chatIsSentShownInTheInboxAndDeleted() throws Exception {
        // bob logs in last, so bob writes to cat.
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
        // The field is cleared and the message appended locally as soon as send is clicked, before
        // the server replies.
        assertEquals("", text.getText().toString());
        assertEquals("Hello cat", chat.nAdapter.getItem(chat.nAdapter.getCount() - 1).message);
        // Starts a refresh whenever none is running and the list is not yet a single message with
        // an id above 1. Once that state is reached, it waits for the running refresh to end.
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

        // The adapter is set on the list so that getView gets a real parent for the row.
        inbox.theList.setAdapter(inbox.nAdapter);
        MessagesFeedInfoView row = (MessagesFeedInfoView) inbox.nAdapter.getView(0, null, inbox.theList);
        RoboMenu menu = new RoboMenu(activity);
        // A proxy makes a RoboMenu pass as a ContextMenu by calling the Menu method of the same
        // name. A ContextMenu-only method such as a header setter would throw, because Menu has no
        // such method.
        ContextMenu cm = (ContextMenu) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{ContextMenu.class},
                (p, m, args) -> Menu.class.getMethod(m.getName(), m.getParameterTypes()).invoke(menu, args));
        // The first item of the row's context menu asks for confirmation, the dialog names the
        // other user, and accepting it empties the inbox.
        inbox.onCreateContextMenu(cm, inbox.theList, new AdapterView.AdapterContextMenuInfo(row, 0, 0));
        ((RoboMenuItem) menu.getItem(0)).click();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains("cat"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await(() -> inbox.nAdapter.getCount() == 0 && !inbox.alreadyRequestedConversation);
    }

    @Test
    public void closedMessageViewsHearNoPushesAndTheFooterHasNoMenu() throws Exception {
        int cat = NewUser("cat");
        NewUser("kim");
        boolean[] sent = {false};
        SongtreeApi.SendMessage("hi cat", SongtreeApi.GetUserToken(), cat, new SongtreeApi.RequestListener() {
            @Override void OnMessageSent(int status) { sent[0] = true; }
        });
        Await(() -> sent[0]);
        CommunityContentFragment content = Community();
        assertTrue(content.LoadMessagesPage());
        MessagesListView inbox = Find(content.getView(), MessagesListView.class);
        Await(() -> inbox.nAdapter.getCount() == 1 && !inbox.alreadyRequestedConversation);
        RoboMenu menu = new RoboMenu(activity);
        ContextMenu cm = (ContextMenu) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{ContextMenu.class},
                (p, m, args) -> Menu.class.getMethod(m.getName(), m.getParameterTypes()).invoke(menu, args));
        // Position 1 is the footer, one row past the single conversation, and it must add no menu
        // items.
        inbox.onCreateContextMenu(cm, inbox.theList, new AdapterView.AdapterContextMenuInfo(inbox.foot, 1, 0));
        assertEquals(0, menu.size());

        content.ShowConversation(cat, "cat");
        MessagesConversationView chat = Find(content.getView(), MessagesConversationView.class);
        Await(() -> !chat.refresher.isRefreshing());
        shadowOf(activity.getApplication()).grantPermissions("com.google.android.c2dm.permission.SEND");
        // A push of kind 1 from cat's id is added to the open chat, with the "cat: " prefix
        // stripped from the message.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "gcm")
                .putExtra("message", "cat: again").putExtra("kind", "1").putExtra("sendid", "" + cat);
        activity.sendBroadcast(push);
        Idle();
        assertEquals("again", chat.nAdapter.getItem(chat.nAdapter.getCount() - 1).message);
        // The push changes only the conversation, and the inbox row keeps the message sent
        // earlier.
        assertEquals("hi cat", inbox.nAdapter.getItem(0).message);

        // Going back to the info page closes the conversation, so the same push afterwards must
        // leave its count unchanged.
        content.OnMessagesBackToInfoClicked();
        int shown = chat.nAdapter.getCount();
        activity.sendBroadcast(push);
        Idle();
        assertEquals(shown, chat.nAdapter.getCount());
    }

    @Test
    public void linksOpenInTheBrowserWithoutTheSessionToken() throws Exception {
        NewUser("lia");
        CommunityContentFragment content = Community();
        NotificationInfoView row = new NotificationInfoView(activity);
        // The notification's URL is opened exactly as given, with no session token appended.
        row.SetNotificationInfo(NotificationInfo.FromJSONString("{\"action\":\"rating\",\"notification_url\":\"http://news.example/tips\"}"));
        content.OnNotificationInfoClicked(row);
        assertEquals("http://news.example/tips", shadowOf(activity).getNextStartedActivity().getDataString());
        SongDetailView detail = new SongDetailView(activity);
        detail.Init(false);
        detail.findViewById(R.id.detail_remix_guide).performClick();
        // The remix guide opens a fixed address, also without the token.
        assertEquals("http://app-portal.example/remix", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void notificationsLoadPageAndOpenTheirSong() throws Exception {
        String bob = "bob" + (++users) + "@social.example";
        LogIn(bob, "bob");
        // bob uploads the song and then logs in again only to learn his id. After that, cat sends
        // 50 messages, which fill one page of bob's notifications.
        int song = Upload("&name=Tune");
        int bobId = LogIn(bob, null).id;
        NewUser("cat");
        int[] done = {0};
        for (int i = 0; i < 50; i++)
            SongtreeApi.SendMessage("hi " + i, SongtreeApi.GetUserToken(), bobId, new SongtreeApi.RequestListener() {
                @Override void OnMessageSent(int status) { done[0]++; }
            });
        Await(() -> done[0] == 50);
        // cat's overdub of bob's song is the newest event. bob then logs in again so that the page
        // is his.
        int overdub = Upload("&name=Over&parentid=" + song);
        LogIn(bob, null);

        CommunityContentFragment content = Community();
        assertTrue(content.LoadNotificationsPage());
        NotificationsView list = Find(content.getView(), NotificationsView.class);
        Await(() -> list.nAdapter.getCount() == 50 && !list.alreadyRequestedNotifications);
        AbsListView.OnScrollListener scroll = shadowOf(list.theList).getOnScrollListener();
        // A touch scroll whose visible rows reach the end (first 42 plus 5 visible of 50 is 47)
        // loads the next page. That page holds the one remaining event and sets
        // noMoreNotifications.
        scroll.onScrollStateChanged(list.theList, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        scroll.onScroll(list.theList, 42, 5, 50);
        Await(() -> list.nAdapter.getCount() == 51 && list.noMoreNotifications);

        NotificationInfoView row = (NotificationInfoView) list.nAdapter.getView(0, null, list.theList);
        // Row 0 is the newest event, the overdub, and clicking it opens that song's focus view.
        assertEquals(overdub, row.GetNotificationInfo().newSongId);
        row.performClick();
        Await(() -> Find(content.getView(), SongFocusView.class) != null);
    }

    @Test
    public void songIsUploadedFriendsInvitedAndMySongsOpen() throws Exception {
        NewUser("halvor");
        NewUser("dan");
        File dir = Files.createTempDirectory("songs").toFile();
        Song.Close(false);
        // The parent id is saved before Song.Save. The parentid of 0 checked at the end shows this
        // stale preference did not make the upload a child.
        PrefManager.SaveInt(SongtreeUtils.PARENT_ID_PREF, Upload("&name=Earlier")); // left by an earlier overdub
        // Song.Save is expected to return 0, and the upload dialog then prefills the saved name.
        assertEquals(0, Song.Save(dir + "/My Tune", 0, true, false));
        SongtreeUploadDialog upload = SongtreeUploadDialog.CreateAndShow(activity);
        Idle();
        assertEquals("My Tune", ((EditText) upload.root.findViewById(R.id.upload_song_name)).getText().toString());
        upload.root.findViewById(R.id.upload_button).performClick();
        Await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), InviteView.class) != null);
        InviteView invite = Find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), InviteView.class);
        TextView title = invite.findViewById(R.id.invite_song_title);
        Await(() -> title.getText().toString().contains("My Tune"));
        // An address on a host without a dot is refused with a toast. The accepted address and the
        // user picked from the search make two recipients.
        assertFalse(invite.AddMailRecipient("friend@mail"));
        assertEquals("Sorry, invalid email!", ShadowToast.getTextOfLatestToast());
        assertTrue(invite.AddMailRecipient("friend@social.example"));
        ((EditText) invite.findViewById(R.id.invite_input_text)).setText("halvor");
        SearchFilterView found = invite.findViewById(R.id.invite_search_filter);
        Await(() -> found.getCount() > 0);
        // Clicks the first search result for "halvor", adding him as the second recipient.
        invite.onItemClick(found, null, 0, 0);
        assertEquals(2, ((ViewGroup) invite.findViewById(R.id.invite_recipients)).getChildCount());
        invite.findViewById(R.id.invite_send_button_bottom).performClick();
        Await(() -> "Invitations sent!".equals(ShadowToast.getTextOfLatestToast()));
        // Once the invitations are sent, the upload flow goes on to the community's My Songs view.
        Intent mySongs = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommunityActivity.ACTION_SHOW_MY_SONGS, mySongs.getAction());

        AtomicReference<List<SongInfo>> mine = new AtomicReference<>();
        SongtreeApi.SongListParams p = new SongtreeApi.SongListParams();
        p.filter = SongFilter.MySongs;
        p.filterValue = SongtreeApi.GetUserToken();
        SongtreeApi.GetSongsList(p, new SongtreeApi.RequestListener() {
            @Override void OnSongListReceived(List<SongInfo> songs, SongtreeApi.SongListParams r, int n) { mine.set(songs); }
        });
        Await(() -> mine.get() != null);
        assertEquals("My Tune", mine.get().get(0).name);
        assertEquals(0, mine.get().get(0).parentid);
        Song.Close(false);
    }

    @Test
    public void pushShowsNotificationAndReachesTheOpenChat() throws Exception {
        int cat = NewUser("cat");
        NewUser("eve");
        CommunityContentFragment content = Community();
        content.ShowConversation(cat, "cat");
        MessagesConversationView chat = Find(content.getView(), MessagesConversationView.class);
        Await(() -> !chat.refresher.isRefreshing());
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "gcm")
                .putExtra("message", "cat: fish+&amp;+chips").putExtra("num_notifications", "3").putExtra("kind", "1").putExtra("sendid", "" + cat);
        shadowOf(activity.getApplication()).grantPermissions("com.google.android.c2dm.permission.SEND");
        activity.sendBroadcast(push);
        Idle();
        assertEquals("fish & chips", chat.nAdapter.getItem(chat.nAdapter.getCount() - 1).message);

        // The broadcast starts the GCM listener service. Running it by hand posts the
        // notification, which is read back under id 0.
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(SongtreeGcmListenerService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(SongtreeGcmListenerService.class, service).create().startCommand(0, 1);
        Notification n = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("cat: fish+&amp;+chips", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("and 2 more events", n.extras.getString(Notification.EXTRA_SUB_TEXT));
    }

    @Test
    public void invitationTheServerCountsAsSentGoesOnToMySongs() throws Exception {
        int ivy = NewUser("ivy");
        NewUser("jon");
        int song = Upload("&name=Again");
        AtomicReference<Integer> code = new AtomicReference<>();
        // The first invitation is sent straight through the API, so the one sent from the view
        // below is a repeat to the same user.
        SongtreeApi.SendSongInvitation(song, "hi", "" + ivy, "", new SongtreeApi.RequestListener() {
            @Override void OnSongInvitationSent(boolean success, int serverCode) { code.set(serverCode); }
        });
        Await(() -> code.get() != null);
        assertTrue(InviteView.PrepareShow(activity, song));
        Idle();
        InviteView invite = Find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), InviteView.class);
        TextView title = invite.findViewById(R.id.invite_song_title);
        Await(() -> title.getText().toString().contains("Again"));
        ((EditText) invite.findViewById(R.id.invite_input_text)).setText("ivy");
        SearchFilterView found = invite.findViewById(R.id.invite_search_filter);
        Await(() -> found.getCount() > 0);
        invite.onItemClick(found, null, 0, 0);
        invite.findViewById(R.id.invite_send_button_bottom).performClick(); // ivy was invited already: code 5
        // A repeat invitation still ends in the success toast and the move to My Songs.
        Await(() -> "Invitations sent!".equals(ShadowToast.getTextOfLatestToast()));
        Intent mySongs = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommunityActivity.ACTION_SHOW_MY_SONGS, mySongs.getAction());
    }

    /**
     * A minimal host activity that keeps the result the overdub panel reports, so the test can
     * read it. result stays null until the panel calls back.
     */
    public static class Studio extends Activity implements SongtreeOverdubbingPanel.OnFragmentInteractionListener {
        SongtreeOverdubbingPanel.Result result;
        @Override public void onFragmentInteractionOverdubbingClosed(SongtreeOverdubbingPanel.Result r) { result = r; }
    }

    @Test
    public void wizardAndOverdubPanelOpen() throws Exception {
        NewUser("fay");
        CommunityContentFragment content = Community();
        // The wizard is shown when the community opens. Its upload button adds the upload dialog,
        // and its community button removes the wizard and reveals the content view.
        SongtreeStudioWizard wizard = (SongtreeStudioWizard) content.getFragmentManager().findFragmentByTag("songtree_wizard_fragment");
        assertTrue(wizard.isVisible());
        wizard.getView().findViewById(R.id.wizard_upload).performClick();
        Idle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("songtree_upload_dialog"));
        wizard.getView().findViewById(R.id.wizard_community).performClick();
        Idle();
        assertFalse(wizard.isAdded());
        assertEquals(View.VISIBLE, content.getView().findViewById(R.id.content_view).getVisibility());

        Studio studio = Robolectric.buildActivity(Studio.class).setup().get();
        SongtreeOverdubbingPanel panel = new SongtreeOverdubbingPanel();
        // The panel's title is built from the parent song's name and screen name, which are set
        // before the fragment is added.
        panel.parentSongInfo = SongInfo.FromJSONString("{\"id\":7,\"name\":\"Blue\",\"screenname\":\"gil\"}");
        studio.getFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        assertEquals("You are overdubbing Blue by gil", ((TextView) panel.getView().findViewById(R.id.overdub_title)).getText().toString());
        panel.getView().findViewById(R.id.overdub_upload).performClick();
        assertEquals(SongtreeOverdubbingPanel.Result.Upload, studio.result);
    }

    @Test
    public void ratePromptComesAfterTenLaunchesAndOpensTheStore() {
        // Sets the first launch eleven days back, so the number of launches is what decides when
        // the prompt appears. Nine launches show nothing, and the tenth shows the dialog.
        PrefManager.GetCommonPreferences().edit().putLong("apprate_firstlaunched", System.currentTimeMillis() - 11L * 24 * 3600 * 1000).commit();
        for (int i = 0; i < 9; i++)
            RateApp.appLaunched(activity, null);
        assertNull(ShadowDialog.getLatestDialog());
        RateApp.appLaunched(activity, null);
        Dialog rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.apprate_rate).performClick();
        rate.findViewById(R.id.apprate_rate).performClick();
        // The rate button opens the store page for this package and dismisses the dialog.
        assertEquals("market://details?id=com.taltabex.songtree", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(rate.isShowing());
        RateApp.appLaunched(activity, null);
        // A launch after rating creates no new dialog, so the latest one is still the old prompt.
        assertSame(rate, ShadowDialog.getLatestDialog());
    }

    @Test
    public void ownerSetsWantedInstrumentsAndSongPicture() throws Exception {
        NewUser("gus");
        int song = Upload("&name=Gus");
        boolean[] set = {false};
        SongtreeSetWantInstrument want = new SongtreeSetWantInstrument();
        want.songid = song;
        // Bass is passed in as the current instrument and shows as checked at position 2. The
        // final check expects position 0 to be Vocals and expects Vocals to come first in the
        // saved list.
        want.SetCurrentInstruments(new java.util.ArrayList<>(List.of("Bass")));
        want.DoSetOnDismissListener(new SongtreeSetWantInstrument.OnFragmentInteractionListener() {
            public void onFragmentInteraction() {}
            public void onInstrumentsSet() { set[0] = true; }
        });
        want.show(activity.getFragmentManager(), "pick_want_instruments");
        Await(() -> want.list != null && want.list.getCount() > 2);
        assertTrue(want.list.isItemChecked(2));
        want.list.setItemChecked(0, true);
        want.getView().findViewById(R.id.want_inst_done).performClick();
        Await(() -> set[0]);

        PickUserPhoto pick = new PickUserPhoto();
        pick.songid = song;
        pick.show(activity.getFragmentManager(), "pick_song");
        Idle();
        android.net.Uri photo = android.net.Uri.parse("content://photos/1");
        // The content resolver serves one byte for the picked URI, and onActivityResult is called
        // directly, the way the gallery would return it.
        shadowOf(activity.getContentResolver()).registerInputStream(photo, new java.io.ByteArrayInputStream(new byte[]{9}));
        pick.onActivityResult(PickUserPhoto.RC_PICK_PHOTO, Activity.RESULT_OK, new Intent().setData(photo));
        Await(() -> "Picture uploaded".equals(ShadowToast.getTextOfLatestToast()));

        AtomicReference<SongInfo> info = new AtomicReference<>();
        SongtreeApi.RetrieveSongInfo(song, new SongtreeApi.RequestListener() {
            @Override void OnSongInfoRetrieved(SongInfo i) { info.set(i); }
        });
        Await(() -> info.get() != null);
        assertEquals(List.of("Vocals", "Bass"), List.of(info.get().instrumentsWanted));
        // The song info read back from the server must have both changes: the wanted instruments
        // and a non-empty avatar.
        assertFalse(info.get().avatar.isEmpty());
    }

    @Test
    public void recorderRefusesOtherFiles() {
        // A text file is refused with a toast before anything is imported, so the null third
        // argument is never used.
        assertFalse(new RecorderHelper().ImportFile(activity, new File("/tmp/notes.txt"), null));
        assertEquals("Unsupported file type", ShadowToast.getTextOfLatestToast());
    }
}
