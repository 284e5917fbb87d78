// Stand-in for React Native's ReactContextBaseJavaModule: a native module that keeps its React context.
package com.facebook.react.bridge;

import android.app.Activity;

import androidx.annotation.Nullable;

import java.util.Map;

public abstract class ReactContextBaseJavaModule implements NativeModule {
    private final ReactApplicationContext reactApplicationContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        this.reactApplicationContext = reactContext;
    }

    protected final ReactApplicationContext getReactApplicationContext() {
        return reactApplicationContext;
    }

    protected final @Nullable Activity getCurrentActivity() {
        return reactApplicationContext.getCurrentActivity();
    }

    /** Values JS reads from the module at start; none unless a module gives some. */
    public @Nullable Map<String, Object> getConstants() {
        return null;
    }
}
