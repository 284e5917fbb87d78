/*
 * Lists the authentication errors the server can return, each paired with the raw string used in
 * GraphQL answers.
 */
package com.minolio.ecommerce.gemini.networking.type

import com.apollographql.apollo.api.EnumValue

enum class AuthenticationError(
    override val rawValue: String
) : EnumValue {
    ACCOUNT_EXISTS("ACCOUNT_EXISTS"),
    ACCOUNT_LOCKED("ACCOUNT_LOCKED"),
    ALREADY_USED_TOKEN("ALREADY_USED_TOKEN"),
    EMAIL_VERIFICATION_SENT("EMAIL_VERIFICATION_SENT"),
    EXPIRED_TOKEN("EXPIRED_TOKEN"),
    FAILED_LOGIN("FAILED_LOGIN"),
    INVALID_DATA("INVALID_DATA"),
    INVALID_PASSWORD("INVALID_PASSWORD"),
    INVALID_TOKEN("INVALID_TOKEN"),
    SOCIAL_LINK_PENDING("SOCIAL_LINK_PENDING"),

    /**
     * Auto generated constant for unknown enum values
     */
    UNKNOWN__("UNKNOWN__");

    companion object {
        /**
         * Searches values() one by one. Any string with no match, such as a value added on the
         * server later, gives UNKNOWN__ instead of throwing as valueOf would.
         */
        fun safeValueOf(rawValue: String): AuthenticationError = values().find { it.rawValue == rawValue } ?: UNKNOWN__
    }
}
