/*
 * Builds the MarketingConsentData for a consent option name. The display text comes from remote
 * site properties when the key is present and from Android string resources otherwise. For
 * example, I_DO_NOT_CONSENT_TO_RECEIVING_MARKETING_MATERIAL with an empty map yields the local
 * resource text. KEEP_EXISTING_MARKETING_PREFERENCES always uses resources, and any unknown name
 * gives data with empty text and an empty name.
 */
package com.minolio.ecommerce.gravity.marketingconsent

import android.content.res.Resources
import com.minolio.ecommerce.gravity.R

interface MarketingConsentFactory {

    companion object {
        fun getResource(resources: Resources, name: String, remoteSiteProperties:Map<String, String> = mapOf()) = when (name) {
            "I_CONSENT_TO_RECEIVING_MARKETING_MATERIAL" -> {
                val text = remoteSiteProperties["form.marketingconsent.text.i_consent_to_receiving_marketing_material"] ?: resources.getString(R.string.i_consent_to_receiving_marketing_material)
                MarketingConsentData(text, name)
            }
            "KEEP_EXISTING_MARKETING_PREFERENCES" -> MarketingConsentData(
                resources.getString(R.string.keep_existing_marketing_preferences), name
            )
            "I_DO_NOT_CONSENT_TO_RECEIVING_MARKETING_MATERIAL" -> {
                val text = remoteSiteProperties["form.marketingconsent.text.i_do_not_consent_to_receiving_marketing_material"] ?: resources.getString(R.string.i_do_not_consent_to_receiving_marketing_material)
                MarketingConsentData(text, name)
            }
            else -> MarketingConsentData("", "")
        }
    }
}
