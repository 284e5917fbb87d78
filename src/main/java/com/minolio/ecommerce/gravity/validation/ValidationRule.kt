package com.minolio.ecommerce.gravity.validation

/**
 * A rule a field's value must meet, with the message shown when it does not. The form's validator
 * names map onto them: EMAIL_VALIDATION, MAX_LENGTH, MIN_LENGTH, NO_DIGITS, NO_SPECIAL_CHARACTERS,
 * MIN_UPPERCASE, MIN_LOWERCASE, MIN_NUMBERS, MIN_SPECIAL_CHARACTERS and REGEX_MATCHES.
 */
sealed class ValidationRule {
    abstract val message: String

    data class EmailValidationRule(override val message: String) : ValidationRule()

    data class MaxLengthValidationRule(val maxLength: Int, override val message: String) : ValidationRule()

    data class MinLengthValidationRule(val minLength: Int, override val message: String) : ValidationRule()

    data class NoDigitsValidationRule(override val message: String) : ValidationRule()

    data class NoSpecialCharactersValidationRule(override val message: String) : ValidationRule()

    data class MinUppercaseValidationRule(val minUppercase: Int, override val message: String) : ValidationRule()

    data class MinLowercaseValidationRule(val minLowercase: Int, override val message: String) : ValidationRule()

    data class MinNumbersValidationRule(val minNumbers: Int, override val message: String) : ValidationRule()

    data class MinSpecialCharactersValidationRule(val minSpecialCharacters: Int, override val message: String) :
        ValidationRule()

    data class RegexMatchesValidationRule(val regex: String, override val message: String) : ValidationRule()
}
