/*
 * Result of a forgot-password request: either Success or an Error carrying a message string.
 */
package com.minolio.ecommerce.gemini.networking.forgotPassword

import com.minolio.ecommerce.gemini.networking.login.Failable

sealed class ForgotPasswordResponse : Failable {

    object Success: ForgotPasswordResponse()

    data class Error(val error: String) : ForgotPasswordResponse()

}
