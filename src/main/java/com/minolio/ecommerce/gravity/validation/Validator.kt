package com.minolio.ecommerce.gravity.validation

import android.util.Patterns

object Validator {

    sealed class Response {
        object Success : Response()

        /**
         * Each broken rule with its message, in the order of the rules.
         */
        data class Failure(val errors: Map<ValidationRule, String>) : Response()
    }

    fun validate(value: String, rules: Set<ValidationRule>): Response {
        val errors = rules.filterNot { isMet(it, value) }.associateWith { it.message }
        return if (errors.isEmpty()) Response.Success else Response.Failure(errors)
    }

    private fun isMet(rule: ValidationRule, value: String): Boolean = when (rule) {
        is ValidationRule.EmailValidationRule -> Patterns.EMAIL_ADDRESS.matcher(value).matches()
        is ValidationRule.MaxLengthValidationRule -> value.length <= rule.maxLength
        is ValidationRule.MinLengthValidationRule -> value.length >= rule.minLength
        is ValidationRule.NoDigitsValidationRule -> value.none { it.isDigit() }
        is ValidationRule.NoSpecialCharactersValidationRule -> value.none { it.isSpecial() }
        is ValidationRule.MinUppercaseValidationRule -> value.count { it.isUpperCase() } >= rule.minUppercase
        is ValidationRule.MinLowercaseValidationRule -> value.count { it.isLowerCase() } >= rule.minLowercase
        is ValidationRule.MinNumbersValidationRule -> value.count { it.isDigit() } >= rule.minNumbers
        is ValidationRule.MinSpecialCharactersValidationRule -> value.count { it.isSpecial() } >= rule.minSpecialCharacters
        is ValidationRule.RegexMatchesValidationRule -> Regex(rule.regex).matches(value)
    }

    // Anything but a letter, a digit or white space, e.g. '!', '@' or '-'.
    private fun Char.isSpecial() = !isLetterOrDigit() && !isWhitespace()
}
