package com.minolio.ecommerce.auth

import com.minolio.ecommerce.gravity.missinginformation.MissingInformationViewType

/**
 * Holds the pending social sign-in that needs more information, for the screen that asks for it.
 */
object MissingInformationManager {
    var socialAuthenticationsTokenString: String = ""
    var missingInfoSocialPlatformProvider: String = ""
    var missingInformationViewType: MissingInformationViewType? = null
}
