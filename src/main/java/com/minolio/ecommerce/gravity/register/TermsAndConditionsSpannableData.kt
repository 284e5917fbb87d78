/*
 * Groups two strings with a function mapping a string to a string.
 */
package com.minolio.ecommerce.gravity.register

data class TermsAndConditionsSpannableData(
    val url: String,
    val keyword: String,
    val function: (String) -> String
)
