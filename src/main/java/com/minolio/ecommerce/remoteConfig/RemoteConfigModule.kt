/*
 * A React Native module registered as "RemoteConfig"; its one JS-callable method hands the given
 * map unchanged to RemoteConfigManager.setRemoteConfig, as the tests' setSocialLoginEnabled helper
 * does.
 */
package com.minolio.ecommerce.remoteConfig

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap

class RemoteConfigModule(reactApplicationContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactApplicationContext) {

	override fun getName(): String {
		return "RemoteConfig"
	}

	@ReactMethod
	fun setRemoteConfig(values: ReadableMap) {
		RemoteConfigManager.setRemoteConfig(values)
	}
}
