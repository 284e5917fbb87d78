// Stand-in for React Native's ReactContext: a Context wrapper with the current activity, the activity-result
// listeners and the JS modules. The JS side is not here: what the code sends to JS (device events, view events)
// is kept in getEmittedEvents(), and settled promises in getPromiseResults(), in order.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {

    /** One event sent to JS: a device event (viewId null) or an event of the view with that id. */
    public static final class EmittedEvent {
        public final @Nullable Integer viewId;
        public final String name;
        public final @Nullable Object data;

        EmittedEvent(@Nullable Integer viewId, String name, @Nullable Object data) {
            this.viewId = viewId;
            this.name = name;
            this.data = data;
        }

        @Override
        public String toString() {
            return (viewId == null ? "" : "view " + viewId + ": ") + name + " " + data;
        }
    }

    private final ReactContext host;
    private @Nullable Activity currentActivity;
    private final List<ActivityEventListener> activityEventListeners = new CopyOnWriteArrayList<>();
    private final List<EmittedEvent> emittedEvents = new CopyOnWriteArrayList<>();
    private final List<PromiseImpl> promiseResults = new CopyOnWriteArrayList<>();

    public ReactContext(Context base) {
        super(base);
        this.host = this;
    }

    /** A context over another base (e.g. an activity) that shares the host context's state. */
    protected ReactContext(Context base, ReactContext host) {
        super(base);
        this.host = host;
    }

    public @Nullable Activity getCurrentActivity() {
        return host.currentActivity;
    }

    public void setCurrentActivity(@Nullable Activity activity) {
        host.currentActivity = activity;
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        host.activityEventListeners.add(listener);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, @Nullable Intent data) {
        for (ActivityEventListener listener : host.activityEventListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        Object module;
        if (jsInterface == DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            module = (DeviceEventManagerModule.RCTDeviceEventEmitter) (eventName, data) ->
                host.emittedEvents.add(new EmittedEvent(null, eventName, data));
        } else if (jsInterface == RCTEventEmitter.class) {
            module = (RCTEventEmitter) (targetTag, eventName, event) ->
                host.emittedEvents.add(new EmittedEvent(targetTag, eventName, event));
        } else {
            throw new IllegalArgumentException("No JS module " + jsInterface.getName());
        }
        return jsInterface.cast(module);
    }

    public List<EmittedEvent> getEmittedEvents() {
        return host.emittedEvents;
    }

    public List<PromiseImpl> getPromiseResults() {
        return host.promiseResults;
    }
}
