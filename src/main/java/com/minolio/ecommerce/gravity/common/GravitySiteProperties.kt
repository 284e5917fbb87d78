package com.minolio.ecommerce.gravity.common

import android.content.Context
import android.content.res.Resources
import androidx.core.text.HtmlCompat
import java.util.TreeMap

/**
 * The gravity views' texts: remote site properties from the backend over the local string
 * resources, in the same way as NetworkingSiteProperties.
 *
 * This should only be constructed through the SingletonHolder companion.
 */
class GravitySiteProperties private constructor(context: Context) {

    private val resources: Resources = context.resources
    private val packageName = context.packageName

    /**
     * Keys are case-insensitive. Replacing the map is protected by a synchronized block.
     */
    @Volatile
    private var remoteProperties: Map<String, String> = TreeMap(String.CASE_INSENSITIVE_ORDER)

    fun setRemoteSiteProperties(remoteSiteProperties: Map<String, String>) {
        val properties = TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER)
        properties.putAll(remoteSiteProperties)
        synchronized(this) {
            remoteProperties = properties
        }
    }

    /**
     * A remote value wins: each key of formatArgs found in it (e.g. "${path}") is replaced with its
     * value, and HTML is stripped. Otherwise the local string resource is used, with the values of
     * formatArgs as positional format args. An unknown key gives "".
     */
    fun getString(key: String, formatArgs: Map<String, Any> = linkedMapOf()): String {
        remoteProperties[key]?.let {
            var text = it
            formatArgs.forEach { (k, v) -> text = text.replace(k, v.toString()) }
            return HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
        }
        val stringId = resources.getIdentifier(resourceName(key), "string", packageName)
        return when {
            stringId == 0 -> ""
            formatArgs.isNotEmpty() -> resources.getString(stringId, *formatArgs.values.toTypedArray())
            else -> resources.getString(stringId)
        }
    }

    /**
     * The local string-array resource for the key; empty when there is none.
     */
    fun getStringArray(key: String): List<String> {
        val arrayId = resources.getIdentifier(resourceName(key), "array", packageName)
        return if (arrayId == 0) emptyList() else resources.getStringArray(arrayId).toList()
    }

    // Resource names cannot contain '.' or '-': "basket.free-delivery" becomes "basket_free_delivery".
    private fun resourceName(key: String) = key.replace(".", "_").replace("-", "_")

    companion object : SingletonHolder<GravitySiteProperties, Context>(::GravitySiteProperties)
}
