// Stand-in for React Native's WritableMap: a map built in Java to send to JS.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;

public interface WritableMap extends ReadableMap {
    void putString(String key, @Nullable String value);

    void putInt(String key, int value);
}
