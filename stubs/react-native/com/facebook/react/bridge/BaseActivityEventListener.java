// Stand-in for React Native's BaseActivityEventListener: an ActivityEventListener that ignores every result
// unless a subclass overrides it.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;

public class BaseActivityEventListener implements ActivityEventListener {
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, @Nullable Intent data) {
    }
}
