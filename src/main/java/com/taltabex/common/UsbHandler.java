package com.taltabex.common;

// USB host devices: audio interfaces and MIDI controllers attached to the device.
public class UsbHandler {
    private static boolean hasUsbHostFeature = false;

    public static void SetHasUsbHostFeature(boolean hasFeature) {
        hasUsbHostFeature = hasFeature;
    }

    public static boolean IsUsbSupported() {
        return hasUsbHostFeature;
    }
}
