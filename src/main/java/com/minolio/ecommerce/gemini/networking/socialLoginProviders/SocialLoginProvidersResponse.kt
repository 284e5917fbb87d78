/*
 * Result of fetching social login providers: Success carries the list, and Error carries a
 * required message; both implement Failable.
 */
package com.minolio.ecommerce.gemini.networking.socialLoginProviders

import com.minolio.ecommerce.gemini.networking.login.Failable

sealed class SocialLoginProvidersResponse: Failable {
    data class Success(val providers: List<SocialLoginProvider>) : SocialLoginProvidersResponse()
    data class Error(val message: String) : SocialLoginProvidersResponse()
}
