/*
 * Keeps the native sequencer's latency compensation in step with a value saved in preferences,
 * along with the buffer size, buffer count and sample rate in force when it was saved. Set stores
 * all of these, and Load pushes the saved value back to native code. IsDirty compares the saved
 * settings with the current ones to tell when a new value is needed.
 */
package com.taltabex.common;

import android.util.Log;

public class LatencyCompensation
{
    // This class handles the setting of the latency compensation value stored in the native sequencer.

    // If values stored in preferences are different than what is read right now, we must re calculate latency
    private static final String PREF_NUMBUFF = "latency_compensation_numbuffers";
    private static final String PREF_BUFFSIZE = "latency_compensation_buffersize";
    private static final String PREF_SAMPRATE = "latency_compensation_samplerate";
    private static final String PREF_COMPENSATION = "latency_compensation";

    // Checks if the stored latency compensation value is missing or no longer matches
    // the current audio settings.
    public static boolean IsDirty()
    {
        String reason;

        // The checks run in order and the first failure wins. A saved value of 0, also the default
        // when nothing was saved, always counts as dirty. For example, a stored rate of 44100
        // against a current 48000 logs GetSampleRate mismatch: 44100 != 48000 and returns true.
        int comp = PrefManager.LoadInt(PREF_COMPENSATION, 0);
        if (comp == 0) {
            reason = "Latency compensation is 0";
        } else {

            int framesPerBuffer = AudioDevice.GetFramesPerBuffer(true);
            if (PrefManager.LoadInt(PREF_BUFFSIZE, 0) != framesPerBuffer) {
                reason = "GetFramesPerBuffer mismatch";
            } else {

                int numberOfBuffers = AudioDevice.GetNumberOfBuffers(true);
                if (PrefManager.LoadInt(PREF_NUMBUFF, 0) != numberOfBuffers) {
                    reason = "GetNumberOfBuffers mismatch";
                }
                else
                {
                    int sampleRate = AudioDevice.GetSampleRate(true);
                    int storedRate = PrefManager.LoadInt(PREF_SAMPRATE, 0);
                    if (storedRate != sampleRate) {
                        reason = "GetSampleRate mismatch: " + storedRate + " != " + sampleRate;
                    }
                    else
                    {
                        return false;
                    }
                }
            }
        }
        
        Log.d("LATENCY_TRIGGER", reason);

        return true;
    }

    public static void Load()
    {
        NativeSetCompensation( PrefManager.LoadInt(PREF_COMPENSATION, 0) );
    }

    public static void Set(int value)
    {
        NativeSetCompensation( value );
        PrefManager.SaveInt(PREF_SAMPRATE, AudioDevice.GetSampleRate(true));
        PrefManager.SaveInt(PREF_NUMBUFF, AudioDevice.GetNumberOfBuffers(true));
        PrefManager.SaveInt(PREF_BUFFSIZE, AudioDevice.GetFramesPerBuffer(true));
        PrefManager.SaveInt(PREF_COMPENSATION, value);
    }

    /**
     * Preferences are untouched, so a later Load restores the saved value, and Get returns 0 until
     * then.
     */
    public static void Ignore()
    {
        NativeSetCompensation(0);
    }

    public static int Get()
    {
        return NativeGetCompensation();
    }

    private static native int NativeGetCompensation();
    private static native void NativeSetCompensation(int value);
}
