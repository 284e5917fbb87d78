/*
 * Copies remote configuration received from React Native into a shared map of strings, keyed by
 * the incoming entry names.
 */
package com.minolio.ecommerce.remoteConfig

import com.facebook.react.bridge.ReadableMap

object RemoteConfigManager {
    val remoteConfigValues: MutableMap<String, String> = mutableMapOf()

    fun setRemoteConfig(values: ReadableMap) {
        synchronized(this) {
            val iterator = values.entryIterator
            while (iterator.hasNext()) {
                val pair = iterator.next()
                val key = pair.key
                // Each value must be a map. Its "_value" string is stored, and entries whose
                // "_value" is null are skipped, leaving any earlier value for that key.
                val innerMap = pair.value as ReadableMap
                val string = innerMap.getString("_value") ?: continue
                remoteConfigValues[key] = string
            }
        }
    }
}
