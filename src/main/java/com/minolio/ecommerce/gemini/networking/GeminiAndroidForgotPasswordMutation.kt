/*
 * Apollo GraphQL request that sends one email to the forgottenPassword mutation and reads back its
 * nullable Boolean. The variables object carries the email into the request, and
 * composeRequestBody sends it with the query document. Every parse overload ends in
 * SimpleOperationResponseParser, and responseFieldMapper turns the result into Data through
 * Data.invoke.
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
import okio.Buffer
import okio.BufferedSource
import okio.ByteString
import java.io.IOException

data class GeminiAndroidForgotPasswordMutation(
    val email: String
) : Mutation<GeminiAndroidForgotPasswordMutation.Data, GeminiAndroidForgotPasswordMutation.Data, Operation.Variables> {

    /**
     * Left out of Java serialization; data class equality and hashing use only email.
     */
    @Transient
    private val variables: Operation.Variables = object : Operation.Variables() {
        override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
            this["email"] = this@GeminiAndroidForgotPasswordMutation.email
        }

        // Writes the same key as valueMap, because QUERY_DOCUMENT declares $email as a required
        // String.
        override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
            writer.writeString("email", this@GeminiAndroidForgotPasswordMutation.email)
        }
    }

    override fun operationId(): String = OPERATION_ID
    override fun queryDocument(): String = QUERY_DOCUMENT
    /**
     * Data is both the raw and the wrapped type, so no conversion is needed.
     */
    override fun wrapData(data: Data?): Data? = data
    override fun variables(): Operation.Variables = variables
    override fun name(): OperationName = OPERATION_NAME
    override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { Data(it) }

    @Throws(IOException::class)
    override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
        SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

    /**
     * Copies the bytes into an okio Buffer and reuses the BufferedSource overload.
     */
    @Throws(IOException::class)
    override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
        parse(Buffer().write(byteString), scalarTypeAdapters)

    @Throws(IOException::class)
    override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

    @Throws(IOException::class)
    override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

    /**
     * false, true: no automatic persisted-query hash, and the full query document is included.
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
     * forgottenPassword is null when the server omits or nulls the field, since RESPONSE_FIELDS
     * marks it optional.
     */
    data class Data(
        val forgottenPassword: Boolean?
    ) : Operation.Data {
        override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
            writer.writeBoolean(RESPONSE_FIELDS[0], this@Data.forgottenPassword)
        }

        companion object {
            /**
             * The arguments map mirrors input: {email: $email} in QUERY_DOCUMENT, so the two must
             * change together.
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forBoolean("forgottenPassword", "forgottenPassword", mapOf<String, Any>(
                    "input" to mapOf<String, Any>(
                        "email" to mapOf<String, Any>("kind" to "Variable", "variableName" to "email"))),
                    true, null)
            )

            /**
             * Reads the single Boolean without !!, so a missing value yields Data(null) rather
             * than an exception.
             */
            operator fun invoke(reader: ResponseReader): Data = reader.run {
                val forgottenPassword = readBoolean(RESPONSE_FIELDS[0])
                Data(forgottenPassword = forgottenPassword)
            }
        }
    }

    companion object {
        const val OPERATION_ID: String = "a2734e4946c3848deb826f0cac350058c17dc562e66003f8125a8e219cec6839"

        /**
         * trimMargin drops the | prefixes, then minify collapses the whitespace; ${'$'} produces a
         * literal $ before each variable name.
         */
        val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
            """
            |mutation GeminiAndroidForgotPassword(${'$'}email: String!) {
            |  forgottenPassword(input: {email: ${'$'}email})
            |}
            """.trimMargin()
        )

        /**
         * Equal to the name in the mutation header of QUERY_DOCUMENT.
         */
        val OPERATION_NAME: OperationName = object : OperationName {
            override fun name(): String = "GeminiAndroidForgotPassword"
        }
    }
}
