/*
 * Email and screen name from a social sign-in; GoogleAuthenticator puts an empty string for
 * missing values.
 */
package com.minolio.ecommerce.auth

data class GeminiAccount(val email: String, val screenName: String)
