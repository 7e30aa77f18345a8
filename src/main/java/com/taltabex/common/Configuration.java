package com.taltabex.common;

// The engine's configuration, kept by the native side.
public class Configuration {
    public static native void Load();

    public static native void Save();

    public static native String GetAppParameter(String name);

    public static native int GetMidiPolyphonyVoices();

    public static native void SetMidiPolyphonyVoices(int voices, int reserved);
}
