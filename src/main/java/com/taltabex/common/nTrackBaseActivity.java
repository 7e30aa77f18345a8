package com.taltabex.common;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;

import com.taltabex.diapason.DiapasonApp;
import com.taltabex.studio.BackgroundService;
import com.taltabex.studio.R;
import com.taltabex.studio.Song;

import java.util.ArrayList;

// Base of the studio screens: the subscription level checks, the engine's song and device
// listeners, USB devices, the start of the audio engine, and the requests the engine and the
// panels make of the screen that hosts them.
public abstract class nTrackBaseActivity extends Activity implements Song.SongEventListener, AudioDevice.AudioDeviceListener, UsbHandler.UsbListener {
    public interface ActivityDestroyListener {
        void OnActivityDestroyed(Activity activity);
    }

    static final String SHOW_START_AUDIO_PREF = "showstartaudio";
    // Saved by the "Don't show this again" answer: the engine then starts with the first play.
    static final int SHOW_START_AUDIO_NEVER = 99;

    private boolean createOk = false;
    private final ArrayList<ActivityDestroyListener> destroyListeners = new ArrayList<ActivityDestroyListener>();
    protected UsbHandler usbHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DiapasonApp.libraryLoadingError)
            return;

        Song.AddListener(this);
        AudioDevice.AddListener(this);
        usbHandler = new UsbHandler(this, this);
        createOk = true;

        if (PrefManager.LoadInt(SHOW_START_AUDIO_PREF, 0) != SHOW_START_AUDIO_NEVER)
            showStartAudioView();
    }

    // Audio that may go on in the background keeps the app in the foreground while its screen is
    // away, with the service's notification.
    @Override
    protected void onStart() {
        super.onStart();
        if (BackgroundService.instance != null)
            BackgroundService.stopService(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (createOk && !isFinishing() && AudioDevice.AllowBackgroundAudio())
            BackgroundService.startService(this, null, BitmapFactory.decodeResource(getResources(), R.drawable.songtree_icon));
    }

    @Override
    protected void onDestroy() {
        for (ActivityDestroyListener listener : new ArrayList<ActivityDestroyListener>(destroyListeners))
            listener.OnActivityDestroyed(this);
        destroyListeners.clear();
        if (createOk) {
            Song.RemoveListener(this);
            AudioDevice.RemoveListener(this);
            usbHandler.Release();
        }
        super.onDestroy();
    }

    // True once onCreate found the engine's libraries loaded and set the screen up.
    public boolean CreateOk() {
        return createOk;
    }

    public DiapasonApp GetApplication() {
        return (DiapasonApp) getApplication();
    }

    // Recording needs the microphone; songs are saved on the storage in the builds whose
    // ExternalStorageSetup uses it.
    public String[] GetWantedPermissions() {
        if (!GetApplication().IsStudio() && !GetApplication().IsTest())
            return new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS};
        return new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    public Fragment Find(String tag) {
        return getFragmentManager().findFragmentByTag(tag);
    }

    public void AddActivityDestroyListener(ActivityDestroyListener listener) {
        if (!destroyListeners.contains(listener))
            destroyListeners.add(listener);
    }

    public void RemoveActivityDestroyListener(ActivityDestroyListener listener) {
        destroyListeners.remove(listener);
    }

    public abstract boolean HasLevel(int level, boolean showMessageIfNot, String message);

    // The audio device settings; simplified leaves out the expert ones (for the Songtree recorder).
    public void ShowAudioSettingsDialog(boolean simplified) {
        AudioSettingsDialog.newInstance(usbHandler, simplified).show(getFragmentManager(), "audio_settings_dialog");
    }

    public boolean HasLevelOne(boolean showMessageIfNot, String message) {
        return HasLevel(1, showMessageIfNot, message);
    }

    public boolean HasLevelTwo(boolean showMessageIfNot, String message) {
        return HasLevel(2, showMessageIfNot, message);
    }

    // Asks before starting the audio engine; unless the user said never to ask, the base asks at
    // every creation.
    protected abstract void showStartAudioView();

    // Suite sounds stay on the storage after the subscription that gave them ends: the user may
    // delete them.
    public void CheckDeleteSuiteSounds() {
        new AlertDialog.Builder(this)
                .setTitle("Suite sounds")
                .setMessage("Your subscription no longer includes the Suite sounds. Delete them to free space on the device?")
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        NativeDeleteSuiteSounds();
                    }
                })
                .setNegativeButton("Keep", null)
                .show();
    }

    private native void NativeDeleteSuiteSounds();

    // Tells the engine the owned levels changed, so what they unlock is refreshed.
    public native void OnPurchaseRefreshStore();

    // The engine's on-screen drum pads and loop browser windows; the engine reports their state
    // back to the transport's buttons.
    public native void ToggleScreenDrums();

    public native void ToggleLoopBrowser();

    public native void NativeRemoveEffect(int which, long powerSwitchID);

    // How the Songtree recorder lays new takes over old ones: the engine shows its choices.
    public native void ShowTakeMode();

    @Override
    public void OnUsbDeviceAttached(UsbDevice device) {
        QuickAlert.Toast(device.getProductName() + " connected");
    }

    @Override
    public void OnUsbDeviceDetached(UsbDevice device) {
        QuickAlert.Toast(device.getProductName() + " disconnected");
    }

    // Requests of the panels and of the engine.
    public abstract void AskToAddAudioTrack();

    public abstract void AskToAddMIDITrack(int channelTypeMidiOnly);

    public abstract void AskToAddInstrument();

    public abstract void AskToAddStepSequencerTrack(boolean returnTrackId);

    public abstract void CloseMixerStripeIfVisible();

    public abstract void CreateAndroidHostWindow(int whichWindow, long dockWindow);

    public abstract void ShowLatencyEstimationDialog(boolean compareWithEstimate);

    public abstract void DismissLatencyEstimationDialog();

    public abstract void OnLatencyEstimationRefused();

    public abstract void OnMIDIKeyboardButtonClicked();

    public abstract void OnMainMixerButtonClicked();

    public abstract void OnScreenDrumsClicked();

    public abstract void OnLoopBrowserClicked();

    public abstract void RemoveEffect(int which, long powerSwitchID);

    public abstract void ShowEffectBox(int order);

    public abstract void ShowNewTrackNameDialog();

    public abstract void ShareSong();

    public abstract void ShowMetronomeDialog();

    public abstract void ShowSubscriptionInvite(int mode, String reason);

    public abstract void StartSongtreeCommunity();

    public abstract void ToggleEqualizer();

    public abstract int IsEqualizerVisible();

    public abstract void UpdateMessagesFromAudio(int isFull);

    public abstract void VerifyExistingSubscriptions();

    public abstract void OnBounceRequested();
}
