package com.taltabex.common;

// One port of a MIDI device in MidiHandler's flat list.
public class MidiDeviceFlat {
    public String name;
    public int device;
    public int deviceId;
    public int port;
    public int flatdeviceIndex;
    public int isInput;
}
