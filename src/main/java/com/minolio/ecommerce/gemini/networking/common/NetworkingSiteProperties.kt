package com.minolio.ecommerce.gemini.networking.common

import android.content.Context
import android.content.res.Resources
import androidx.core.text.HtmlCompat
import java.util.TreeMap

/**
 * Provides access to values from the Networking Sitewide properties
 *
 * This should only be constructed through the SingletonHolderWithTwoParams companion.
 */
class NetworkingSiteProperties private constructor(
    context: Context,
    private val client: GeminiApolloClient
) {

    private val resources: Resources = context.resources
    private val packageName = context.packageName

    /**
     * A Map of properties from the backend. A `TreeMap` is used to allow for case-insensitive Strings
     * as keys. Setting it is protected by a synchronized block.
     */
    var remoteSiteProperties: Map<String, String> =
        TreeMap(String.CASE_INSENSITIVE_ORDER)
            set(value) {
                synchronized(this) {
                    field = value
                }
            }

    /**
     * The hierarchy of setting a site property is; 1. from backend, 2. from local string file and
     * the 3. an empty string.
     *
     * @param key The key the site property
     * @param formatArgs Optional map of String values (order based) for String.format
     */
    fun getString(key: String, formatArgs: LinkedHashMap<String, String> = linkedMapOf()): String {
        //fall back to local strings if no remote properties are loaded
        if (remoteSiteProperties.isEmpty()) return getBackupValue(key, *formatArgs.values.toTypedArray())
        // A remote value takes priority. After substitution it is parsed as HTML and returned as
        // plain text, so tags are stripped and entities such as &amp; become characters.
        remoteSiteProperties[key]?.apply {
            var text = this
            // For example, "Spend {amount}" with "{amount}" mapped to "£10" gives "Spend £10".
            // Keys absent from the text have no effect.
            formatArgs.forEach { (k: String, v: String) ->
                //Values are substituted by name: each key found in the text is replaced with its value
                text = text.replace(k, v)
            }
            return HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
        }
        //If the property wasn't found on the remote then check local
        return getBackupValue(key, *formatArgs.values.toTypedArray())
    }

    /**
     * Local fallback. Only the map's values are passed on, by position, as format args; their keys
     * are ignored.
     */
    private fun getBackupValue(key: String, vararg formatArgs: String): String {
        // Resource names cannot contain '.' or '-'. For example, "basket.free-delivery" becomes
        // "basket_free_delivery".
        val backupKey = key.replace(".", "_").replace("-", "_")
        // getIdentifier returns 0 when no such string resource exists; an empty string is returned
        // then.
        val stringId = resources.getIdentifier(backupKey, "string", packageName)
        return when {
            stringId != 0 -> {
                // Formatting is only applied when args are given, so a resource holding '%'
                // without args is returned as written.
                if (formatArgs.isNotEmpty())
                    resources.getString(stringId, *formatArgs)
                else
                    resources.getString(stringId)
            }
            else -> ""
        }
    }

    /**
     * Companion object that provides the singleton get methods
     */
    companion object :
        SingletonHolderWithTwoParams<NetworkingSiteProperties, Context, GeminiApolloClient>(
            ::NetworkingSiteProperties
        )
}
