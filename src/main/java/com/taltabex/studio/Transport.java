/*
 * Static bridge to the native transport, covering count-in, loop, metronome, playback, recording
 * and engine start.
 */
package com.taltabex.studio;

import com.taltabex.common.AudioDevice;

public class Transport {
	public static native void SetCountin(boolean countin);

	public static native boolean GetCountin();

	public static native int GetCountinPosition();

	public static native void Rewind();

	public static native void SetLoop(boolean loop);

	public static native boolean GetLoop();

	public static native void SetMetronome(boolean metronome);

	public static native int GetTracksCount();

	public static native void StartAudioEngine();

	public static native void StartRecord();

	public static native void StopPlayback();

	public static native void StopPlaybackImmediately();

	public static native boolean IsPlaying();

	public static native boolean IsRecording();

	/**
	 * Starting needs audio focus; without it nothing plays and false is returned, while stopping
	 * always returns true. The result says whether the toggle went ahead, not whether audio is now
	 * playing.
	 */
	public static boolean TogglePlay() {
		if (!IsPlaying()) {
			if (!AudioDevice.AudioFocusOk()) {
				return false;
			}
			TogglePlayback();
		} else {
			StopPlayback();
		}
		return true;
	}

	public static native boolean ToggleTimeFormatMBT();

	private static native void TogglePlayback();
}
