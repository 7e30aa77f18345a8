package com.taltabex.studio;

import com.taltabex.audioroute.AudioModule;

/**
 * The engine as an Audioroute module of a host app (it then takes its audio from the host), and
 * the engine's list of installed modules that it hosts as plugins.
 */
public class AudioModulenTrack extends AudioModule
{
	@Override protected native void Activate(int inputs, int outputs);
	@Override protected native void SetRunning(boolean running);
	@Override protected native void Deactivate();

	// A module found by the scan; isFirst starts a new list.
	public static native void onNewAudiorouteModule(String friendlyName, String packagename, int numericId, boolean wantsMidi, boolean isSynth, boolean isFirst);

	// A plugin instance the engine asked for is created and can be connected.
	public static native void activateAudioRoutePlugin(int moduleindex, int instanceId, String packagename);
}
