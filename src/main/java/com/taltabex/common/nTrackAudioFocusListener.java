package com.taltabex.common;

import android.media.AudioManager;

// Follows the app's audio focus: on a loss the drivers stop, unless audio may run in the
// background; when focus comes back they start again.
public class nTrackAudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    private boolean hasAudioFocus = false;

    public void SetHasAudioFocus(boolean hasFocus) {
        hasAudioFocus = hasFocus;
    }

    public boolean DoesHaveAudioFocus() {
        return hasAudioFocus;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            boolean hadFocus = hasAudioFocus;
            hasAudioFocus = true;
            if (!hadFocus)
                AudioDevice.Start();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            hasAudioFocus = false;
            if (!AudioDevice.AllowBackgroundAudio())
                AudioDevice.Stop();
        }
    }
}
