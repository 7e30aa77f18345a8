// Stand-in for Facebook's login manager (the service cannot be reached here): logging out forgets nothing, as nobody logs in.
package com.facebook.login;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    private FacebookCallback<LoginResult> callback = null;

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /** There is no Facebook app here: the registered callback hears that at once. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (callback != null)
            callback.onError(new FacebookException("Facebook login is not available"));
    }

    public void logOut() {
    }
}
