// Stand-in for Google's sign-in client (the service cannot be reached here): nobody is ever signed in.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInClient {
    final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public void signOut() {
    }
}
