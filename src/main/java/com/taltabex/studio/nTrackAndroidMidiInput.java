/*
 * Reads MIDI input from a USB device on a background thread and passes each event to native code.
 * StartMIDI searches the device for a MIDI streaming interface with a bulk IN endpoint, claims
 * that interface and starts a reader thread. The thread reads one packet at a time and forwards
 * bytes from each 4-byte group to NativeMidiCallback. PauseMIDI releases the interface and raises
 * stopMidiThread, which the thread checks between transfers. The two flags are shared with the
 * reader thread: stopMidiThread is set by the caller and read by the thread, and midiThreadAlive
 * is set on start and cleared by the thread when it exits.
 */
package com.taltabex.studio;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

public class nTrackAndroidMidiInput {
    private static final String TAG = "nTrackMIDI";

    private final static int TIMEOUT_MS = 500;
    /**
     * stopMidiThread ends the reader loop at its next check. midiThreadAlive stays true until the
     * thread itself has left the loop.
     */
    private Boolean stopMidiThread = true, midiThreadAlive = false;

    UsbInterface mInterface;
    UsbDeviceConnection mConnection;
    UsbDevice mDevice;

    public nTrackAndroidMidiInput(UsbDevice device, UsbDeviceConnection connection) {
        mDevice = device;
        mConnection = connection;
    }

    /**
     * True only while a connection exists and the reader thread has not yet cleared its flag.
     */
    private boolean IsMidiActive() {
        return (mConnection != null && midiThreadAlive);
    }

    /**
     * Receives bytes 1 to 3 of each 4-byte packet; byte 0 of each group is not passed on.
     */
    private native void NativeMidiCallback(byte status, byte channel, byte value);

    // Start thread for receiving MIDI messages from one of the endpoints
    // (of a MIDI device interface).
    private void startUsbThread(final UsbDeviceConnection connection,
                                final UsbEndpoint endpoint) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int maxPacketSize = endpoint.getMaxPacketSize();
                // The buffer holds one maximum-size packet, so each transfer returns at most that
                // many bytes.
                byte[] buffer = new byte[maxPacketSize];
                int numExceptions = 0;

                while (!stopMidiThread) {
                    // A transfer waits at most TIMEOUT_MS, so the stop flag is seen soon after a
                    // pause even when the device sends nothing.
                    long started = SystemClock.uptimeMillis();
                    int cnt = connection.bulkTransfer(endpoint, buffer, maxPacketSize, TIMEOUT_MS);
                    // A negative result that took the full timeout counts as an idle wait, not an
                    // error, so a silent device never ends the thread.
                    if (cnt >= 0 || SystemClock.uptimeMillis() - started >= TIMEOUT_MS) {
                        numExceptions = 0;
                    }
                    else {
                        // Three failed transfers in a row end the thread, and any successful one,
                        // or one that only timed out, resets the count. A negative count also
                        // skips the parsing loop below.
                        if (++numExceptions > 2) {
                            stopMidiThread = true;
                            Log.e(TAG, "MIDI data streaming error");
                            break;
                        }
                    }
                    int i = 0;
                    // Walks the data in 4-byte steps: with cnt 8 it makes two calls, with bytes
                    // 1–3 and then 5–7.
                    while (i < cnt) {
                        NativeMidiCallback(buffer[i+1], buffer[i+2], buffer[i+3]);
                        i += 4;
                    }
                }
                Log.d(TAG, "midi thread is dying...");
                // The flag is cleared only after the last transfer returns, so StartMIDI() keeps
                // refusing until the old thread has fully stopped.
                midiThreadAlive = false;
            }
        }).start();
    }

    // Stop MIDI input
    public void PauseMIDI() {
        // Below API level 12 the method returns without doing anything; the USB host classes used
        // here start at that level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) return;

        Log.d(TAG, "start onPause, conn=" + mConnection);
        if (mConnection != null && mInterface != null) {
            mConnection.releaseInterface(mInterface);
        }
        // The reader thread sees this flag only between transfers, so it can take up to about
        // TIMEOUT_MS to exit.
        stopMidiThread = true;
    }

    /**
     * Restarts reading with the stored device and connection. The result is false on every path;
     * whether reading began shows in midiThreadAlive.
     */
    public boolean StartMIDI() {
        if (midiThreadAlive)
            return false;

        if (mDevice == null || mConnection == null)
            return false;

        StartMIDI(mDevice, mConnection);

        return false;
    }

    // Opens the first MIDI streaming interface of the device and starts
    // reading from its bulk IN endpoint.
    public boolean StartMIDI(UsbDevice device, UsbDeviceConnection connection) {
        Log.i(TAG, ">>> START MIDI INPUT <<<");

        int interfaceCount = device.getInterfaceCount();
        int i = 0;
        while (i != interfaceCount) {
            // mInterface is overwritten on each pass, so after a failed scan it holds the last
            // interface examined, and PauseMIDI releases that one.
            mInterface = device.getInterface(i);
            // Subclass 3 is the USB Audio MIDI Streaming subclass. Only the first such interface
            // is searched; if it has no bulk IN endpoint, the method returns false without
            // checking later interfaces.
            if (mInterface.getInterfaceSubclass() == 3 /*midi*/) {
                final int endpointCount = mInterface.getEndpointCount();
                int endpointIndex = 0;
                while (endpointIndex != endpointCount) {
                    UsbEndpoint endpoint = mInterface.getEndpoint(endpointIndex);
                    int type = endpoint.getType();
                    int direction = endpoint.getDirection();
                    if (type == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                        if (direction == UsbConstants.USB_DIR_IN) {
                            mDevice = device;
                            if (mDevice != null) {
                                mConnection = connection;
                                boolean res = false;
                                if (mConnection != null) {
                                    // Passing force as true lets Android detach a kernel driver
                                    // that already holds the interface.
                                    res = mConnection.claimInterface(mInterface, true /*force*/);
                                    if (res) {
                                        Log.d(TAG, "MIDI device opened successfully");
                                        // Both flags are set before the thread starts, so its loop
                                        // runs and a second StartMIDI() is rejected at once.
                                        stopMidiThread = false;
                                        midiThreadAlive = true;
                                        startUsbThread(mConnection, endpoint);
                                        return true;
                                    }
                                }
                                Log.d(TAG, "Opening MIDI device failed");
                                Log.d(TAG, "connection=" + mConnection +
                                        "\nclaim-interface=" + res);

                                stopMidiThread = true;
                                midiThreadAlive = false;
                            }
                            // Returns after the first bulk IN endpoint whether or not the claim
                            // succeeded; no other endpoint is tried.
                            return false;
                        }
                    }
                    ++endpointIndex;
                }
                Log.e(TAG, "No suitable endpoint in USB MIDI device");
                return false;
            }
            ++i;
        }
        Log.d(TAG, "Error opening MIDI device (interface cnt=" + interfaceCount + ")");
        return false;
    }
}
