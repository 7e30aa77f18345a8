package com.taltabex.songtree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.taltabex.stubs.SongtreeServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SongtreeApiTest {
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
    }
}
