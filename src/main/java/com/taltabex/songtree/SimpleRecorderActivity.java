/*
 * Hosts the recorder fragment and drives the transport from four buttons, refreshing their labels
 * after each action. The static comingFromReviewRec flag links this screen with the review: the
 * next onResume clears it and rewinds. Billing runs through a PurchaseManagerStudio set up in
 * onStart and disposed in onStop, while level checks, subscription invites, latency and metronome
 * dialogs go to RecorderHelper. Subclasses hook in through AfterCreate and can return false from
 * isSimpleRecorder so that stopping a take opens no review.
 */
package com.taltabex.songtree;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.taltabex.common.NativeWindowHost;
import com.taltabex.common.QuickAlert;
import com.taltabex.common.nTrackBaseActivity;
import com.taltabex.studio.PurchaseManagerStudio;
import com.taltabex.studio.Transport;

import java.io.File;

/**
 * The Songtree recorder: the engine's recorder view (RecorderFragment) with the simple one-track
 * controls: record, count-in, play back. Stopping a recording opens the review of the takes;
 * coming back from it rewinds, ready for the next take.
 */
public class SimpleRecorderActivity extends nTrackBaseActivity implements View.OnClickListener
{
    /** Set by the review screen as it closes. */
    protected static boolean comingFromReviewRec = false;

    RecorderFragment recorder;
    RecorderHelper helper = new RecorderHelper();
    PurchaseManagerStudio purchaseManager = new PurchaseManagerStudio();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_recorder);
        // After the activity is recreated the fragment manager has already restored the fragment,
        // so it is looked up first and added only when absent, which avoids a second copy.
        recorder = (RecorderFragment) getFragmentManager().findFragmentById(R.id.recorder_container);
        if (recorder == null) {
            recorder = RecorderFragment.Create();
            getFragmentManager().beginTransaction().add(R.id.recorder_container, recorder).commit();
        }
        findViewById(R.id.button_close).setOnClickListener(this);
        findViewById(R.id.button_simple_rec).setOnClickListener(this);
        findViewById(R.id.button_play).setOnClickListener(this);
        findViewById(R.id.countin_button).setOnClickListener(this);
        findViewById(R.id.takes_spinner).setVisibility(View.GONE);
        // The engine is started before UpdateButtons reads its state.
        Transport.StartAudioEngine();
        UpdateButtons();
        // Runs last, after listeners and labels are set, so subclasses can change any of them.
        AfterCreate();
    }

    /** Called once the layout is set, for the screens built on this one. */
    protected void AfterCreate()
    {
    }

    /**
     * A subclass returning false keeps the user on its own screen when a recording stops.
     */
    protected boolean isSimpleRecorder()
    {
        return true;
    }

    /**
     * Play reads Stop only while playing and not recording; during a recording the record button
     * carries Stop instead.
     */
    void UpdateButtons()
    {
        ((Button) findViewById(R.id.button_simple_rec)).setText(Transport.IsRecording() ? "Stop" : "Record");
        ((Button) findViewById(R.id.button_play)).setText(Transport.IsPlaying() && !Transport.IsRecording() ? "Stop" : "Play");
        ((Button) findViewById(R.id.countin_button)).setText(Transport.GetCountin() ? "Count-in: on" : "Count-in: off");
    }

    /** The recorder shows the user's avatar and, when overdubbing, the parent song owner's. */
    void SetAvatars()
    {
        // The user's avatar is passed only when its file exists; otherwise the recorder keeps
        // whatever it showed.
        if (new File(SongtreeApi.GetUserAvatar()).exists())
            recorder.SetUserAvatar(SongtreeApi.GetUserAvatar());
        // A parent id of -1 is taken as a song with no parent, so only the user's avatar is shown.
        if (SongtreeUtils.GetSongtreeParentIdFromSong() == -1)
            return;
        SongInfo parent = SongtreeUtils.LoadParentSongInfo();
        // The parent owner's member id is the request tag; a failed download sets nothing, and as
        // this runs on each resume the image is asked for again each time.
        SongtreeApi.GetImage(parent.member_avatar, parent.memberId, new SongtreeApi.RequestListener() {
            @Override
            void OnImageReceived(boolean success, String localPath, int tag) {
                if (success)
                    recorder.SetParentAvatar(localPath);
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        // Close leaves through onBackPressed without refreshing labels; every other case refreshes
        // them after acting.
        switch (v.getId()) {
            case R.id.button_close:
                onBackPressed();
                return;
            case R.id.countin_button:
                Transport.SetCountin(!Transport.GetCountin());
                break;
            case R.id.button_play:
                Transport.TogglePlay();
                break;
            case R.id.button_simple_rec:
                // When idle this starts recording; when recording it stops the transport and, for
                // the simple recorder, opens the review, whose closing sets comingFromReviewRec.
                if (!Transport.IsRecording()) {
                    Transport.StartRecord();
                    break;
                }
                Transport.StopPlayback();
                if (isSimpleRecorder())
                    startActivity(new Intent(this, ReviewRecordingActivity.class));
                break;
        }
        UpdateButtons();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Billing is set up on each start and disposed in onStop, so purchase events arrive only
        // while the activity is visible.
        purchaseManager.StartSetup(this, purchaseListener);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The flag is cleared at once so a later resume, such as after the share screen, doesn't
        // rewind again.
        if (comingFromReviewRec) {
            comingFromReviewRec = false;
            Transport.Rewind();
        }
        UpdateButtons();
        // Labels and avatars are refreshed on every resume, including after the review screen.
        SetAvatars();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        purchaseManager.Dispose();
    }

    @Override
    public void onBackPressed()
    {
        // Playback is stopped first so leaving the screen doesn't leave the transport playing.
        if (Transport.IsPlaying())
            Transport.StopPlayback();
        super.onBackPressed();
    }

    /** Levels are the store's, as in the studio; a purchase is told to the engine. */
    PurchaseManagerStudio.PurchaseListener purchaseListener = new PurchaseManagerStudio.PurchaseListener() {
        @Override
        public void OnInventoryRefreshed(PurchaseManagerStudio studio, boolean isSubscriptionServiceFree, String messageForError, boolean checkLoggedIfSubscribed) {
        }

        @Override
        public void OnItemPurchaseStateChange(String messageForSuccess, boolean nowPurchased) {
            // Any change of purchase state, bought or not, refreshes the store.
            OnPurchaseRefreshStore();
        }

        @Override
        public void OnPurchaseFailed(String messageForError, String errorDetails) {
            // Only failures reach the user here; inventory, unlogged and setup-failure events do
            // nothing.
            QuickAlert.Error("Billing", getString(R.string.unable_to_purchase), errorDetails, false);
        }

        @Override
        public void OnPurchaseSuccessNotLogged() {
        }

        @Override
        public void OnBillingSetupFailed(PurchaseManagerStudio purchaseManagerStudio) {
        }
    };

    @Override
    public boolean HasLevel(int level, boolean showMessageIfNot, String message)
    {
        // Level checks go through this activity's purchaseManager, which onStart sets up.
        return helper.HasLevel(this, purchaseManager, level, showMessageIfNot, message);
    }

    @Override
    public void ShowSubscriptionInvite(int mode, String reason)
    {
        helper.ShowSubscriptionInvite(this, purchaseManager, mode, reason);
    }

    @Override
    public void VerifyExistingSubscriptions()
    {
        purchaseManager.VerifyExistingSubscriptions(this);
    }

    @Override
    public void ShowLatencyEstimationDialog(boolean compareWithEstimate)
    {
        helper.ShowLatencyEstimator(this, compareWithEstimate);
    }

    @Override
    public void DismissLatencyEstimationDialog()
    {
        helper.DismissLatencyEstimationDialog();
    }

    @Override
    public void OnDeviceChanged(int changeType)
    {
        // Only change type 1 dismisses the latency dialog; any other value is ignored.
        if (changeType == 1)
            DismissLatencyEstimationDialog();
    }

    /** Recording goes on without the estimate. */
    @Override
    public void OnLatencyEstimationRefused()
    {
        // The labels are refreshed because this start happens outside onClick.
        Transport.StartRecord();
        UpdateButtons();
    }

    @Override
    public void ShowMetronomeDialog()
    {
        helper.ShowMetronome(this);
    }

    @Override
    public void ShareSong()
    {
        CommunityActivity.OnShareButtonClicked(this, "Recorder");
    }

    @Override
    public void StartSongtreeCommunity()
    {
        startActivity(new Intent(this, CommunityActivityFullscreen.class));
    }

    /** The engine's popup windows (998), such as the take mode; the recorder has no other panels. */
    @Override
    public void CreateAndroidHostWindow(int whichWindow, long dockWindow)
    {
        // Any other window id is ignored; the popup is attached to the recorder fragment's view.
        if (whichWindow == 998)
            new NativeWindowHost().Display(this, whichWindow, dockWindow, recorder.getView());
    }

    // The recorder starts the engine as it opens, without asking. The studio's panels, its tracks,
    // effects and mixdown are not part of it: their requests are ignored.
    @Override protected void showStartAudioView() { }
    @Override public void OnSongBeforeOpen() { }
    @Override public void OnSongBeforeClose() { }
    @Override public void AskToAddAudioTrack() { }
    @Override public void AskToAddMIDITrack(int channelTypeMidiOnly) { }
    @Override public void AskToAddInstrument() { }
    @Override public void AskToAddStepSequencerTrack(boolean returnTrackId) { }
    @Override public void CloseMixerStripeIfVisible() { }
    @Override public void OnMIDIKeyboardButtonClicked() { }
    @Override public void OnMainMixerButtonClicked() { }
    @Override public void OnScreenDrumsClicked() { }
    @Override public void OnLoopBrowserClicked() { }
    @Override public void RemoveEffect(int which, long powerSwitchID) { }
    @Override public void ShowEffectBox(int order) { }
    @Override public void ShowNewTrackNameDialog() { }
    @Override public void ToggleEqualizer() { }
    /**
     * The equalizer is always reported hidden (0), matching ToggleEqualizer doing nothing.
     */
    @Override public int IsEqualizerVisible() { return 0; }
    @Override public void UpdateMessagesFromAudio(int isFull) { }
    @Override public void OnBounceRequested() { }
}
