/*
 * Runs the studio screen under Robolectric and checks its jobs end to end: transport buttons,
 * recording with its storage and headphones prompts, the tool and add-track popups, bottom panels,
 * context menus placed where the engine asks, USB MIDI keyboards driving the transport, and
 * hosting an installed audio module as a plugin. A fresh screen is built before every test, and
 * static transport and song state is read directly to check what each control did. Two shadow
 * classes replace USB bulk reads with queues the test fills, one blocking until a packet arrives
 * and one timing out.
 */
package com.taltabex.studio;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.hardware.usb.*;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.PlayStore;
import com.taltabex.audioroute.AudioRouteHostController;
import com.taltabex.common.LatencyCompensation;
import com.taltabex.common.UsbHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// The studio screen's jobs, each from the control a user touches.
@RunWith(RobolectricTestRunner.class)
public class StudioActivityTest {
    /**
     * Built anew before every test; the controller drives lifecycle calls and new intents, studio
     * is its activity.
     */
    org.robolectric.android.controller.ActivityController<StudioActivity> controller;
    StudioActivity studio;

    @Before
    public void Start() {
        PlayStore.SetOwned("subscription_standard", true); // no invitation over the screen
        UsbHandler.SetHasUsbHostFeature(true);
        controller = Robolectric.buildActivity(StudioActivity.class).setup();
        studio = controller.get();
    }

    @After
    public void Stop() {
        // Both settings are static and outlive the test, so they are reset whatever the test did.
        PlayStore.SetOwned("subscription_standard", false);
        UsbHandler.SetHasUsbHostFeature(false);
    }

    /**
     * Idles the main looper after the click so work the handler posted runs before the test checks
     * anything.
     */
    void Click(int id) {
        studio.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The tests compare this tag with true or false to read a button's checked state.
     */
    Object Checked(int id) {
        return studio.findViewById(id).getTag();
    }

    String Time() {
        return ((TextView) studio.findViewById(R.id.text_time)).getText().toString();
    }

    // The views of the popup windows open over the screen.
    View PopupRow(String text) {
        // Returns the first touchable row, across all popup windows, that is a ViewGroup whose
        // second child is a TextView with exactly this text, or null when none matches.
        for (View root : Popups())
            for (View v : root.getTouchables())
                if (v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 1 && ((ViewGroup) v).getChildAt(1) instanceof TextView
                        && text.equals(((TextView) ((ViewGroup) v).getChildAt(1)).getText().toString()))
                    return v;
        return null;
    }

    void PickFromAddTrackMenu(int item) {
        Click(R.id.add_track_button);
        // The newest popup is the menu just opened, and the parent of its first touchable row is
        // the menu's ListView; in the tests item 0 adds an audio track and item 1 an instrument
        // track.
        ListView menu = (ListView) Popups().get(Popups().size() - 1).getTouchables().get(0).getParent();
        menu.performItemClick(menu.getChildAt(item), item, 0);
        ShadowLooper.idleMainLooper();
    }

    java.util.List<View> Popups() {
        // Lists every window view the screen has added, popups included; the tests take the last
        // entry as the newest.
        return ((ShadowWindowManagerImpl) shadowOf(studio.getWindowManager())).getViews();
    }

    @Test
    public void PlayStops() {
        Click(R.id.play_button);
        assertTrue(Transport.IsPlaying());
        assertEquals(true, Checked(R.id.play_button));
        Click(R.id.play_button);
        assertFalse(Transport.IsPlaying());
        assertEquals(false, Checked(R.id.play_button));
    }

    @Test
    public void RecordsAfterTheHeadphonesPrompt() {
        // Grants every permission the screen asks for, so no permission request comes between the
        // click and the recording.
        shadowOf(studio.getApplication()).grantPermissions(studio.GetWantedPermissions());
        LatencyCompensation.Set(-120);
        // The free-block count is CalculateMinSpace(1) scaled to 100 s over 4096-byte blocks, plus
        // 1 so integer truncation cannot leave less than that; the alert shows 100 s as 1 minutes
        // and 40 seconds.
        int room = (int) (100 * com.taltabex.common.AudioDevice.CalculateMinSpace(1) / 4096 + 1); // blocks for 100 s
        ShadowStatFs.registerStats("/", 1 << 20, room, room);
        Click(R.id.rec_button);
        assertEquals("You cannot record more than 1 minutes and 40 seconds. Please free up some space on your device's memory. Record anyway?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The negative button declines, so nothing is recording yet.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20); // room on the storage
        Click(R.id.rec_button);
        // With room on the storage, the second click reaches the headphones prompt, and OK on it
        // starts recording.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(Transport.IsRecording());
        assertEquals(true, Checked(R.id.rec_button));
        Click(R.id.rec_button);
        assertFalse(Transport.IsRecording());
        assertEquals(false, Checked(R.id.rec_button));
    }

    @Test
    public void StartWithEveryPermissionGrantedShowsNoStorageAlert() {
        // Permissions are granted on the application, so the second screen built below starts with
        // every one of them.
        shadowOf(studio.getApplication()).grantPermissions(studio.GetWantedPermissions());
        Robolectric.buildActivity(StudioActivity.class).setup();
        ShadowLooper.idleMainLooper();
        // Each shown dialog is cast to AlertDialog to read its title.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs())
            assertNotEquals("Storage", shadowOf((android.app.AlertDialog) d).getTitle());
    }

    @Test
    public void HelpPageItemHidesTheHelpButton() {
        Click(R.id.button_togglehelp);
        // The help page opens as a custom tab with an action button, and that button's pending
        // intent carries the item.
        Bundle item = shadowOf(studio).getNextStartedActivity().getBundleExtra("android.support.customtabs.extra.ACTION_BUTTON_BUNDLE");
        // Delivering the pending intent's saved intent back as a new intent is what pressing the
        // item does.
        controller.newIntent(shadowOf((android.app.PendingIntent) item.getParcelable("android.support.customtabs.customaction.PENDING_INTENT")).getSavedIntent());
        assertEquals(View.GONE, studio.findViewById(R.id.button_togglehelp).getVisibility());
    }

    @Test
    public void RewindsToTheStartAndTimeFormatToggles() throws Exception {
        Click(R.id.play_button);
        // Lets the transport move so the time is no longer zero when it stops.
        Thread.sleep(30);
        Click(R.id.play_button);
        assertNotEquals("0:00.000", Time());
        Click(R.id.rewind_button);
        assertEquals("0:00.000", Time());
        // Each tap on the time switches between its two formats; at position zero the second
        // format reads 1:1:000.
        Click(R.id.text_time);
        assertEquals("1:1:000", Time());
        Click(R.id.text_time);
        assertEquals("0:00.000", Time());
    }

    @Test
    public void LoopToggles() {
        // Reads the state first, since loop is static and may start as either value.
        boolean loop = Transport.GetLoop();
        Click(R.id.loop_button);
        assertEquals(!loop, Transport.GetLoop());
        assertEquals(!loop, Checked(R.id.loop_button));
    }

    @Test
    public void AddsTracksFromTheMenuThenUndoesAndRedoes() {
        // Each pick selects the new track, so the selected name tells which kind was added.
        PickFromAddTrackMenu(1);
        assertEquals("Instrument", Song.GetSelectedTrackName());
        PickFromAddTrackMenu(0);
        assertEquals("Audio", Song.GetSelectedTrackName());

        // Undo removes the audio track, and the selection falls back to the instrument track.
        Click(R.id.undo_button);
        assertEquals("Instrument", Song.GetSelectedTrackName());
        studio.findViewById(R.id.undo_button).performLongClick(); // redo on a small screen
        assertEquals("Audio", Song.GetSelectedTrackName());
    }

    @Test
    public void ToolChoiceReachesTheEngineAndTheNameBar() {
        Click(R.id.mode_button);
        View envelopes = PopupRow("Draw envelopes mode");
        envelopes.performClick();
        // A new selector reads the current mode, which shows the choice reached shared state and
        // not only the popup.
        assertEquals(ToolChangedDelegate.Mode.ENVELOPE, new ToolModeSelector(studio, envelopes).GetCurrentMode());
        // Envelope mode shows the envelope selection button in the name bar.
        assertEquals(View.VISIBLE, studio.findViewById(R.id.button_envelopes_select).getVisibility());
    }

    @Test
    public void EveryToolCanBeReachedOnAPhoneInPortrait() { // the default screen: 320 dip wide
        Click(R.id.mode_button);
        View flextime = PopupRow("Flextime");
        // Asks the popup to scroll the row fully into view.
        flextime.requestRectangleOnScreen(new Rect(0, 0, flextime.getWidth(), flextime.getHeight()), true);
        ShadowLooper.idleMainLooper();
        Rect shown = new Rect();
        assertTrue(flextime.getGlobalVisibleRect(shown));
        // A visible width equal to the full width means the row is not clipped at the screen's
        // edge.
        assertEquals(flextime.getWidth(), shown.width());
    }

    @Test
    public void EngineContextMenuOpensWhereTheEngineAsks() {
        Click(R.id.midikeyboard_button);
        View panel = ((ViewGroup) studio.findViewById(R.id.container_bottom_panel)).getChildAt(0);
        // Descends through first children until it reaches the engine's NativeView.
        while (!(panel instanceof com.taltabex.common.NativeView))
            panel = ((ViewGroup) panel).getChildAt(0);
        int[] at = new int[2];
        panel.getLocationOnScreen(at);
        // A nonzero top keeps the offset check meaningful, since a view at 0 would not tell screen
        // from view coordinates.
        assertNotEquals(0, at[1]);
        ((com.taltabex.common.NativeView) panel).ShowContextMenu(10, 20, new String[]{"Cut"}, new int[]{0}, new long[]{0});
        ShadowLooper.idleMainLooper();
        android.view.WindowManager.LayoutParams menu = (android.view.WindowManager.LayoutParams) Popups().get(Popups().size() - 1).getLayoutParams();
        // The menu window sits at the view's screen location plus the offsets the engine passed,
        // here 10 across and 20 down.
        assertEquals(at[0] + 10, menu.x);
        assertEquals(at[1] + 20, menu.y);
    }

    @Test
    public void BottomPanelsOpenSwapAndClose() {
        Click(R.id.midikeyboard_button);
        BottomPanelFragment panel = (BottomPanelFragment) studio.getFragmentManager().findFragmentByTag("the_midikeyboard");
        // The keyboard opens as window 0 of the bottom-panel fragment.
        assertEquals(0, panel.whichWindow);
        assertTrue(panel.isVisible());
        Click(R.id.mixer_button);
        panel = (BottomPanelFragment) studio.getFragmentManager().findFragmentByTag("the_midikeyboard");
        // The mixer reuses the same fragment, so its tag stays and only whichWindow changes.
        assertEquals(BottomPanelFragment.WhichWindowMainMixer, panel.whichWindow);
        Click(R.id.mixer_button);
        // Advances the looper a second so the delayed removal has run.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertNull(studio.getFragmentManager().findFragmentByTag("the_midikeyboard"));

        Click(R.id.button_togglemixer); // the selected track's mixer stripe in the right pane
        assertTrue(studio.getFragmentManager().findFragmentByTag("the_mixerstripe").isVisible());
        Click(R.id.button_togglemixer);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertNull(studio.getFragmentManager().findFragmentByTag("the_mixerstripe"));

        // Calls the entry point the engine uses, as the engine would.
        studio.ShowEffectBox(0x10002); // the engine asks for a channel's effects
        ShadowLooper.idleMainLooper();
        assertTrue(studio.getFragmentManager().findFragmentByTag("the_effect_box").isVisible());
        Click(R.id.screendrums_button); // an engine window: the engine lights the button
        // The lit state shows as a color filter on the button.
        assertNotNull(((android.widget.ImageButton) studio.findViewById(R.id.screendrums_button)).getColorFilter());
    }

    // A MIDI keyboard's cable: the USB-MIDI packets it sends are read by bulk transfers, each of
    // which waits for a packet.
    @Implements(UsbDeviceConnection.class)
    public static class MidiCable extends ShadowUsbDeviceConnection {
        /**
         * Static because Robolectric creates the shadow instance, so the test can only reach the
         * queue through the class.
         */
        static final LinkedBlockingQueue<byte[]> packets = new LinkedBlockingQueue<byte[]>();

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            // Passes 0 instead of the caller's timeout, so every read blocks until a packet is
            // queued.
            return Read(packets, buffer, 0);
        }

        // A timeout of 0 waits for a packet; any other fails the read once it is over with none.
        static int Read(LinkedBlockingQueue<byte[]> from, byte[] buffer, int timeout) {
            byte[] packet;
            try {
                // take() waits with no limit, while poll returns null once the timeout passes with
                // no packet.
                packet = timeout == 0 ? from.take() : from.poll(timeout, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // An interrupted read counts as failed, which lets the reading thread stop
                // waiting.
                return -1;
            }
            // -1 is what bulkTransfer returns for a failed transfer.
            if (packet == null) {
                android.os.SystemClock.sleep(timeout); // the device's clock moved on while it waited
                return -1;
            }
            // The packet is copied to the start of the caller's buffer and its size returned as
            // the bytes read, e.g. 4 for the realtime packets these tests send.
            System.arraycopy(packet, 0, buffer, 0, packet.length);
            return packet.length;
        }
    }

    static UsbDevice MidiKeys() {
        // One audio-class interface with subclass 3, MIDI streaming in the USB audio class.
        UsbInterface midi = new UsbInterface(0, 0, "MIDI", UsbConstants.USB_CLASS_AUDIO, 3, 0);
        // Endpoint 0x81 has bit 7 set, so it is IN endpoint 1, device to host, bulk, with 64-byte
        // packets.
        midi.setEndpoints(new Parcelable[]{new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration config = new UsbConfiguration(1, "", 0, 0);
        config.setInterfaces(new Parcelable[]{midi});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 0, 0, 0, "Maker", "Keys", "1",
                new UsbConfiguration[]{config}, "1", false, false, true, false, false).build(new IUsbSerialReader.Default());
    }

    static void AwaitPlaying(boolean playing) throws InterruptedException {
        // Polls every 20 ms up to 100 times, about 2 s, and returns without failing; callers
        // assert the state themselves.
        for (int i = 0; i < 100 && Transport.IsPlaying() != playing; i++)
            Thread.sleep(20);
    }

    @Test
    @Config(shadows = MidiCable.class)
    public void UsbMidiKeyboardDrivesTheTransport() throws Exception {
        UsbDevice keys = MidiKeys();
        // Adds the keyboard with permission granted, so opening it needs no prompt.
        shadowOf((UsbManager) studio.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(keys, true);
        // The attach broadcast is how the screen learns of the keyboard.
        studio.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, keys));
        ShadowLooper.idleMainLooper();

        MidiCable.packets.put(new byte[]{0x0F, (byte) 0xFA, 0, 0}); // Start
        AwaitPlaying(true);
        // The transport changes on the reading thread; idling runs the button update posted to the
        // main thread.
        ShadowLooper.idleMainLooper();
        assertEquals(true, Checked(R.id.play_button));
        MidiCable.packets.put(new byte[]{0x0F, (byte) 0xFC, 0, 0}); // Stop
        AwaitPlaying(false);
        assertFalse(Transport.IsPlaying());
    }

    // A keyboard that sends nothing until a key is played: a read waits for its timeout, then fails.
    @Implements(UsbDeviceConnection.class)
    public static class QuietCable extends ShadowUsbDeviceConnection {
        /**
         * A separate queue from MidiCable's, reached through the class for the same reason.
         */
        static final LinkedBlockingQueue<byte[]> packets = new LinkedBlockingQueue<byte[]>();

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            // Passes the caller's timeout on, so a read that finds no packet waits, advances the
            // clock and fails.
            return MidiCable.Read(packets, buffer, timeout);
        }
    }

    /**
     * MIDI realtime Start and Stop status bytes.
     */
    static final byte START = (byte) 0xFA, STOP = (byte) 0xFC;

    // The keyboard sends a realtime message, and the transport follows it.
    static void Send(LinkedBlockingQueue<byte[]> cable, byte message) throws InterruptedException {
        cable.put(new byte[]{0x0F, message, 0, 0});
        // Waits for playing when Start was sent and for stopped otherwise.
        AwaitPlaying(message == START);
    }

    @Test
    @Config(shadows = QuietCable.class)
    public void QuietMidiKeyboardPausesAndStartsAgain() throws Exception {
        UsbDevice keys = MidiKeys();
        // The connection and the input are made directly here, so the test controls pausing and
        // starting.
        UsbDeviceConnection cable = ((UsbManager) studio.getSystemService(Context.USB_SERVICE)).openDevice(keys);
        nTrackAndroidMidiInput input = new nTrackAndroidMidiInput(keys, cable);
        assertTrue(input.StartMIDI(keys, cable));
        // Many reads time out in this span, and the input must still answer afterwards.
        Thread.sleep(2000); // no key played for a while
        Send(QuietCable.packets, START);
        assertTrue(Transport.IsPlaying());
        Send(QuietCable.packets, STOP);

        // While paused, packets stay in the queue unread.
        input.PauseMIDI();
        Thread.sleep(1000);
        QuietCable.packets.put(new byte[]{0x0F, START, 0, 0}); // played while paused
        Thread.sleep(300);
        // 300 ms later the transport is still stopped, so the paused input left the Start in the
        // queue.
        assertFalse(Transport.IsPlaying());
        input.StartMIDI(); // reads what the keyboard sent
        AwaitPlaying(true);
        assertTrue(Transport.IsPlaying());
        Send(QuietCable.packets, STOP);
        input.PauseMIDI();
        Thread.sleep(1000);
    }

    @Test
    public void HostsAnInstalledModuleAsPlugin() {
        String synth = "com.example.synth";
        ResolveInfo module = new ResolveInfo();
        module.activityInfo = new ActivityInfo();
        module.activityInfo.packageName = synth;
        module.activityInfo.name = synth + ".Main";
        module.activityInfo.nonLocalizedLabel = "Synth";
        module.activityInfo.metaData = new Bundle();
        // Marks the module as a synth through its metadata.
        module.activityInfo.metaData.putBoolean("com.taltabex.audioroute.is_synth", true);
        // Answers the package manager's query for audio modules with this one entry.
        shadowOf(studio.getPackageManager()).addResolveInfoForIntent(new Intent(AudioRouteHostController.ACTION_AUDIO_MODULE), module);
        shadowOf(studio.getPackageManager()).setApplicationIcon(synth, studio.getDrawable(R.drawable.icon_studio_8));
        // A new screen is built after the registration so it finds the module when it starts,
        // caching its icon as a PNG.
        org.robolectric.android.controller.ActivityController<StudioActivity> hosting = Robolectric.buildActivity(StudioActivity.class).setup();
        StudioActivity host = hosting.get();
        assertTrue(new File(host.getCachePath(), "audioroute_bitmap_" + synth + ".png").exists());

        // The module (this same app, started by the host) answers, and the host plugs it in.
        host.instantiateAudioRouteModuleAsPlugin(synth, 0, false, 0, 0);
        // The host launches the module's activity, addressed to the module's package.
        Intent launch = shadowOf(host).getNextStartedActivity();
        assertEquals(synth, launch.getPackage());
        // Building a screen from that launch intent plays the module's side.
        Robolectric.buildActivity(StudioActivity.class, launch).setup();
        // The module side's answer is started on the application, and delivering it to the host
        // completes the plug-in.
        Intent answer = shadowOf(studio.getApplication()).getNextStartedActivity();
        hosting.newIntent(answer);
        assertTrue(com.taltabex.common.AudioDevice.IsAudiorouteAudioDevice());
        // The instance id comes from the launch intent, so the release names the instance just
        // plugged in.
        host.releaseAudioRouteModuleAsPlugin(synth, 0, launch.getIntExtra("com.taltabex.audioroute.instance_id", 0));
        assertFalse(com.taltabex.common.AudioDevice.IsAudiorouteAudioDevice());
    }
}
