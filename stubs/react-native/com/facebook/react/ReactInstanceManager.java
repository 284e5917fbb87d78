// Stand-in for React Native's ReactInstanceManager: makes the React context from the registered packages, keeps
// their native modules and view managers by name, tracks the current activity, passes activity results on, and
// calls a module's @ReactMethod as the JS side would (a Promise argument is supplied and recorded).
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.ViewManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactInstanceManager {
    private final Application application;
    private final List<ReactPackage> packages;
    private final Map<String, NativeModule> nativeModules = new LinkedHashMap<>();
    private final Map<String, ViewManager<?, ?>> viewManagers = new LinkedHashMap<>();
    private @Nullable ReactApplicationContext currentReactContext;

    public ReactInstanceManager(Application application, List<ReactPackage> packages) {
        this.application = application;
        this.packages = packages;
    }

    public @Nullable ReactContext getCurrentReactContext() {
        return currentReactContext;
    }

    /** Makes the React context once, with the given activity current; later calls only make it current. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public ReactApplicationContext createReactContext(Activity activity) {
        if (currentReactContext == null) {
            ReactApplicationContext context = new ReactApplicationContext(application);
            context.setCurrentActivity(activity);
            for (ReactPackage reactPackage : packages) {
                for (NativeModule module : reactPackage.createNativeModules(context)) {
                    nativeModules.put(module.getName(), module);
                }
                for (ViewManager manager : reactPackage.createViewManagers(context)) {
                    viewManagers.put(manager.getName(), manager);
                }
            }
            currentReactContext = context;
        } else {
            currentReactContext.setCurrentActivity(activity);
        }
        return currentReactContext;
    }

    public void onHostResume(Activity activity) {
        if (currentReactContext != null) {
            currentReactContext.setCurrentActivity(activity);
        }
    }

    public void onHostDestroy(Activity activity) {
        if (currentReactContext != null && currentReactContext.getCurrentActivity() == activity) {
            currentReactContext.setCurrentActivity(null);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, @Nullable Intent data) {
        if (currentReactContext != null) {
            currentReactContext.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public @Nullable NativeModule getNativeModule(String name) {
        return nativeModules.get(name);
    }

    public @Nullable ViewManager<?, ?> getViewManager(String name) {
        return viewManagers.get(name);
    }

    /**
     * Calls the module's @ReactMethod with the JS arguments. When its last parameter is a Promise, a PromiseImpl
     * is passed there and returned (its result lands in the context's promise results); otherwise returns null.
     */
    public @Nullable PromiseImpl callNativeMethod(String moduleName, String methodName, Object... args) {
        NativeModule module = nativeModules.get(moduleName);
        if (module == null || currentReactContext == null) {
            throw new IllegalArgumentException("No native module " + moduleName);
        }
        for (Method method : module.getClass().getDeclaredMethods()) {
            if (!method.getName().equals(methodName) || !method.isAnnotationPresent(ReactMethod.class)) continue;
            Class<?>[] types = method.getParameterTypes();
            PromiseImpl promise = null;
            Object[] callArgs = args;
            if (types.length > 0 && types[types.length - 1] == Promise.class) {
                promise = new PromiseImpl(currentReactContext);
                callArgs = Arrays.copyOf(args, args.length + 1);
                callArgs[args.length] = promise;
            }
            method.setAccessible(true);
            try {
                method.invoke(module, callArgs);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
            }
            return promise;
        }
        throw new IllegalArgumentException(moduleName + " has no @ReactMethod " + methodName);
    }
}
