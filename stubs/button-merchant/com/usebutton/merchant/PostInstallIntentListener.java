// Stand-in for Button Merchant's PostInstallIntentListener: gets the deferred (post-install) link, or the error.
package com.usebutton.merchant;

import android.content.Intent;

import androidx.annotation.Nullable;

public interface PostInstallIntentListener {
    void onResult(@Nullable Intent intent, @Nullable Throwable throwable);
}
