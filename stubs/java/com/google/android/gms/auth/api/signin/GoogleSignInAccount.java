// Stand-in for a Google account (the sign-in service cannot be reached here): its e-mail and name.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    final String email, displayName;

    GoogleSignInAccount(String email, String displayName) {
        this.email = email;
        this.displayName = displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }
}
