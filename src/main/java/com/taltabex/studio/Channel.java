package com.taltabex.studio;

// A channel of the engine's mixer, by index.
public class Channel {
    // 0 audio track with live input, 1 track without live input (MIDI or bus)
    public static native int GetMode(int channel);
    public static native int GetOrder(int channel);
}
