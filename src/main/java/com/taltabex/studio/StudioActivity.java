/*
 * Runs the main studio screen of the app. On creation it builds the transport, timeline and name
 * bar fragments, picks a purchase manager and scans for audio-route modules. After that it slides
 * panels in and out of two areas: the right pane holds the mixer strip and the songtree pages, and
 * the bottom containers hold bottom panels, the effect box and the equalizer. The fragment fields
 * below are the shared state; the show, close and back-press paths read and null them to decide
 * what is open. Right-pane panels follow a fixed order: ShowFragmentInRightPane places the pane
 * off screen, FinishShowingFragmentInRightPane slides it in, CloseRightPane slides it out, and
 * DoResetRightPane collapses it. The class also receives callbacks from the song engine, audio
 * device, billing, file browser and promo-code server.
 */
package com.taltabex.studio;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.format.Time;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.core.content.FileProvider;

import com.facebook.FacebookSdk;
import com.google.android.gms.common.AccountPicker;
import com.taltabex.audioroute.AudioModule;
import com.taltabex.audioroute.AudioRouteHostController;
import com.taltabex.audioroute.AudiorouteActivityController;
import com.taltabex.common.AnalyticsTracker;
import com.taltabex.common.AudioDevice;
import com.taltabex.common.FakeTouch;
import com.taltabex.common.FilebrowserFragment;
import com.taltabex.common.FilebrowserHandler;
import com.taltabex.common.NativeWindowHost;
import com.taltabex.common.PrefManager;
import com.taltabex.common.QuickAlert;
import com.taltabex.common.RenderingUtils;
import com.taltabex.common.UsbHandler;
import com.taltabex.common.nString;
import com.taltabex.common.nStringID;
import com.taltabex.common.nTrackBaseActivity;
import com.taltabex.common.nTrackLog;
import com.taltabex.common.ntrackapi.NtrackApi;
import com.taltabex.common.ntrackapi.PromoCodeResponse;
import com.taltabex.common.utils.CryptoUtils;
import com.taltabex.common.utils.RateApp;
import com.taltabex.diapason.DiapasonApp;
import com.taltabex.songtree.CommunityActivity;
import com.taltabex.songtree.RecorderHelper;
import com.taltabex.songtree.SongtreeApi;
import com.taltabex.songtree.SongtreeCoverListFragment;
import com.taltabex.songtree.SongtreeLoginDialog;
import com.taltabex.songtree.SongtreeOverdubbingPanel;
import com.taltabex.songtree.SongtreeStudioWizard;
import com.taltabex.songtree.SongtreeUploadDialog;
import com.taltabex.songtree.SongtreeUrl;
import com.taltabex.songtree.SongtreeUtils;
import com.taltabex.songtree.dummy.CoverArtistItemsList;
import com.taltabex.studio.pro.PurchaseManagerStudioPro;
import com.taltabex.tuner.TunerFragment;
import com.taltabex.tuner.TunerProManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements many listener interfaces, so most public methods here are callbacks that either
 * forward to a helper or panel, or open and close one of the fragments held in the fields below.
 */
public class StudioActivity extends nTrackBaseActivity 
    implements AudioDevice.AudioDeviceListener, SaveDialog.SaveDialogListener, Song.SongEventListener, FilebrowserFragment.FilebrowserListener, FilebrowserHandler, PurchaseManagerStudio.PurchaseListener,
    UsbHandler.UsbListener, ToolChangedDelegate, FragmentViewListener, TunerProManager,
    SongtreeCoverListFragment.OnCoverListFragmentInteractionListener, SongtreeLoginDialog.LoginPurchaseListener,
    SongtreeOverdubbingPanel.OnFragmentInteractionListener,
    SongtreeStudioWizard.OnFragmentInteractionListener, AskSaveDialog.AskSaveListener, BounceDialog.BounceDialogListener
{
    /**
     * The four songtree fields are the songtree state. CloseSongtree treats the songtree as closed
     * only when the wizard, overdubbing panel and cover list are null and the community fragment
     * is null or hidden. Setting a field to null therefore changes what back presses and toggles
     * do next.
     */
    SongtreeCoverListFragment songtreeCoverList;
    CommunityActivity songtreeFragment;
    SongtreeStudioWizard songtreeStudioWizard;
    SongtreeOverdubbingPanel songtreeOverdubbingPanel;

    /**
     * The route controller is the shared singleton fetched in onCreate. The host controller is
     * created later in onCreate, after CreateOk, which is why onNewIntent checks both for null.
     */
    protected AudiorouteActivityController audioRouteController;
    protected AudioRouteHostController audioRouteHostController;
    /**
     * Created in onCreate and used only by the redeem dialog to send a code for server
     * verification.
     */
    NtrackApi nTrackApi;

    /**
     * Chosen in onCreate from the app variant and null before that. onStart and
     * onRestoreInstanceState start its setup, onStop disposes it, and the in-app purchase helpers
     * at the end of the class return early while it is null.
     */
    public PurchaseManagerStudio purchaseManager = null;
    /**
     * Created fresh in onCreate, or found again by its tag after a restore. Panel code calls
     * UpdateButtonsForViews on it whenever a bottom or effect panel view appears or goes away.
     */
    private TransportFragment transport = null;
    private FragmentManager fragManager = null;
    /**
     * Created lazily by ShowMixerStripe and then reused. After a restore it is looked up by the
     * tag "the_mixerstripe".
     */
    private MixerStripeFragment mixerStripe = null;
    private BottomPanelFragment bottomPanel = null;
    /**
     * Holds a TunerFragment opened as a panel with visualization mode 2. ToggleEqualizer shows and
     * hides it in the bottom panel container.
     */
    private TunerFragment equalizer = null;
    /**
     * Non-null only while the songtree button is blinking. CancelSongtreeButtonAnimation sets it
     * back to null, so the next blink request always starts a new animation.
     */
    Animation toggleSongtreeAnimation;

    FakeTouch fakeTouch = null;
    /**
     * Static, so it survives the activity being recreated within the same process. It holds the
     * millisecond time of the last start-audio prompt, which showStartAudioView compares against a
     * one-minute window.
     */
    static long lastSplashShow = 0;

    RecorderHelper helper = new RecorderHelper();
    /**
     * Set in onCreate when the launch intent sets up a parent song. OnInventoryRefreshed reads it
     * and clears it, so it suppresses the subscription invite for one inventory refresh only.
     */
    boolean skipSubscriptionInvite = false;
    /**
     * Limits the billing error for pro builds to one alert per activity instance. Non-pro builds
     * see the alert on every failed refresh.
     */
    boolean errorAlreadyPrompted = false;

    /**
     * Values stored under BACK_BUTTON_PREF. onBackPressed undoes on UNDO and ignores the press on
     * NOTHING; ASK, EXIT and any other stored value all reach the base back handling.
     */
    public static final int BACK_BUTTON_ASK = 1;
    public static final int BACK_BUTTON_EXIT = 0;
    public static final int BACK_BUTTON_UNDO = 2;
    public static final int BACK_BUTTON_NOTHING = 3;

    /**
     * Preference key set to 1 the first time the songtree toggle is tapped. Once it is non-zero,
     * AnimateSongtreeButton(true) no longer starts the blink.
     */
    static final String SONGTREE_BUTTON_EVER_CLICK = "SONGTREE_BUTTON_EVER_CLICK";
    private static final String TAG = "Studio";
    public static final String BACK_BUTTON_PREF = "ntrack_studio_back_button_behaviour";

    /**
     * Persistent count of failed purchases. OnPurchaseFailed increments it and adds it to the
     * error details; nothing in this class resets it.
     */
    private static final String PURCHASE_FAILURE_COUNT_PREF = "ntrack_purchase_failures_counter";

    /**
     * Passed to SongtreeApi.SetupServers. The setup result is received here but does not change
     * anything.
     */
    private SongtreeApi.RequestListener apiRequestListener = new SongtreeApi.RequestListener() {
        @Override
        public void OnServerSetupCompleted(boolean success) {
        }
    };

    /**
     * Handles the server reply to a promo-code check, in this order: parse the reply, check it is
     * valid, check the result flag and error code, verify the signature, map the product to a
     * level, and only then activate the level.
     */
    NtrackApi.Listener apiListener = new NtrackApi.Listener() {
        @Override
        public void OnResponseReceived(String account, String code, String responseText) {
            PromoCodeResponse response = PromoCodeResponse.FromString(responseText);
            // A reply that could not be parsed is reported through CodeError, so the raw response
            // text appears in the error details.
            if ( !response.valid ) {
                CodeError("Something went wrong. Please check your connection and retry. ", response.raw);
                return;
            }

            if ( !response.result ) {
                String message;
                // Only two error codes get a plain message: -102 means the code belongs to another
                // account and -101 means an invalid code. For example, errorCode -102 shows the
                // different-account alert. Any other code goes to CodeError with the raw reply and
                // returns.
                if ( response.errorCode == -102 ) {
                    message = "The code is already associated to a different account.";
                } else if ( response.errorCode == -101 ) {
                    message = "The code is not valid. Please retry.";
                } else {
                    CodeError("Cannot verify the code, please check your connection and retry", response.raw);
                    return;
                }
                QuickAlert.Simple(message);
                return;
            }

            // The server signs the account together with the unlocked product
            if ( !CryptoUtils.VerifySignature(account + response.product, response.signature,
                    "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxwOallniV0iWOAAIf8TGqqbxAT6+WSFKh68GsOhGn5/bsQg81Tky0qQvDIJA/7dBjJRo0SM7W71YX8N/3AeJRzuhHjBPGy6YFn2KkVeCW+HW5K/Pbi61oVTU+698ly7y0pNCxJ00tHADVBM2QHJvbQGybtGzVs+NtVPpyJ5jwrBkpItMEOPY8MPd0ht2Iu8w1UkF69gkByhn6b8x+d4PjgHa4LjMlixRmYoHkjJF9hzPGuYM8qrHhGNDk+6+qe3y6eoM+CxYnVh5XyDTLs66xzn8JWZvQrl+BpuCds1G2FN3IfSkyokFjRprsN607FoBYRxPKWJircVI+PIEMXt4BQIDAQAB") ) {
                // A failed signature check returns before any level is chosen, so
                // SetPromoCodeActive is never reached with an unverified product.
                CodeError("Code activation error, cannot trust server.", response.raw);
                return;
            }

            // Product "10059" maps to level 1 and "10060" to level 2. Any other product is
            // rejected, so an unknown product cannot unlock anything.
            int level;
            if ( response.product.equals("10059") ) {
                QuickAlert.Simple("STANDARD version is now unlocked. Have fun!");
                level = 1;
            } else if ( response.product.equals("10060") ) {
                QuickAlert.Simple("PRO version is now unlocked. Have fun!");
                level = 2;
            } else {
                CodeError("Something went wrong. Unknown purchase level.", response.raw);
                return;
            }
            // Reached only after every check above has passed. The account and code are stored
            // together with the level.
            purchaseManager.SetPromoCodeActive(level, account, code);
        }
    };

    /**
     * Requests the permissions from GetWantedPermissions through the application, then starts the
     * audio device from inside the permission callback. Audio therefore starts only after the
     * permission request finishes.
     */
    void DoStartAudioAfterConsent()
    {
        final StudioActivity theContext = this;
        GetApplication().requestAudioPermissions(this, new DiapasonApp.requestPermissionResultListener() {
            @Override
            public Activity getActivity() {
                // The application uses this to find the activity it should show the permission
                // request in.
                return theContext;
            }

            @Override
            public void onPermissionResult(int result) {
                AudioDevice.Start();
            }
        }, GetWantedPermissions(), false, true);
    }

    /**
     * Decides whether the start-audio prompt must be shown. The negative button opens a second,
     * explanatory dialog, and only that dialog's OK stores the "showstartaudio" preference value
     * 99.
     */
    @Override
    protected void showStartAudioView()
    {
        // If the dialog was shown less than a minute ago, start the audio without asking again
        if ( System.currentTimeMillis() < lastSplashShow + 60 * 1000 ) {
            // Example: the prompt was shown at time T and this runs again at T+30 s. Since T+30 s
            // is below T+60 s, audio starts directly and the timestamp is refreshed, so calls
            // closer than a minute apart keep skipping the dialog.
            DoStartAudioAfterConsent();
            lastSplashShow = System.currentTimeMillis();

            return;
        }

        // Recorded before the dialog is built, so the one-minute window starts when the prompt is
        // shown, not when the user answers it.
        lastSplashShow = System.currentTimeMillis();

        final StudioActivity theContext = this;
        new AlertDialog.Builder(this)
                .setTitle("Audio engine")
                .setMessage("Press ok to start the audio engine")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        DoStartAudioAfterConsent();
                    }
                })
                .setNegativeButton("Don't show this again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // Shown from inside the first dialog's button handler, so it appears after
                        // the first dialog has closed. Declining this explanation saves nothing.
                        new AlertDialog.Builder(theContext)
                                .setTitle("Audio engine")
                                .setMessage("If you don't get any sound from the app press the play button to start the audio engine. This is required to avoid incompatibility with the Samsung App Permission Monitor")
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        PrefManager.SaveInt("showstartaudio", 99);
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .show();

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_info)
                .show();
    }

    /**
     * The channel type argument is not used. Every request adds a MIDI track with an empty
     * instrument name and two zero arguments, the same call AskToAddInstrument makes.
     */
    @Override
    public void AskToAddMIDITrack(int channelTypeMidiOnly)
    {
        Song.AddMIDIWithInstrument("", 0, 0);
    }

    @Override
    public void AskToAddAudioTrack()
    {
        Song.AddTrack();
    }

    @Override
    public void AskToAddInstrument()
    {
        Song.AddMIDIWithInstrument("", 0, 0);
    }

    /**
     * The returnTrackId flag is not passed on. A step-sequencer track is always added with an
     * empty instrument name and zero arguments.
     */
    @Override
    public void AskToAddStepSequencerTrack(boolean returnTrackId)
    {
        Song.AddStepSequencerWithInstrument("", 0, 0);
    }

    /**
     * The export dialog opens only when the level-one check passes. The true flag and the message
     * are handed to that check.
     */
    public void AskToExportMIDIFile()
    {
        if ( !HasLevelOne(true, "MIDI export is disabled.") )
            return;

        SaveDialog.ShowMIDIExportDialog(this, null);
    }

    /**
     * Makes the three right-edge toggle buttons visible and wires their clicks. The help button's
     * visibility is then set from the saved ShowHelp preference.
     */
    void AdjustLayoutToScreenSize() {
        {
            findViewById(R.id.button_togglemixer).setVisibility(View.VISIBLE);
            findViewById(R.id.button_togglemixer).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The mixer toggle only stops the current blink. It does not record a songtree
                    // click, so the blink can start again on the next pane reset.
                    CancelSongtreeButtonAnimation();
                    ToggleMixerStripe();
                }
            });
            findViewById(R.id.button_togglesongtree).setVisibility(View.VISIBLE);
            findViewById(R.id.button_togglesongtree).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing false stops the blink and permanently records that the songtree
                    // button was used.
                    AnimateSongtreeButton(false);
                    ToggleSongtree();
                }
            });
            findViewById(R.id.button_togglehelp).setVisibility(View.VISIBLE);
            findViewById(R.id.button_togglehelp).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToggleHelp();
                }
            });
            UpdateHelpButton();
        }
    }

    /**
     * With false, stops any blink, restores full opacity and saves the ever-clicked flag. With
     * true, starts an endless blink unless that flag is already set. DoResetRightPane and onCreate
     * call it with true.
     */
    void AnimateSongtreeButton(boolean animate)
    {
        if ( !animate ) {
            CancelSongtreeButtonAnimation();

            ImageButton btn = findViewById(R.id.button_togglesongtree);
            btn.setAlpha(1.0f);

            PrefManager.SaveInt(SONGTREE_BUTTON_EVER_CLICK, 1);

        } else {
            if ( SongtreeButtonEverClicked() )
                return;

            ImageButton btn = findViewById(R.id.button_togglesongtree);

            toggleSongtreeAnimation = new AlphaAnimation(1.0f, 0.0f);
            // Each 2000 ms pass fades from opaque to transparent; REVERSE with INFINITE repeats
            // then fades back. One full blink cycle therefore takes 4 s.
            toggleSongtreeAnimation.setDuration(2000); //You can manage the blinking time with this parameter
            toggleSongtreeAnimation.setInterpolator(new LinearInterpolator());
            toggleSongtreeAnimation.setRepeatCount(Animation.INFINITE);
            toggleSongtreeAnimation.setRepeatMode(Animation.REVERSE);
            btn.startAnimation(toggleSongtreeAnimation);
        }
    }

    /**
     * True once the songtree toggle has ever been tapped; the saved value defaults to 0 when
     * missing.
     */
    boolean SongtreeButtonEverClicked()
    {
        return PrefManager.LoadInt(SONGTREE_BUTTON_EVER_CLICK, 0) != 0;
    }

    /**
     * Used by back presses to go from the community page back to the cover list. It does nothing
     * when no cover list exists.
     */
    void BringBackCoverList()
    {
        if ( songtreeCoverList == null )
            return;

        FragmentTransaction fragtrans = fragManager.beginTransaction();

        // A new wizard is assigned to the field but not added to any container. The non-null field
        // makes onBackPressed and CloseSongtree treat the wizard step as active, so the next back
        // press returns to the wizard.
        songtreeStudioWizard = new SongtreeStudioWizard();

        Fragment commfrag = songtreeFragment;
        if ( commfrag != null )
            fragtrans.remove(commfrag);

        // addFragment replaces or adds depending on whether a fragment with this tag is already
        // known to the manager.
        addFragment(fragtrans, R.id.container_rightpane, songtreeCoverList, "songtree_covers_fragment");

        fragtrans.commitAllowingStateLoss();
    }

    /**
     * Replaces whatever songtree page is showing with a new wizard. The community fragment and the
     * cover list are removed in the same transaction.
     */
    void BringBackSongtreeStudioWizard()
    {
        FragmentTransaction fragtrans = fragManager.beginTransaction();

        songtreeStudioWizard = new SongtreeStudioWizard();

        Fragment commfrag = songtreeFragment;
        if ( commfrag != null )
            fragtrans.remove(commfrag);

        {
            Fragment covers = songtreeCoverList;
            if (covers != null)
                fragtrans.remove(covers);
        }

        addFragment(fragtrans, R.id.container_rightpane, songtreeStudioWizard, "songtree_wizard_fragment");
        fragtrans.commitAllowingStateLoss();
        // Clearing the cover list field means the following back press closes the songtree instead
        // of coming back here.
        songtreeCoverList = null;
    }

    /**
     * Puts the right pane above its sibling views.
     */
    void BringRightPaneToFront()
    {
        findViewById(R.id.container_rightpane).bringToFront();
        // From API 21 views also have an elevation, so the pane is additionally raised by 50 dp.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
            findViewById(R.id.container_rightpane).setElevation(RenderingUtils.DipToPix(50));
    }

    /**
     * Cancelling and nulling the field lets a later AnimateSongtreeButton(true) start a fresh
     * blink.
     */
    void CancelSongtreeButtonAnimation()
    {
        if ( toggleSongtreeAnimation != null ) {
            toggleSongtreeAnimation.cancel();
            toggleSongtreeAnimation = null;
        }
    }

    /**
     * Applies only to beta builds. When the fixed expiry date in the code is earlier than now, a
     * dialog that cannot be cancelled is shown and its OK button finishes the activity.
     */
    void CheckBetaExpired()
    {
        if (DiapasonApp.IsBeta()) {
            Date expiring = null;
            try {
                expiring = new SimpleDateFormat("MM/dd/yyyy").parse("12/01/2017");
            } catch (ParseException e) {
            }
            Date now = new Date();
            if (expiring.compareTo(now) < 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("n-Track Studio");
                builder.setMessage("This Beta version has expired, please update to the latest version");
                builder.setCancelable(false);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * Imports a file the activity was opened with. The intent needs data, scheme and action all
     * non-null; otherwise nothing happens.
     */
    void CheckLoadSongIntent(Intent intent) {
        if ( intent == null )
            return;

        String action = intent.getAction();
        Uri data = intent.getData();
        String scheme = intent.getScheme();

        String uriString = data != null ? data.toString() : "N/A";

        if ( data != null && scheme != null && action != null ) {
            try {
                ContentResolver resolver = getContentResolver();
                String name = null;
                if ( scheme.compareTo("content") == 0 ) {
                    name = getContentName(resolver, data);
                    if ( name == null )
                        return;
                    Log.v("tag", "Content intent detected: " + action + " : "
                            + uriString + " : " + intent.getType() + " : " + name);
                } else if ( scheme.compareTo("file") == 0 ) {
                    name = data.getLastPathSegment();
                    if ( name == null )
                        return;
                    Log.v("tag", "File intent detected: " + action + " : "
                            + uriString + " : " + intent.getType() + " : " + name);
                } else {
                    return;
                }

                // Exceptions from name lookup or import, including FileNotFoundException from
                // opening the stream, are caught below and only logged.
                OnIntentImport(resolver, data, name);
            } catch (Exception e) {
                Log.v("Import", "Exception importing file: " + e.toString());
            }
        }
    }

    /**
     * Queries every column of the URI and reads "_display_name" from the first row. It returns
     * null when that column is missing; the try-with-resources block closes the cursor either way.
     */
    private String getContentName(ContentResolver resolver, Uri uri)
    {
        try ( Cursor cursor = resolver.query(uri, null, null, null, null) ) {
            cursor.moveToFirst();
            int nameIndex = cursor.getColumnIndex("_display_name");
            if ( nameIndex >= 0 )
                return cursor.getString(nameIndex);
        }

        return null;
    }

    /**
     * Asks users who have at least level one, but no songtree token, to log in. Pro builds and
     * users below level one are skipped.
     */
    public void CheckLoggedinIfSubscribed()
    {
        if ( DiapasonApp.IsStudioProStatic() )
            return;

        if ( !HasLevelOne(false, null) )
            return;

        if ( !SongtreeApi.HaveUserToken() )
            DoCheckLoggedIfSubscribed();
    }

    /**
     * Shows the community pane for intents that CommunityActivity accepts.
     */
    void CheckSongtreeIntent(Intent intent) {
        if ( intent == null )
            return;

        if (CommunityActivity.IsIntentForMe(this, intent)) {
            // When MakeSongtreeVisible opens the pane, this method does not forward the intent.
            // Only an already visible community fragment receives it through onNewIntent.
            if ( !MakeSongtreeVisible() ) {
                if ( songtreeFragment != null )
                    songtreeFragment.onNewIntent(intent);
            }
        }
    }

    /**
     * Called before a song is opened or closed. It removes the effect box, effect selection,
     * equalizer and bottom panel, then resets the right pane.
     */
    public void CloseAdditionalPanels() {
        String[] tags = new String[] {
                "the_effect_box",
                "the_effect_selection_dialog",
                "the_equalizer",
                "the_midikeyboard"
        };

        // Each tagged fragment gets its own transaction and is removed only if it is added.
        // "the_midikeyboard" is the tag used for every bottom panel, so any bottom panel is closed
        // here.
        for (String tag : tags) {
            Fragment fragment = fragManager.findFragmentByTag(tag);
            if (fragment != null && fragment.isAdded()) {
                FragmentTransaction trans = getFragmentManager().beginTransaction();
                trans.remove(fragment);
                trans.commitAllowingStateLoss();
            }
        }

        // Resets the right pane and then fades the toggle buttons in, because a full-width bottom
        // panel may have hidden them.
        ResetRightPane();
        ShowRightPanelFlags(true);

        // Runs the queued removals immediately, so the panels are gone before the song engine
        // changes the song.
        getFragmentManager().executePendingTransactions();
    }

    /**
     * Lets the visible bottom panel close itself through its own ClosePanel. Does nothing when the
     * panel is missing or hidden.
     */
    public void CloseBottomPanel()
    {
        BottomPanelFragment fragBottom = bottomPanel;
        if ( fragBottom != null && fragBottom.isVisible() ) {
            fragBottom.ClosePanel();
        }
    }

    @Override
    public void CloseFileBrowser() {
        helper.CloseFileBrowser(this);
    }

    @Override
    public void CloseMixerStripeIfVisible()
    {
        ResetRightPane();
    }

    /**
     * Removes the overdubbing panel at once, with no slide-out. CloseSongtree is the animated way
     * to close it.
     */
    void CloseOverdubbingPanel()
    {
        if ( songtreeOverdubbingPanel == null )
            return;

        FragmentTransaction fragtrans = fragManager.beginTransaction();

        Fragment commfrag = songtreeOverdubbingPanel;
        if ( commfrag != null )
            fragtrans.remove(commfrag);

        songtreeOverdubbingPanel = null;

        fragtrans.commitAllowingStateLoss();
    }

    /**
     * Slides the right pane and the three toggle buttons right by the pane width over 125 ms.
     * Example: with an 800 px pane every view ends at translationX 800.
     */
    void CloseRightPane(boolean closeUp, int translateButton, int translateButton2, int translateButton3, final AnimatorListenerAdapter listener)
    {
        final FrameLayout frame = (FrameLayout)findViewById(R.id.container_rightpane);
        // The pane's current width is the slide distance, so the pane must not be collapsed yet
        // when this runs.
        int toX = frame.getWidth();
        final View rightPaneControls = findViewById(translateButton);

        {
            View rightPaneControls2 = findViewById(translateButton2);
            View rightPaneControls3 = findViewById(translateButton3);

            ArrayList<ObjectAnimator> allAnimators = new ArrayList<ObjectAnimator>();

            allAnimators.add(ObjectAnimator.ofFloat(frame, "translationX", toX));

            // closeUp reverses the upward slide that FinishShowingFragmentInRightPane applies to
            // closable panes. The main button first jumps above its place by its own height, then
            // slides back down to 0.
            if ( closeUp ) {
                rightPaneControls.setTranslationY(-rightPaneControls.getHeight());
                allAnimators.add(ObjectAnimator.ofFloat(rightPaneControls, "translationY", 0));
            }

            allAnimators.add(ObjectAnimator.ofFloat(rightPaneControls, "translationX", toX));

            // The other two buttons were faded out and set GONE when the pane opened. They are
            // made visible at zero opacity so they can fade back in with the slide.
            rightPaneControls2.setAlpha(0.0f);
            rightPaneControls2.setVisibility(View.VISIBLE);
            allAnimators.add(ObjectAnimator.ofFloat(rightPaneControls2, "alpha", 1.0f));
            allAnimators.add(ObjectAnimator.ofFloat(rightPaneControls2, "translationX", toX));

            rightPaneControls3.setAlpha(0.0f);
            rightPaneControls3.setVisibility(View.VISIBLE);
            allAnimators.add(ObjectAnimator.ofFloat(rightPaneControls3, "alpha", 1.0f));
            allAnimators.add(ObjectAnimator.ofFloat(rightPaneControls3, "translationX", toX));

            ObjectAnimator[] animate = allAnimators.toArray(new ObjectAnimator[allAnimators.size()]);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(animate);
            set.setDuration(125);

            // When the slide ends, the caller's listener runs first and usually removes the
            // fragment. DoResetRightPane is then posted to the main looper so the pane collapses
            // afterwards.
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {

                    listener.onAnimationEnd(animation);
                    Handler refresh = new Handler(Looper.getMainLooper());
                    refresh.post(new Runnable() {
                        public void run() {
                            DoResetRightPane();
                        }
                    });
                }
            });

            set.start();
        }
    }

    /**
     * Starts the animated close of whichever songtree page is open. Returns false, doing nothing,
     * when no songtree page is open, which lets ResetRightPane try other panes.
     */
    boolean CloseSongtree() {

        // A community fragment that exists but is hidden does not count as open.
        if ( songtreeStudioWizard == null && songtreeOverdubbingPanel == null && songtreeCoverList == null && ( songtreeFragment == null || !songtreeFragment.isVisible() ) ) {
            return false;
        }

        CloseRightPane(true, R.id.button_togglesongtree, R.id.button_togglemixer, R.id.button_togglehelp, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                try {
                    FragmentTransaction fragTrans = fragManager.beginTransaction();

                    // The overdubbing panel is removed on its own. Otherwise the cover list is
                    // removed together with either the wizard or the community fragment, with the
                    // wizard checked first.
                    if ( songtreeOverdubbingPanel != null ) {
                        fragTrans.remove(songtreeOverdubbingPanel);
                        songtreeOverdubbingPanel = null;
                    } else {

                        if ( songtreeCoverList != null )
                            fragTrans.remove(songtreeCoverList);

                        // Only the wizard field is cleared. The community fragment is kept so
                        // ShowSongtreeFragment can reuse it.
                        if (songtreeStudioWizard != null) {
                            fragTrans.remove(songtreeStudioWizard);
                            songtreeStudioWizard = null;
                        } else if (songtreeFragment != null)
                            fragTrans.remove(songtreeFragment);
                    }

                    fragTrans.commitAllowingStateLoss();
                } catch ( IllegalStateException ise ) {
                    // An IllegalStateException from the transaction is only logged, so the field
                    // cleanup below still runs.
                    nTrackLog.i("Activity", "IllegalStateException on CloseRightPane onAnimationEnd");
                }

                // Runs after the slide has finished. Until then these fields still describe the
                // closing page.
                songtreeCoverList = null;
                songtreeOverdubbingPanel = null;
            }
        });

        return true;
    }

    /**
     * Shows an activation error alert. The raw server response goes into the detail text.
     */
    void CodeError(String message, String errorDetails)
    {
        QuickAlert.Error("Activation", message,
                "Response: " + errorDetails);
    }

    /**
     * Forwards host-window requests to DoAndroidCreateWindowHost, which picks a bottom panel,
     * songtree or native window from the window number.
     */
    @Override
    public void CreateAndroidHostWindow(int whichWindow, long dockWindow)
    {
        DoAndroidCreateWindowHost(whichWindow, dockWindow);
    }

    /**
     * Every bottom panel is created with this activity registered as its listener.
     */
    BottomPanelFragment CreateBottomPanelFrag()
    {
        BottomPanelFragment frag = new BottomPanelFragment();
        frag.AddListener(this);

        return frag;
    }

    @Override
    public void DismissLatencyEstimationDialog()
    {
        helper.DismissLatencyEstimationDialog();
    }

    /**
     * The invite dialog is found by its fixed tag and dismissed only while visible. Dismissing
     * with state loss allowed lets onDestroy call it safely.
     */
    public void DismissSubscriptionInvite()
    {
        Log.d(TAG, "   DIALOG - dismiss subscription dialog...");
        SubscriptionInviteDialog dialog = (SubscriptionInviteDialog)getFragmentManager().findFragmentByTag("only_one_subscription_invite_dialog_at_a_time");
        if ( dialog != null && dialog.isVisible() ) {
            Log.d(TAG, "   DIALOG - actually dismissing subscription dialog");
            dialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Routes a window request. 998 goes to a native window host, the songtree id opens the
     * songtree community, and anything else goes to the shared bottom panel.
     */
    private void DoAndroidCreateWindowHost(final int whichWindow, final long dockWindow)
    {
        if ( whichWindow == 998 ) {
            DoAndroidCreateWindowHostCustom(dockWindow, whichWindow);
            return;
        }

        if ( whichWindow == BottomPanelFragment.WhichWindowSongtree ) {
            StartSongtreeCommunity();
            return;
        }

        if ( bottomPanel == null )
            bottomPanel = CreateBottomPanelFrag();

        // A visible panel showing the same window is closed, so a second click on the same button
        // toggles it off. A visible panel showing another window is swapped out.
        if ( bottomPanel.isVisible() ) {
            if ( bottomPanel.whichWindow != whichWindow ) {
                {
                    // Example: the MIDI keyboard panel is visible and the main mixer is requested.
                    // The keyboard panel is removed here and the field cleared, then the new panel
                    // is created in the posted runnable below.
                    FragmentTransaction trans2 = getFragmentManager().beginTransaction();
                    if (bottomPanel.isAdded()) {
                        trans2.remove(bottomPanel);
                    }

                    bottomPanel = null;

                    trans2.commitAllowingStateLoss();

                    // Create the new panel only after the old one has been removed
                    Handler mainLooper = new Handler(Looper.getMainLooper());
                    // Posting to the main looper delays creating the new panel until after the
                    // removal above has been committed.
                    mainLooper.post(new Runnable() {
                        @Override
                        public void run()
                        {

                            BottomPanelFragment fragment = CreateBottomPanelFrag();
                            fragment.AddListener(StudioActivity.this);
                            fragment.whichWindow = whichWindow;
                            fragment.dockWindow = dockWindow;
                            {
                                FragmentTransaction trans = getFragmentManager().beginTransaction();
                                trans.replace(R.id.container_bottom_panel, fragment, "the_midikeyboard");
                                trans.commitAllowingStateLoss();
                                bottomPanel = fragment;
                            }
                        }
                    });
                }
            } else {
                bottomPanel.ClosePanel();
            }
        } else {
            // A hidden panel is reused: its window ids are updated and it is placed in the
            // container only if it is not already added.
            bottomPanel.whichWindow = whichWindow;
            bottomPanel.dockWindow = dockWindow;

            FragmentTransaction trans = getFragmentManager().beginTransaction();
            if ( !bottomPanel.isAdded() ) {
                trans.replace(R.id.container_bottom_panel, bottomPanel, "the_midikeyboard");
            }
            trans.commitAllowingStateLoss();
            // Opening a bottom panel this way also closes the mixer strip if it is showing.
            ShowMixerStripe(false);
        }
    }

    /**
     * Only window number 998 does anything here. The native window is anchored to the transport
     * fragment's view.
     */
    private void DoAndroidCreateWindowHostCustom(long dockWindow, int whichWindow)
    {
        if ( whichWindow == 998 ) {
            NativeWindowHost myWnd = new NativeWindowHost();
            myWnd.Display(this, whichWindow, dockWindow, transport.getView());
        }
    }

    /**
     * Goes straight to the base back handling, skipping this class's own back routing.
     */
    private void DoBack()
    {
        super.onBackPressed();
    }

    /**
     * Asks the user to log in. OK opens the songtree login dialog with a success continuation that
     * does nothing.
     */
    void DoCheckLoggedIfSubscribed() {

        AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(this);

        // set message of alert dialog
        mDialogBuilder.setMessage(nString.get(nStringID.sLOGIN_FOR_SUB))
                .setPositiveButton(nString.get(nStringID.sOK),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // if this button is clicked, show the login dialog
						SongtreeLoginDialog.CreateAndShow(StudioActivity.this, new SongtreeLoginDialog.SongActionContinuation() {
							@Override
							public void OnLoginSuccessful()
							{

							}
						}, false, true);
                    }
                })

                .setNegativeButton(nString.get(nStringID.sCANCEL), null);

        // create alert dialog
        AlertDialog alertDialog = mDialogBuilder.create();

        // show it
        alertDialog.show();
    }


    /**
     * Removes the fragment in the given container when it is visible and returns true, which lets
     * onBackPressed treat the press as handled. Returns false before onCreate has set the manager,
     * or when nothing visible is there.
     */
    boolean DoHideFragment(int fragID) {
        FragmentManager fragMan = fragManager;
        if ( fragMan == null )
            return false;

        Fragment fragment = fragMan.findFragmentById(fragID);
        if ( fragment != null && fragment.isVisible() ) {
            fragMan.beginTransaction().remove(fragment).commitAllowingStateLoss();
            return true;
        }

        return false;
    }

	/**
	 * Puts the right pane and buttons back to their rest state: the pane's width is set to 0 and
	 * all translations to 0. This is the starting state ShowFragmentInRightPane expects.
	 */
	void DoResetRightPane() {
		findViewById(R.id.container_rightpane).getLayoutParams().width = 0;

		findViewById(R.id.container_rightpane).setTranslationX(0);

        findViewById(R.id.button_togglesongtree).setTranslationX(0);
        findViewById(R.id.button_togglemixer).setTranslationX(0);
        findViewById(R.id.button_togglehelp).setTranslationX(0);

        // The songtree button starts blinking again after every reset unless it has already been
        // clicked.
        AnimateSongtreeButton(true);
     }

    /**
     * Slides the pane and the three buttons from their offsets back to 0 over 125 ms and fades the
     * two secondary buttons out. The caller must have shifted all four views right first.
     */
    void FinishShowingFragmentInRightPane(Fragment fragShown, final View slideoutButton, final View fadeoutButton1, final View fadeoutButton2, boolean closable)
    {
        FrameLayout frame = (FrameLayout) findViewById(R.id.container_rightpane);

        ArrayList<ObjectAnimator> allAnimators = new ArrayList<ObjectAnimator>();

        allAnimators.add(ObjectAnimator.ofFloat(frame, "translationX", 0.0f));

        // Closable panes also push the main button up by its own height, out of view;
        // CloseRightPane(true, ...) reverses this.
        if ( closable )
            allAnimators.add(ObjectAnimator.ofFloat(slideoutButton, "translationY", -slideoutButton.getHeight()));

        allAnimators.add(ObjectAnimator.ofFloat(slideoutButton, "translationX", 0.0f));
        allAnimators.add(ObjectAnimator.ofFloat(fadeoutButton1, "alpha", 0.0f));
        allAnimators.add(ObjectAnimator.ofFloat(fadeoutButton1, "translationX", 0.0f));
        allAnimators.add(ObjectAnimator.ofFloat(fadeoutButton2, "alpha", 0.0f));
        allAnimators.add(ObjectAnimator.ofFloat(fadeoutButton2, "translationX", 0.0f));

        ObjectAnimator[] animate = allAnimators.toArray(new ObjectAnimator[allAnimators.size()]);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animate);
        set.setDuration(125);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Once faded, the two buttons are set GONE and their opacity is put back to 1.
                // Later show animations set opacity explicitly and would otherwise start from 0.
                fadeoutButton1.setVisibility(View.GONE);
                fadeoutButton1.setAlpha(1.0f);
                fadeoutButton2.setVisibility(View.GONE);
                fadeoutButton2.setAlpha(1.0f);
                slideoutButton.setTranslationY(0);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        });
        set.start();
    }

    /**
     * Screen height minus the transport height. Example: 1080 px screen and 200 px transport give
     * 880 px for the effect box.
     */
    int GetMaxBottomPanelHeight()
    {
        return getResources().getDisplayMetrics().heightPixels - findViewById(R.id.container_transport).getHeight();
    }

    PurchaseManagerStudio GetPurchaseManager()
    {
        return purchaseManager;
    }

    /**
     * Uses the longer screen side whatever the orientation, so the width does not change on
     * rotation.
     */
    int GetSongtreePanelWidth()
    {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int maxSide = Math.max(size.x, size.y);

        // Takes the smaller of the longer side minus 310 px and two thirds of it. For 1920 px that
        // is min(1610, 1280) = 1280; for 900 px it is min(590, 600) = 590.
        return Math.min(maxSide - 210 - 100, maxSide * 2 / 3);
    }

    /**
     * Registers the launch with the rating helper.
     */
    void LaunchAppirater()
    {
        RateApp.appLaunched(this, new RateApp.rateAppDelegate() {
            @Override
            public void onShowingRatePage() {
                // When the rating page is shown, the next subscription invite is skipped, so the
                // two prompts do not follow each other.
                SubscriptionInviteDialog.SkipNext();
            }
        });
    }

    /**
     * Returns false when the community fragment is already visible. Otherwise it shows the
     * community pane unfiltered and closable, and returns true.
     */
    boolean MakeSongtreeVisible()
    {
        if ( songtreeFragment != null && songtreeFragment.isVisible() )
            return false;

        ShowSongtreeFragment(-1, true);
        return true;
    }

    /**
     * Scan value 1 means the device scan finished; the latency dialog is then closed.
     */
    @Override
    public void OnDeviceChanged(int scanFinished) {
        if (scanFinished == 1) {
            DismissLatencyEstimationDialog();
        }
    }

    /**
     * Drops the current song and opens the file waiting in helper.fileToOpen, which must have been
     * set before the save question was asked.
     */
    @Override
    public void OnDiscardSongRequested()
    {
        Song.Close(true);
        Song.Open(helper.fileToOpen.getPath());
    }

    /**
     * Opens the audio export dialog only when the level-one check passes.
     */
    @Override
    public void OnExportSongRequested()
    {
        if ( !HasLevelOne(true, "Exporting audio is disabled.") )
            return;

        SaveDialog.ShowAudioExportDialog(this, this);
    }

    @Override
    public void OnFilebrowserCancel(FilebrowserFragment frag)
    {
        Log.i(TAG, "You chose CANCEL");
        CloseFileBrowser();
    }

    /**
     * The browser is closed before importing. The helper receives this activity both as the
     * context and as the listener.
     */
    @Override
    public void OnFilebrowserConfirm(FilebrowserFragment frag, final File selected)
    {
        CloseFileBrowser();
        helper.ImportFile(this, selected, this);
    }

    /**
     * Positions and shows the container of any new panel view except the mixer strip, which the
     * right-pane code handles itself.
     */
    @Override
    public void OnFragmentViewCreated(Fragment frag, View fragmentView, ViewParent parentForFragment)
    {
        if ( MixerStripeFragment.class.isInstance(frag) )
            return;

        Log.i(TAG, "CREATED VIEW FOR FRAGMENT " + frag.getTag());

        final View container = (View)parentForFragment;

        boolean showAnimated = true;
        // The effect box slides in only when no bottom panel is showing, meaning the bottom
        // container is missing, GONE or 0 high. Otherwise it takes the bottom panel's place
        // without animation.
        if ( EffectBox.class.isInstance(frag) ) {
            // No animation when the effect box replaces a visible bottom panel
            View bottomView = findViewById(R.id.container_bottom_panel);

            showAnimated = bottomView == null || bottomView.getVisibility() == View.GONE || bottomView.getHeight() == 0;
        }

        // The default slide distance is 250 dp. On screens that are not large the effect box uses
        // -1, which is turned into the full screen height below.
        int neededHeight = RenderingUtils.DipToPix(250);
        if ( EffectBox.class.isInstance(frag) && !RenderingUtils.IsScreenLarge() ) {
            neededHeight = -1;
        }

        RelativeLayout.LayoutParams prms = (RelativeLayout.LayoutParams)container.getLayoutParams();

        // Bottom panels span the full width and close the right pane. An anchor of 0 removes the
        // LEFT_OF rule. Other panels wrap their content and stay left of the right pane.
        final boolean isFullWidth = BottomPanelFragment.class.isInstance(frag);
        if ( isFullWidth ) {
            ResetRightPane();

            neededHeight = ((BottomPanelFragment) frag).GetPanelHeightPixels();
            prms.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            prms.addRule(RelativeLayout.LEFT_OF, 0);
        } else {
            prms.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            prms.addRule(RelativeLayout.LEFT_OF, R.id.container_rightpane);
        }

        if ( -1 == neededHeight )
            neededHeight = getResources().getDisplayMetrics().heightPixels;

        // The height always starts as WRAP_CONTENT; the non-animated branch may raise it to
        // MATCH_PARENT.
        container.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;

        if ( showAnimated ) {
            // Slide the panel in from the bottom
            container.setTranslationY(neededHeight + findViewById(R.id.container_transport).getHeight());

            // The container becomes visible only when the slide starts, so it never shows at its
            // off-screen start position. Example: full-screen effect box, 1080 px screen and 150
            // px transport, so it starts 1230 px down.
            container.animate().setDuration(125).translationY(0.0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    container.setVisibility(View.VISIBLE);
                }

                // When a full-width panel finishes sliding in, the toggle buttons fade out. The
                // IllegalStateException guard keeps a late callback from crashing.
                @Override
                public void onAnimationEnd(Animator animation) {
                    try {
                        if (isFullWidth) {
                            ShowRightPanelFlags(false);
                        }
                    } catch ( IllegalStateException ise ) {
                        nTrackLog.i("Activity", "IllegalStateException on OnFragmentViewCreated onAnimationEnd");
                    }
                }
            });
        } else {

            // Shown without animation, taking the place of the bottom panel
            View fragmentViewSurface = ((FrameLayout)findViewById(R.id.container_bottom_panel)).getChildAt(0);
            // The effect box copies the hidden bottom panel's height. When that height is
            // MATCH_PARENT the container is stretched to match.
            ViewGroup.LayoutParams prms3 = fragmentView.getLayoutParams();
            prms3.height = fragmentViewSurface.getLayoutParams().height;
            fragmentView.setLayoutParams(prms3);
            if ( prms3.height == ViewGroup.LayoutParams.MATCH_PARENT )
                container.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

			// Below API 29 the bottom panel's surface is also taken off the top Z-order and
			// hidden, so it cannot draw over the effect box.
			if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ) {
				if (fragmentViewSurface != null && SurfaceView.class.isInstance(fragmentViewSurface))
					((SurfaceView) fragmentViewSurface).setZOrderOnTop(false);

				fragmentViewSurface.setVisibility(View.GONE);
			}
            // The bottom container is hidden. OnFragmentViewDestroyed shows it again when the
            // effect box goes away.
            findViewById(R.id.container_bottom_panel).setVisibility(View.GONE);

            container.bringToFront();
            container.setTranslationY(0);
            container.setVisibility(View.VISIBLE);

            if ( isFullWidth )
                ShowRightPanelFlags(false);
        }

        // The container is raised in both branches. The transport is told the panel is now shown
        // (false).
        container.bringToFront();
        transport.UpdateButtonsForViews(frag, false);
    }

    /**
     * Undoes OnFragmentViewCreated when a panel view goes away and tells the transport the panel
     * is closed (true).
     */
    @Override
    public void OnFragmentViewDestroyed(Fragment frag)
    {
        Log.i(TAG, "DESTROYED VIEW FOR FRAGMENT " + frag.getTag());

        // Bottom panels reset the right pane even before the mixer-strip check below returns
        // early.
        boolean isBottomPanel = BottomPanelFragment.class.isInstance(frag);
        if ( isBottomPanel )
            ResetRightPane();

        if ( MixerStripeFragment.class.isInstance(frag) )
            return;

        // When the effect box closes, a bottom panel it had hidden is shown again and its surface
        // is put back on top.
        if ( EffectBox.class.isInstance(frag) ) {
            // Turn on SV Z-ordering again
            View bottomView = findViewById(R.id.container_bottom_panel);
            if ( bottomView != null && bottomView.getVisibility() == View.GONE ) {
                bottomView.setVisibility(View.VISIBLE);
                View fragmentViewSurface = ((FrameLayout) bottomView).getChildAt(0);
				if ( fragmentViewSurface != null && SurfaceView.class.isInstance(fragmentViewSurface) ) {
					SurfaceView sv = (SurfaceView) fragmentViewSurface;
					if ( sv != null ) {
						sv.setZOrderOnTop(true);
						sv.setVisibility(View.VISIBLE);
					}
				}
            }
        }

        // The toggle buttons fade back in only for bottom panels, because only full-width panels
        // hid them.
        if ( isBottomPanel ) {
            ShowRightPanelFlags(true);
        }

        transport.UpdateButtonsForViews(frag, true);
    }

    /**
     * Copies the incoming stream into the app storage folder and imports the copy.
     */
    void OnIntentImport(ContentResolver resolver, Uri data, String name) throws FileNotFoundException {
        // The trailing slash is added here because the file name is appended directly below.
        final String TEMP_STORAGE = ((DiapasonApp)getApplication()).GetStoragePath() + "/";
        InputStream input = resolver.openInputStream(data);

        // Keep only the last path element so the file stays inside the storage folder
        String fileName = TEMP_STORAGE + new File(name).getName();
        InputStreamToFile(input, fileName);

        File fileData = new File(fileName);

        // When the import is refused, the copied file is deleted so no copy stays in storage.
        if ( !helper.ImportFile(this, fileData, this) )
            fileData.delete();
    }

    /**
     * Copies the stream in 1 KB chunks. The try-with-resources block closes both the input and
     * output streams.
     */
    private void InputStreamToFile(InputStream input, String fileName)
    {
        try ( input; OutputStream output = new FileOutputStream(new File(fileName)) ) {
            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at end of stream. Only the bytes actually read in each pass are
            // written.
            while ( (read = input.read(buffer)) != -1 ) {
                output.write(buffer, 0, read);
            }
        } catch (Exception e) {
            Log.e("MainActivity", "InputStreamToFile exception: " + e.getMessage());
        }
    }

    /**
     * Handles a billing inventory refresh. It shows the billing error or the subscription invite,
     * runs the optional login check, and tracks whether level three was ever held.
     */
    @Override
    public void OnInventoryRefreshed(PurchaseManagerStudio studio, boolean isSubscriptionServiceFree, String messageForError, boolean checkLoggedIfSubscribed) {
        // Either condition ends the refresh handling and clears the skip flag. Because of
        // short-circuiting, a restored invite dialog is not rebound while the flag is set.
        if ( skipSubscriptionInvite || SetupRestoredSubscriptionInvite() ) {
            skipSubscriptionInvite = false;
            return;
        }

        if ( !isSubscriptionServiceFree ) {
            // Non-pro builds see the billing error on every failed refresh; pro builds only on the
            // first one per activity.
            if ( !DiapasonApp.IsStudioProStatic() || !errorAlreadyPrompted ) {
                QuickAlert.Error("Billing", getString(R.string.billing_error), messageForError, false);
            }
            errorAlreadyPrompted = true;

        } else {
            // Users without level one get the invite. Users with it get the login check only when
            // the refresh asks for it.
            if ( !studio.HasLevelOne() ) {
                ShowSubscriptionInvite( 0, null );
            } else if (checkLoggedIfSubscribed) {
                CheckLoggedinIfSubscribed();
            }
            // "WAS_SUITE" records that level three was held. The first refresh without level three
            // runs CheckDeleteSuiteSounds once and clears the flag.
            if ( !studio.HasLevelThree() ) {
                if ( PrefManager.LoadBool("WAS_SUITE", false) ) {
                    CheckDeleteSuiteSounds();

                    PrefManager.SaveBool("WAS_SUITE", false);
                }
            } else
                PrefManager.SaveBool("WAS_SUITE", true);
        }
    }

    /**
     * Refreshes the store and reports the purchase to analytics, then closes the invite.
     */
    @Override
    public void OnItemPurchaseStateChange(final String messageForSuccess, boolean nowPurchased)
    {
        OnPurchaseRefreshStore();

        // The analytics label combines the purchase state with the invite's A/B variant, for
        // example "Purchased_" followed by the variant text.
        AnalyticsTracker.SendEvent(messageForSuccess, "ItemPurchased", (nowPurchased ? "Purchased_" : "NotPurchased_")+SubscriptionInviteDialog.GetABVariantAnalytics());
        DismissSubscriptionInvite();
    }

    /**
     * When the user declines latency estimation, recording starts anyway.
     */
    @Override
    public void OnLatencyEstimationRefused()
    {
        Transport.StartRecord();
    }

    @Override
    public void OnMIDIKeyboardButtonClicked()
    {
        DoAndroidCreateWindowHost(BottomPanelFragment.WhichWindowMIDIKeyboard, 0);
    }

    @Override
    public void OnMainMixerButtonClicked()
    {
        DoAndroidCreateWindowHost(BottomPanelFragment.WhichWindowMainMixer, 0);
    }

    /**
     * Shows a purchase failure with a running attempt count.
     */
    @Override
    public void OnPurchaseFailed(String messageForError, String errorDetails)
    {
        int failureCount = PrefManager.LoadInt(PURCHASE_FAILURE_COUNT_PREF, 0);
        failureCount++;

        PrefManager.SaveInt(PURCHASE_FAILURE_COUNT_PREF, failureCount);

        // Example: the third failure with details "X" gives "Error: XAttempts: 3".
        errorDetails = "Error: " + errorDetails + "Attempts: " + failureCount;

        QuickAlert.Error("Billing", getString(R.string.unable_to_purchase), errorDetails, false);
    }

    @Override
    public void OnPurchaseSuccessNotLogged()
    {
        DoCheckLoggedIfSubscribed();
    }

    /**
     * Called when the save before opening another song was cancelled; the current song stays open.
     */
    @Override
    public void OnSaveCancelled() {
        Toast.makeText(this, "Back to unsaved song", Toast.LENGTH_LONG).show();
    }

    /**
     * Only project formats close the current song and open helper.fileToOpen. An audio mixdown
     * save leaves the current song open.
     */
    @Override
    public void OnSaveCompleted(Song.Format format) {
        if ( format == Song.Format.SONG || format == Song.Format.PACKED_SONG ) {
            Song.Close(true);
            Song.Open(helper.fileToOpen.getPath());
        } else {
            Toast.makeText(this, "Only saved audio mixdown. Song won't be closed.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the save-project dialog only when the level-one check passes.
     */
    @Override
    public void OnSaveSongRequested()
    {
        if ( !HasLevelOne(true, "Saving projects is disabled.") )
            return;

        SaveDialog.ShowSaveProjectDialog(this, this);
    }

    @Override
    public void OnScreenDrumsClicked()
    {
        ToggleScreenDrums();
    }

    /**
     * Song close and song open both clear the side panels first.
     */
    @Override
    public void OnSongBeforeClose() {
        CloseAdditionalPanels();
    }

    @Override
    public void OnSongBeforeOpen() {
        CloseAdditionalPanels();
    }

    public void OnStepSequencerButtonClicked()
    {
        DoAndroidCreateWindowHost(BottomPanelFragment.WhichWindowStepSequencer, 0);
    }

    /**
     * Passes the new tool mode to the name bar, if it exists.
     */
    @Override
    public void OnToolChanged(ToolChangedDelegate.Mode mode)
    {
        NamebarFragment fragName = (NamebarFragment)fragManager.findFragmentByTag("the_namebar");
        if (fragName != null) {
            fragName.ToolChanged(mode);
        }
    }

    @Override
    public void OpenFilebrowser(int filebrowserMode) {
        helper.OpenFileBrowser(this, filebrowserMode, this);
    }

    public void OpenHelpPage()
    {
        ToggleHelp();
    }

    /**
     * Opens the account picker limited to Google accounts, always showing the chooser. Request
     * code 2112 is handled in onActivityResult, which opens the redeem dialog.
     */
    void RedeemCode() {
        Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"},
                true, null, null, null, null);
        startActivityForResult(intent, 2112);
    }

    @Override
    public void RemoveEffect(int which, long powerSwitchID)
    {
        NativeRemoveEffect(which, powerSwitchID);
    }

    /**
     * Tries to close the mixer strip first, then the songtree, and stops at the first one that
     * starts closing. Returns true in that case and false when neither was open.
     */
    boolean ResetRightPane()
    {
        if ( ShowMixerStripe(false) ) {
            return true;
        }

        if ( CloseSongtree() ) {
            return true;
        }

        return false;
    }

    public native void ShowAddonManager();

    /**
     * From API 24 turns on sustained performance mode for the window when the device supports it.
     * It runs in both onStart and onResume.
     */
    void SetPerformanceMode()
    {
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            if ( powerManager.isSustainedPerformanceModeSupported() )
                getWindow().setSustainedPerformanceMode(true);
        }
    }

    /**
     * Initialises the Facebook SDK and requests the songtree server setup only when the server
     * information has not been downloaded yet.
     */
    private void SetupSongtreeStuff()
    {
        FacebookSdk.sdkInitialize(getApplicationContext());

        if ( !SongtreeUrl.ServerIsDownloaded() )
            SongtreeApi.SetupServers(apiRequestListener);
    }

    /**
     * After a restore the invite dialog fragment survives, so it is given the new purchase
     * manager. Returns true when such a dialog exists, which tells OnInventoryRefreshed not to
     * show another.
     */
    boolean SetupRestoredSubscriptionInvite()
    {
        SubscriptionInviteDialog dialog = (SubscriptionInviteDialog)getFragmentManager().findFragmentByTag("only_one_subscription_invite_dialog_at_a_time");
        if ( dialog != null ) {
            dialog.SetupPurchaseManagerOnRestore(purchaseManager);
            return true;
        }

        return false;
    }

    /**
     * Saves the temporary song before the share-for-mixdown dialog opens.
     */
    void ShareMp3()
    {
        Song.CheckSaveTempSong();

        SaveDialog.SaveForSharing(this);
    }

    /**
     * Saves a packed copy of the song with a time stamp in its name and shares it.
     */
    void ShareSgw()
    {
        Song.CheckSaveTempSong();

        String basePath = Song.GetAbsPath();
        // An unsaved song has an empty path and falls back to the storage folder; an empty name
        // becomes "MySong".
        if ( basePath.isEmpty() )
            basePath = GetApplication().GetStoragePath();
        String songname = Song.GetName();
        String newSongFile = basePath + "/"  + (songname.isEmpty() ? "MySong" : songname);

        Time currTime = new Time();
        currTime.setToNow();
        // The suffix is underscore, then year-month-day, underscore, hour-minute-second. A song
        // named Demo in folder F becomes F/Demo followed by that suffix.
        newSongFile += currTime.format("_%Y-%m-%d_%H-%M-%S");
        Song.Save(newSongFile, Song.Format.PACKED_SONG.ordinal(), false, true);

        // The chooser is given the saved name with ".sgw" added.
        ShowShareChooser(newSongFile + ".sgw", false);
    }

    @Override
    public void ShareSong()
    {
        ShareSong(false);
    }

    /**
     * Opens the share dialog; directly is passed through unchanged.
     */
    public void ShareSong(boolean directly)
    {
        ShareDialog.Show(this, directly);
    }

    @Override
    public void ShowAds(boolean show) {
        // No ads are used in this app
        Log.d(TAG, "No ads to show in ntrack studio");
    }

    /**
     * Swaps the wizard out for a new cover list.
     */
    public void ShowCoversList()
    {
        FragmentTransaction fragmentTransaction = fragManager.beginTransaction();

        SongtreeStudioWizard wizard = songtreeStudioWizard;
        if (wizard != null) {
            fragmentTransaction.remove(wizard);
        }

        // The wizard field stays non-null, so onBackPressed sees both fields set and returns to
        // the wizard.
        songtreeCoverList = new SongtreeCoverListFragment();
        addFragment(fragmentTransaction, R.id.container_rightpane, songtreeCoverList, "songtree_covers_fragment");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Toggles the effect box in the effect panel container.
     */
    @Override
	public void ShowEffectBox(final int order) {
		// An existing box is found by tag and reused as it is. The order argument only matters
		// when a new box is created, with its height capped by GetMaxBottomPanelHeight.
		EffectBox effectBox = (EffectBox) fragManager.findFragmentByTag("the_effect_box");
		if (effectBox == null) {
			Log.d(TAG, "EffectBox: new instance. channel: " + Channel.GetOrder(order) + ", mode:"
					+ Channel.GetMode(order));
			effectBox = EffectBox.NewInstanceWithID(order, GetMaxBottomPanelHeight());
			effectBox.AddListener(StudioActivity.this);
		}

		FragmentTransaction trans;
		if (effectBox.isVisible()) {
			Log.d(TAG, "EffectBox: removing");
			trans = getFragmentManager().beginTransaction();
			trans.remove(effectBox);

		} else {
			Log.d(TAG, "EffectBox: adding");
			trans = getFragmentManager().beginTransaction();
			trans.replace(R.id.container_effect_panel, effectBox, "the_effect_box");

		}
		trans.commitAllowingStateLoss();
	}

	/**
	 * Opens a fragment in the right pane with a slide. The pane gets the given width and is placed
	 * one full width off to the right before the fragment is added.
	 */
	void ShowFragmentInRightPane(final Fragment fragShown, final String fragTag, int width, int slideout1Button, int fadeoutButton1, int fadeoutButton2, boolean closable) {

		FrameLayout frame = (FrameLayout) findViewById(R.id.container_rightpane);
		frame.getLayoutParams().width = width;
		frame.setTranslationX(width);
		frame.setVisibility(View.VISIBLE);
		frame.bringToFront();

		FragmentTransaction fragTrans = fragManager.beginTransaction();

		// The fragment is added before the slide starts, so it is laid out while it moves into
		// view.
		addFragment(fragTrans, R.id.container_rightpane, fragShown, fragTag);

		fragTrans.commitAllowingStateLoss();

		// Example: with width 1280 the pane and all three buttons start at translationX 1280 and
		// slide to 0 in FinishShowingFragmentInRightPane.
		final int toX = width;
		View rightPaneControls2 = findViewById(slideout1Button);
		rightPaneControls2.setTranslationX(toX);
		View rightPaneControls3 = findViewById(fadeoutButton1);
		rightPaneControls3.setTranslationX(toX);
		View rightPaneControls4 = findViewById(fadeoutButton2);
		rightPaneControls4.setTranslationX(toX);

		FinishShowingFragmentInRightPane(fragShown, rightPaneControls2, rightPaneControls3, rightPaneControls4, closable);
	}

	/**
	 * Every fragment opened through here is tagged "songtree_wizard_fragment" and is closable.
	 */
	void ShowFragmentInRightPaneSongtree(final Fragment fragShown)
	{
		ShowFragmentInRightPane(fragShown, "songtree_wizard_fragment", GetSongtreePanelWidth(), R.id.button_togglesongtree, R.id.button_togglemixer, R.id.button_togglehelp, true);
	}

	@Override
    public void ShowLatencyEstimationDialog(boolean compareWithEstimate)
    {
        helper.ShowLatencyEstimator(this, compareWithEstimate);
    }

	@Override
    public void ShowMetronomeDialog()
    {
        MetronomeFragment.CreateAndShow(this, false);
    }

    /**
     * Shows or hides the mixer strip in the right pane.
     */
    private boolean ShowMixerStripe(boolean show)
    {
        if ( show ) {
            // Closes whatever the right pane holds before the strip opens.
            ResetRightPane();

            // Returns false without showing anything when the strip is still visible;
            // ToggleMixerStripe only asks to show it when it is hidden.
            if ( mixerStripe != null && mixerStripe.isVisible() )
                return false;

            if ( mixerStripe == null ) {
                mixerStripe = new MixerStripeFragment();
                mixerStripe.AddListener(this);
            }

            ShowFragmentInRightPane(mixerStripe, "the_mixerstripe", MixerStripeFragment.Width(), R.id.button_togglemixer, R.id.button_togglesongtree, R.id.button_togglehelp, false);
            return true;
        }

        // Hiding slides the pane out and removes the strip only after the slide has finished.
        // Returns true when a close was started and false when the strip was not visible.
        if ( mixerStripe != null && mixerStripe.isVisible() ) {
            CloseRightPane(false, R.id.button_togglemixer, R.id.button_togglesongtree, R.id.button_togglehelp, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    try {
                        FragmentTransaction fragTrans = fragManager.beginTransaction();
                        if ( mixerStripe != null )
                            fragTrans.remove(mixerStripe);
                        fragTrans.commitAllowingStateLoss();
                    } catch ( IllegalStateException ise ) {
                        nTrackLog.i("Activity", "IllegalStateException on onAnimationEnd");
                    }
                }
            });
            return true;
        }

        return false;
    }

	/**
	 * Shows a rename dialog prefilled with the selected track's current name.
	 */
	@Override
    public void ShowNewTrackNameDialog()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Rename track");
        alert.setMessage("Choose a new name for the track:");

        final EditText input = new EditText(this);

        LinearLayout.LayoutParams prms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        input.setLayoutParams(prms);
        String oldName = Song.GetSelectedTrackName();
        input.setText(oldName);

        alert.setView(input);

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String value = input.getText().toString();

                // An empty name only shows a toast. The dialog still closes and the track keeps
                // its old name.
                if ( value.isEmpty() ) {
                    QuickAlert.Toast("Please choose a name for the track");
                    return;
                }

                Song.RenameSelectedTrack(value);
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        alert.show();
    }

	/**
	 * Does nothing when the timeline fragment is missing.
	 */
	public void ShowQuickGrooveDialog()
    {
        TimelineFragment timeline = (TimelineFragment)fragManager.findFragmentByTag("the_timeline");
        if ( timeline == null )
            return;

        timeline.ShowQuickGrooveDialog();
    }

    /**
     * Shows the code entry dialog for the picked account and returns it.
     */
    AlertDialog ShowRedeemDialog(final String us) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Insert activation code");
        builder.setMessage("The code will be activated for " + us);

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setText("");
        // The AllCaps filter turns typed letters to upper case before the code is sent.
        input.setFilters(new InputFilter[] { new InputFilter.AllCaps() } );
        builder.setView(input);

        builder.setPositiveButton("Activate", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String code = input.getText().toString();

                // An empty code only shows a toast; nothing is sent to the server.
                if ( code == null || code.isEmpty() ) {
                    Toast.makeText(input.getContext(), "Please insert a valid code", Toast.LENGTH_SHORT).show();
                } else {
                    // The server reply arrives in apiListener, which does the checks and unlocks
                    // the level.
                    nTrackApi.VerifyPurchase(us, code)
                        .SetListener(apiListener).Start();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog dialog = builder.show();

        return dialog;
    }

    /**
     * Fades the three right-edge toggle buttons in or out over 125 ms.
     */
    public void ShowRightPanelFlags(boolean show)
    {
        View btn1 = findViewById(R.id.button_togglemixer);
        View btn2 = findViewById(R.id.button_togglesongtree);
        View btn3 = findViewById(R.id.button_togglehelp);

        // When showing, the buttons are made visible at zero opacity so the fade starts from
        // transparent.
        if ( show ) {
            btn1.setAlpha(0.0f);
            btn1.setVisibility(View.VISIBLE);
            btn2.setAlpha(0.0f);
            btn2.setVisibility(View.VISIBLE);
            btn3.setAlpha(0.0f);
            btn3.setVisibility(View.VISIBLE);
        }

        ArrayList<ObjectAnimator> allAnimators = new ArrayList<ObjectAnimator>();

        allAnimators.add(ObjectAnimator.ofFloat(btn1, "alpha", show ? 1.0f : 0.0f ));
        allAnimators.add(ObjectAnimator.ofFloat(btn2, "alpha", show ? 1.0f : 0.0f ));
        allAnimators.add(ObjectAnimator.ofFloat(btn3, "alpha", show ? 1.0f : 0.0f ));

        ObjectAnimator[] animate = allAnimators.toArray(new ObjectAnimator[allAnimators.size()]);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animate);
        set.setDuration(125);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);
                // When hiding, the buttons are set GONE at the end and their opacity is put back
                // to 1 for the next show.
                if ( !show ) {
                    btn1.setVisibility(View.GONE);
                    btn1.setAlpha(1.0f);
                    btn2.setVisibility(View.GONE);
                    btn2.setAlpha(1.0f);
                    btn3.setVisibility(View.GONE);
                    btn3.setAlpha(1.0f);
                }
            }
        });
        set.start();
    }

    /**
     * Shares a file through the system chooser using a FileProvider URI. Errors are only logged.
     */
    public void ShowShareChooser(String data, boolean directly) {
        String errorMsg = "no error";
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            File f = new File(data);
            // The FileProvider authority depends on whether this is the pro build.
            Uri url = FileProvider.getUriForFile(this, DiapasonApp.IsStudioProStatic() ? "com.taltabex.studio.eight.pro.fileprovider" : "com.taltabex.fileprovider", f );
            String mimeType = getContentResolver().getType(url);
            shareIntent.putExtra(Intent.EXTRA_STREAM, url);
            shareIntent.setType(mimeType);

            // Read and write access is granted both through intent flags and explicitly, below, to
            // every activity that handles the send intent.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, directly ? "My n-Track Song" : "My n-Track Song Project");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "This is my song recorded with the n-Track Studio app.");
            
                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    grantUriPermission(packageName, url, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            startActivity(Intent.createChooser(shareIntent, "Share song using one of the listed apps"));
            return;
        } catch (IllegalArgumentException e) {
            // getUriForFile throws IllegalArgumentException for files outside the provider's
            // configured paths.
            errorMsg = "Illegal argument exception";
        } catch (NullPointerException e) {
            errorMsg = "Null pointer in ShowShareChooser: " + e.toString();
        }

        Log.d("Share", errorMsg);
    }

    /**
     * Shows the community fragment in the right pane. It is created once and then reused. The
     * filter is either -1 or a cover item's id.
     */
    void ShowSongtreeFragment(int showAlbum, boolean closable) {
        if ( songtreeFragment == null )
            songtreeFragment = new CommunityActivity();

        songtreeFragment.setCoverArtistIdToFilter(showAlbum);

        FragmentTransaction fragmentTransaction = fragManager.beginTransaction();

        addFragment(fragmentTransaction, R.id.container_rightpane, songtreeFragment, "songtree_fragment");
        // Unlike ShowFragmentInRightPane, this sets the width and shows the pane without a slide
        // animation.
        findViewById(R.id.container_rightpane).getLayoutParams().width = GetSongtreePanelWidth();
        findViewById(R.id.container_rightpane).setVisibility(View.VISIBLE);
        BringRightPaneToFront();
        fragmentTransaction.commitAllowingStateLoss();

        // Hides the mixer toggle while the community page is open.
        UpdateRightPaneButtons();
    }

    /**
     * Opens the wizard with the songtree slide, creating it only when the field is null.
     */
    public void ShowSongtreeStudioWizard()
    {
        if ( songtreeStudioWizard == null )
            songtreeStudioWizard = new SongtreeStudioWizard();

        ShowFragmentInRightPaneSongtree(songtreeStudioWizard);
    }

    @Override
    public void ShowSubscriptionInvite(int mode, String type) {
        helper.ShowSubscriptionInvite(this, purchaseManager, mode, type);
    }

    @Override
    public void StartPurchaseForAdsRemoval()
    {
        Log.d(TAG, "No ads to remove from ntrack studio");
    }

    /**
     * Handles the songtree toggle. It closes an open overdubbing panel, shows the overdubbing
     * panel for songs with a parent, or toggles the wizard or community page.
     */
    @Override
    public void StartSongtreeCommunity()
    {
        if ( songtreeOverdubbingPanel != null ) {
            // Toggle
            CloseSongtree();
            // Clearing the flag lets the next toggle open the overdubbing panel again.
            alreadyShownOverdubbingPanel = false;
            return;
        }

        // The overdubbing panel needs a stored parent id that is not 0, a song parent id that is
        // not -1, and no panel already shown in this cycle.
        int loadParentSongId = SongtreeUtils.LoadParentIdInt();
        if ( loadParentSongId != 0 && SongtreeUtils.GetSongtreeParentIdFromSong() != -1 && !alreadyShownOverdubbingPanel ) {
            songtreeOverdubbingPanel = new SongtreeOverdubbingPanel();
            songtreeOverdubbingPanel.parentSongInfo = SongtreeUtils.LoadParentSongInfo();
            ShowFragmentInRightPane(songtreeOverdubbingPanel, "songtree_overdubbing_fragment", GetSongtreePanelWidth(), R.id.button_togglesongtree, R.id.button_togglemixer, R.id.button_togglehelp, true);
            alreadyShownOverdubbingPanel = true;

        } else {
            // The flag is cleared here when the panel was closed some other way, for example by
            // the back button. The next toggle then opens the overdubbing panel again.
            alreadyShownOverdubbingPanel = false;

            // The wizard opens only when no wizard exists and the community page is not visible.
            // Otherwise this toggle closes the songtree.
            if ( songtreeStudioWizard == null && ( songtreeFragment == null || !songtreeFragment.isVisible() ) ) {
                ShowSongtreeStudioWizard();
            } else
                CloseSongtree();
        }
    }

    /**
     * Toggles the equalizer panel in the bottom container under the tag "the_equalizer".
     */
    @Override
    public void ToggleEqualizer() {
        // On API 19 and older a hidden equalizer is discarded and rebuilt rather than reused.
        if ( Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT ) {
            if ( equalizer != null && !equalizer.isVisible() ) {
                equalizer = null;
            }
        }

        if ( equalizer == null ) {
            equalizer = new TunerFragment();
            equalizer.AddListener(this);

            Bundle args = new Bundle();
            args.putInt("visualization_mode", 2);
            args.putBoolean("is_panel", true);
            equalizer.setArguments(args);
        }

        FragmentTransaction trans;
        if (equalizer.isVisible()) {
            trans = getFragmentManager().beginTransaction();
            trans.remove(equalizer);
        } else {

            trans = getFragmentManager().beginTransaction();
            trans.replace(R.id.container_bottom_panel, equalizer, "the_equalizer");
        }

        trans.commitAllowingStateLoss();
    }

    /**
     * Checks whether the browser package named in the intent offers a custom tabs service.
     */
    public static boolean isChromeCustomTabsSupported(Context context)
    {
        Intent serviceIntent = new Intent("android.support.customtabs.action.CustomTabsService");
        serviceIntent.setPackage("com.android.chrome");

        CustomTabsServiceConnection connection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };

        // The result of bindService is the answer; the connection is released straight away.
        boolean supported = context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE | Context.BIND_WAIVE_PRIORITY);
        context.unbindService(connection);

        return supported;
    }

    /**
     * Opens the help page, in a custom tab when possible and otherwise through a plain view
     * intent. A missing browser is only logged.
     */
    void ToggleHelp() {
        try {

            // Skips the next subscription invite so it does not appear on return from the help
            // page.
            SubscriptionInviteDialog.SkipNext();

            if ( !isChromeCustomTabsSupported(this) ) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://taltabex.com/help/manual-android.php")));
                return;
            }


            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

            builder.setShowTitle(true)
                    .setStartAnimations(this, R.anim.slide_in_from_right, R.anim.slide_out_to_right)
                    .setExitAnimations(this, R.anim.slide_in_from_left, R.anim.slide_out_to_right);

            // The menu item reopens this activity with the inverse of the current ShowHelp value.
            // onNewIntent stores it (onCreate when the activity is not running), so each tap flips
            // the help button setting.
            Intent intent = new Intent ( this , StudioActivity.class ) ;
            intent.putExtra("ntrack_intent_show_button", PrefManager.LoadBool("ShowHelp", true) ? "false" : "true");
            // The fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent and
            // refreshes its extra each time, so it always carries the current flipped value.
            PendingIntent pendingIntent = PendingIntent.getActivity( this , 3423423, intent, PendingIntent.FLAG_UPDATE_CURRENT ) ;

            // The label follows the current setting: help shown gives "Hide", help hidden gives
            // "Show".
            String label = PrefManager.LoadBool("ShowHelp", true) ? "Hide n-Track Help button" : "Show n-Track Help button";
            builder.addMenuItem(label, pendingIntent);

            // The action button and the menu item use the same PendingIntent and label.
            builder.setActionButton(BitmapFactory.decodeResource(getResources(), R.drawable.hide_help), label, pendingIntent, true);

            builder.setToolbarColor(getResources().getColor(R.color.help_toolbar_bkg));

            CustomTabsIntent customTabsIntent = builder.build();
            // Sets this app's package as the referrer of the help page.
            customTabsIntent.intent.putExtra(Intent.EXTRA_REFERRER, Uri.parse(Intent.URI_ANDROID_APP_SCHEME + "//" + getPackageName()));

            customTabsIntent.launchUrl(this, Uri.parse("http://taltabex.com/help/manual-android.php"));
        } catch ( ActivityNotFoundException e ) {
            Log.i("NTRACK", "Can't find browser activity to lanch help");
        }
    }

    /**
     * Shows the strip when it is missing or hidden, and hides it otherwise.
     */
    public void ToggleMixerStripe()
    {
        boolean newVis = mixerStripe == null || !mixerStripe.isVisible();

        ShowMixerStripe(newVis);
    }

    /**
     * Same entry point as the songtree bottom-panel window request.
     */
    public void ToggleSongtree()
    {
        StartSongtreeCommunity();
    }

    /**
     * The help button shows unless the saved ShowHelp preference is false; the default is true.
     */
    void UpdateHelpButton()
    {
        View helpIcon = findViewById(R.id.button_togglehelp);
        if ( helpIcon != null )
            helpIcon.setVisibility(PrefManager.LoadBool("ShowHelp", true) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void UpdateMessagesFromAudio(int isFull)
    {
    }

    /**
     * Hides the mixer toggle. ShowRightPanelFlags(true) makes it visible again.
     */
    void UpdateRightPaneButtons()
    {
        findViewById(R.id.button_togglemixer).setVisibility(View.GONE);
    }

    /**
     * Refuses songs that cannot be uploaded. Otherwise it points QuickAlert at this activity and
     * opens the upload dialog.
     */
    public void UploadToSongtree()
    {
        if ( !Song.IsUploadableToSongtree() ) {
            Toast.makeText(this, "You can't upload this song to Songtree - make sure you have added a new audio track", Toast.LENGTH_SHORT).show();
            return;
        }

        QuickAlert.SetContext(this);
        SongtreeUploadDialog.CreateAndShow(this);
    }

    @Override
    public void VerifyExistingSubscriptions()
    {
        purchaseManager.VerifyExistingSubscriptions(this);
    }

    /**
     * Adds a fragment to a container inside the caller's transaction.
     */
    void addFragment(FragmentTransaction fragTrans, int where, Fragment fragment, String fragTag) {
        // Runs queued transactions first so isAdded and the tag lookup reflect earlier commits.
        getFragmentManager().executePendingTransactions();
        if ( fragment.isAdded() )
            return;

        // A known tag leads to replace, which clears that container. Otherwise the fragment is
        // added. A fragment that is already added is left alone.
        if ( fragManager.findFragmentByTag(fragTag) != null )
            fragTrans.replace(where, fragment, fragTag);
        else
            fragTrans.add(where, fragment, fragTag);
    }

    @Override
    public void OnLoopBrowserClicked()
    {
        ToggleLoopBrowser();
    }

    /**
     * Converts a drawable to a bitmap, returning null for a null drawable.
     */
    public static Bitmap drawableToBitmap(Drawable drawable)
    {
        if ( drawable == null )
            return null;

        // A BitmapDrawable's own bitmap is returned as is, without drawing it again.
        if ( drawable instanceof BitmapDrawable ) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if ( bitmapDrawable.getBitmap() != null )
                return bitmapDrawable.getBitmap();
        }

        Bitmap bitmap;
        // Other drawables are drawn at their intrinsic size, for example 48x48 gives a 48x48 ARGB
        // bitmap. When no intrinsic size is reported, for example -1, a 1x1 bitmap is used.
        if ( drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0 )
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        else
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Uses the label resource when set; labelRes 0 falls back to the non-localized label.
     */
    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    /**
     * Returns the canonical cache path with links resolved, and the absolute path if that
     * resolution throws.
     */
    public String getCachePath() {
        String ret;
        try {
            ret = getCacheDir().getCanonicalPath();
        } catch (IOException e) {
            ret = getCacheDir().getAbsolutePath();
        }

        return ret;
    }

    /**
     * Level checks go through the recorder helper with the current purchase manager.
     */
    @Override
    public boolean HasLevel(int level, final boolean displayError, final String errorMessage)
    {
        return helper.HasLevel(this, purchaseManager, level, displayError, errorMessage);
    }

    /**
     * Both hide helpers return true only when they removed a visible fragment, which onBackPressed
     * uses to end back handling.
     */
    boolean HideBottomPanelFragment()
    {
        return DoHideFragment(R.id.container_bottom_panel);
    }

    boolean HideEffectFragment()
    {
        return DoHideFragment(R.id.container_effect_panel);
    }

    /**
     * Always reports ads removal as purchased.
     */
    @Override
    public boolean IsAdsRemovalPurchased() {
        // No ads on this app
        return true;
    }

    @Override
    public int IsEqualizerVisible()
    {
        return equalizer != null && equalizer.isVisible() ? 1 : 0;
    }

    /**
     * Shows the subscription invite after billing setup fails, except in pro builds. The invite is
     * posted to the main looper so it is shown from the UI thread.
     */
    @Override
    public void OnBillingSetupFailed(PurchaseManagerStudio purchaseManagerStudio)
    {
        Handler mainLooper = new Handler(Looper.getMainLooper());
        mainLooper.post(new Runnable() {
            @Override
            public void run()
            {
                if ( !DiapasonApp.IsStudioProStatic() )
                    ShowSubscriptionInvite(0, null);
            }
        });
    }

    @Override
    public void OnBounceRequested()
    {
        BounceDialog.ShowBounceDialog(this, this);
    }

    /**
     * Passes results on in order: billing, songtree login dialog, code redemption, community
     * fragment, then the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Billing stops here only for request 11111 and only when the purchase manager handled it.
        if ( requestCode == 11111 && purchaseManager.HandleActivityResult(requestCode, resultCode, data) ) {
            // all handled
            Log.d(TAG, "activity result was related to billing and has been handled accordingly");
            return;
        }

        // A login dialog that handles the result ends handling.
        SongtreeLoginDialog loginDialog = (SongtreeLoginDialog)Find("only_one_songtree_login_dialog_at_a_time");
        if ( loginDialog != null && loginDialog.HandleActivityResult( requestCode, resultCode, data ) )
            return;

        // A successful account pick for request 2112 opens the redeem dialog for that account
        // name. Handling then continues to the community fragment and the base class.
        if ( requestCode == 2112 && resultCode == RESULT_OK ) {
            // Account picked for code redemption
            final String us = data.getStringExtra("authAccount");

            AlertDialog builder = ShowRedeemDialog(us);
        }

        if ( songtreeFragment != null )
            songtreeFragment.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles the back button by closing the innermost visible layer first.
     */
    @Override
    public void onBackPressed() {
        // While a wizard exists, back goes from the cover list to the wizard, or closes the
        // songtree when no cover list exists.
        if ( songtreeStudioWizard != null ) {
            if ( songtreeCoverList != null ) {
                BringBackSongtreeStudioWizard();
            } else {
                CloseSongtree();
            }

            return;
        }

        if ( songtreeFragment != null && songtreeFragment.isVisible() ) {
            // The community fragment gets the first chance to use the back press.
            if ( songtreeFragment.onBackPressed() )
                return;

            // Example: after a cover is picked the cover list is removed but its field kept, so it
            // is not visible and back goes to the cover list. With no cover list, back returns to
            // the wizard.
            if ( songtreeCoverList == null || songtreeCoverList.isVisible() ) {
                BringBackSongtreeStudioWizard();
            } else {
                BringBackCoverList();
            }

            return;
        }

        // Next the effect box, then the bottom panel, each using up one back press.
        if (HideEffectFragment()) {
            return;
        }

        if (HideBottomPanelFragment()) {
            return;
        }

        // Only after all panels are closed does the saved behaviour apply; the default is EXIT.
        int behaviour = PrefManager.LoadInt(BACK_BUTTON_PREF, BACK_BUTTON_EXIT);
        switch (behaviour) {
            case BACK_BUTTON_ASK:
                break;
            case BACK_BUTTON_UNDO:
                Song.Undo();
                return;
            case BACK_BUTTON_NOTHING:
                return;
        }

        super.onBackPressed();
    }

    /**
     * Switches from the cover list to the community page filtered by the chosen item's id.
     */
    @Override
    public void onCoverListFragmentInteraction(CoverArtistItemsList.CoverArtistItem item, boolean isOK)
    {
        FragmentTransaction fragTrans = fragManager.beginTransaction();

        if (songtreeStudioWizard != null)
            fragTrans.remove(songtreeStudioWizard);

        if ( songtreeCoverList != null )
            fragTrans.remove(songtreeCoverList);

        // Only the wizard field is cleared. Keeping the cover list field lets a back press bring
        // the list back.
        songtreeStudioWizard = null;

        fragTrans.commitAllowingStateLoss();

        ShowSongtreeFragment(item.id, false);
    }

    /**
     * Builds the studio screen. The order matters: the audio-route controller is set up before
     * CreateOk, the layout is set before fragments are placed, and the purchase manager is created
     * before songtree setup and intent handling.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the native library failed to load, nothing beyond the base setup runs.
        if ( DiapasonApp.libraryLoadingError )
            return;

        SongtreeLoginDialog.loginPurchaseListener = this;

        audioRouteController = AudiorouteActivityController.getInstance();
        audioRouteController.setModuleLabel(StudioActivity.getApplicationName(this));
        audioRouteController.setModuleImage(((BitmapDrawable) getResources().getDrawable(R.drawable.icon_studio_8)).getBitmap());
        audioRouteController.setListener(new AudiorouteActivityController.Listener() {
            @Override
            public void onRouteDisconnected() {

            }

            @Override
            public void onRouteConnected() {

            }

            @Override
            public AudioModule createAudioModule() {
                return new AudioModulenTrack();
            }
        });

        LaunchAppirater();

        Log.i(TAG, "DIALOG - activity oncreate");

        // A failed CreateOk leaves most fields null; onPause and onResume check CreateOk before
        // using them.
        if (!CreateOk() ) {
            return;
        }

        // Relaunches from the help page's custom tab carry the new ShowHelp value in this extra.
        if ( getIntent() != null && getIntent().hasExtra("ntrack_intent_show_button") ) {
            String show = getIntent().getStringExtra("ntrack_intent_show_button");
            PrefManager.SaveBool("ShowHelp", show.equals("true"));
        }

        fragManager = getFragmentManager();

        GetApplication().CheckForStorageState();

        try {
            setContentView(R.layout.studio);
        } catch ( Resources.NotFoundException nfe ) {
            Log.e(TAG, "Error loading resources, quitting");
            return;
        }

        AdjustLayoutToScreenSize();

        // After a restore, fragments are found again by tag instead of created, and the right pane
        // is reset. The songtree fields are not restored.
        if (savedInstanceState != null) {
            DoResetRightPane();

            Log.d(TAG, "DIALOG - we have a saved instance state");
            transport = (TransportFragment) fragManager.findFragmentByTag("the_transport");
            transport.SetToolChangedDelegate(this);

            mixerStripe = (MixerStripeFragment) fragManager.findFragmentByTag("the_mixerstripe");
            helper.filebrowser = (FilebrowserFragment) fragManager.findFragmentByTag("the_filebrowser");
            equalizer = (TunerFragment)fragManager.findFragmentByTag("the_equalizer");
            bottomPanel = (BottomPanelFragment)fragManager.findFragmentByTag("the_midikeyboard");

            if ( helper.filebrowser != null )
                helper.filebrowser.SetFilebrowserListener(this);
        } else {
            Log.d(TAG, "DIALOG - NO saved instance state");

            // On a fresh start the transport, timeline and name bar are each added once, guarded
            // by tag lookups.
            transport = new TransportFragment();
            transport.SetToolChangedDelegate(this);
            if (!transport.isAdded()) {
                fragManager.beginTransaction()
                        .add(R.id.container_transport, transport, "the_transport").commitAllowingStateLoss();
            }

            if (fragManager.findFragmentByTag("the_timeline") == null) {
                fragManager.beginTransaction().add(R.id.container_timeline, new TimelineFragment(), "the_timeline").commitAllowingStateLoss();
            }

            if (fragManager.findFragmentByTag("the_namebar") == null) {
                fragManager.beginTransaction().add(R.id.container_namebar, new NamebarFragment(), "the_namebar").commitAllowingStateLoss();
            }

            // A launch intent that sets up a parent song suppresses the first subscription invite.
            if ( SongtreeUtils.SetupParentSong(getIntent(), false) ) {
                skipSubscriptionInvite = true;
            }
        }

        audioRouteController.onActivityCreated(this, false);
        audioRouteHostController = new AudioRouteHostController();
        audioRouteHostController.setHostNotificationIcon(((BitmapDrawable)getResources().getDrawable(R.drawable.icon_studio_8)).getBitmap());
        // Each installed audio-route module found by the scan has its icon cached and is
        // registered with the native side.
        audioRouteHostController.scanInstalledModules(this, new AudioRouteHostController.ScanModulesListener() {
            @Override
            public void onScanFinished(List<AudioRouteHostController.ModuleInfo> modules) {
                boolean isFirst = true;
                for ( final AudioRouteHostController.ModuleInfo module : modules ) {
                    // The two package names listed here are skipped.
                    if (module.packagename.equals("com.taltabex.studio.eight.pro") || module.packagename.equals("com.taltabex.studio.demo"))
                        continue;
                    savePackageIconToCache(module.packagename);
                    // Only the first registered module gets isFirst set to true.
                    AudioModulenTrack.onNewAudiorouteModule(module.friendlyName, module.packagename, module.numericId, module.wantsMidi, module.isSynth, isFirst);

                    isFirst = false;
                }

            }
        }, false);

        // Only the pro build uses the pro purchase manager. Demo and other builds use the base
        // class.
        if (GetApplication().IsStudioDemo())
            purchaseManager = new PurchaseManagerStudio();
        else if ( GetApplication().IsStudioPro() )
            purchaseManager = new PurchaseManagerStudioPro();
        else
            purchaseManager = new PurchaseManagerStudio();

        SetupSongtreeStuff();

        fakeTouch = new FakeTouch();

        nTrackApi = NtrackApi.Create();

        AnimateSongtreeButton(true);

        Intent intent = getIntent();

        // The launch intent is handled last, after the fragments and purchase manager exist.
        CheckSongtreeIntent(intent);
        CheckLoadSongIntent(intent);
    }

    @Override
    protected void onDestroy()
    {
        // Closes the invite before the base class tears down the fragments.
        DismissSubscriptionInvite();
        super.onDestroy();
        fakeTouch = null;
        songtreeFragment = null;
    }

    /**
     * Handles the wizard's result: upload closes the songtree and opens the upload dialog, cover
     * opens the cover list, and any other result opens the community page.
     */
    @Override
    public void onFragmentInteraction(SongtreeStudioWizard.WizardResult result)
    {
        if ( result == SongtreeStudioWizard.WizardResult.WIZARD_RESULT_UPLOAD ) {
            CloseSongtree();
            UploadToSongtree();
        } else if ( result == SongtreeStudioWizard.WizardResult.WIZARD_RESULT_COVER ) {
            ShowCoversList();
        } else {
            FragmentTransaction fragTrans = fragManager.beginTransaction();

            if (songtreeStudioWizard != null)
                fragTrans.remove(songtreeStudioWizard).commitAllowingStateLoss();

            songtreeStudioWizard = null;

            ShowSongtreeFragment(-1, false);
        }
    }

    /**
     * Close shows the community page after removing the panel without animation. Any other result
     * closes the songtree and opens the upload dialog.
     */
    @Override
    public void onFragmentInteractionOverdubbingClosed(SongtreeOverdubbingPanel.Result result)
    {
        if ( result == SongtreeOverdubbingPanel.Result.Close ) {
            CloseOverdubbingPanel();
            ShowSongtreeFragment(-1, false);

        } else {
            CloseSongtree();
            UploadToSongtree();
        }
    }

    /**
     * Makes the songtree toggle alternate for parent songs; see StartSongtreeCommunity.
     */
    boolean alreadyShownOverdubbingPanel = false;

    /**
     * Handles an intent delivered to the running activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the intent makes later getIntent calls return it.
        setIntent(intent);

        if ( audioRouteController != null )
            audioRouteController.onNewIntent(intent);
        if ( audioRouteHostController != null )
            audioRouteHostController.onNewIntent(intent);
        // The help relaunch extra is saved and applied to the help button straight away.
        if ( intent.hasExtra("ntrack_intent_show_button") ) {
            PrefManager.SaveBool("ShowHelp", intent.getStringExtra("ntrack_intent_show_button").equals("true"));
            UpdateHelpButton();
        }

        // When a parent song is set up, any open songtree page is closed, so the next toggle can
        // show the overdubbing panel.
        if ( SongtreeUtils.SetupParentSong(intent, false) ) {
            CloseSongtree();
        } else {
            CheckSongtreeIntent(intent);
            CheckLoadSongIntent(intent);
        }
    }

    /**
     * Stops the touch simulation and closes the latency dialog while paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        nTrackLog.i("Activity", "StudioActivity onPause");

        if (!CreateOk())
            return;

        if ( fakeTouch != null )
            fakeTouch.Stop();

        helper.DismissLatencyEstimationDialog();
    }

    /**
     * Forwards permission results to the application together with the root container view.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        GetApplication().onRequestPermissionsResult(this, findViewById(R.id.studio_activity_container), requestCode, permissions, grantResults);
    }

    /**
     * Runs billing setup again after state is restored.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.d(TAG, "DIALOG - activity onRestoreInstanceState");

        if ( purchaseManager != null )
            purchaseManager.StartSetup(this, this);
    }

    /**
     * Restarts the touch simulation, points QuickAlert at this activity and resumes the route
     * controller.
     */
    @Override
    protected void onResume() {
        super.onResume();
        nTrackLog.i("Activity", "StudioActivity onResume");
        // Runs before the CreateOk guard, so performance mode is set even when creation failed.
        SetPerformanceMode();

        if (!CreateOk())
            return;

        if ( fakeTouch != null )
            fakeTouch.Start();

        QuickAlert.SetContext(this);

        audioRouteController.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "DIALOG - activity onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    /**
     * Billing setup runs on every start and is disposed in onStop. The beta expiry check runs on
     * every start as well.
     */
    @Override
    protected void onStart() {
        super.onStart();
        SetPerformanceMode();
        Log.d(TAG, "DIALOG - activity onStart");

        if ( purchaseManager != null )
            purchaseManager.StartSetup(this, this);
        CheckBetaExpired();
    }

    /**
     * Saves native preferences and disposes billing. Both are skipped when the native library
     * failed to load.
     */
    @Override
    protected void onStop() {
        if ( DiapasonApp.libraryLoadingError ) {
            super.onStop();
            return;
        }

        PrefManager.SaveNativePreferences();
        Log.d(TAG, "DIALOG - activity onStop");
        if ( purchaseManager != null )
            purchaseManager.Dispose();
        super.onStop();
    }

    /**
     * Releases a module instance identified by package, instance id and engine reference.
     */
    void releaseAudioRouteModuleAsPlugin(String packagename, long engineref, int instanceId)
    {
        AudioRouteHostController.ModuleRuntimeInfo module = new AudioRouteHostController.ModuleRuntimeInfo();
        module.packagename = packagename;
        module.instanceId = instanceId;
        module.engineref = engineref;

        audioRouteHostController.releaseModuleInstance(module);
    }

    /**
     * Writes the bitmap in the given format and returns true on success.
     */
    boolean saveBitmapToFile(File dir, String fileName, Bitmap bm, Bitmap.CompressFormat format, int quality){
        File imageFile = new File(dir,fileName);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imageFile);

            // For PNG the quality value has no effect, since PNG compression is lossless.
            bm.compress(format, quality, fos);

            fos.close();

            return true;
        } catch (IOException e) {
            Log.e("Studio", e.getMessage());
            // On an IOException the stream is closed if it was opened, and the method returns
            // false.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                }
            }
        }
        return false;
    }

    /**
     * Caches an audio-route module's icon as a PNG in the cache folder.
     */
    void savePackageIconToCache(String packagename) {
        final String filename = getPathForPackageIcon(packagename);
        File file = new File(filename);
        // When a file at that name already exists, nothing is written.
        if (file.exists())
            return;

        Bitmap bitmap = drawableToBitmap(audioRouteHostController.getPackageIcon(packagename));
        if (bitmap == null)
            return;

        this.saveBitmapToFile(new File(this.getCachePath()), filename, bitmap, Bitmap.CompressFormat.PNG, 100);
    }

    /**
     * Starts a module as a plugin, or resumes an existing instance, and returns the engine
     * reference. Background audio is enabled first.
     */
    long instantiateAudioRouteModuleAsPlugin(String packagename, int target, boolean resumeInsteadOfInstantiate, int instanceId, long engineref)
    {
        AudioDevice.SetBackgroundAudio(true);

        AudioRouteHostController.OnModuleCreatedListener listener = new AudioRouteHostController.OnModuleCreatedListener() {
            @Override
            public void onModuleCreated(AudioRouteHostController.ModuleRuntimeInfo moduleInstance) {
                // Once the host reports the module is created, the native side activates it using
                // the module index and instance id.
                AudioModulenTrack.activateAudioRoutePlugin(moduleInstance.moduleindex, moduleInstance.instanceId, moduleInstance.packagename);
            }
        };

        // A resume reuses the given package, instance and engine reference and returns that same
        // reference.
        if ( resumeInsteadOfInstantiate ) {
            AudioRouteHostController.ModuleRuntimeInfo module = new AudioRouteHostController.ModuleRuntimeInfo();
            module.packagename = packagename;
            module.instanceId = instanceId;
            module.engineref = engineref;
            audioRouteHostController.resuscitateApp(this, listener, module);
            return engineref;
        } else {
            // A new instance returns the host's native engine reference after instantiation is
            // requested.
            audioRouteHostController.instantiateAudiorouteModule(this, packagename, listener);
            return audioRouteHostController.getNativeEngineReference();
        }
    }

    Drawable getPackageIcon(String packagename) {
        return audioRouteHostController.getPackageIcon(packagename);
    }

    /**
     * Example: package "com.example.synth" gives "audioroute_bitmap_com.example.synth.png".
     */
    String getPathForPackageIcon(String packagename) {
        return "audioroute_bitmap_" + packagename + ".png";
    }

    /**
     * Shows a module's user interface using its package and instance id.
     */
    void showAudioRoutePluginProperties(final String packagename, int moduleindex, final int instanceId) {
        AudioRouteHostController.ModuleRuntimeInfo module = new AudioRouteHostController.ModuleRuntimeInfo();
        module.packagename = packagename;
        module.instanceId = instanceId;
        audioRouteHostController.showUserInterface(this, module);
    }

    /**
     * Does nothing until the purchase manager exists.
     */
    public void launchInappPurchase(int which)
    {
        if (purchaseManager == null) {
            return;
        }

        purchaseManager.PurchaseInappProduct(this, which);
    }

    /**
     * Returns an empty price until the purchase manager exists.
     */
    public String getInappPrice(int which)
    {
        if (purchaseManager == null) {
            return "";
        }

        String price = purchaseManager.GetPriceForInappPurchase(which);
        return price;
    }
}
