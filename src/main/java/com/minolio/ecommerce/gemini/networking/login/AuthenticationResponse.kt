/*
 * Outcome of an authentication call, implementing Failable. Success carries the token and Error an
 * AuthenticationError with an optional description. MissingInformation adds the
 * RegisterFormResponse still to be filled in, plus an optional social login token.
 */
package com.minolio.ecommerce.gemini.networking.login

import com.minolio.ecommerce.gemini.networking.registerForm.RegisterFormResponse
import com.minolio.ecommerce.gemini.networking.type.AuthenticationError

sealed class AuthenticationResponse : Failable {

    data class Success(val token: String) : AuthenticationResponse()

    data class Error(val error: AuthenticationError, val description: String? = null) :
        AuthenticationResponse()

    data class MissingInformation(
        val error: AuthenticationError,
        val errorMessage: String? = null,
        val form: RegisterFormResponse,
        val socialLoginToken: String? = null
    ) : AuthenticationResponse()
}
