package com.minolio.ecommerce.gemini.networking.common

import com.minolio.ecommerce.gemini.networking.type.AuthenticationError

/**
 * The text to show for an authentication error: the site property
 * "account.login.error.<error without underscores>.message", e.g. "account.login.error.failedlogin.message",
 * from the server or else from the local strings.
 */
fun getMessage(error: AuthenticationError, siteProperties: NetworkingSiteProperties): String =
    siteProperties.getString("account.login.error.${error.rawValue.replace("_", "").lowercase()}.message")
