/*
 * Supplies React Native with the app's native modules and view managers. The host built in
 * MainApplication lists this package, and React Native calls both methods with its application
 * context while setting up, so a new instance of each entry is built on each call.
 */
package com.minolio.ecommerce

import com.dalredor.PickerNativeViewManager
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.minolio.ecommerce.auth.RNTLoginViewManager
import com.minolio.ecommerce.auth.RNTRegisterViewManager
import com.minolio.ecommerce.googlePay.GooglePayModule
import com.minolio.ecommerce.livePerson.LivePersonModule
import com.minolio.ecommerce.remoteConfig.RemoteConfigModule

/**
 * The app's native modules and UI components for JS.
 */
class AppPackage : ReactPackage {

    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(LivePersonModule(reactContext), GooglePayModule(reactContext), RemoteConfigModule(reactContext))

    /**
     * PickerNativeViewManager is built without the context, unlike the two auth view managers.
     */
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
        listOf(RNTLoginViewManager(reactContext), RNTRegisterViewManager(reactContext), PickerNativeViewManager())
}
