/*
 * Passes each Event to GeminiLogger at info level in the USER_INTERACTION category, as "Event
 * <name>" with the params map.
 */
package com.minolio.ecommerce.events

import android.content.Context
import com.minolio.ecommerce.gemini.networking.common.GeminiLogger
import com.minolio.ecommerce.gemini.networking.common.LogCategory

/**
 * Records analytics events in the app's log.
 */
object EventManager {

    fun sendEvent(context: Context, event: Event) {
        GeminiLogger.i("Event ${event.eventName}", event.params, LogCategory.USER_INTERACTION)
    }
}
