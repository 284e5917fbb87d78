// Stand-in for the Facebook login screen (the SDK's FacebookActivity). It ends at once with the outcome a test
// set for the next login: signed in (nextToken with nextEmail/nextName; granted the permissions asked for) or
// failed (nextError); with neither set the user cancels. Each login uses the outcome up and clears it.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

public class FacebookActivity extends Activity {
    public static final String EXTRA_PERMISSIONS = "com.facebook.permissions";
    public static final String EXTRA_TOKEN = "com.facebook.token";
    public static final String EXTRA_EMAIL = "com.facebook.email";
    public static final String EXTRA_NAME = "com.facebook.name";
    public static final String EXTRA_ERROR = "com.facebook.error";

    public static @Nullable String nextToken;
    public static @Nullable String nextEmail;
    public static @Nullable String nextName;
    public static @Nullable String nextError;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (nextError != null) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_ERROR, nextError));
        } else if (nextToken != null) {
            setResult(RESULT_OK, new Intent()
                .putExtra(EXTRA_TOKEN, nextToken)
                .putExtra(EXTRA_EMAIL, nextEmail)
                .putExtra(EXTRA_NAME, nextName)
                .putExtra(EXTRA_PERMISSIONS, getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS)));
        } else {
            setResult(RESULT_CANCELED);
        }
        nextToken = null;
        nextEmail = null;
        nextName = null;
        nextError = null;
        finish();
    }
}
