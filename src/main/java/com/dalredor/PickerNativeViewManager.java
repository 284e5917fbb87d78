/*
 * Registers PickerNativeView with React Native under the name PickerNativeView and creates one
 * view for each JavaScript element. It forwards the title and options props to the view's setters.
 */
package com.dalredor;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

public class PickerNativeViewManager extends SimpleViewManager<PickerNativeView> {

    public static final String REACT_CLASS = "PickerNativeView";

    @Override
    protected PickerNativeView createViewInstance(ThemedReactContext reactContext) {
        return new PickerNativeView(reactContext);
    }

    @ReactProp(name = "title")
    public void setTitle(PickerNativeView view, String title) {
        view.setTitle(title);
    }

    @ReactProp(name = "options")
    public void setOptions(PickerNativeView view, ReadableArray options) {
        view.setOptions(options);
    }

    /**
     * Maps the native onSelect event name to the onSelect prop as a direct event, so the view's
     * selections reach that JavaScript callback without bubbling.
     */
    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        return MapBuilder.of(
          "onSelect",
          MapBuilder.of("registrationName", "onSelect")
        );
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
