/*
 * Result of loading site properties: Success carries the list, and Error carries an optional
 * description that defaults to null; both are Failable.
 */
package com.minolio.ecommerce.gemini.networking.siteProperties

import com.minolio.ecommerce.gemini.networking.login.Failable

sealed class SitePropertiesResponse : Failable {
    data class Success(val siteProperties: List<SiteProperty>) : SitePropertiesResponse()
    data class Error(val description: String? = null) : SitePropertiesResponse()
}
