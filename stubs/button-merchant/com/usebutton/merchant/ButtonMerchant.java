// Stand-in for Button's attribution SDK (com.usebutton.merchant), which is not served: the attribution token is
// the btn_ref query parameter of the last link it tracked, kept in the app's preferences; there is no attribution
// service here, so a post-install check finds no deferred link.
package com.usebutton.merchant;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

public final class ButtonMerchant {
    private static final String PREFS = "com.usebutton.merchant";
    private static final String TOKEN = "btn_ref";
    private static @Nullable String applicationId;

    private ButtonMerchant() {
    }

    public static void configure(Context context, String appId) {
        applicationId = appId;
    }

    public static void trackIncomingIntent(Context context, Intent intent) {
        Uri uri = intent.getData();
        String token = uri == null || uri.isOpaque() ? null : uri.getQueryParameter(TOKEN);
        if (token != null && !token.isEmpty()) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(TOKEN, token).apply();
        }
    }

    public static @Nullable String getAttributionToken(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(TOKEN, null);
    }

    /** Answers later on the main thread, as the service's answer would: no link, or an error when not configured. */
    public static void handlePostInstallIntent(Context context, PostInstallIntentListener listener) {
        Throwable error = applicationId == null
            ? new IllegalStateException("ButtonMerchant.configure(context, appId) was not called") : null;
        new Handler(Looper.getMainLooper()).post(() -> listener.onResult(null, error));
    }
}
