package com.minolio.ecommerce.livePerson

import android.content.Context
import com.liveperson.infra.InitLivePersonProperties
import com.liveperson.infra.callbacks.InitLivePersonCallBack
import com.liveperson.messaging.sdk.api.LivePerson
import com.minolio.ecommerce.gemini.networking.common.GeminiLogger
import com.minolio.ecommerce.gemini.networking.common.LogCategory

object LivePersonHelper {

    /**
     * Starts the LivePerson SDK for the configured account; onReady runs once it is up.
     */
    fun initialize(context: Context, onReady: () -> Unit = {}) {
        LivePerson.initialize(context, InitLivePersonProperties(LivePersonConfig.accountID, LivePersonConfig.appID,
            object : InitLivePersonCallBack {
                override fun onInitSucceed() = onReady()

                override fun onInitFailed(e: Exception) {
                    GeminiLogger.e("LivePerson init failed", mapOf("exception" to "$e"), LogCategory.NETWORK)
                }
            }))
    }

    /**
     * Registers the device's push token with LivePerson, so its messages arrive as pushes.
     */
    fun checkLivePersonPusherState(context: Context, token: String) {
        initialize(context) {
            LivePerson.registerLPPusher(LivePersonConfig.accountID, LivePersonConfig.appID, token)
        }
    }
}
