/*
 * Wraps one private SharedPreferences file, opened by SetCommonPreferences, with static typed
 * getters and setters; every other method needs that call first. Writes use apply, so they reach
 * memory at once and disk in the background. Serializable objects are stored as Base64 text of
 * their Java serialization. The native engine's settings are kept as one string under
 * NATIVE_PREFERENCES_KEY and passed back to the engine by LoadNativePreferences.
 */
package com.taltabex.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

// The preferences shared by every screen, and the engine's own settings stored beside them.
public class PrefManager {
    /**
     * Name of the preferences file; changing it leaves earlier settings behind in the old file.
     */
    static final String COMMON_PREFERENCES = "nTrackCommonPreferences";
    static final String NATIVE_PREFERENCES_KEY = "native_preferences";
    /**
     * One instance for the whole process, replaced by each SetCommonPreferences call.
     */
    private static SharedPreferences commonPreferences;

    public static void SetCommonPreferences(Context context) {
        commonPreferences = context.getSharedPreferences(COMMON_PREFERENCES, Context.MODE_PRIVATE);
    }

    // Null until SetCommonPreferences has run.
    public static SharedPreferences GetCommonPreferences() {
        return commonPreferences;
    }

    public static boolean LoadBool(String key, boolean defValue) {
        return commonPreferences.getBoolean(key, defValue);
    }

    public static void SaveBool(String key, boolean value) {
        commonPreferences.edit().putBoolean(key, value).apply();
    }

    public static int LoadInt(String key, int defValue) {
        return commonPreferences.getInt(key, defValue);
    }

    public static void SaveInt(String key, int value) {
        commonPreferences.edit().putInt(key, value).apply();
    }

    // "" when the key is missing.
    public static String LoadString(String key) {
        return commonPreferences.getString(key, "");
    }

    public static String LoadString(String key, String defValue) {
        return commonPreferences.getString(key, defValue);
    }

    public static void SaveString(String key, String value) {
        commonPreferences.edit().putString(key, value).apply();
    }

    public static void DeleteKey(String key) {
        commonPreferences.edit().remove(key).apply();
    }

    public static void SaveObject(Serializable object, String key) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            // Closing before toByteArray flushes the buffered object data into the byte array.
            out.close();
            // NO_WRAP keeps the Base64 on one line; LoadObject decodes with the same flag.
            SaveString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        } catch (java.io.IOException e) {
            nTrackLog.d("PrefManager", "Cannot save " + key + ": " + e);
        }
    }

    // Null when nothing readable is stored under the key.
    public static Object LoadObject(String key) {
        String stored = LoadString(key);
        // A missing key reads as "" through LoadString, so it returns null without decoding.
        if (stored.isEmpty())
            return null;
        try {
            return new ObjectInputStream(new ByteArrayInputStream(Base64.decode(stored, Base64.NO_WRAP))).readObject();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean DefaultGraphicsAccelleration() {
        return true;
    }

    public static void LoadNativePreferences() {
        SetNativePreferences(LoadString(NATIVE_PREFERENCES_KEY));
    }

    public static void SaveNativePreferences() {
        // Round trip: the engine's string is stored here, and LoadNativePreferences passes it
        // back.
        SaveString(NATIVE_PREFERENCES_KEY, GetNativePreferences());
    }

    static native String GetNativePreferences();

    static native void SetNativePreferences(String preferences);
}
