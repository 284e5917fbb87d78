// Stand-in for React Native's WritableArray: an array built in Java to send to JS.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;

public interface WritableArray extends ReadableArray {
    void pushString(@Nullable String value);
}
