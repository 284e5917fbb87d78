// Stand-in for Google Sign-In's GoogleSignInClient: gives the intent of the account chooser (GoogleSignInActivity)
// carrying the options; the caller starts it for a result.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

public class GoogleSignInClient {
    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(activity, GoogleSignInActivity.class)
            .putExtra(GoogleSignInActivity.EXTRA_SERVER_CLIENT_ID, options.serverClientId)
            .putExtra(GoogleSignInActivity.EXTRA_EMAIL_REQUESTED, options.emailRequested);
    }
}
