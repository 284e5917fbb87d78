/*
 * Apollo GraphQL login request. The username and password go in as variables, and the response is
 * read into Data. Data holds one Login with an optional token, an optional AuthenticationError and
 * an optional list of FieldError entries that name fields. Request bodies come from
 * composeRequestBody, and every parse overload funnels into SimpleOperationResponseParser. The
 * nested invoke operators read Data, then Login, then each FieldError. The marshaller methods
 * write the same shapes back in the same field order.
 */
package com.minolio.ecommerce.gemini.networking

import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import com.minolio.ecommerce.gemini.networking.type.AuthenticationError
import okio.Buffer
import okio.BufferedSource
import okio.ByteString
import java.io.IOException

data class GeminiAndroidLoginMutation(
    val username: String,
    val password: String
) : Mutation<GeminiAndroidLoginMutation.Data, GeminiAndroidLoginMutation.Data, Operation.Variables> {

    /**
     * Transient, so Java serialization of the mutation skips it; equality and hashing use only
     * username and password.
     */
    @Transient
    private val variables: Operation.Variables = object : Operation.Variables() {
        // Keys match the $username and $password names in QUERY_DOCUMENT, where both are required
        // strings.
        override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
            this["username"] = this@GeminiAndroidLoginMutation.username
            this["password"] = this@GeminiAndroidLoginMutation.password
        }

        // Writing the variables is handed to GeminiAndroidLoginMutationVariablesMarshaller, which
        // receives this mutation.
        override fun marshaller(): InputFieldMarshaller =
            GeminiAndroidLoginMutationVariablesMarshaller(this@GeminiAndroidLoginMutation)
    }

    override fun operationId(): String = OPERATION_ID
    override fun queryDocument(): String = QUERY_DOCUMENT
    override fun wrapData(data: Data?): Data? = data
    override fun variables(): Operation.Variables = variables
    override fun name(): OperationName = OPERATION_NAME
    override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { Data(it) }

    /**
     * All four parse overloads end here. The ByteString ones copy into a Buffer, and the
     * one-argument ones add ScalarTypeAdapters.DEFAULT.
     */
    @Throws(IOException::class)
    override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
        SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

    @Throws(IOException::class)
    override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
        parse(Buffer().write(byteString), scalarTypeAdapters)

    @Throws(IOException::class)
    override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

    @Throws(IOException::class)
    override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

    /**
     * Defaults: no automatic persisted-query hash, and the query document is included; the
     * three-argument overload lets callers choose.
     */
    override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
        OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

    override fun composeRequestBody(): ByteString =
        OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT)

    override fun composeRequestBody(
        autoPersistQueries: Boolean,
        withQueryDocument: Boolean,
        scalarTypeAdapters: ScalarTypeAdapters
    ): ByteString = OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)

    /**
     * One entry of fieldErrors. Both properties are non-null, matching the false optional flag in
     * RESPONSE_FIELDS.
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

            /**
             * Reads in RESPONSE_FIELDS order; a null __typename or fieldName throws
             * NullPointerException at the !!.
             */
            operator fun invoke(reader: ResponseReader): FieldError = reader.run {
                val __typename = readString(RESPONSE_FIELDS[0])!!
                val fieldName = readString(RESPONSE_FIELDS[1])!!
                FieldError(__typename = __typename, fieldName = fieldName)
            }
        }
    }

    /**
     * Only __typename is required. token, error and fieldErrors are each nullable, and reading
     * leaves them null when the server sends null.
     */
    data class Login(
        val __typename: String = "AuthenticationResponse",
        val token: String?,
        val error: AuthenticationError?,
        val fieldErrors: List<FieldError?>?
    ) {
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
            writer.writeString(RESPONSE_FIELDS[0], this@Login.__typename)
            writer.writeString(RESPONSE_FIELDS[1], this@Login.token)
            // Writes the enum's raw string, the same form that invoke reads back through
            // safeValueOf.
            writer.writeString(RESPONSE_FIELDS[2], this@Login.error?.rawValue)
            // LoginFieldErrorsWriter writes the list items.
            writer.writeList(RESPONSE_FIELDS[3], this@Login.fieldErrors, LoginFieldErrorsWriter)
        }

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("token", "token", null, true, null),
                ResponseField.forEnum("error", "error", null, true, null),
                ResponseField.forList("fieldErrors", "fieldErrors", null, true, null)
            )

            operator fun invoke(reader: ResponseReader): Login = reader.run {
                val __typename = readString(RESPONSE_FIELDS[0])!!
                val token = readString(RESPONSE_FIELDS[1])
                // A null string leaves error null; otherwise the raw string is converted with
                // AuthenticationError.safeValueOf.
                val error = readString(RESPONSE_FIELDS[2])?.let { AuthenticationError.safeValueOf(it) }
                // Each item is read as an object into FieldError. The list and its items carry no
                // !!, so null values are kept rather than rejected.
                val fieldErrors = readList<FieldError>(RESPONSE_FIELDS[3]) { reader ->
                    reader.readObject<FieldError> { reader -> FieldError(reader) }
                }
                Login(__typename = __typename, token = token, error = error, fieldErrors = fieldErrors)
            }
        }
    }

    data class Data(
        val login: Login
    ) : Operation.Data {
        override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
            writer.writeObject(RESPONSE_FIELDS[0], this@Data.login.marshaller())
        }

        companion object {
            /**
             * The arguments map mirrors input: {username: $username, password: $password} in
             * QUERY_DOCUMENT; the false flag marks login as non-optional.
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forObject("login", "login", mapOf<String, Any>(
                    "input" to mapOf<String, Any>(
                        "username" to mapOf<String, Any>("kind" to "Variable", "variableName" to "username"),
                        "password" to mapOf<String, Any>("kind" to "Variable", "variableName" to "password"))),
                    false, null)
            )

            operator fun invoke(reader: ResponseReader): Data = reader.run {
                // A missing login object throws NullPointerException at the !!, because Data
                // requires one.
                val login = readObject<Login>(RESPONSE_FIELDS[0]) { reader -> Login(reader) }!!
                Data(login = login)
            }
        }
    }

    companion object {
        const val OPERATION_ID: String = "d28cc7f13dfc69f6802118adc5c8c9e005f2e26c401c6b732a642225292ad85a"

        /**
         * Asks for __typename on both objects, which RESPONSE_FIELDS and the reading code treat as
         * non-null.
         */
        val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
            """
            |mutation GeminiAndroidLogin(${'$'}username: String!, ${'$'}password: String!) {
            |  login(input: {username: ${'$'}username, password: ${'$'}password}) {
            |    __typename
            |    token
            |    error
            |    fieldErrors {
            |      __typename
            |      fieldName
            |    }
            |  }
            |}
            """.trimMargin()
        )

        /**
         * Equal to the mutation name in QUERY_DOCUMENT.
         */
        val OPERATION_NAME: OperationName = object : OperationName {
            override fun name(): String = "GeminiAndroidLogin"
        }
    }
}
