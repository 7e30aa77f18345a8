package com.taltabex.songtree;

import android.content.Context;
import android.content.SharedPreferences;

// Client of the Songtree server.
public class SongtreeApi {
    static final String PREFS = "SongtreeApi";
    static final String TOKEN_KEY = "user_token";
    static Context appContext;

    public static void SetupAppProperties(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    static SharedPreferences Prefs() {
        return appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void ClearUserToken() {
        Prefs().edit().remove(TOKEN_KEY).apply();
    }
}
