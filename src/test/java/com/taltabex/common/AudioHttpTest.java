/*
 * Exercises under Robolectric the downloads nTrackHttpRequest reports to the engine, HttpRequest's
 * file retrieval, AudioDevice's listeners and Bluetooth receiver, and how MidiHandler closes MIDI
 * devices. The Engine shadow records each download callback as a line in a shared list, which
 * tests wait on and read. Stop clears that list and stops the per-test HTTP server after every
 * test. MIDI devices are built by reflection around proxies, and one of those proxies logs the
 * service calls a device makes.
 */
package com.taltabex.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.media.midi.IMidiDeviceServer;
import android.media.midi.IMidiManager;
import android.media.midi.MidiDevice;
import android.media.midi.MidiDeviceInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.sun.net.httpserver.HttpServer;
import com.taltabex.songtree.SocialTest;
import com.taltabex.studio.R;
import com.taltabex.studio.StudioActivity;
import com.taltabex.studio.StudioJobsTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// The engine's downloads and the app's HTTP helpers, the audio device's listeners and Bluetooth
// audio, and the MIDI devices the engine opens and closes.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AudioHttpTest.Engine.class, AudioHttpTest.Downloads.class})
public class AudioHttpTest {
    // Null until Serve runs; Stop shuts it down.
    HttpServer server;

    // The engine's side of nTrackHttpRequest: what its download callbacks are handed.
    @Implements(nTrackHttpRequest.class)
    public static class Engine {
        /**
         * Written by whichever thread reports a download and read by the test thread, so a
         * copy-on-write list.
         */
        static final List<String> finished = new CopyOnWriteArrayList<String>();

        /**
         * Fields are joined by single spaces, so an empty file name leaves two spaces together, as
         * in "6 0  0".
         */
        @Implementation
        protected void OnDownloadFinished(long userData, int success, String file, long id) {
            finished.add(userData + " " + success + " " + file + " " + id);
        }
    }

    // As on a device, a query that finds no entry gives a cursor with no rows to read.
    @Implements(DownloadManager.class)
    public static class Downloads extends ShadowDownloadManager {
        /**
         * A cursor with rows is kept; otherwise one with just the id column and no rows comes
         * back, on which moveToFirst gives false.
         */
        @Implementation
        protected Cursor query(DownloadManager.Query query) {
            Cursor c = super.query(query);
            return c.getCount() > 0 ? c : new MatrixCursor(new String[]{DownloadManager.COLUMN_ID});
        }
    }

    @After
    public void Stop() {
        Engine.finished.clear();
        if (server != null) server.stop(0);
    }

    String Serve(int status, String body) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The context "/" matches every path, so "/bank.bin" only names the file; each request
        // gets the same status and body.
        server.createContext("/", exchange -> {
            // body.length() counts chars, which equals the bytes written only for single-byte text
            // such as the bodies used here.
            exchange.sendResponseHeaders(status, body.length());
            exchange.getResponseBody().write(body.getBytes());
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/bank.bin";
    }

    // An existing folder gives success 1, the saved path and id 0, with the served bytes in the
    // file; a folder that does not exist gives success 0 and an empty file name.
    @Test
    public void engineDownloadReportsWhetherTheFileWasSaved() throws Exception {
        String url = Serve(200, "bank");
        File dir = Files.createTempDirectory("bank").toFile();
        String saved = new File(dir, "bank.bin").getPath();
        nTrackHttpRequest.DownloadFile(url, saved, 5);
        SocialTest.Await(() -> !Engine.finished.isEmpty());
        // remove empties the list again for the second Await.
        assertEquals("5 1 " + saved + " 0", Engine.finished.remove(0));
        assertEquals("bank", new String(Files.readAllBytes(new File(saved).toPath())));
        nTrackHttpRequest.DownloadFile(url, new File(dir, "missing/bank.bin").getPath(), 6);
        SocialTest.Await(() -> !Engine.finished.isEmpty());
        assertEquals("6 0  0", Engine.finished.get(0));
    }

    // Port 1 leaves nothing to fetch; the test removes the entry and broadcasts the completion
    // itself, and the report is a failure that keeps the path.
    @Test
    public void engineDownloadRemovedBeforeItsCompletionIsReportedFailed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String file = new File(app.getCacheDir(), "bank.zip").getPath();
        nTrackHttpRequest.DownloadFileLong("http://127.0.0.1:1/bank.zip", file, 7);
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The shadow numbers requests from 0 in enqueue order, so the one just made is the count
        // minus one.
        long id = shadowOf(dm).getRequestCount() - 1;
        dm.remove(id); // cancelled from the system's downloads
        // Its query now finds no entry, so the Downloads shadow gives an empty cursor.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        ShadowLooper.idleMainLooper();
        assertEquals("7 0 " + file + " 0", Engine.finished.get(0));
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
    }

    // A 404 makes both RetrieveFile and RetrieveFile_OLD return ERROR and leaves no file at the
    // destination.
    @Test
    public void errorPageIsNotSavedAsTheFile() throws Exception {
        String url = Serve(404, "Not found");
        File dest = new File(Files.createTempDirectory("get").toFile(), "song.wav");
        assertEquals(HttpRequest.ERROR, HttpRequest.RetrieveFile(url, dest));
        assertEquals(HttpRequest.ERROR, HttpRequest.RetrieveFile_OLD(url, dest));
        assertFalse(dest.exists());
    }

    // Listeners are registered through static AudioDevice calls, so this one is removed in finally
    // even when an assertion fails.
    @Test
    public void settingsAppliedFromTheStudioReachTheDeviceListeners() {
        StudioActivity studio = Robolectric.buildActivity(StudioActivity.class).setup().get();
        final List<Integer> changes = new ArrayList<Integer>();
        AudioDevice.AudioDeviceListener listener = new AudioDevice.AudioDeviceListener() {
            @Override
            public void OnDeviceChanged(int device) {
                changes.add(device);
            }
        };
        AudioDevice.AddListener(listener);
        try {
            StudioJobsTest.Menu(studio, R.id.advancedsettings);
            DialogFragment settings = (DialogFragment) studio.getFragmentManager().findFragmentByTag("audio_settings_dialog");
            settings.getDialog().findViewById(R.id.btn_ok).performClick();
            ShadowLooper.idleMainLooper();
            assertFalse(settings.isAdded());
            // Exactly one notification, carrying OPENSL, after pressing OK.
            assertEquals(List.of(AudioDevice.OPENSL), changes);
        } finally {
            AudioDevice.RemoveListener(listener);
        }
    }

    @Test
    public void bluetoothAudioActivatedTwiceListensOnce() {
        Application app = RuntimeEnvironment.getApplication();
        AudioDevice.ActivateBluetoothAudio(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        AudioDevice.ActivateBluetoothAudio(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        // Two activations leave one SCO state receiver on the application.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)).size());
    }

    // A MIDI device as the system hands it over; closing it tells the MIDI service.
    static MidiDevice Device(List<String> service) {
        // A USB device with id 1, no input ports and one output port named "out".
        MidiDeviceInfo info = new MidiDeviceInfo(MidiDeviceInfo.TYPE_USB, 1, 0, 1, new String[0], new String[]{"out"}, new Bundle(), false, 0);
        // MidiDevice.close calls closeDevice on this manager; the proxy records each method name
        // and returns null.
        IMidiManager manager = (IMidiManager) Proxy.newProxyInstance(IMidiManager.class.getClassLoader(), new Class<?>[]{IMidiManager.class},
                (proxy, method, args) -> { service.add(method.getName()); return null; });
        IMidiDeviceServer server = (IMidiDeviceServer) Proxy.newProxyInstance(IMidiDeviceServer.class.getClassLoader(), new Class<?>[]{IMidiDeviceServer.class},
                (proxy, method, args) -> null);
        // The constructor is hidden, so it is called by reflection with two fresh Binder tokens.
        return ReflectionHelpers.callConstructor(MidiDevice.class, ClassParameter.from(MidiDeviceInfo.class, info),
                ClassParameter.from(IMidiDeviceServer.class, server), ClassParameter.from(IMidiManager.class, manager),
                ClassParameter.from(IBinder.class, new Binder()), ClassParameter.from(IBinder.class, new Binder()));
    }

    // Both orders must close the device exactly once: after the open answer, and before it, when
    // the handler has to close what it is handed later.
    @Test
    public void midiDevicesTheEngineClosesAreClosed() {
        MidiDeviceFlat keys = new MidiDeviceFlat();
        keys.isInput = 1;
        List<String> service = new ArrayList<String>();
        MidiHandler.MidiDeviceHandler opened = MidiHandler.Instance().new MidiDeviceHandler(keys);
        opened.onDeviceOpened(Device(service)); // the MIDI service's answer to openDevice
        opened.closedevice(); // the engine, on a device change
        assertEquals(List.of("closeDevice"), service);

        // Emptied so the second case counts only its own calls.
        service.clear();
        MidiHandler.MidiDeviceHandler early = MidiHandler.Instance().new MidiDeviceHandler(keys);
        early.closedevice();
        early.onDeviceOpened(Device(service));
        assertEquals(List.of("closeDevice"), service);
    }
}
