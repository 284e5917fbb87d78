/*
 * Thin logging helpers: three Android log levels, each tagged with a LogCategory name, plus a
 * pass-through to Sentry.
 */
package com.minolio.ecommerce.gemini.networking.common

import android.util.Log
import io.sentry.Sentry
import io.sentry.SentryLevel

/**
 * These names become the Android log tags.
 */
enum class LogCategory { USER_INTERACTION, NETWORK, NAVIGATION }

/**
 * Writes to the Android log, tagged with the category; sendEvent reports to Sentry.
 */
object GeminiLogger {
    fun i(message: String, params: Map<String, String>? = null, category: LogCategory) {
        Log.i(category.name, text(message, params))
    }

    fun w(message: String, params: Map<String, String>? = null, category: LogCategory) {
        Log.w(category.name, text(message, params))
    }

    fun e(message: String, params: Map<String, String>? = null, category: LogCategory) {
        Log.e(category.name, text(message, params))
    }

    fun sendEvent(message: String, level: SentryLevel) {
        Sentry.captureMessage(message, level)
    }

    /**
     * Parameters are appended in the Map's toString form, e.g. "Request failed {exception=…}".
     * With no parameters, the message is left as it is.
     */
    private fun text(message: String, params: Map<String, String>?) =
        if (params.isNullOrEmpty()) message else "$message $params"
}
