package com.minolio.ecommerce.gemini.networking.registerForm

import com.minolio.ecommerce.gemini.networking.login.Failable

/**
 * The server's form of the fields to fill in: Success with the form's identifier and its fields, or
 * Error with a message.
 */
sealed class RegisterFormResponse : Failable {
    data class Success(val identifier: String, val fields: List<Field>) : RegisterFormResponse()
    data class Error(val message: String) : RegisterFormResponse()

    data class Field(
        val name: String,
        val type: String,
        val validators: MutableList<Validator>,
        val confirmable: Boolean,
        val required: Boolean,
        val options: MutableList<String>?
    )
}
