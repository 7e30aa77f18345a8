// Stand-in for Google's sign-in client (the service cannot be reached here): nobody is ever signed in.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").putExtra("requestEmail", options.requestEmail);
    }

    public void signOut() {
    }
}
