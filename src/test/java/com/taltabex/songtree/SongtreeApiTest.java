/*
 * Exercises the song-sharing API's failure paths against a local stub server started once for the
 * class. A listener cancelled right after its request gets no callback, a repost with an invalid
 * token reports -1, and a song list fetched from an unreachable address reports a null list and a
 * count of 0 while still exposing its request.
 */
package com.taltabex.songtree;

import static org.junit.Assert.*;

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

    @Test
    public void failuresComeBackAsNullOrMinusOneAndCancelledRepliesNever() throws Exception {
        AtomicReference<Boolean> cancelledCalled = new AtomicReference<>();
        SongtreeApi.RequestListener cancelled = new SongtreeApi.RequestListener() {
            @Override void OnSongInfoRetrieved(SongInfo s) { cancelledCalled.set(true); }
        };
        // The request is cancelled straight after it is sent, so its reply must be dropped.
        SongtreeApi.RetrieveSongInfo(1, cancelled);
        cancelled.CancelAllRequests();

        AtomicReference<Integer> repost = new AtomicReference<>();
        SongtreeApi.PostRepost(1, 1, "not-a-token", new SongtreeApi.RequestListener() {
            @Override void OnRepostPosted(int result) { repost.set(result); }
        });
        // Waiting for the repost reply also gives the cancelled request time to have answered,
        // which makes the null check below meaningful.
        SocialTest.Await(() -> repost.get() != null);
        assertEquals(-1, (int) repost.get());
        assertNull(cancelledCalled.get());

        // Nothing listens on port 1 of the loopback address, so the fetch fails.
        SongtreeUrl.SetApiString("127.0.0.1:1/api/");
        try {
            AtomicReference<Object[]> got = new AtomicReference<>();
            SongtreeApi.GetSongsList(new SongtreeApi.SongListParams(), new SongtreeApi.RequestListener() {
                @Override void OnSongListReceived(List<SongInfo> songs, SongtreeApi.SongListParams r, int n) {
                    // The clone is taken inside the callback, so the test sees the request as the
                    // listener holds it at reply time.
                    got.set(new Object[]{songs, n, CloneCurrentRequest()});
                }
            });
            SocialTest.Await(() -> got.get() != null);
            assertNull(got.get()[0]);
            assertEquals(0, got.get()[1]);
            assertNotNull(got.get()[2]);
        } finally {
            // Runs even when an assertion above fails.
            SongtreeUrl.SetApiString(null);
        }
    }
}
