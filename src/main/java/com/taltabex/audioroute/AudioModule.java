package com.taltabex.audioroute;

/**
 * The audio side of an app that a host app routes audio through: the host activates it with the
 * channels it gets, runs and stops it, and deactivates it.
 */
public abstract class AudioModule {
    protected abstract void Activate(int inputs, int outputs);

    protected abstract void SetRunning(boolean running);

    protected abstract void Deactivate();
}
