package com.minolio.ecommerce.gemini.networking.registerForm

/**
 * A rule a form field's value must pass, e.g. name "MAX_LENGTH" with argument "64".
 */
data class Validator(val name: String, val argument: String?)
