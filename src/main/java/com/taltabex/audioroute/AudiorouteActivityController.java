/*
 * Runs the module half of the handshake as a process-wide singleton. The module's activity passes
 * itself in through onActivityCreated and forwards its onNewIntent and onResume calls. A host
 * intent creates a fresh AudioModule through the Listener and builds a reply carrying the instance
 * id, label, image and client binder, which onResume sends once. The host then calls the client,
 * which passes activation, running state and teardown to the AudioModule and turns the count of
 * connected ports into onRouteConnected and onRouteDisconnected. setListener must come before the
 * first host intent.
 */
package com.taltabex.audioroute;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

/**
 * The module side of Audioroute, for the activity a host app starts (AudioRouteHostController).
 * The host's intent names it and the instance it wants; the activity creates its AudioModule and,
 * once in front, answers the host with its name, icon and the IAudiorouteClient through which the
 * host then drives the module.
 */
public class AudiorouteActivityController {
    public interface Listener {
        void onRouteDisconnected();

        void onRouteConnected();

        AudioModule createAudioModule();
    }

    /**
     * Created lazily and kept for the life of the process; onActivityCreated points it at each new
     * activity.
     */
    private static AudiorouteActivityController instance;

    /**
     * Sent as the reply's label, then replaced by the name the host passes back to
     * onModuleCreated.
     */
    private String moduleLabel = "";
    private Bitmap moduleImage;
    private Listener listener;
    private Activity activity;
    private boolean isSynth;
    private AudioModule module;
    private String hostPackage;
    private int instanceId;
    private Intent pendingReply;
    /**
     * Count of open port connections. The listener hears only about changes between zero and
     * non-zero.
     */
    private int connectedPorts;

    public static AudiorouteActivityController getInstance() {
        if (instance == null)
            instance = new AudiorouteActivityController();
        return instance;
    }

    public void setModuleLabel(String label) {
        moduleLabel = label;
    }

    public void setModuleImage(Bitmap image) {
        moduleImage = image;
    }

    public void setListener(Listener l) {
        listener = l;
    }

    public void onActivityCreated(Activity a, boolean synth) {
        activity = a;
        isSynth = synth;
        // The intent that started the activity is handled here, so a host request that launched it
        // is not missed.
        onNewIntent(a.getIntent());
    }

    // A host's request: a new instance of this module, the same one again, or its user interface.
    public void onNewIntent(Intent intent) {
        // Intents without a host package are ordinary launches and leave the state unchanged.
        if (intent == null || !intent.hasExtra(AudioRouteHostController.EXTRA_HOST_PACKAGE))
            return;
        int requested = intent.getIntExtra(AudioRouteHostController.EXTRA_INSTANCE_ID, 0);
        // A repeat of the current instance from the same host, such as a showUserInterface launch,
        // keeps the module and sends no new reply.
        if (module != null && requested == instanceId && intent.getStringExtra(AudioRouteHostController.EXTRA_HOST_PACKAGE).equals(hostPackage))
            return;
        hostPackage = intent.getStringExtra(AudioRouteHostController.EXTRA_HOST_PACKAGE);
        instanceId = requested;
        // A new instance starts with no ports counted.
        connectedPorts = 0;
        module = listener.createAudioModule();

        // Built now but sent from onResume. Addressed to the host's package, so
        // AudioRouteHostController.onNewIntent reads it there.
        pendingReply = new Intent(AudioRouteHostController.ACTION_MODULE_CREATED).setPackage(hostPackage)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra(AudioRouteHostController.EXTRA_INSTANCE_ID, instanceId)
                .putExtra(AudioRouteHostController.EXTRA_MODULE_PACKAGE, activity.getPackageName())
                .putExtra(AudioRouteHostController.EXTRA_MODULE_LABEL, moduleLabel)
                .putExtra(AudioRouteHostController.EXTRA_IS_SYNTH, isSynth);
        if (moduleImage != null)
            pendingReply.putExtra(AudioRouteHostController.EXTRA_MODULE_IMAGE, moduleImage);
        Bundle binder = new Bundle();
        // The host unwraps this Bundle and calls getBinder with the same key.
        binder.putBinder(AudioRouteHostController.EXTRA_CLIENT, client);
        pendingReply.putExtra(AudioRouteHostController.EXTRA_CLIENT, binder);
    }

    // The answer goes to the host once this activity is in front and its module exists.
    public void onResume() {
        // There is nothing to send before a host request, or before onActivityCreated has set the
        // activity.
        if (pendingReply == null || activity == null)
            return;
        Intent reply = pendingReply;
        // Cleared before sending so each reply goes out once, although onResume runs each time the
        // activity returns to the front.
        pendingReply = null;
        activity.startActivity(reply);
    }

    /**
     * Calls from the host arrive on this process's binder threads, not on the main thread.
     */
    private final IAudiorouteClient.Stub client = new IAudiorouteClient.Stub() {
        public void onModuleCreated(String name, int inputs, int outputs, android.app.Notification launch) {
            moduleLabel = name;
        }

        public void onModuleActivated(String name, int inputs, int outputs, int[] inMap, int[] outMap) {
            if (module != null)
                module.Activate(inputs, outputs);
        }

        public void onModuleDeactivated(String name) {
            if (module != null)
                module.Deactivate();
        }

        // Deletion ends the route: the module is deactivated and dropped, and if any ports were
        // still counted, the listener hears of the disconnection once.
        public void onModuleDeleted(String name) {
            if (module != null)
                module.Deactivate();
            module = null;
            if (connectedPorts > 0)
                listener.onRouteDisconnected();
            connectedPorts = 0;
        }

        public void onPortsConnected(String src, int srcPort, String dst, int dstPort) {
            // Post-increment, so the listener fires only on the step from 0 to 1.
            if (connectedPorts++ == 0)
                listener.onRouteConnected();
        }

        public void onPortsDisconnected(String src, int srcPort, String dst, int dstPort) {
            // The check keeps the count from going below zero; the listener fires only on the step
            // from 1 to 0.
            if (connectedPorts > 0 && --connectedPorts == 0)
                listener.onRouteDisconnected();
        }

        public void onStart() {
            if (module != null)
                module.SetRunning(true);
        }

        public void onStop() {
            if (module != null)
                module.SetRunning(false);
        }
    };
}
