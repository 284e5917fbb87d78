// Stand-in for React Native's ReadableMap: a map that came from JS. A missing key reads as null.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;

import java.util.Iterator;
import java.util.Map;

public interface ReadableMap {
    @Nullable String getString(String name);

    int getInt(String name);

    @Nullable ReadableArray getArray(String name);

    Iterator<Map.Entry<String, Object>> getEntryIterator();
}
