/*
 * Holds a GeminiApolloClient for the Horizon API in an instance obtained through the
 * SingletonHolder companion, which builds HorizonAPI from a Context.
 */
package com.minolio.ecommerce.networking

import android.content.Context

import com.minolio.ecommerce.appConfig.ConfigManager
import com.minolio.ecommerce.gemini.networking.common.GeminiApolloClient
import com.minolio.ecommerce.gravity.common.SingletonHolder

class HorizonAPI private constructor(context: Context) {

    lateinit var client: GeminiApolloClient
        private set

    fun setClient(horizonApiUrl: String? = null, context: Context) {
        // An explicit URL takes precedence over the newHorizonAPIUrl configuration. If both are
        // null, the method returns early and client stays unset, so reading it would throw.
        val horizonApiUrlToUse = horizonApiUrl ?: ConfigManager.getConfiguration("newHorizonAPIUrl") ?: return
        getInstance(context).client = GeminiApolloClient(
            baseUrl = horizonApiUrlToUse,
            context = context,
        )
    }

    companion object : SingletonHolder<HorizonAPI, Context>(::HorizonAPI)
}
