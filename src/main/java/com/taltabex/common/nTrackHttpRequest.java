package com.taltabex.common;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.taltabex.diapason.DiapasonApp;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Class doing some http requests and perform them using a built-in request
 * queue.
 */

public class nTrackHttpRequest {

    /**
     * Must be set through SetContext before Perform, DownloadFile or DownloadFileLong is called,
     * because those use it without a null check. Only the progress timer and
     * RemoveDownloadManagerDownloadId tolerate a null context.
     */
    static Context globalContext = null;

    /**
     * Do a post http request with a map of parameters.
     *
     * @param URL       The URL.
     * @param params    Parameters to post. It is recommended to use an object of type
     *                  Map<String, String> which is a map containing key - value parameters.
     * @param tag       Send a string that can be used to tell different posts. Not used by this function.
     * @param userData A user data that will be send back to your application with function OnRequestFinished.
     */
    public static void Perform(String URL, final Object params, String tag, final long userData) {
        // Each call gets its own instance, so every callback reports this call's userData and
        // concurrent requests never share params, timer or download id.
        final nTrackHttpRequest httpRequest = new nTrackHttpRequest();

        httpRequest.userData = userData;
        httpRequest.params = (Map) params;

        // POST request returning a string response
        StringRequest request = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Success is always reported as flag 1 with status 200, whatever status the server
                // actually sent.
                httpRequest.OnRequestFinished(userData, response, 1, 200);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // If error.networkResponse is null, the reported status stays 400. Otherwise it is read from
                // error.networkResponse.statusCode. Failure is always reported with an empty result and flag 0.
                int code = 400;
                if (error.networkResponse != null) {
                    code = error.networkResponse.statusCode;
                }
                httpRequest.OnRequestFinished(userData, "", 0, code);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Returns the map stored on the instance in Perform, so the posted parameters are
                // the ones given to that call.
                return httpRequest.params;
            }
        };
        Volley.newRequestQueue(globalContext).add(request);
    }

    /**
     * Download a file.
     *
     * @param URL        The URL of the file.
     * @param destinationFilename The file will be saved here.
     * @param userData   A user data that can be used by your application to tell the file.
     *                   IMPORTANT: This function IS ASYNCHRONOUS that means it immediatelly returns.
     *                   when the file is downloaded the function OnDownloadFinished will be called.
     */
    public static void DownloadFile(final String URL, final String destinationFilename, final long userData) {
        final nTrackHttpRequest httpRequest = new nTrackHttpRequest();

        httpRequest.userData = userData;

        // GET request returning the raw bytes
        InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.GET, URL, new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                if (response != null) {
                    try {

                        Log.d("DEBUG::RESUME FILE NAME", destinationFilename);

                        try {
                            int len1 = 0;
                            InputStream inputStream = new ByteArrayInputStream(response);
                            BufferedOutputStream bufferOutStream = new BufferedOutputStream(new FileOutputStream(destinationFilename));
                            // The in-memory body is copied to the file in 1024-byte chunks.
                            byte[] outBuffer = new byte[1024];
                            while ((len1 = inputStream.read(outBuffer)) != -1) {
                                bufferOutStream.write(outBuffer, 0, len1);
                            }
                            bufferOutStream.flush();
                            bufferOutStream.close();
                            inputStream.close();
                            // Success is reported only after the file is flushed and closed, so
                            // the native side sees the complete file. The id is 0 because
                            // DownloadManager is not involved here.
                            httpRequest.OnDownloadFinished(userData, 1, destinationFilename, 0);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A file that cannot be written is reported like a failed download.
                            httpRequest.OnDownloadFinished(userData, 0, "", 0);
                        }

                    } catch (Exception e) {
                        Log.d("KEY_ERROR", "UNABLE TO DOWNLOAD FILE");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Download", "Error downloading " + URL);
                // On failure the path is empty and the id is 0.
                httpRequest.OnDownloadFinished(userData, 0, "", 0);
            }
        }, null);

        Volley.newRequestQueue(globalContext, new HurlStack()).add(request);
    }


    /**
     * Download a large file.
     *
     * @param URL        The URL of the file.
     * @param destinationFilename The file will be saved here.
     * @param userData   A user data that can be used by your application to tell the file.
     *                   IMPORTANT: This function IS ASYNCHRONOUS that means it immediatelly returns.
     *                   when the file is downloaded the function OnDownloadFinished will be called.
     */
    public static void DownloadFileLong(final String URL, final String destinationFilename, final long userData) {
        final nTrackHttpRequest httpRequest = new nTrackHttpRequest();

        httpRequest.userData = userData;
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(URL));
        request.setDescription("n-Track Studio sound bank");
        request.setTitle("n-Track Studio sound bank");

        request.setVisibleInDownloadsUi(false);

        // setNotificationVisibility exists only from API 11 (Honeycomb).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }

        // Only the file name of destinationFilename is used. The file is placed in the app's external
        // files directory, and on success the callback gets DownloadManager's local path rather than
        // destinationFilename.
        File ff = new File(destinationFilename);
        request.setDestinationInExternalFilesDir(globalContext, null, ff.getName());

        BroadcastReceiver onComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctxt, Intent intent) {
                String action = intent.getAction();
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    Cursor c = null;
                    long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

                    // We need to check if this is our download!
                    if (downloadId != httpRequest.downloadID) {
                        Log.v("STOREDOWNLOAD", "Ingnoring unrelated download " + downloadId);
                        return;
                    }

                    try {
                        DownloadManager downloadManager = (DownloadManager) ctxt.getSystemService(Context.DOWNLOAD_SERVICE);
                        DownloadManager.Query query = new DownloadManager.Query();
                        query.setFilterById(downloadId);
                        c = downloadManager.query(query);
                        if (c.moveToFirst()) {
                            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                            if (DownloadManager.STATUS_SUCCESSFUL == status) {
                                String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                                Uri uri = Uri.parse(uriString);

                                String path = uri.getPath();

                                // The receiver is unregistered and the timer cancelled only after
                                // a terminal status or an empty row. Unrelated broadcasts leave
                                // both in place.
                                httpRequest.OnDownloadFinished(userData, 1, path, downloadId);

                                globalContext.unregisterReceiver(this);
                                if (httpRequest.progressTimer != null)
                                    httpRequest.progressTimer.cancel();
                            } else {
                                // A failed entry is removed from DownloadManager before the
                                // failure is reported with destinationFilename and id 0.
                                downloadManager.remove(downloadId);
                                int code = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
                                Log.w("STOREDOWNLOAD", "Download error: " + Integer.toString(code) + " status: " + Integer.toString(status));
                                QuickAlert.Error("Download", "The download failed", "Reason: " + code + " Status: " + Integer.toString(status));

                                httpRequest.OnDownloadFinished(userData, 0, destinationFilename, 0);
                                globalContext.unregisterReceiver(this);
                                if (httpRequest.progressTimer != null)
                                    httpRequest.progressTimer.cancel();
                            }
                        } else {
                            // An empty row means the entry was removed, so the download is
                            // reported failed like an unsuccessful status.
                            Log.e("STOREDOWNLOAD", "Empty row");
                            httpRequest.OnDownloadFinished(userData, 0, destinationFilename, 0);
                            globalContext.unregisterReceiver(this);
                            if (httpRequest.progressTimer != null)
                                httpRequest.progressTimer.cancel();
                            return;
                        }
                    } catch (SQLiteException e) {
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }
                } else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
                } else if (DownloadManager.ACTION_VIEW_DOWNLOADS.equals(action)) {
                }
            }
        };
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        // The receiver is registered before enqueue. Its id check compares against downloadID,
        // which is only assigned on the next line.
        globalContext.registerReceiver(onComplete, filter);
        final DownloadManager manager = (DownloadManager) globalContext.getSystemService(Context.DOWNLOAD_SERVICE);
        httpRequest.downloadID = manager.enqueue(request);

        // Poll the download progress every 100 ms on the main thread
        httpRequest.progressTimer = new Timer();
        httpRequest.progressTimer.schedule(new TimerTask() {
            public void run() {
                if (globalContext == null)
                    return;
                TimerTask timerTask = this;
                // The timer runs on its own thread, so the query and the native progress callback
                // are posted to the main looper.
                Handler handler = new Handler(globalContext.getMainLooper());
                Runnable r = new Runnable() {
                    public void run() {


                        Cursor c = null;
                        try {
                            DownloadManager.Query query = new DownloadManager.Query();
                            query.setFilterById(httpRequest.downloadID);
                            c = manager.query(query);
                            // If no row exists, moveToFirst fails, the following getInt throws
                            // CursorIndexOutOfBoundsException, and that tick is silently skipped.
                            c.moveToFirst();
                            long bytes_downloaded = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            long bytes_total = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                            if (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                                // This stops only this TimerTask. The Timer itself is cancelled by
                                // the receiver.
                                timerTask.cancel();
                                return;
                            }
                            // Percent is a fraction, not 0 to 100. For example, 5,000,000 of
                            // 20,000,000 bytes gives 0.25; while the total is unknown (-1) it is 0.
                            httpRequest.OnDownloadProgress(httpRequest.userData, bytes_downloaded, bytes_total > 0 ? (float) ((double) bytes_downloaded / bytes_total) : 0);
                        } catch (CursorIndexOutOfBoundsException e) {
                        } catch (SQLiteException e) {
                        } finally {
                            if (c != null) {
                                c.close();
                            }
                        }


                    }
                };
                handler.post(r);
            }
        }, 100, 100);

    }

    public static void RemoveDownloadManagerDownloadId(long downloadmanagerId) {
        // The removal runs on the main looper. Ids of 0 or below are ignored, which covers the 0
        // that DownloadFile and failed downloads report.
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable r = new Runnable() {
            public void run() {
                if (globalContext == null)
                    return;
                DownloadManager dm = (DownloadManager) globalContext.getSystemService(Context.DOWNLOAD_SERVICE);
                if (dm == null)
                    return;
                if (downloadmanagerId > 0)
                    dm.remove(downloadmanagerId);
            }
        };
        handler.post(r);
    }

    /**
     * Overwrites pathTo. Any IOException, including a missing source, yields false instead of an
     * exception.
     */
    public static boolean CopyFile(String pathFrom, String pathTo) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File source = new File(pathFrom);
            File dest = new File(pathTo);
            in = new FileInputStream(source);
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            in.close();
            in = null;
            out.close();
            out = null;
            return true;
        } catch (java.io.IOException e) {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (java.io.IOException e2) {
            }
            return false;
        }
    }

    /**
     * Native callbacks. The success arguments are 1 or 0.
     */
    native public void OnRequestFinished(long UserData2, String result, int success, int status);

    native public void OnDownloadProgress(long UserData2, long downloaded, float percent);

    native public void OnDownloadFinished(long UserData2, int success, String filenameOnDisk, long downloadManagerId);

    // this keeps the parameters passed to the POST request
    Map<String, String> params;

    Timer progressTimer;

    long userData;

    public static void SetContext(Context context) {
        globalContext = context;
        // SetNativeContext is skipped when DiapasonApp.IsTunerStatic() returns true.
        if (!DiapasonApp.IsTunerStatic())
            SetNativeContext();
    }

    public static native void SetNativeContext();

    /**
     * Stays 0 until enqueue returns the DownloadManager id.
     */
    long downloadID = 0;


}
