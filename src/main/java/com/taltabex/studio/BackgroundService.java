/*
 * Runs a foreground service that keeps a notification up while audio plays in the background, and
 * tells listeners when it starts and stops. Callers use startService, which stores the activity
 * class, title, bitmap and a listener in static fields before sending the start action.
 * onStartCommand reads those fields to build the notification. The notification's stop and disable
 * buttons send actions back to this same service, which then stops itself; disable also turns off
 * the BACKGROUND_AUDIO preference. onDestroy tells each registered listener, plus any controller
 * still pending, that the service is gone.
 */
package com.taltabex.studio;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.taltabex.common.PrefManager;
import com.taltabex.common.nString;
import com.taltabex.common.nStringID;

import java.util.ArrayList;

public class BackgroundService extends Service {

    /**
     * Set when the start action is handled, and cleared in onDestroy and in stopService.
     */
    public static BackgroundService instance = null;

    private static final String LOG_TAG = "nTrackForeService";
    public static interface OnServiceStartedListener{
        void serviceStarted();
        void onDisconnect();
    }


    /**
     * Pending listener handed over by startService; the start action moves it into listeners after
     * calling serviceStarted.
     */
    static OnServiceStartedListener controller=null;
    static Class mainActivityClass = null;
    static void setActivityClass(Class cls){
        mainActivityClass=cls;
    }


    static String productName;
    static Bitmap productBitmap = null;
    static void setProductName(OnServiceStartedListener listener,String n,Bitmap b){
        productName=n;
        productBitmap=b;
        controller=listener;
    }

    /**
     * The bitmap is scaled for the notification's large icon, so it must be non-null. The activity
     * title becomes the notification title and the channel name.
     */
    public static void startService(Activity activity,OnServiceStartedListener listener,Bitmap b){
        setActivityClass(activity.getClass());
        setProductName(listener,activity.getTitle().toString(),b);

        Intent serviceIntent = new Intent(activity, BackgroundService.class);
        serviceIntent.setAction(BackgroundService.STARTFOREGROUND_ACTION);
        activity.startService(serviceIntent);
    }
    public static void stopService(Activity activity ){
        setActivityClass(activity.getClass());

        Intent serviceIntent = new Intent(activity, BackgroundService.class);
        serviceIntent.setAction(BackgroundService.STOPFOREGROUND_ACTION);
        activity.startService(serviceIntent);
        // Cleared here at once, before the service handles the stop intent and reaches onDestroy.
        instance=null;
    }

    /**
     * Per-instance list; each start action that finds a controller adds it here, and all of them
     * get onDisconnect.
     */
    ArrayList<OnServiceStartedListener> listeners = new ArrayList<>();

    public void addListener(OnServiceStartedListener listener){
        listeners.add(listener);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public static String PAUSE_ACTION = "com.taltabex.common.backgroundservice.action.pause";
    public static String DISABLE_ACTION = "com.taltabex.common.backgroundservice.action.disable";
    public static String STARTFOREGROUND_ACTION = "com.taltabex.common.backgroundservice.action.startforeground";
    public static String STOPFOREGROUND_ACTION = "com.taltabex.common.backgroundservice.action.stopforeground";
    public static String MAIN_ACTION = "com.taltabex.common.backgroundservice.action.main";
    /**
     * The same id is passed to every startForeground call.
     */
    static int NOTIFICATION_ID_FOREGROUND_SERVICE = 101;

    @Override
    public IBinder onBind(Intent intent) {
        // Used only in case of bound services.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each listener added here or by a start action gets onDisconnect, then any controller
        // that never saw a start action.
        for(int i=0; i<listeners.size(); i++){
            listeners.get(i).onDisconnect();
        }
        if(controller!=null){
            controller.onDisconnect();
            controller=null;
        }
        instance=null;
        Log.i(LOG_TAG, "In onDestroy");
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            Log.e(LOG_TAG, "Foreground service null start command");
            // A sticky service restarted by the system receives a null intent, and nothing is
            // rebuilt in that case.
            return START_STICKY;

        }else if (intent.getAction().equals(STARTFOREGROUND_ACTION)) {
            instance=this;
            Log.i(LOG_TAG, "Received Start Foreground Intent ");

            // startService must have run in this process first; otherwise no notification is
            // posted and startForeground is not called.
            if(mainActivityClass==null) return START_STICKY;


            Intent notificationIntent = new Intent(this, mainActivityClass);
            notificationIntent.setAction(MAIN_ACTION);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Tapping the notification reopens the main activity in a fresh task.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, 0);

            // The pause and disable intents target this service, so their buttons come back
            // through onStartCommand.
            Intent pauseIntent = new Intent(this, BackgroundService.class);
            pauseIntent.setAction(PAUSE_ACTION);
            PendingIntent pendingPauseIntent = PendingIntent.getService(this, 0,
                    pauseIntent, 0);

            Intent disableIntent = new Intent(this, BackgroundService.class);
            disableIntent.setAction(DISABLE_ACTION);
            PendingIntent pendingDisableIntent = PendingIntent.getService(this, 0,
                    disableIntent, 0);



            Bitmap icon = productBitmap;


            String id = "";
            // Notification channels exist from Android O on; the channel is created or updated
            // each time with the product name and no sound.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                /* Create or update. */
                id="ChannelIdAudioroute";
                NotificationChannel channel = new NotificationChannel(id,
                        productName,
                        NotificationManager.IMPORTANCE_DEFAULT);
                channel.setShowBadge(false);
                channel.setSound(null,null);
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            }

            Notification notification = new NotificationCompat.Builder(this,id)
                    .setContentTitle(productName)
                    .setTicker(productName)
                    .setContentText(nString.get(nStringID.sBACKGROUND_AUDIO_RUNNING))
                    .setSmallIcon(R.drawable.eq_live_off)
                    .setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, true))
                    .setContentIntent(pendingIntent)
                    .setOngoing(true).addAction(android.R.drawable.ic_media_pause,
                            nString.get(nStringID.sSTOP), pendingPauseIntent)
                    .addAction(android.R.drawable.ic_menu_more,
                            nString.get(nStringID.sDISABLE), pendingDisableIntent).build();


            startForeground(NOTIFICATION_ID_FOREGROUND_SERVICE,
                    notification);

            // serviceStarted is called only after startForeground. Clearing controller keeps a
            // later start without startService from notifying it again.
            if(controller!=null){
                controller.serviceStarted();
                listeners.add(controller);
            }
            controller=null;
        } else if (intent.getAction().equals(PAUSE_ACTION)) {
            Log.i(LOG_TAG, "Clicked stop");
            stopForeground(true);
            stopSelf();
        } else if (intent.getAction().equals(DISABLE_ACTION)) {
            Log.i(LOG_TAG, "Clicked disable");
            stopForeground(true);
            stopSelf();
            // Disable differs from stop only in saving this preference as false.
            PrefManager.SaveBool("BACKGROUND_AUDIO",false);
        } else if (intent.getAction().equals(
                STOPFOREGROUND_ACTION)) {
            Log.i(LOG_TAG, "Received Stop Foreground Intent");
            stopForeground(true);
            stopSelf();
        }

        // Every path returns START_STICKY, which asks the system to restart the service if it is
        // killed.
        return START_STICKY;
    }
}
