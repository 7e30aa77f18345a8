// Stand-in for Facebook's login manager (the service cannot be reached here): logging out forgets nothing, as nobody logs in.
package com.facebook.login;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logOut() {
    }
}
