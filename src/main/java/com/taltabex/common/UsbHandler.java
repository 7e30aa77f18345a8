/*
 * Tracks USB host devices through a broadcast receiver registered in the constructor: an attach
 * asks for permission or opens the device at once, a granted permission opens it, and a detach
 * closes it. Open connections and started MIDI inputs are kept by device name, so a second Open of
 * the same device does nothing and Close can find both. SetHasUsbHostFeature must run before a
 * handler is built, because with the flag false the constructor registers nothing. Release undoes
 * the construction and is meant for when the owner is done.
 */
package com.taltabex.common;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.taltabex.studio.nTrackAndroidMidiInput;

import java.util.HashMap;

// USB host devices: audio interfaces and MIDI controllers attached to the device. Each attached
// device is asked permission for, opened, its MIDI input started and its audio interface handed
// to the engine when it is the one last used; the listener hears of each attach and detach.
public class UsbHandler {
    /**
     * Told after a device is opened and after an open device is closed by a detach; a device that
     * never opened produces neither call.
     */
    public interface UsbListener {
        void OnUsbDeviceAttached(UsbDevice device);

        void OnUsbDeviceDetached(UsbDevice device);
    }

    /**
     * Action of the broadcast that the permission request sends back; the receiver listens for it
     * next to the system's attach and detach actions.
     */
    static final String ACTION_USB_PERMISSION = "com.taltabex.USB_PERMISSION";
    /**
     * Subclass codes within the USB audio class, as HasAudioInterface compares them: 2 for audio
     * streaming, 3 for MIDI streaming.
     */
    static final int SUBCLASS_AUDIOSTREAMING = 2;
    static final int SUBCLASS_MIDISTREAMING = 3;

    /**
     * Static, so it applies to every handler; Release and DumpDevicesInfo read it again.
     */
    private static boolean hasUsbHostFeature = false;

    private final Context context;
    private final UsbManager manager;
    private final UsbListener listener;
    /**
     * Keyed by UsbDevice.getDeviceName(); an entry exists exactly while the device is open here.
     */
    private final HashMap<String, UsbDeviceConnection> connections = new HashMap<String, UsbDeviceConnection>();
    /**
     * Only devices whose MIDI input started get an entry.
     */
    private final HashMap<String, nTrackAndroidMidiInput> midiInputs = new HashMap<String, nTrackAndroidMidiInput>();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (device == null)
                return;
            String action = intent.getAction();
            // A refused permission leaves the device closed and unannounced; it is asked again
            // only on its next attach.
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action))
                Attach(device);
            else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action))
                Detach(device);
            else if (ACTION_USB_PERMISSION.equals(action) && intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
                Open(device);
        }
    };

    public static void SetHasUsbHostFeature(boolean hasFeature) {
        hasUsbHostFeature = hasFeature;
    }

    public static boolean IsUsbSupported() {
        return hasUsbHostFeature;
    }

    public UsbHandler(Context context, UsbListener listener) {
        this.context = context;
        this.listener = listener;
        manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (!IsUsbSupported() || manager == null)
            return;
        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(ACTION_USB_PERMISSION);
        // The devices already present are attached after registration, so a permission answer for
        // any of them reaches the receiver.
        context.registerReceiver(receiver, filter);
        // Devices plugged in before the app started.
        for (UsbDevice device : manager.getDeviceList().values())
            Attach(device);
    }

    public void Release() {
        if (!IsUsbSupported() || manager == null)
            return;
        context.unregisterReceiver(receiver);
        // Closing here does not call the listener, unlike a detach.
        for (UsbDevice device : manager.getDeviceList().values())
            Close(device);
    }

    void Attach(UsbDevice device) {
        // With permission already held the device opens without a dialog; otherwise the answer
        // comes back as ACTION_USB_PERMISSION.
        if (manager.hasPermission(device)) {
            Open(device);
            return;
        }
        // The package is set so the broadcast is delivered only inside this app.
        Intent permission = new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName());
        // The system adds the device and the answer to this intent, so it must stay mutable.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
        manager.requestPermission(device, PendingIntent.getBroadcast(context, 0, permission, flags));
    }

    void Open(UsbDevice device) {
        if (connections.containsKey(device.getDeviceName()))
            return;
        // A failed open returns null and records nothing, so a later attach or permission grant
        // can try again.
        UsbDeviceConnection connection = manager.openDevice(device);
        if (connection == null)
            return;
        connections.put(device.getDeviceName(), connection);

        if (HasAudioInterface(device, SUBCLASS_MIDISTREAMING)) {
            nTrackAndroidMidiInput midi = new nTrackAndroidMidiInput(device, connection);
            // The MIDI input is kept only when it started; the device stays open either way.
            if (midi.StartMIDI(device, connection))
                midiInputs.put(device.getDeviceName(), midi);
        }
        if (HasAudioInterface(device, SUBCLASS_AUDIOSTREAMING))
            AudioDevice.AutomaticallyActivateDevice(device.getVendorId(), device.getProductId());

        listener.OnUsbDeviceAttached(device);
    }

    void Detach(UsbDevice device) {
        if (Close(device))
            listener.OnUsbDeviceDetached(device);
    }

    // True when the device was open.
    private boolean Close(UsbDevice device) {
        // The MIDI input is paused before its connection closes.
        nTrackAndroidMidiInput midi = midiInputs.remove(device.getDeviceName());
        if (midi != null)
            midi.PauseMIDI();
        UsbDeviceConnection connection = connections.remove(device.getDeviceName());
        // No connection means the device was never opened here, so nothing is closed and Detach
        // stays silent.
        if (connection == null)
            return false;
        connection.close();
        return true;
    }

    static boolean HasAudioInterface(UsbDevice device, int subclass) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_AUDIO && usbInterface.getInterfaceSubclass() == subclass)
                return true;
        }
        return false;
    }

    // One paragraph per attached device, then the engine's view of the USB audio device.
    public String DumpDevicesInfo() {
        StringBuilder dump = new StringBuilder();
        if (manager != null && IsUsbSupported()) {
            for (UsbDevice device : manager.getDeviceList().values()) {
                // Vendor 0x1234 and product 0xab print as id 1234:00ab; a device with no
                // connection here is reported as no permission.
                dump.append(device.getProductName()).append(" (").append(device.getManufacturerName()).append(")\n")
                        .append(String.format("  id %04x:%04x, %s, %s\n", device.getVendorId(), device.getProductId(), device.getDeviceName(),
                                connections.containsKey(device.getDeviceName()) ? "open" : "no permission"));
                for (int i = 0; i < device.getInterfaceCount(); i++) {
                    UsbInterface usbInterface = device.getInterface(i);
                    dump.append(String.format("  interface %d: class %d, subclass %d, %d endpoints\n", i, usbInterface.getInterfaceClass(),
                            usbInterface.getInterfaceSubclass(), usbInterface.getEndpointCount()));
                }
            }
        }
        // Empty when USB is unsupported or nothing is attached.
        if (dump.length() == 0)
            dump.append("No USB device attached\n");
        return dump.append(AudioDevice.DumpUsbDeviceInfo()).toString();
    }
}
