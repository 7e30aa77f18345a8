/*
 * Application object that starts the app: on creation it records the package name, turns on crash
 * reporting, loads the native libraries in a fixed order and, only if every load succeeds, sets up
 * preferences, audio, MIDI and the native side. The package name drives every product check
 * (tuner, studio, songtree, pro), and those checks choose which libraries load, where files are
 * stored and how permission failures are shown. Audio permission requests store their listener,
 * permission list and snackbar choice so that onRequestPermissionsResult and the retry action can
 * reuse them. Native code drives repeating timers through SetJavaTimer and KillJavaTimer, which
 * run on a Handler-based scheduler, and shows alerts through QuickAlertMsg, whose dismissal is
 * reported back through OnQuickAlertDismiss.
 */
package com.taltabex.diapason;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.collection.ArrayMap;
import androidx.multidex.MultiDexApplication;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.taltabex.common.AnalyticsTracker;
import com.taltabex.common.AudioDevice;
import com.taltabex.common.Configuration;
import com.taltabex.common.Dbg;
import com.taltabex.common.LatencyCompensation;
import com.taltabex.common.MidiHandler;
import com.taltabex.common.PrefManager;
import com.taltabex.common.PurchaseManager;
import com.taltabex.common.QuickAlert;
import com.taltabex.common.RenderingUtils;
import com.taltabex.common.UsbHandler;
import com.taltabex.common.nTrackHttpRequest;
import com.taltabex.common.nTrackLog;
import com.taltabex.songtree.SongtreeApi;
import com.taltabex.studio.R;
import com.taltabex.studio.Transport;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

public class DiapasonApp extends MultiDexApplication {

    /**
     * Stays false unless Crashlytics collection was enabled without an UnsatisfiedLinkError in
     * onCreate; the value is later handed to InitNativeApplication as the crash-reporting flag.
     */
    public static boolean crashlyticsLoaded;
    /**
     * Matches device names that end in "_cheets" or start with "cheets_"; String.matches requires
     * the whole name to match one of the two alternatives.
     */
    private static final String ARC_DEVICE_PATTERN = ".+_cheets|cheets_.+";
    /**
     * Starts true, so it only becomes false when LoadLibraries reaches its last load; onCreate
     * stops early while it is true.
     */
    public static boolean libraryLoadingError = true;
    /**
     * Empty until SetPrice is called, which makes GetPriceInBraces return an empty string.
     */
    protected static String price = "";
    public static final String REMOVE_ADS = "removeads";
    /**
     * Set from getPackageName at the start of onCreate; all the static product checks read it, and
     * the ones that call equals on it need onCreate to have run first.
     */
    private static String thePackageName;

    public static boolean IsChromeOS() {
        return (Build.DEVICE != null && Build.DEVICE.matches(ARC_DEVICE_PATTERN));
    }

    public static boolean IsStudioProStatic() {
        return thePackageName.equals("com.taltabex.studio.eight.pro");
    }

    public static boolean IsStudioDemoStatic() {
        return "com.taltabex.studio.demo".equals(thePackageName);
    }

    public static boolean IsStudioStatic() {
        return IsStudioDemoStatic() || IsStudioProStatic();
    }

    public static boolean IsPro() {
        return thePackageName.equals("com.taltabex.tuner.pro");
    }

    public static boolean IsTunerStatic() {
        return thePackageName.equals("com.taltabex.tuner") || thePackageName.equals("com.taltabex.tuner.pro");
    }

    /**
     * Pro builds count as ad-free without asking the purchase manager; other builds depend on the
     * "removeads" item being purchased.
     */
    public static boolean IsAdsRemovalPurchased() {
        if (IsPro())
            return true;
        if (PurchaseManager.IsItemPurchased(REMOVE_ADS))
            return true;
        return false;
    }

    /**
     * Implemented by callers of requestAudioPermissions; getActivity is used when the request has
     * to be repeated from the snackbar.
     */
    public static interface requestPermissionResultListener {
        public void onPermissionResult(int requestCode);
        public Activity getActivity();
    }

    public static interface LogoutListener {
        public void OnLogout();
    }

    /**
     * Handler created without a Looper argument, so it posts to the Looper of the thread that
     * constructs the application; every task runs on that thread.
     */
    public class TaskScheduler extends Handler {
        /**
         * Maps each caller task to the self-reposting wrapper, so stop can find the wrapper by the
         * task it was given.
         */
        private ArrayMap<Runnable, Runnable> tasks = new ArrayMap<Runnable, Runnable>();

        /**
         * Runs the task at once, inside this call, and then every period milliseconds.
         */
        public void scheduleAtFixedRate(final Runnable task, final long period) {
            Runnable delayed = new Runnable() {
                @Override
                public void run() {
                    task.run();
                    // Reposts only after the task returns, so the spacing between starts is the
                    // period plus the task's own run time.
                    postDelayed(this, period);
                }
            };
            tasks.put(task, delayed);
            delayed.run();
        }

        public void scheduleAtFixedRate(final Runnable task, final long initialDelay, final long period) {
            Runnable delayed = new Runnable() {
                @Override
                public void run() {
                    task.run();
                    postDelayed(this, period);
                }
            };
            tasks.put(task, delayed);
            // Same loop as above, but the first run waits initialDelay milliseconds instead of
            // running inside this call.
            postDelayed(delayed, initialDelay);
        }

        public void stop(Runnable task) {
            // Removing the entry first means a later stop with the same task finds nothing and
            // does nothing.
            Runnable delayed = tasks.remove(task);
            if (delayed != null) {
                removeCallbacks(delayed);
            }
        }
    }
    TaskScheduler scheduler = new TaskScheduler();
    /**
     * Timers started by SetJavaTimer; KillJavaTimer removes entries by native id.
     */
    protected Vector<nTrackTimer> javaTimers = new Vector<nTrackTimer>();
    /**
     * Permission list of the last requestAudioPermissions call, reused by RequestPermissionsAgain.
     */
    String [] lastPermissions;

    boolean lastShowSnackbar = true;

    private String externalStoragePath = null;

    /**
     * Stays NOT_FOUND until ExternalStorageSetup runs its studio or test branch; the cache-only
     * path for other apps leaves it unchanged.
     */
    private StorageState storageState = StorageState.NOT_FOUND;

    public enum StorageState {
        AVAILABLE,
        READ_ONLY,
        NOT_FOUND,
        CREATION_FAILED
    }


    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private final int MY_PERMISSIONS_RECORD_AUDIO = 1;
    private final int MY_PERMISSIONS_CHANGE_AUDIO_SETTINGS = 1;
    private final int MY_PERMISSIONS_EXTERNAL_STORAGE = 2;
    /**
     * Last listener given to requestAudioPermissions; told of a full grant and used to get the
     * activity for a retry.
     */
    requestPermissionResultListener audioPermissionListener;

    /**
     * Pairs a native timer id with the Runnable it scheduled, so the timer can be cancelled by
     * that Runnable later.
     */
    protected class nTrackTimer {
        public long nativeID;
        Runnable theRunnable;

        public nTrackTimer(long id)
        {
            nativeID = id;
        }

        public void schedule(Runnable r, int msInterval)
        {
            theRunnable = r;
            // Uses the form without an initial delay, so the first tick happens inside schedule.
            scheduler.scheduleAtFixedRate(r, msInterval);
        }

        public void cancel()
        {
            scheduler.stop(theRunnable);
        }
    }

    private static final String TAG = "n-Track App";
    public int currentTab = 0;
    public boolean isPlaying;

    public int noteNamingConvention;

    /**
     * Time in milliseconds of the last permission request, used to throttle repeated requests.
     */
    private long lastAskedPermission = 0;

    public ToggleButton globalToggleSound;
    
    // Loads the native libraries in order
    void LoadLibraries ()
    {
        // Any UnsatisfiedLinkError from a load below skips the remaining loads and ends in the
        // catch, which leaves libraryLoadingError true.
        try
        {
            Log.i("nTrack Application", "******************************************************");
            Log.i("nTrack Application", "*                  STARTING NTRACK                   *");
            Log.i("nTrack Application", "******************************************************");
			
			System.loadLibrary("c++_shared");	// Load before others

            System.loadLibrary("minizip");
            
            System.loadLibrary("ntrackjc");

            // These two libraries, like the other optional groups below, load only on Android 6.0
            // (API 23) and older.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)
            {
                System.loadLibrary("ntrackflac");
                System.loadLibrary("ntrckresdll_en");
            }

            // Being a native method, this call needs its implementing library among those already
            // loaded; without it the call itself throws UnsatisfiedLinkError into the catch below.
            if (IsArmNeonSupported() == 0)
            {
                libraryLoadingError = true;
                Log.i("nTrackStartup","Quitting for missing SIMD instructions");
                SendAnalytics(true, "", "Startup", "FailedNeon");
                return;
            }

            System.loadLibrary("ntrackusb");

            System.loadLibrary("nTrackFramework");
        
            System.loadLibrary("nTrackWinOnMac");
        
            System.loadLibrary("nTrackDSPDll");
        
            System.loadLibrary("nTrackNativeControls");

            // IsTuner and IsSongtree read thePackageName, so onCreate has to set it before calling
            // LoadLibraries.
            if (!IsTuner() && !IsSongtree() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)
            {
                System.loadLibrary("sfsynth");

                System.loadLibrary("ntrackmetronome");
            }

            System.loadLibrary("audiomodule");

            System.loadLibrary("nTrackEngine");

            if (!IsTuner() && !IsSongtree() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)
            {
                System.loadLibrary("ntrackdrums");
            }

            System.loadLibrary("avutil");

            System.loadLibrary("avcodec");

            System.loadLibrary("avformat");

            System.loadLibrary("ntrack_native_app");

            if (!IsTuner() && !IsSongtree() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M){
                System.loadLibrary("ntrackampsim");

                System.loadLibrary("ntrackconvolverb");
            }

            // Reached only when every load above succeeded and the NEON check passed.
            libraryLoadingError = false;
        }
        catch (UnsatisfiedLinkError e)
        {
            Log.e("nTrack Application", "Error loading native lib: " + e.toString());
            SendAnalytics(true, "", "Startup", "FailedLoadLibrary");
            libraryLoadingError = true;
        }
    }

    public void DummyFunction ()
    {
        Log.i("nTrackApp", "HI! I'm dummy!");
    }

    public native int IsArmNeonSupported ();

    public native void InitNativeObject ();

    public native void InitNativeApplication (boolean bStudioDemo, boolean bEnableCrashReporting, String systemLanguage);

    public native void SetNativeAssetManager (AssetManager am);

    public native static void SetUseGraphicsAcceleration (boolean bUseGraphicsAcceleration);

    public static void AddLogoutListener(LogoutListener listener){
        // Listeners stay registered until RemoveLogoutListener; the list is static, so it outlives
        // any activity that added one.
        logoutListeners.add(listener);
    }

    static ArrayList<LogoutListener> logoutListeners = new ArrayList<>();

    public static void Logout(Activity act){

        // The stored user token and the saved song filter are cleared even when no activity is
        // given.
        SongtreeApi.ClearUserToken();
        PrefManager.DeleteKey("Song filter tag");

        // Google sign-out needs an activity; a NullPointerException while building or using the
        // client is swallowed so the remaining logout steps still run.
        try {
            if (act != null) {
                GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(act, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build());
                if(mGoogleSignInClient != null)
                     mGoogleSignInClient.signOut();
            }
        } catch (NullPointerException e){}

        LoginManager.getInstance().logOut();

        if(act != null)
            Toast.makeText(act, "You are now logged out", Toast.LENGTH_SHORT).show();

        // Iterates over a copy, so a listener may remove itself inside OnLogout without breaking
        // the loop.
        for (LogoutListener listener : new ArrayList<>(logoutListeners))
            listener.OnLogout();
    }

    public static void RemoveLogoutListener(LogoutListener listener){
        if(logoutListeners.contains(listener))
            logoutListeners.remove(listener);
    }

    protected static long lastNativeAllocatedSize = 0;
    /**
     * Float bytes-per-megabyte divisor, so 3145728 bytes prints as 3.0 instead of being truncated
     * by integer division.
     */
    protected final static float MBTOB = 1024 * 1024;
    public static void PrintNativeMemoryInfo (){
        long nativeHeapSize = Debug.getNativeHeapAllocatedSize();

        // The difference is taken against the value saved by the previous call, which is 0 on the
        // first call, so the first difference equals the full size.
        Log.i("nTrack Memory", " MEMORY allocated in native heap: " + nativeHeapSize / MBTOB + " DIFFERENCE from previous call: " + (nativeHeapSize - lastNativeAllocatedSize) / MBTOB + " (free:" + Debug.getNativeHeapFreeSize() / MBTOB + ")");

        lastNativeAllocatedSize = nativeHeapSize;
    }

    public static void SetPrice (String value)
    {
        price = value;
    }

    public static String GetPrice ()
    {
        return price;
    }

    public static String GetPriceInBraces ()
    {
        // A price of "4.99" yields " (4.99) ", with a space on each side for joining into a label.
        if (price.isEmpty())
            return "";
        else
            return " (" + price + ") ";
    }

    public static boolean IsBeta ()
    {
        return false;
    }
    
    void RequestPermissionsAgain ()
    {
        if (audioPermissionListener != null)
        {
            // Passes false for bCheckLastRequest so the 20-second throttle is skipped, and true to
            // show the snackbar again on another denial.
            requestAudioPermissions(audioPermissionListener.getActivity(), audioPermissionListener, lastPermissions, false, true);
        }
    }
    
    Snackbar snackbarEnableMic;
    
    void ShowPermissionSnackbar (final Activity c, View v)
    {
        try
        {
            // Indefinite snackbar; studio builds ask for microphone and storage, others for the
            // microphone only, and the action retries in the matching way.
            snackbarEnableMic =
                Snackbar
                    .make(v, c.getResources().getString(IsStudioStatic() ? R.string.please_allow_mic_storage : R.string.please_allow_mic), Snackbar.LENGTH_INDEFINITE)
                    .setAction(c.getResources().getString(R.string.try_again), new View.OnClickListener() {
                        @Override
                        public void onClick (View view) {
                            // Studio builds request the stored permissions again; other builds
                            // retry opening audio, which shows this snackbar again if it still
                            // fails.
                            if (IsStudioStatic())
                                RequestPermissionsAgain();
                            else
                                StartAudio(c, view);
                        }
                    });

            snackbarEnableMic.show();

            // Send the Snackbar to the front
            if (snackbarEnableMic.getView() != null)
                snackbarEnableMic.getView().bringToFront();
        }
        catch (IllegalArgumentException e)
        {
            // Fall back to a quick alert
            AlertDialog.Builder builder = new AlertDialog.Builder(QuickAlert.GetQuickAlertContext());
            builder.setTitle("n-Track");
            builder.setMessage(R.string.please_allow_mic);
            builder.setNeutralButton(R.string.try_again, new DialogInterface.OnClickListener() {
                @Override
                public void onClick (DialogInterface dialog, int which) {
                    // The dialog's button reports dismissal to native code instead of retrying the
                    // request.
                    DiapasonApp.this.OnQuickAlertDismiss(0);
                }
            });
            builder.create().show();
        }
    }
    
    // Starts audio and shows the permission snackbar if the audio device couldn't be opened
    
    public void StartAudio (final Activity c, View v)
    {
        // The device is started and the engine started before the open result is checked, so the
        // check reflects this attempt.
        AudioDevice.Start();
        
        StartAudioEngine();
        
        if (!AudioDevice.IsLastAudioOpenOk())
        {
            ShowPermissionSnackbar(c, v);
        }
        else if (snackbarEnableMic != null)
        {
            // On success a snackbar left over from an earlier failure is removed.
            snackbarEnableMic.dismiss();
        }
    }

    void StartAudioEngine (){
        Transport.StartAudioEngine();
    }

    public native void CalibrateBaseFreq (float preFreq);

    public native float GetBaseFreq ();

    public native int GetNumberOfTunerLines ();

    public native boolean IsBaseFreqNonStandard ();

    public native void NativePostTimerMessage (long nativeID);

    public native void OnQuickAlertDismiss (int buttonPressed);

    public native void ResetBaseFreq ();

    public boolean KillJavaTimer (long nativeID)
    {
        boolean bFound = false;

        // The index only advances when nothing is removed: with ids [7, 7, 3] and nativeID 7,
        // index 0 is removed twice and then 3 is kept.
        for (int i = 0; i < javaTimers.size(); )
        {
            if (javaTimers.elementAt(i).nativeID == nativeID) {
                javaTimers.elementAt(i).cancel();
                javaTimers.remove(i);
                bFound = true;
            }
            else
                i++;
        }

        return bFound;
    }

    public void LaunchURL (String theURL)
    {
        // FLAG_ACTIVITY_NEW_TASK is needed because startActivity is called on the application
        // context, not on an activity.
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(theURL));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void QuickAlertMsg (final String title, final String msg)
    {
        // Runs on the UI thread of the quick-alert activity, so this method can be called from
        // threads that cannot show dialogs themselves.
        QuickAlert.GetQuickAlertContext().runOnUiThread (new Runnable() {
            public void run (){
                AlertDialog.Builder builder = new AlertDialog.Builder(QuickAlert.GetQuickAlertContext());
                builder.setTitle(title);
                builder.setMessage(msg);
                builder.setNeutralButton("OK", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        OnQuickAlertDismiss(0);
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    /**
     * Because scheduleAtFixedRate runs the task at once, the first NativePostTimerMessage happens
     * inside this call, before the timer is added to javaTimers. Several timers may share one id,
     * and KillJavaTimer cancels them all.
     */
    public void SetJavaTimer (final long nativeID, int ms)
    {
        // The Runnable keeps nativeID, so each tick posts that same id to native code until
        // KillJavaTimer cancels it.
        nTrackTimer tmr = new nTrackTimer(nativeID);

        tmr.schedule(new Runnable() {
            @Override public void run() {
                NativePostTimerMessage(nativeID);
            }
        }, ms);

        javaTimers.add(tmr);
    }

    public void SetLanguage ()
    {
        // 0 is the default for every language not listed below.
        noteNamingConvention = 0;

        // Three-letter ISO 639-2 code of the default locale, e.g. a Spanish locale gives "spa" and
        // so the value 1.
        String lang = java.util.Locale.getDefault().getISO3Language();

        if (lang.equals("ita") || // Italian
                lang.equals("por") || // Portuguese
                lang.equals("ell") || // Greek
                lang.equals("fra") || // French
                lang.equals("rus") || // Russian
                lang.equals("ron") || // Romanian
                lang.equals("spa") || // Spanish
                lang.equals("bul") || // Bulgarian
                lang.equals("tur"))
        {
            noteNamingConvention = 1; // Italian
        }
        else if (lang.equals("deu") || // German
                lang.equals("ces") || // Czech
                lang.equals("pol") || // Polish
                lang.equals("hun") || // Hungarian
                lang.equals("fin") || // Finnish
                lang.equals("nor")) // Norwegian
        {
            noteNamingConvention = 2; // German
        }
    }

    public boolean IsStudioDemo ()
    {
        return IsStudioDemoStatic();
    }

    public boolean IsStudioPro ()
    {
        return thePackageName.equals("com.taltabex.studio.eight.pro");
    }

    public boolean IsStudio ()
    {
        return IsStudioDemo() || IsStudioPro();
    }

    public static boolean IsSongtree ()
    {
        return "com.taltabex.songtree".equals(thePackageName);
    }

    public boolean IsTuner ()
    {
        return IsTunerStatic();
    }

    public boolean IsTest () {
        return "com.taltabex.test".equals(thePackageName);
    }

    @Override
    public void onCreate ()
    {
        super.onCreate();

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Must come first: LoadLibraries and every product check below read thePackageName.
        thePackageName = this.getPackageName();

        AnalyticsTracker.Setup(this);

        try {
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
            crashlyticsLoaded = true;
        }
        catch (java.lang.UnsatisfiedLinkError e) {
            nTrackLog.d("AppCreate", "UnsatisfiedLinkError initializing crashlytics");
        }

        LoadLibraries();

        // Without the native libraries nothing below runs, so audioSettingsLoaded stays false and
        // the native side is never initialised.
        if (libraryLoadingError)
            return;

        Log.i("nTrack Application", "Creating n-Track Application");

        isPlaying = false;

        Dbg.SetAppContext(this);

        nTrackHttpRequest.SetContext(this);

        UsbHandler.SetHasUsbHostFeature(getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST));

        // Common preferences are set before the first LoadBool on the next line reads from them.
        PrefManager.SetCommonPreferences(this);

        SetUseGraphicsAcceleration(PrefManager.LoadBool("UseGraphicsAcceleration", PrefManager.DefaultGraphicsAccelleration()));

        AudioDevice.Init(this);

        SetLanguage();

        SongtreeApi.SetupAppProperties(this);

        InitNativeObject();

        RenderingUtils.SetAllMetrics(this);

        SetNativeAssetManager(getAssets());

        // The result is kept for SetupAudio, which applies a fast-path setup only when no saved
        // settings were loaded.
        audioSettingsLoaded = AudioDevice.LoadAudioSettings(false);

        Configuration.Load();

        MidiHandler.Instance().SetupMidi(this);

        // Sends whether this is the studio demo, whether Crashlytics loaded and the same ISO3
        // language code SetLanguage used.
        InitNativeApplication(IsStudioDemo(), crashlyticsLoaded, java.util.Locale.getDefault().getISO3Language());

        LatencyCompensation.Load();

        AudioDevice.CheckApplyFastPathSettingsNow();
    }

    public boolean CheckForStorageState ()
    {
        // Without write permission there is nothing to check yet, so true is returned and no alert
        // is shown.
        if (androidx.core.app.ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            return true;
        }

        // The state comes from the last ExternalStorageSetup, not from a new check of the storage.
        StorageState currentState = GetStorageState();

        String title = getString(R.string.storage_setup_alert_title);

        String message = null;

        switch (currentState)
        {
            case AVAILABLE:
                return true;
            case NOT_FOUND:
                message = getString(R.string.storage_error_cant_find);
                break;
            case READ_ONLY:
                message = getString(R.string.storage_error_cant_write);
                break;
            case CREATION_FAILED:
                message = getString(R.string.storage_error_cant_make_dir);
                break;
        }

        // Shown only for the three failure states; AVAILABLE has already returned true.
        QuickAlert.Info(title, message);

        return false;
    }

    public String ExternalStorageSetup ()
    {
        String state = Environment.getExternalStorageState();

        // Only studio and test builds use shared external storage; other apps get the cache
        // directory and storageState is left as it was.
        if (!IsStudio() && !IsTest())
            return GetCachePath();

        String nTrackFolderName = "nTrack";

        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            String ntrackPath = Environment.getExternalStorageDirectory()
                    + "/" + nTrackFolderName;

            File folder = new File(ntrackPath);
            boolean success = true;
            // An existing folder counts as success; otherwise the result of mkdir decides between
            // AVAILABLE and CREATION_FAILED.
            if (!folder.exists())
                success = folder.mkdir();
            if (success)
            {
                storageState = StorageState.AVAILABLE;

                return ntrackPath;
            }
            else
            {
                storageState = StorageState.CREATION_FAILED;
                // Every failure branch still returns a usable path, the app cache, while
                // storageState records why external storage was not used.
                return GetCachePath();
            }
        }
        else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
        {
            storageState = StorageState.READ_ONLY;
            return GetCachePath ()  ;
        }
        else
        {
            storageState = StorageState.NOT_FOUND;

            return GetCachePath ()  ;
        }
    }

    public String GetCachePath () {
        try
        {
            // The canonical path resolves symbolic links; if that throws, the absolute path is
            // returned instead.
            return getCacheDir().getCanonicalPath();
        }
        catch (IOException e)
        {
            return getCacheDir().getAbsolutePath();
        }
    }

    public String GetAppDataPath () {
        try
        {
            return getFilesDir().getCanonicalPath();
        }
        catch (IOException e)
        {
            return getFilesDir().getAbsolutePath();
        }
    }

    public String GetStoragePath () {
        // Computed once and cached; ResetStoragePath clears the cache to force
        // ExternalStorageSetup to run again.
        if (externalStoragePath == null)
            externalStoragePath = ExternalStorageSetup();

        return externalStoragePath;
    }

    // Returns available space in bytes
    public long GetAvailableSpace (String path) {
        StatFs stat = new StatFs(path);

        long blockSize, availableBlocks;

        // From API 18 the long getters are used; older releases only provide int block counts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getAvailableBlocksLong();
        }
        else
        {
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
        }

        // A block size of 4096 with 1000 free blocks returns 4096000 bytes.
        return blockSize * availableBlocks;
    }

    public StorageState GetStorageState () {
        return storageState;
    }

    public void ResetStoragePath () {
        // Clears the cached path and recomputes it at once, which also refreshes storageState.
        externalStoragePath = null; GetStoragePath();
    }



    public void ScanSavedFile (String path)
    {
        // Asks the media scanner to index one saved file so other apps can see it; the callback
        // only logs the resulting URI.
        MediaScannerConnection.scanFile(getApplicationContext(),
                new String[] { path }, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":"+ "-> uri=" + uri);
                    }
                });
    }

    public void SetupAudio (final boolean bStop)
    {
        if (!audioSettingsLoaded)
        {
            // Without saved settings, the fast path is set up with the device's optimal sample
            // rate and buffer size when it is available.
            if (AudioDevice.IsFastPathAvailable())
            {
                AudioDevice.QuickOpenSLSetup(AudioDevice.GetOptimalSampleRate(), AudioDevice.GetOptimalFramesPerBuffer(), 2, 1);
            }
        }
        
		if (bStop)
			AudioDevice.Stop();
		else
		{
			AudioDevice.Start();
			StartAudioEngine();
		}

        // Set after either start or stop, so isInitialAudioStartupOver reports true once the first
        // SetupAudio call has finished.
        initialAudioStartupOver = true;
    }

    public native void onStoragePermissionGrantedNative ();

    void onStoragePermissionGranted ()
    {
        // The path is reset before native code is told, so a storage path read after the grant
        // reflects the new permission.
        ResetStoragePath();

        onStoragePermissionGrantedNative();

        CheckForStorageState();
    }

    public void onRequestPermissionsResult (Activity c, View v, int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case MY_PERMISSIONS_RECORD_AUDIO: {

                boolean bOK = true;
                // If request is cancelled, the result arrays are empty: that is neither a grant nor
                // a denial, so neither the listener nor the snackbar is told.
                if (grantResults.length == 0)
                    return;
                for (int i = 0; i < grantResults.length; i++) {
                    // Storage handling runs for each granted storage permission even when another
                    // permission in the same result is denied.
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                        bOK = false;
                    else if (permissions [i].equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        onStoragePermissionGranted();
                }

                // With permissions {RECORD_AUDIO, WRITE_EXTERNAL_STORAGE} and results {DENIED,
                // GRANTED}, the storage path is reset, bOK is false and the snackbar is shown if
                // the last request asked for one.
                if (bOK) {
                    if (audioPermissionListener != null)
                        audioPermissionListener.onPermissionResult(MY_PERMISSIONS_RECORD_AUDIO);
                }
                else {
                    if (lastShowSnackbar) {
                        ShowPermissionSnackbar(c, v);
                    }
                }
                return;
            }
        }
    }
    

    public void requestAudioPermissions (Activity c, requestPermissionResultListener rl, String [] perms, boolean bCheckLastRequest, boolean bShowSnackbar)
    {
        // Listener, permission list and snackbar flag are kept for onRequestPermissionsResult and
        // for retries from the snackbar.
        audioPermissionListener = rl;

        lastPermissions = perms;
        lastShowSnackbar = bShowSnackbar;

        ArrayList<String> missingPermissions = new ArrayList<>();

        for (int i = 0; i < perms.length; i++)
        {
            if (androidx.core.content.ContextCompat.checkSelfPermission(c, perms[i]) != PackageManager.PERMISSION_GRANTED)
            {
                if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(c, perms [i]))
                {
                    missingPermissions.add(perms[i]);
                }
                else
                {
                    missingPermissions.add(perms[i]);
                }
            }
        }

        if (missingPermissions.size() > 0)
        {
            // With the throttle on, asking at 5000 ms and again at 20000 ms gives a gap of 15000,
            // not over 20000, so the second request is skipped.
            if (!bCheckLastRequest || System.currentTimeMillis() - lastAskedPermission > 20000) // Only ask once every x secs
            {
                lastAskedPermission = System.currentTimeMillis();

                // Only the permissions not yet granted are requested, under the code that
                // onRequestPermissionsResult handles.
                androidx.core.app.ActivityCompat.requestPermissions(c, missingPermissions.toArray(new String[missingPermissions.size()]), MY_PERMISSIONS_RECORD_AUDIO);
            }
        }
        else
            audioPermissionListener.onPermissionResult(MY_PERMISSIONS_RECORD_AUDIO);
    }

    public void SendAnalytics(boolean isEvent, final String category, final String action, final String label) {
        // Events use all three strings; screen views send only the action, so category and label
        // are ignored in that case.
        if(isEvent)
            AnalyticsTracker.SendEvent(category, action, label);
        else
            AnalyticsTracker.SendScreenView(action);
    }

    boolean audioSettingsLoaded = false;

    boolean initialAudioStartupOver = false;

    /**
     * False until SetupAudio has run once, whether it started or stopped the device.
     */
    public boolean isInitialAudioStartupOver()
    {
        return initialAudioStartupOver;
    }
}
