// Stand-in for Google Sign-In's GoogleSignIn: makes the client, and reads the account chooser's result intent
// into a completed Task: the account, or an ApiException with the chooser's status code (no intent: INTERNAL_ERROR).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(@Nullable Intent data) {
        if (data == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.INTERNAL_ERROR)));
        }
        if (data.hasExtra(GoogleSignInActivity.EXTRA_STATUS_CODE)) {
            return Tasks.forException(new ApiException(new Status(data.getIntExtra(GoogleSignInActivity.EXTRA_STATUS_CODE, 0))));
        }
        return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra(GoogleSignInActivity.EXTRA_ID_TOKEN),
            data.getStringExtra(GoogleSignInActivity.EXTRA_EMAIL), data.getStringExtra(GoogleSignInActivity.EXTRA_NAME)));
    }
}
