// Stand-in for the Facebook SDK's LoginManager: a login starts the Facebook login screen (FacebookActivity) for a
// result with request code 0xface; that result, passed to a registered CallbackManager, becomes onSuccess (and
// the current access token), onCancel or onError.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public class LoginManager {
    private static final int LOGIN_REQUEST_CODE = 0xface;
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * A manager not made by CallbackManager.Factory fails this cast with ClassCastException; the
     * Facebook SDK throws a FacebookException instead.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).registerHandler(LOGIN_REQUEST_CODE,
            (resultCode, data) -> onLoginResult(resultCode, data, callback));
    }

    public void logIn(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, FacebookActivity.class)
            .putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        // Only the access token is cleared here; the Facebook SDK's logOut also clears the current
        // Profile.
        AccessToken.setCurrentAccessToken(null);
    }

    private void onLoginResult(int resultCode, @Nullable Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.onCancel();
        } else if (data.hasExtra(FacebookActivity.EXTRA_ERROR)) {
            callback.onError(new FacebookException(data.getStringExtra(FacebookActivity.EXTRA_ERROR)));
        } else {
            ArrayList<String> granted = data.getStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS);
            AccessToken token = new AccessToken(data.getStringExtra(FacebookActivity.EXTRA_TOKEN),
                new HashSet<>(granted == null ? new ArrayList<>() : granted),
                data.getStringExtra(FacebookActivity.EXTRA_EMAIL), data.getStringExtra(FacebookActivity.EXTRA_NAME));
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token));
        }
    }
}
