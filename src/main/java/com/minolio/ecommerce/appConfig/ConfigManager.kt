package com.minolio.ecommerce.appConfig

import java.util.Properties

/**
 * The app's settings, read once from config.properties shipped beside this class.
 */
object ConfigManager {
    private val configuration: Properties by lazy {
        Properties().apply { ConfigManager::class.java.getResourceAsStream("config.properties")?.use { load(it) } }
    }

    fun getConfiguration(key: String): String? = configuration.getProperty(key)
}
