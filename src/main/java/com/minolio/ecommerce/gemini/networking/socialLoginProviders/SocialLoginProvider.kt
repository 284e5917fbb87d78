/*
 * Immutable value for one social login option: a code, a name and an icon URL, all non-null
 * strings.
 */
package com.minolio.ecommerce.gemini.networking.socialLoginProviders

data class SocialLoginProvider(
    val code: String,
    val name: String,
    val iconUrl: String
)
