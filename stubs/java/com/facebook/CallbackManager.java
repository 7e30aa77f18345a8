// Stand-in for Facebook's SDK activity-result router (the service cannot be reached here): claims the results of Facebook's login screen.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    int LOGIN_REQUEST_CODE = 64206;

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> requestCode == LOGIN_REQUEST_CODE;
        }
    }
}
