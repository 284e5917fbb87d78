/*
 * Models the GraphQL fragment that the social login mutations return: an authentication answer
 * with an error, refused fields, a token and a customer, plus an optional social login token.
 * Reading goes from the fragment's invoke down through AuthenticationResponse into FieldError and
 * Customer, each using its own RESPONSE_FIELDS array by index; the marshallers walk the same tree
 * the other way. Required fields are read with !!, so a missing one fails the parse with a
 * NullPointerException, while optional ones stay null. The error string is mapped to
 * AuthenticationError on reading and written back as its raw value.
 */
package com.minolio.ecommerce.gemini.networking.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.minolio.ecommerce.gemini.networking.type.AuthenticationError

/**
 * Only socialLoginToken is optional at this level. GeminiApolloClient treats its presence together
 * with an INVALID_DATA error as missing account data.
 */
data class SocialAuthenticationFields(
    val __typename: String = "SocialAuthenticationResponse",
    val authenticationResponse: AuthenticationResponse,
    val socialLoginToken: String?
) : GraphqlFragment {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeString(RESPONSE_FIELDS[0], this@SocialAuthenticationFields.__typename)
        // Delegates to the nested object's own marshaller.
        writer.writeObject(RESPONSE_FIELDS[1], this@SocialAuthenticationFields.authenticationResponse.marshaller())
        writer.writeString(RESPONSE_FIELDS[2], this@SocialAuthenticationFields.socialLoginToken)
    }

    companion object {
        /**
         * The third field is declared nullable (the fourth argument is true), unlike the first
         * two.
         */
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forString("__typename", "__typename", null, false, null),
            ResponseField.forObject("authenticationResponse", "authenticationResponse", null, false, null),
            ResponseField.forString("socialLoginToken", "socialLoginToken", null, true, null)
        )

        /**
         * The fragment text. Its selections must match the RESPONSE_FIELDS arrays below, because
         * the readers look up these same keys.
         */
        val FRAGMENT_DEFINITION: String = """
            |fragment SocialAuthenticationFields on SocialAuthenticationResponse {
            |  __typename
            |  authenticationResponse {
            |    __typename
            |    error
            |    fieldErrors {
            |      __typename
            |      fieldName
            |    }
            |    token
            |    customer {
            |      __typename
            |      fullName
            |      email
            |    }
            |    newCustomer
            |  }
            |  socialLoginToken
            |}
            """.trimMargin()

        operator fun invoke(reader: ResponseReader): SocialAuthenticationFields = reader.run {
            val __typename = readString(RESPONSE_FIELDS[0])!!
            // A null authenticationResponse fails the whole fragment through !!.
            val authenticationResponse = readObject<AuthenticationResponse>(RESPONSE_FIELDS[1]) { reader ->
                AuthenticationResponse(reader)
            }!!
            // Read without !!, so a missing token gives null.
            val socialLoginToken = readString(RESPONSE_FIELDS[2])
            SocialAuthenticationFields(
                __typename = __typename,
                authenticationResponse = authenticationResponse,
                socialLoginToken = socialLoginToken
            )
        }
    }

    /**
     * One field the server refused; fieldName is required.
     */
    data class FieldError(
        val __typename: String = "FieldError",
        val fieldName: String
    ) {
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
            writer.writeString(RESPONSE_FIELDS[0], this@FieldError.__typename)
            writer.writeString(RESPONSE_FIELDS[1], this@FieldError.fieldName)
        }

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("fieldName", "fieldName", null, false, null)
            )

            operator fun invoke(reader: ResponseReader): FieldError = reader.run {
                val __typename = readString(RESPONSE_FIELDS[0])!!
                val fieldName = readString(RESPONSE_FIELDS[1])!!
                FieldError(__typename = __typename, fieldName = fieldName)
            }
        }
    }

    /**
     * Both fullName and email may be null; only __typename is required.
     */
    data class Customer(
        val __typename: String = "Customer",
        val fullName: String?,
        val email: String?
    ) {
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
            writer.writeString(RESPONSE_FIELDS[0], this@Customer.__typename)
            writer.writeString(RESPONSE_FIELDS[1], this@Customer.fullName)
            writer.writeString(RESPONSE_FIELDS[2], this@Customer.email)
        }

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("fullName", "fullName", null, true, null),
                ResponseField.forString("email", "email", null, true, null)
            )

            operator fun invoke(reader: ResponseReader): Customer = reader.run {
                val __typename = readString(RESPONSE_FIELDS[0])!!
                val fullName = readString(RESPONSE_FIELDS[1])
                val email = readString(RESPONSE_FIELDS[2])
                Customer(__typename = __typename, fullName = fullName, email = email)
            }
        }
    }

    /**
     * Every field except __typename is optional, so an answer may carry an error, a token, both or
     * neither.
     */
    data class AuthenticationResponse(
        val __typename: String = "AuthenticationResponse",
        val error: AuthenticationError?,
        val fieldErrors: List<FieldError?>?,
        val token: String?,
        val customer: Customer?,
        val newCustomer: Boolean?
    ) {
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
            writer.writeString(RESPONSE_FIELDS[0], this@AuthenticationResponse.__typename)
            // The enum is written as its raw string, so an answer that was read as UNKNOWN__ is
            // written back as "UNKNOWN__", not as the string the server sent.
            writer.writeString(RESPONSE_FIELDS[1], this@AuthenticationResponse.error?.rawValue)
            // A null list writes no items, and a null entry is written as a null object.
            writer.writeList(RESPONSE_FIELDS[2], this@AuthenticationResponse.fieldErrors) { value, listItemWriter ->
                value?.forEach { value -> listItemWriter.writeObject(value?.marshaller()) }
            }
            writer.writeString(RESPONSE_FIELDS[3], this@AuthenticationResponse.token)
            // A null customer is written as a null object.
            writer.writeObject(RESPONSE_FIELDS[4], this@AuthenticationResponse.customer?.marshaller())
            writer.writeBoolean(RESPONSE_FIELDS[5], this@AuthenticationResponse.newCustomer)
        }

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forEnum("error", "error", null, true, null),
                ResponseField.forList("fieldErrors", "fieldErrors", null, true, null),
                ResponseField.forString("token", "token", null, true, null),
                ResponseField.forObject("customer", "customer", null, true, null),
                ResponseField.forBoolean("newCustomer", "newCustomer", null, true, null)
            )

            operator fun invoke(reader: ResponseReader): AuthenticationResponse = reader.run {
                val __typename = readString(RESPONSE_FIELDS[0])!!
                // An unrecognised error string becomes UNKNOWN__ through safeValueOf instead of
                // failing the parse; for example, "NEW_ERROR" reads as UNKNOWN__.
                val error = readString(RESPONSE_FIELDS[1])?.let { AuthenticationError.safeValueOf(it) }
                // Neither the list nor its items are forced to be non-null, so fieldErrors can be
                // null, empty, or hold null entries.
                val fieldErrors = readList<FieldError>(RESPONSE_FIELDS[2]) { reader ->
                    reader.readObject<FieldError> { reader -> FieldError(reader) }
                }
                val token = readString(RESPONSE_FIELDS[3])
                val customer = readObject<Customer>(RESPONSE_FIELDS[4]) { reader -> Customer(reader) }
                // newCustomer stays null when it is absent; it does not default to false.
                val newCustomer = readBoolean(RESPONSE_FIELDS[5])
                AuthenticationResponse(
                    __typename = __typename,
                    error = error,
                    fieldErrors = fieldErrors,
                    token = token,
                    customer = customer,
                    newCustomer = newCustomer
                )
            }
        }
    }
}
