/*
 * Sends the extra details a social login needs, together with the social login token, and parses
 * the resulting authentication reply. The constructor values flow into variables(), which the
 * Apollo runtime writes next to QUERY_DOCUMENT, with that document carrying the
 * SocialAuthenticationFields fragment text. On the way back, parse reaches Data through
 * responseFieldMapper. Data then builds SocialLoginWithMissingInformation, which reads __typename
 * and hands the same reader to Fragments, so the fragment's fields come from the same JSON object.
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
import com.minolio.ecommerce.gemini.networking.fragment.SocialAuthenticationFields
import com.minolio.ecommerce.gemini.networking.type.SocialLoginMissingInformation
import okio.Buffer
import okio.BufferedSource
import okio.ByteString
import java.io.IOException

/**
 * socialLoginToken is sent as a String! variable, and input is sent whole as the single $input
 * variable of type SocialLoginMissingInformation!.
 */
data class GeminiAndroidSocialLoginMissingInformationMutation(
    val socialLoginToken: String,
    val input: SocialLoginMissingInformation
) : Mutation<GeminiAndroidSocialLoginMissingInformationMutation.Data, GeminiAndroidSocialLoginMissingInformationMutation.Data, Operation.Variables> {

    @Transient
    private val variables: Operation.Variables = object : Operation.Variables() {
        // Both keys are always present. The input object itself is stored, not its individual
        // fields.
        override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
            this["socialLoginToken"] = this@GeminiAndroidSocialLoginMissingInformationMutation.socialLoginToken
            this["input"] = this@GeminiAndroidSocialLoginMissingInformationMutation.input
        }

        // The input object is written as a nested JSON object by its own marshaller, after the
        // token string.
        override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
            writer.writeString("socialLoginToken", this@GeminiAndroidSocialLoginMissingInformationMutation.socialLoginToken)
            writer.writeObject("input", this@GeminiAndroidSocialLoginMissingInformationMutation.input.marshaller())
        }
    }

    override fun operationId(): String = OPERATION_ID
    override fun queryDocument(): String = QUERY_DOCUMENT
    override fun wrapData(data: Data?): Data? = data
    override fun variables(): Operation.Variables = variables
    override fun name(): OperationName = OPERATION_NAME
    /**
     * The parser starts here on the top-level data object. Data(it) then reads the
     * socialLoginWithMissingInformation field.
     */
    override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { Data(it) }

    /**
     * The ByteString overloads wrap the bytes in an okio Buffer and end here. The overloads
     * without adapters use ScalarTypeAdapters.DEFAULT.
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
     * The false, true arguments are autoPersistQueries and withQueryDocument, in the order of the
     * three-argument overload, so the full query text is included.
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
     * Only __typename is stored as a plain field. Every other field of the reply is reached
     * through fragments.socialAuthenticationFields.
     */
    data class SocialLoginWithMissingInformation(
        val __typename: String = "SocialAuthenticationResponse",
        val fragments: Fragments
    ) {
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
            writer.writeString(RESPONSE_FIELDS[0], this@SocialLoginWithMissingInformation.__typename)
            // The fragment marshaller writes into the same writer as __typename, so its fields end
            // up in the same JSON object rather than under a nested key.
            this@SocialLoginWithMissingInformation.fragments.marshaller().marshal(writer)
        }

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null)
            )

            operator fun invoke(reader: ResponseReader): SocialLoginWithMissingInformation = reader.run {
                val __typename = readString(RESPONSE_FIELDS[0])!!
                // Fragments receives the same reader that has just read __typename, so the
                // fragment reads its fields from the same object.
                val fragments = Fragments(reader)
                SocialLoginWithMissingInformation(__typename = __typename, fragments = fragments)
            }
        }

        // Holds the one fragment spread in this selection.
        data class Fragments(
            val socialAuthenticationFields: SocialAuthenticationFields
        ) {
            fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
                writer.writeFragment(this@Fragments.socialAuthenticationFields.marshaller())
            }

            companion object {
                private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                    ResponseField.forFragment("__typename", "__typename", null)
                )

                operator fun invoke(reader: ResponseReader): Fragments = reader.run {
                    // The forFragment entry has no conditions, and the result is asserted with !!,
                    // so a null fragment makes the parse throw.
                    val socialAuthenticationFields = readFragment<SocialAuthenticationFields>(RESPONSE_FIELDS[0]) { reader ->
                        SocialAuthenticationFields(reader)
                    }!!
                    Fragments(socialAuthenticationFields = socialAuthenticationFields)
                }
            }
        }
    }

    data class Data(
        val socialLoginWithMissingInformation: SocialLoginWithMissingInformation
    ) : Operation.Data {
        override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
            writer.writeObject(RESPONSE_FIELDS[0], this@Data.socialLoginWithMissingInformation.marshaller())
        }

        companion object {
            /**
             * Both arguments are variable references whose names match the keys written by
             * valueMap and the marshaller.
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forObject("socialLoginWithMissingInformation", "socialLoginWithMissingInformation", mapOf<String, Any>(
                    "socialLoginToken" to mapOf<String, Any>("kind" to "Variable", "variableName" to "socialLoginToken"),
                    "input" to mapOf<String, Any>("kind" to "Variable", "variableName" to "input")),
                    false, null)
            )

            /**
             * The field is declared non-optional, and the !! below throws if the reply holds null
             * for it.
             */
            operator fun invoke(reader: ResponseReader): Data = reader.run {
                val socialLoginWithMissingInformation = readObject<SocialLoginWithMissingInformation>(RESPONSE_FIELDS[0]) { reader ->
                    SocialLoginWithMissingInformation(reader)
                }!!
                Data(socialLoginWithMissingInformation = socialLoginWithMissingInformation)
            }
        }
    }

    companion object {
        const val OPERATION_ID: String = "7149fd9593aa494ce76765cf4cae4459a4ef2687a6f5f796d02dc3bfab8c7f30"

        /**
         * The fragment definition is appended after a newline so that the
         * ...SocialAuthenticationFields spread refers to a definition in the same document. The
         * minifier then compacts the combined text.
         */
        val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
            """
            |mutation GeminiAndroidSocialLoginMissingInformation(${'$'}socialLoginToken: String!, ${'$'}input: SocialLoginMissingInformation!) {
            |  socialLoginWithMissingInformation(socialLoginToken: ${'$'}socialLoginToken, input: ${'$'}input) {
            |    __typename
            |    ...SocialAuthenticationFields
            |  }
            |}
            """.trimMargin() + "\n" + SocialAuthenticationFields.FRAGMENT_DEFINITION
        )

        /**
         * Returns the name declared after the mutation keyword in QUERY_DOCUMENT.
         */
        val OPERATION_NAME: OperationName = object : OperationName {
            override fun name(): String = "GeminiAndroidSocialLoginMissingInformation"
        }
    }
}
