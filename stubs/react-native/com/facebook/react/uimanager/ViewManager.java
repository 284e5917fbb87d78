// Stand-in for React Native's ViewManager: makes the native view of one JS component, known by its name.
// C is the component's layout (shadow) node type in React Native; layout is JS's work, none is done here.
package com.facebook.react.uimanager;

import android.view.View;

import androidx.annotation.Nullable;

import java.util.Map;

public abstract class ViewManager<T extends View, C> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    /** What the host calls to make the component's view. */
    public T createView(ThemedReactContext reactContext) {
        return createViewInstance(reactContext);
    }

    /** JS event names and their registration names; none unless a manager gives some. */
    public @Nullable Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return null;
    }
}
