package com.minolio.ecommerce.common

import android.content.Context
import com.minolio.ecommerce.gemini.networking.common.NetworkingSiteProperties
import com.minolio.ecommerce.networking.HorizonAPI

/**
 * The networking site property for the key: the server's text, else the local string resource.
 */
fun getNetworkingSitePropertiesString(context: Context, key: String): String =
    NetworkingSiteProperties.getInstance(context, HorizonAPI.getInstance(context).client).getString(key)
