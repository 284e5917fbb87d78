// Stand-in for Google's account chooser. It ends at once with the outcome a test set for the next sign-in:
// signed in as nextEmail/nextName with ID token nextIdToken (token and e-mail only if the options asked for them),
// or failed with status code nextErrorCode; with neither set the user cancels (status SIGN_IN_CANCELLED).
// Each sign-in uses the outcome up and clears it.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

public class GoogleSignInActivity extends Activity {
    private static final int SIGN_IN_CANCELLED = 12501;
    static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    static final String EXTRA_EMAIL_REQUESTED = "emailRequested";
    static final String EXTRA_ID_TOKEN = "idToken";
    static final String EXTRA_EMAIL = "email";
    static final String EXTRA_NAME = "displayName";
    static final String EXTRA_STATUS_CODE = "statusCode";

    public static @Nullable String nextIdToken;
    public static @Nullable String nextEmail;
    public static @Nullable String nextName;
    public static @Nullable Integer nextErrorCode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        if (nextErrorCode != null) {
            setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_STATUS_CODE, (int) nextErrorCode));
        } else if (nextEmail != null) {
            Intent account = new Intent().putExtra(EXTRA_NAME, nextName);
            if (request.getStringExtra(EXTRA_SERVER_CLIENT_ID) != null) account.putExtra(EXTRA_ID_TOKEN, nextIdToken);
            if (request.getBooleanExtra(EXTRA_EMAIL_REQUESTED, false)) account.putExtra(EXTRA_EMAIL, nextEmail);
            setResult(RESULT_OK, account);
        } else {
            setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_STATUS_CODE, SIGN_IN_CANCELLED));
        }
        nextIdToken = null;
        nextEmail = null;
        nextName = null;
        nextErrorCode = null;
        finish();
    }
}
