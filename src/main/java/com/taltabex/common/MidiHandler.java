/*
 * Bridges Android MIDI devices to native code through one shared instance. SetupMidi stores the
 * Context and reports device additions and removals to native code. getDevicesInfo flattens every
 * port of one direction into a list whose positions serve as flat indexes, which the accessors and
 * openDevice look up. openDevice returns a MidiDeviceHandler that opens the port once the device
 * opens, forwards incoming bytes to onMidiInputData and sends outgoing messages. getDevicesInfo
 * must run for a direction before those lookups, since each list is null until then.
 */
package com.taltabex.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.midi.MidiDevice;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiInputPort;
import android.media.midi.MidiManager;
import android.media.midi.MidiOutputPort;
import android.media.midi.MidiReceiver;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.taltabex.diapason.DiapasonApp;

import java.io.IOException;
import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.M)
public class MidiHandler {

    Context theContext;


    static MidiHandler _instance;
    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static MidiHandler Instance()
    {
        if (_instance == null)
        {
            _instance = new MidiHandler();
        }
        return _instance;
    }

    /**
     * Owns one opened device and one of its ports. Entries with isInput set open the device's
     * output port and receive from it; the others open its input port and send to it. closedevice
     * may arrive before the asynchronous open completes.
     */
    public class MidiDeviceHandler implements MidiManager.OnDeviceOpenedListener
    {
        MidiDeviceFlat midiDeviceFlat;
        MidiDevice theDevice = null;
        MidiInputPort inputPort = null;
        MidiOutputPort outputPort = null;
        boolean closeRequested = false;

        MidiDeviceHandler(MidiDeviceFlat d)
        {
            midiDeviceFlat = d;
        }

        /**
         * When the open has not completed yet, the flag makes onDeviceOpened close the device as
         * soon as it arrives.
         */
        public void closedevice()
        {
            if (theDevice == null)
            {
                closeRequested = true;
            }
            else
            {
                doClose();
            }
        }

        /**
         * Only inputPort is set to null, which makes both send methods return false afterwards.
         */
        void doClose()
        {
            try
            {
                if (midiDeviceFlat.isInput != 0)
                {
                    if (outputPort != null) outputPort.close();
                }
                else
                {
                    if (inputPort != null) inputPort.close();
                    inputPort = null;
                }

                if (theDevice != null) theDevice.close();
            }
            catch (IOException e)
            {
                Log.i("MIDI","Error closing midi device");
            }
        }

        @Override
        public void onDeviceOpened(final MidiDevice device)
        {
            // Stored before the close check so that doClose can close a device whose open finished
            // after closedevice was called.
            theDevice = device;

            if (closeRequested)
            {
                doClose();
                return;
            }

            // MidiManager passes null when the open fails, so nothing is set up.
            if (device == null) return;
            if (midiDeviceFlat == null) return;

            Runnable r = new Runnable() {
                @Override
                public void run()
                {

                    if (midiDeviceFlat.isInput != 0)
                    {


                        // The device's output port delivers its data to the app. Each message goes
                        // to native code tagged with the entry's flat index, not its device
                        // position.
                        outputPort = device.openOutputPort(midiDeviceFlat.port);
                        if (outputPort == null) return;

                        outputPort.connect(new MidiReceiver() {
                            @Override

                            public void onSend(byte[] data, int offset, int count, long timestamp){
                                MidiHandler.this.onMidiInputData(midiDeviceFlat.flatdeviceIndex, data, offset, count, timestamp);
                            }
                        });
                    }
                    else
                    {
                        try
                        {
                            inputPort = device.openInputPort(midiDeviceFlat.port);

                        }
                        catch (NullPointerException e)
                        {
                            nTrackLog.d("MidiHandler", "NullPointerException in openInputPort");
                        }
                    }
                }
            };

            // run() is called directly, so port setup happens on the thread delivering
            // onDeviceOpened, which is the main looper thread given the Handler passed in
            // openDevice.
            new Thread(r).run();
        }

        /**
         * Sends the whole buffer in one call. Returns false when no input port is open, which is
         * always the case for entries with isInput set, or when the send fails.
         */
        boolean sendLongMessage(byte[] buff)
        {
            if (inputPort==null) return false;
            try
            {
                inputPort.send(buff,0,buff.length);
            }
            catch (IOException e)
            {
                Log.i("MIDI","Error closing sending midi event");
                return false;
            }
            return true;
        }

        /**
         * Sends a three-byte message such as note on (0x90, 60, 100); the same false cases apply.
         */
        boolean sendShortMessage(byte a,byte b,byte c)
        {
            if (inputPort==null) return false;
            try
            {
                inputPort.send(new byte[]{a,b,c},0,3);
            }
            catch (IOException e)
            {
                Log.i("MIDI","Error closing sending midi event");
                return false;
            }
            return true;
        }

    };


    /**
     * Rebuilt on each getDevicesInfo call: devicesFlatIn (inout != 0) has one entry per device
     * output port, devicesFlatOut one per device input port. Devices with 2 and 1 output ports
     * give in-entries 0 and 1 for device 0 and entry 2 for device 1.
     */
    ArrayList<MidiDeviceFlat> devicesFlatIn;
    ArrayList<MidiDeviceFlat> devicesFlatOut;


    @TargetApi(Build.VERSION_CODES.M)
    public void SetupMidi(final Context ctx)
    {
        theContext = ctx;

        // theContext is already set here, so getDevicesInfo can still list devices even though no
        // callback is registered.
        if (DiapasonApp.IsChromeOS() && Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
        {
            // MIDI is not set up on ChromeOS before Android P.
            return;
        }

        if (theContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MIDI))
        {
            SetupNativeMIDI();

            MidiManager manager = (MidiManager)ctx.getSystemService(Context.MIDI_SERVICE);

            // With a null Handler the callback thread is unspecified, so each event is posted to
            // the main looper and NativeMIDIDevicesChanged runs on the main thread.
            manager.registerDeviceCallback(new MidiManager.DeviceCallback()
            {
                @Override
                public void onDeviceAdded(MidiDeviceInfo info)
                {
                    new Handler(Looper.getMainLooper()).post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            MidiHandler.this.NativeMIDIDevicesChanged();
                        }
                    });
                }

                @Override
                public void onDeviceRemoved(MidiDeviceInfo info)
                {
                    new Handler(Looper.getMainLooper()).post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            MidiHandler.this.NativeMIDIDevicesChanged();
                        }
                    });
                }

            }, null);
        }
    }

    public native void NativeMIDIDevicesChanged();

    public native void SetupNativeMIDI();

    @TargetApi(Build.VERSION_CODES.M)
    public String[] getDevicesInfo(int inout)
    {
        // Returns an empty array when SetupMidi has not run or the feature is missing; the stored
        // lists keep their previous contents.
        if (theContext==null ) return new String[]{};
        if (!theContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MIDI)) return new String[]{};

        MidiManager manager = (MidiManager)theContext.getSystemService(Context.MIDI_SERVICE);

        MidiDeviceInfo[] devices = manager.getDevices();

        if (inout != 0)
        {
            devicesFlatIn = new ArrayList<MidiDeviceFlat>();
            for (int i = 0; i < devices.length; i++)
            {
                // Falls back to the product name; if both are missing, the concatenation below
                // gives null 0 for device 0. Appending the array position keeps equally named
                // devices apart, and all ports of a device share one name.
                String name = (String)devices[i].getProperties().get(MidiDeviceInfo.PROPERTY_NAME);
                if (name == null) name = (String)devices[i].getProperties().get(MidiDeviceInfo.PROPERTY_PRODUCT);

                for (int j = 0; j < devices[i].getOutputPortCount();  j++)
                {
                    MidiDeviceFlat f = new MidiDeviceFlat();
                    f.name = name + ' ' + Integer.toString(i);
                    f.device = i;
                    f.deviceId = devices[i].getId();
                    f.port = j;
                    f.flatdeviceIndex = devicesFlatIn.size();
                    f.isInput = 1;
                    devicesFlatIn.add(f);
                }
            }
            ///return in input*flatten devices* for your mapping...
            ArrayList<String> info = new ArrayList<String>();
            for (int i=0; i < devicesFlatIn.size(); i++)
            {
                info.add(devicesFlatIn.get(i).name);
            }

            String[] ret = new String[0];
            return info.toArray(ret);
        }
        else
        {
            devicesFlatOut = new ArrayList<MidiDeviceFlat>();
            for (int i = 0; i < devices.length; i++)
            {
                String name = (String)devices[i].getProperties().get(MidiDeviceInfo.PROPERTY_NAME);
                if (name == null) name = (String)devices[i].getProperties().get(MidiDeviceInfo.PROPERTY_PRODUCT);

                for (int j = 0;  j < devices[i].getInputPortCount(); j++)
                {
                    MidiDeviceFlat f = new MidiDeviceFlat();
                    f.name = name + ' ' + Integer.toString(i);
                    f.device = i;
                    f.deviceId = devices[i].getId();
                    f.port = j;
                    f.flatdeviceIndex = devicesFlatOut.size();
                    f.isInput = 0;
                    devicesFlatOut.add(f);
                }
            }

            ///return output*flatten devices* for your mapping...
            ArrayList<String> info = new ArrayList<String>();
            for (int i=0; i < devicesFlatOut.size(); i++)
            {
                info.add(devicesFlatOut.get(i).name);
            }

            String[] ret = new String[0];
            return info.toArray(ret);
        }
    }

    /**
     * Returns the device's position in the getDevices array as read at listing time, or -1 when
     * the flat index is at or past the list size.
     */
    public int getDevicesInfoDev(int flaidx, int inout)
    {
        if (inout != 0)
        {
            if (flaidx >= devicesFlatIn.size()) return -1;
            return devicesFlatIn.get(flaidx).device;
        }
        else
        {
            if (flaidx >= devicesFlatOut.size()) return -1;
            return devicesFlatOut.get(flaidx).device;
        }
    }

    /**
     * Returns the MidiDeviceInfo id, which stays with the device rather than its array position;
     * -1 past the end.
     */
    public int getDevicesInfoDevUnique(int flaidx, int inout)
    {
        if (inout != 0)
        {
            if (flaidx >= devicesFlatIn.size()) return -1;
            return devicesFlatIn.get(flaidx).deviceId;
        }
        else
        {
            if (flaidx >= devicesFlatOut.size()) return -1;
            return devicesFlatOut.get(flaidx).deviceId;
        }
    }

    /**
     * Returns the port number within its device, counted separately for input and output ports; -1
     * past the end.
     */
    public int getDevicesInfoPort(int flaidx, int inout)
    {
        if (inout != 0)
        {
            if (flaidx >= devicesFlatIn.size()) return -1;
            return devicesFlatIn.get(flaidx).port;
        }
        else
        {
            if (flaidx >= devicesFlatOut.size()) return -1;
            return devicesFlatOut.get(flaidx).port;
        }
    }

    /**
     * Receives the flat index, raw bytes and timestamp from each output-port receiver.
     */
    native void onMidiInputData(int device, byte[] data, int offset, int count, long timestamp);

    /**
     * Re-reads getDevices and indexes it by the position stored at listing time, guarded only by a
     * length check. The device then opens asynchronously, with callbacks on the main looper. The
     * returned handler has no port until onDeviceOpened runs. IllegalArgumentException or any
     * other runtime exception returns null.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public MidiDeviceHandler openDevice(int inout, int flaidx)
    {
        if (!theContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MIDI))
        {
            return null;
        }
        try
        {
            MidiManager manager = (MidiManager) theContext.getSystemService(Context.MIDI_SERVICE);
            MidiDeviceInfo[] devices = manager.getDevices();

            if (inout != 0)
            {
                if (flaidx >= devicesFlatIn.size()) return null;

                MidiDeviceFlat midiDeviceFlat = devicesFlatIn.get(flaidx);
                if (midiDeviceFlat.device >= devices.length) return null;

                MidiDeviceInfo theirDevice = devices[midiDeviceFlat.device];

                MidiDeviceHandler out = new MidiDeviceHandler(midiDeviceFlat);

                manager.openDevice(theirDevice, out, new Handler(Looper.getMainLooper()));

                return out;
            }
            else
            {
                if (flaidx >= devicesFlatOut.size()) return null;

                MidiDeviceFlat midiDeviceFlat = devicesFlatOut.get(flaidx);
                if (midiDeviceFlat.device >= devices.length) return null;

                MidiDeviceInfo info = devices[midiDeviceFlat.device];

                MidiDeviceHandler out = new MidiDeviceHandler(midiDeviceFlat);

                manager.openDevice(info, out, new Handler(Looper.getMainLooper()));

                return out;
            }
        }
        catch (IllegalArgumentException e)
        {
            nTrackLog.i("MidiHandler", "IllegalArgumentException in MIDI openDevice: "+e.toString());
        }
        catch (RuntimeException e)
        {
            nTrackLog.i("MidiHandler", "RuntimeException in MIDI openDevice: "+e.toString());
        }

        return null;
    }
}
