package com.taltabex.songtree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.taltabex.common.HttpRequest;
import com.taltabex.stubs.SongtreeServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SongtreeApiTest {
    static int users = 0;

    @BeforeClass
    public static void StartServer() throws Exception {
        SongtreeServer.Start();
    }

    /** Runs the UI thread until the callback has put something in box. */
    static <T> T Await(AtomicReference<T> box) throws InterruptedException {
        for (int i = 0; i < 500 && box.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return box.get();
    }

    /** Signs up a new user and leaves it logged in; returns its token. */
    static String SignUp(String name) throws Exception {
        AtomicReference<Boolean> ok = new AtomicReference<>();
        SongtreeApi.Login(name + (++users) + "@api.example", "pw", name, new SongtreeApi.RequestListener() {
            @Override void OnLoggedIn(boolean success) { ok.set(success); }
        });
        assertTrue(Await(ok));
        return SongtreeApi.GetUserToken();
    }

    static JSONObject Post(String token, String path, byte[] data) throws Exception {
        File f = File.createTempFile("upload", ".bin");
        Files.write(f.toPath(), data);
        return new JSONObject(HttpRequest.UploadFile(SongtreeUrl.GetUpload() + path + "&token=" + token, f));
    }

    static int Upload(String token, String path) throws Exception {
        return Post(token, path, new byte[]{1, 2, 3}).getInt("id");
    }

    static SongInfo Song(int id) throws Exception {
        AtomicReference<SongInfo> got = new AtomicReference<>();
        SongtreeApi.RetrieveSongInfo(id, new SongtreeApi.RequestListener() {
            @Override void OnSongInfoRetrieved(SongInfo s) { got.set(s); }
        });
        return Await(got);
    }

    @Test
    public void songListPagesAndSongCarriesItsDetails() throws Exception {
        AtomicReference<Boolean> setup = new AtomicReference<>();
        SongtreeApi.SetupServers(new SongtreeApi.RequestListener() {
            @Override public void OnServerSetupCompleted(boolean ok) { setup.set(ok); }
        });
        assertTrue(Await(setup));
        assertTrue(SongtreeUrl.ServerIsDownloaded());
        String token = SignUp("ann");
        int first = Upload(token, "song?name=First&genre=Rock&artist=Idols&wanted=Vocals%7CBass&length=61.5");
        Upload(token, "song?name=Second&genre=Jazz");
        int third = Upload(token, "song?name=Third&genre=Rock&parentid=" + first);

        SongtreeApi.SongListParams p = new SongtreeApi.SongListParams();
        p.filter = SongFilter.Genre;
        p.filterValue = "Rock";
        p.pageSize = 1;
        List<Integer> ids = new ArrayList<>();
        AtomicReference<Integer> n = new AtomicReference<>();
        SongtreeApi.RequestListener l = new SongtreeApi.RequestListener() {
            @Override void OnSongListReceived(List<SongInfo> songs, SongtreeApi.SongListParams request, int count) {
                for (SongInfo s : songs) ids.add(s.id);
                assertEquals(1, request.pageSize);
                n.set(count);
            }
        };
        for (int page = 0; page < 3; page++) {
            n.set(null);
            SongtreeApi.GetSongsList(p, l);
            p.pagingStart += Await(n);
        }
        assertEquals(List.of(third, first), ids);
        assertEquals(0, (int) n.get());

        SongInfo s = Song(first);
        assertTrue(s.valid);
        assertEquals("ann", s.screenname);
        assertEquals(61.5, s.length, 0);
        assertArrayEquals(new String[]{"Vocals", "Bass"}, s.instrumentsWanted);
        assertEquals(1, s.descendants);
        assertEquals(first, SongInfo.FromJSONString(s.json).id);
        assertEquals(first, Song(third).parentid);
        assertFalse(Song(999999).valid);

        Post(token, "image?song=" + first, new byte[]{9, 8, 7});
        AtomicReference<String> path = new AtomicReference<>();
        assertTrue(SongtreeApi.GetImage(Song(first).avatar, 7, new SongtreeApi.RequestListener() {
            @Override void OnImageReceived(boolean ok, String p, int tag) { path.set(ok && tag == 7 ? p : ""); }
        }));
        assertArrayEquals(new byte[]{9, 8, 7}, Files.readAllBytes(new File(Await(path)).toPath()));
    }

    @Test
    public void likeCountsAndNotifiesTheOwner() throws Exception {
        String owner = SignUp("bob");
        int song = Upload(owner, "song?name=Tune");
        String fan = SignUp("cat");
        AtomicReference<VoteInfo> vote = new AtomicReference<>();
        SongtreeApi.PostRating(song, SongtreeApi.SongRating.Like, fan, new SongtreeApi.RequestListener() {
            @Override void OnRatingPosted(SongtreeApi.SongRating r, VoteInfo v) { vote.set(v); }
        });
        assertTrue(Await(vote).valid);
        assertEquals(1, vote.get().numLikes);
        assertEquals(SongtreeApi.SongRating.Like, Song(song).myLike);

        AtomicReference<ArrayList<NotificationInfo>> got = new AtomicReference<>();
        SongtreeApi.GetNotifications(SongtreeApi.NotificationState.All, 0, 50, owner, new SongtreeApi.RequestListener() {
            @Override void OnNotificationsReceived(int start, int count, ArrayList<NotificationInfo> list) { got.set(list); }
        });
        assertEquals(1, Await(got).size());
        assertEquals(NotificationInfo.Action.Rating, got.get().get(0).action);
        assertEquals("cat", got.get().get(0).voterScreenName);
    }

    @Test
    public void messageGoesToTheInboxAndConversation() throws Exception {
        String dan = SignUp("dan");
        AtomicReference<UserInfo> me = new AtomicReference<>();
        SongtreeApi.GetUserInfo(dan, -1, new SongtreeApi.RequestListener() {
            @Override void OnUserInfoReceived(int error, UserInfo u) { me.set(u); }
        });
        int danId = Await(me).id;
        String eve = SignUp("eve");
        for (String text : new String[]{"hi dan", "how are you?"}) {
            AtomicReference<Integer> sent = new AtomicReference<>();
            SongtreeApi.SendMessage(text, eve, danId, new SongtreeApi.RequestListener() {
                @Override void OnMessageSent(int status) { sent.set(status); }
            });
            assertEquals(0, (int) Await(sent));
        }
        AtomicReference<ArrayList<MessagesFeedInfo>> feed = new AtomicReference<>();
        SongtreeApi.GetMessagesFeed(dan, new SongtreeApi.RequestListener() {
            @Override void OnMessagesFeedsReceived(ArrayList<MessagesFeedInfo> f) { feed.set(f); }
        });
        assertEquals("eve", Await(feed).get(0).screenname);
        assertEquals("how are you?", feed.get().get(0).message);
        AtomicReference<ArrayList<MessageInfo>> chat = new AtomicReference<>();
        SongtreeApi.GetMessages(dan, feed.get().get(0).senderid, new SongtreeApi.RequestListener() {
            @Override void OnMessagesReceived(ArrayList<MessageInfo> m) { chat.set(m); }
        }, 25, 0);
        assertEquals("how are you?", Await(chat).get(0).message);
        assertEquals("hi dan", chat.get().get(1).message);
    }

    @Test
    public void failuresComeBackAsNullOrMinusOneAndCancelledRepliesNever() throws Exception {
        AtomicReference<Boolean> cancelledCalled = new AtomicReference<>();
        SongtreeApi.RequestListener cancelled = new SongtreeApi.RequestListener() {
            @Override void OnSongInfoRetrieved(SongInfo s) { cancelledCalled.set(true); }
        };
        SongtreeApi.RetrieveSongInfo(1, cancelled);
        cancelled.CancelAllRequests();

        AtomicReference<Integer> repost = new AtomicReference<>();
        SongtreeApi.PostRepost(1, 1, "not-a-token", new SongtreeApi.RequestListener() {
            @Override void OnRepostPosted(int result) { repost.set(result); }
        });
        assertEquals(-1, (int) Await(repost));
        assertNull(cancelledCalled.get());

        SongtreeUrl.SetApiString("127.0.0.1:1/api/");
        try {
            AtomicReference<Object[]> got = new AtomicReference<>();
            SongtreeApi.GetSongsList(new SongtreeApi.SongListParams(), new SongtreeApi.RequestListener() {
                @Override void OnSongListReceived(List<SongInfo> songs, SongtreeApi.SongListParams r, int n) {
                    got.set(new Object[]{songs, n, CloneCurrentRequest()});
                }
            });
            assertNull(Await(got)[0]);
            assertEquals(0, got.get()[1]);
            assertNotNull(got.get()[2]);
        } finally {
            SongtreeUrl.SetApiString(null);
        }
        assertFalse(SongtreeApi.GetImage("null", 1, new SongtreeApi.RequestListener()));
    }

    @Test
    public void recOnASongSetsItUpAsTheParentToOverdub() throws Exception {
        int song = Upload(SignUp("fay"), "song?name=Base");
        Intent rec = new Intent().putExtra(SongtreeUtils.EXTRA_PARENT_ID, "" + song);
        assertTrue(SongtreeUtils.SetupParentSong(rec, false));
        assertEquals(song, SongtreeUtils.LoadParentIdInt());
        assertEquals(song, SongtreeUtils.GetSongtreeParentIdFromSong());
        for (int i = 0; i < 500 && !SongtreeUtils.LoadParentSongInfo().valid; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("Base", SongtreeUtils.LoadParentSongInfo().name);
        assertFalse(SongtreeUtils.SetupParentSong(rec, false));
    }
}
