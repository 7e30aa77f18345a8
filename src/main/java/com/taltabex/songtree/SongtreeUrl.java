package com.taltabex.songtree;

import android.net.Uri;

/**
 * Addresses of the Songtree servers, kept without "http://". The first server asked is named by
 * the setting "songtree.server" (a system property, host:port); SongtreeApi.SetupServers then
 * stores the api, web and upload addresses it answers.
 */
public class SongtreeUrl {
    private static String api, web, upload;
    private static boolean serverDownloaded = false;

    static String GetSetupServer() {
        return "http://" + System.getProperty("songtree.server", "") + "/";
    }

    public static String GetApi() {
        return "http://" + (api != null ? api : System.getProperty("songtree.server", "") + "/api/");
    }

    public static String GetWeb() {
        return "http://" + (web != null ? web : System.getProperty("songtree.server", "") + "/web/");
    }

    public static String GetUpload() {
        return "http://" + (upload != null ? upload : System.getProperty("songtree.server", "") + "/upload/");
    }

    public static void SetApiString(String s) {
        api = s;
    }

    public static void SetWebString(String s) {
        web = s;
    }

    public static void SetUploadString(String s) {
        upload = s;
    }

    public static void SetServerDownloaded(boolean b) {
        serverDownloaded = b;
    }

    public static boolean ServerIsDownloaded() {
        return serverDownloaded;
    }

    /**
     * The public page of a song, e.g. http://host/web/song/12/ann/my-song
     */
    public static String GetSongPage(int id, String screenname, String songName) {
        return GetWeb() + "song/" + id + "/" + Uri.encode(screenname) + "/" + Uri.encode(songName);
    }
}
