package com.minolio.ecommerce.gemini.networking.socialLoginService

/**
 * A social login to exchange: the shop site it is for, the provider ("facebook", "google") and the
 * provider's token; expiry is how many seconds the server keeps a pending social login open.
 */
data class Site(val id: Int, val code: String, val expiry: Int, val providerName: String, val token: String)
