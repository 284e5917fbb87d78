package com.minolio.ecommerce.common

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.modules.core.DeviceEventManagerModule

/**
 * Sends events from the native views to JS. Nothing is sent without a React context.
 */
class RNTEventEmitter(private val reactContext: ReactApplicationContext?) {

    fun sendEvent(eventName: String, params: Any?) {
        reactContext?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.emit(eventName, params)
    }
}
