// Stand-in for React Native's JavaOnlyArray: an ArrayList-backed ReadableArray/WritableArray (what
// Arguments.createArray gives; tests build JS arguments with of(...)).
package com.facebook.react.bridge;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * An ArrayList-backed array; of(...) adds the given values in order, and toArrayList returns a new
 * copy.
 */
public class JavaOnlyArray implements WritableArray {
    private final ArrayList<Object> list = new ArrayList<>();

    public static JavaOnlyArray of(Object... values) {
        JavaOnlyArray result = new JavaOnlyArray();
        result.list.addAll(Arrays.asList(values));
        return result;
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public @Nullable String getString(int index) {
        return (String) list.get(index);
    }

    @Override
    public ArrayList<Object> toArrayList() {
        return new ArrayList<>(list);
    }

    @Override
    public void pushString(@Nullable String value) {
        list.add(value);
    }

    @Override
    public String toString() {
        return list.toString();
    }
}
