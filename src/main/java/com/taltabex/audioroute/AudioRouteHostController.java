/*
 * Runs the host half of a handshake with module apps. scanInstalledModules fills the module list
 * from the package manager and stores the context that getPackageIcon needs, so a scan must come
 * first. instantiateAudiorouteModule, resuscitateApp and showUserInterface each send the module's
 * package an intent carrying this host's package and an instance id. When a listener is given, the
 * instance waits in starting until the module replies with ACTION_MODULE_CREATED. onNewIntent
 * matches that reply by instance id, binds the returned client, runs it through create, activate,
 * connect and start, and moves the instance to running; releaseModuleInstance makes the reverse
 * calls.
 */
package com.taltabex.audioroute;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The host side of Audioroute: finds the installed modules (apps whose activity answers
 * ACTION_AUDIO_MODULE), starts instances of them as plugins of the engine, and drives each instance
 * through the IAudiorouteClient the module hands back (AudiorouteActivityController).
 */
public class AudioRouteHostController {
    static final String TAG = "Audioroute";
    /**
     * A module's activity must answer this action to be found by the scan, and every launch intent
     * uses it.
     */
    public static final String ACTION_AUDIO_MODULE = "com.taltabex.audioroute.AUDIO_MODULE";
    /**
     * Marks a module's reply, the only intent action that onNewIntent accepts.
     */
    public static final String ACTION_MODULE_CREATED = "com.taltabex.audioroute.MODULE_CREATED";
    /**
     * Extras keys shared with AudiorouteActivityController, which reads and writes them under
     * these exact names.
     */
    static final String EXTRA_HOST_PACKAGE = "com.taltabex.audioroute.host_package";
    static final String EXTRA_HOST_ICON = "com.taltabex.audioroute.host_icon";
    static final String EXTRA_INSTANCE_ID = "com.taltabex.audioroute.instance_id";
    static final String EXTRA_SHOW_UI = "com.taltabex.audioroute.show_ui";
    static final String EXTRA_MODULE_PACKAGE = "com.taltabex.audioroute.module_package";
    static final String EXTRA_MODULE_LABEL = "com.taltabex.audioroute.module_label";
    static final String EXTRA_MODULE_IMAGE = "com.taltabex.audioroute.module_image";
    static final String EXTRA_IS_SYNTH = "com.taltabex.audioroute.is_synth";
    static final String EXTRA_CLIENT = "com.taltabex.audioroute.client";
    // Meta-data of a module's activity.
    static final String META_ID = "com.taltabex.audioroute.id";
    static final String META_WANTS_MIDI = "com.taltabex.audioroute.wants_midi";
    /**
     * Same string as EXTRA_IS_SYNTH, but read from activity meta-data rather than from an intent.
     */
    static final String META_IS_SYNTH = "com.taltabex.audioroute.is_synth";
    /**
     * Channel count given for both inputs and outputs in onNewIntent, matching the two-entry maps
     * {0, 1} passed there.
     */
    static final int CHANNELS = 2;

    public interface ScanModulesListener {
        void onScanFinished(List<ModuleInfo> modules);
    }

    public interface OnModuleCreatedListener {
        void onModuleCreated(ModuleRuntimeInfo moduleInstance);
    }

    /**
     * One entry from the latest scan, filled from the activity's label and meta-data.
     */
    public static class ModuleInfo {
        public String packagename;
        public String friendlyName;
        public int numericId;
        public boolean wantsMidi;
        public boolean isSynth;
    }

    /**
     * One launched instance. client and label stay null until the module's reply is accepted, and
     * moduleindex is its position in the latest scan or -1.
     */
    public static class ModuleRuntimeInfo {
        public String packagename;
        public int instanceId;
        public long engineref;
        public int moduleindex;
        IAudiorouteClient client;
        String label;
    }

    private Context context;
    private Bitmap hostIcon;
    /**
     * Replaced by each scan; IndexOf searches it.
     */
    private final ArrayList<ModuleInfo> modules = new ArrayList<ModuleInfo>();
    /**
     * Instances launched with a listener whose reply has not arrived yet, keyed by instance id;
     * startingListeners holds their listeners under the same keys.
     */
    private final HashMap<Integer, ModuleRuntimeInfo> starting = new HashMap<Integer, ModuleRuntimeInfo>();
    private final HashMap<Integer, OnModuleCreatedListener> startingListeners = new HashMap<Integer, OnModuleCreatedListener>();
    /**
     * Instances whose reply was accepted and whose client took every setup call;
     * releaseModuleInstance makes client calls only for these.
     */
    private final HashMap<Integer, ModuleRuntimeInfo> running = new HashMap<Integer, ModuleRuntimeInfo>();
    /**
     * Static, so ids keep rising across controller objects for the life of the process. Starting
     * at 1 leaves 0, the value read from a reply that lacks the extra, matching no instance.
     */
    private static int nextInstanceId = 1;

    public void setHostNotificationIcon(Bitmap icon) {
        hostIcon = icon;
    }

    // Lists the modules installed, this app's own activity left out unless includeSelf.
    public void scanInstalledModules(Context c, ScanModulesListener listener, boolean includeSelf) {
        context = c.getApplicationContext();
        PackageManager pm = c.getPackageManager();
        modules.clear();
        // GET_META_DATA is needed for metaData to be filled; without it, every module would get
        // the defaults below.
        for (ResolveInfo resolved : pm.queryIntentActivities(new Intent(ACTION_AUDIO_MODULE), PackageManager.GET_META_DATA)) {
            if (!includeSelf && resolved.activityInfo.packageName.equals(c.getPackageName()))
                continue;
            ModuleInfo module = new ModuleInfo();
            // An activity with no meta-data gets an empty Bundle, so the getters below return
            // their defaults.
            Bundle meta = resolved.activityInfo.metaData != null ? resolved.activityInfo.metaData : new Bundle();
            module.packagename = resolved.activityInfo.packageName;
            CharSequence label = resolved.loadLabel(pm);
            module.friendlyName = label != null ? label.toString() : module.packagename;
            // Without a declared id, the module gets its 1-based position among the modules kept
            // so far; the third one kept gets 3, and skipped self entries are not counted.
            module.numericId = meta.getInt(META_ID, modules.size() + 1);
            module.wantsMidi = meta.getBoolean(META_WANTS_MIDI, false);
            module.isSynth = meta.getBoolean(META_IS_SYNTH, false);
            modules.add(module);
        }
        // The listener gets a copy, so the next scan clearing modules does not change the list it
        // holds.
        listener.onScanFinished(new ArrayList<ModuleInfo>(modules));
    }

    // Null for a package that is not installed.
    public Drawable getPackageIcon(String packagename) {
        try {
            return context.getPackageManager().getApplicationIcon(packagename);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public void instantiateAudiorouteModule(Activity host, String packagename, OnModuleCreatedListener listener) {
        ModuleRuntimeInfo module = new ModuleRuntimeInfo();
        module.packagename = packagename;
        // Each call takes a new id, even for the same package, so one module can have several
        // instances.
        module.instanceId = nextInstanceId++;
        module.moduleindex = IndexOf(packagename);
        Launch(host, module, listener, false);
    }

    // Starts the module again for an instance the engine still has, e.g. after the module's
    // process was ended.
    public void resuscitateApp(Activity host, OnModuleCreatedListener listener, ModuleRuntimeInfo module) {
        // Keeps the instance id so the module's reply matches this same ModuleRuntimeInfo; only
        // the index is refreshed against the latest scan.
        module.moduleindex = IndexOf(module.packagename);
        Launch(host, module, listener, false);
    }

    public void showUserInterface(Activity host, ModuleRuntimeInfo module) {
        // No listener is passed, so nothing goes into starting. A reply for this id is taken only
        // if an earlier launch of it is still waiting.
        Launch(host, module, null, true);
    }

    private void Launch(Activity host, ModuleRuntimeInfo module, OnModuleCreatedListener listener, boolean showUi) {
        // setPackage confines the intent to the one module app. SINGLE_TOP lets a module activity
        // already on top of its task take the intent through onNewIntent instead of starting
        // another copy.
        Intent launch = new Intent(ACTION_AUDIO_MODULE).setPackage(module.packagename)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra(EXTRA_HOST_PACKAGE, host.getPackageName())
                .putExtra(EXTRA_INSTANCE_ID, module.instanceId)
                .putExtra(EXTRA_SHOW_UI, showUi);
        if (hostIcon != null)
            launch.putExtra(EXTRA_HOST_ICON, hostIcon);
        // Registered before startActivity, so the id is already waiting when the reply comes.
        if (listener != null) {
            starting.put(module.instanceId, module);
            startingListeners.put(module.instanceId, listener);
        }
        host.startActivity(launch);
    }

    // A module's answer: its instance is created, activated with the host's channels, and told to
    // run; the engine hears of it through the listener.
    public void onNewIntent(Intent intent) {
        // Intents with any other action are ignored, so the host activity can pass every new
        // intent here.
        if (intent == null || !ACTION_MODULE_CREATED.equals(intent.getAction()))
            return;
        int id = intent.getIntExtra(EXTRA_INSTANCE_ID, 0);
        // The id is removed from both maps before the checks, so a reply without a client bundle
        // still ends the wait for that instance.
        ModuleRuntimeInfo module = starting.remove(id);
        OnModuleCreatedListener listener = startingListeners.remove(id);
        Bundle binder = intent.getBundleExtra(EXTRA_CLIENT);
        if (module == null || binder == null)
            return;
        // The client binder arrives inside a Bundle under EXTRA_CLIENT and is stored under the
        // same key inside that Bundle.
        module.client = IAudiorouteClient.Stub.asInterface(binder.getBinder(EXTRA_CLIENT));
        module.label = intent.getStringExtra(EXTRA_MODULE_LABEL);
        // Added to running before the calls, so the failure path can take it out again.
        running.put(id, module);
        try {
            // The module side depends on this order: activation reaches AudioModule.Activate, the
            // first port connection fires onRouteConnected, and onStart sets the module running.
            module.client.onModuleCreated(module.label, CHANNELS, CHANNELS, null);
            module.client.onModuleActivated(module.label, CHANNELS, CHANNELS, new int[]{0, 1}, new int[]{0, 1});
            // The reply's package was set to the host's package by the module, so the destination
            // named here is this host app.
            module.client.onPortsConnected(module.label, 0, intent.getPackage(), 0);
            module.client.onStart();
        } catch (RemoteException e) {
            Log.e(TAG, "Module " + module.packagename + " gone: " + e);
            running.remove(id);
            return;
        }
        // The listener exists here because an instance goes into starting only together with a
        // listener, and both are removed together.
        listener.onModuleCreated(module);
    }

    public void releaseModuleInstance(ModuleRuntimeInfo module) {
        // Clearing the waiting entries first means any reply still on its way for this id is
        // ignored later.
        starting.remove(module.instanceId);
        startingListeners.remove(module.instanceId);
        ModuleRuntimeInfo instance = running.remove(module.instanceId);
        // Instances that were never confirmed end here without any client calls.
        if (instance == null)
            return;
        try {
            // Teardown reverses setup: stop, disconnect, deactivate, delete. A failure partway
            // skips the remaining calls.
            instance.client.onStop();
            instance.client.onPortsDisconnected(instance.label, 0, null, 0);
            instance.client.onModuleDeactivated(instance.label);
            instance.client.onModuleDeleted(instance.label);
        } catch (RemoteException e) {
            Log.e(TAG, "Module " + instance.packagename + " gone: " + e);
        }
    }

    /**
     * Linear search by package name. If a package has two matching activities, the first one found
     * wins.
     */
    private int IndexOf(String packagename) {
        for (int i = 0; i < modules.size(); i++)
            if (modules.get(i).packagename.equals(packagename))
                return i;
        return -1;
    }

    // The host engine's handle that module instances are plugged into.
    public native long getNativeEngineReference();
}
