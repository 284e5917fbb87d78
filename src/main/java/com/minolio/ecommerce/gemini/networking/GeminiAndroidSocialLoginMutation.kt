/*
 * Exchanges a social provider token for an authentication reply and parses that reply into typed
 * objects. The five constructor values become variables(), which the Apollo runtime writes
 * alongside QUERY_DOCUMENT, and the document's text includes the SocialAuthenticationFields
 * fragment definition. The reply goes from parse through responseFieldMapper into Data, then into
 * ExchangeSocialAuthenticationToken. That type reads __typename itself and passes the same reader
 * to Fragments for the fragment's fields. Reading and marshalling in each nested type index the
 * same private RESPONSE_FIELDS array.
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
import okio.Buffer
import okio.BufferedSource
import okio.ByteString
import java.io.IOException

/**
 * siteId and expiry are Kotlin Ints and map to Int! variables. The other three are String!
 * variables, and none of the five is optional.
 */
data class GeminiAndroidSocialLoginMutation(
    val provider: String,
    val token: String,
    val siteId: Int,
    val siteCode: String,
    val expiry: Int
) : Mutation<GeminiAndroidSocialLoginMutation.Data, GeminiAndroidSocialLoginMutation.Data, Operation.Variables> {

    @Transient
    private val variables: Operation.Variables = object : Operation.Variables() {
        // All five keys are always present; the two Int values are stored boxed in the map.
        override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
            this["provider"] = this@GeminiAndroidSocialLoginMutation.provider
            this["token"] = this@GeminiAndroidSocialLoginMutation.token
            this["siteId"] = this@GeminiAndroidSocialLoginMutation.siteId
            this["siteCode"] = this@GeminiAndroidSocialLoginMutation.siteCode
            this["expiry"] = this@GeminiAndroidSocialLoginMutation.expiry
        }

        // Uses writeInt for siteId and expiry and writeString for the rest. The key names match
        // valueMap and the variable names referenced in Data's argument map.
        override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
            writer.writeString("provider", this@GeminiAndroidSocialLoginMutation.provider)
            writer.writeString("token", this@GeminiAndroidSocialLoginMutation.token)
            writer.writeInt("siteId", this@GeminiAndroidSocialLoginMutation.siteId)
            writer.writeString("siteCode", this@GeminiAndroidSocialLoginMutation.siteCode)
            writer.writeInt("expiry", this@GeminiAndroidSocialLoginMutation.expiry)
        }
    }

    override fun operationId(): String = OPERATION_ID
    override fun queryDocument(): String = QUERY_DOCUMENT
    override fun wrapData(data: Data?): Data? = data
    override fun variables(): Operation.Variables = variables
    override fun name(): OperationName = OPERATION_NAME
    /**
     * The parser starts here with the top-level data object, and Data(it) reads the
     * exchangeSocialAuthenticationToken field.
     */
    override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { Data(it) }

    /**
     * parse(ByteString) copies into an okio Buffer and comes here. The overloads without adapters
     * supply ScalarTypeAdapters.DEFAULT.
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
     * false and true are autoPersistQueries and withQueryDocument, so the body carries the full
     * query text.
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
     * Only __typename is a direct field. The authentication data itself is in
     * fragments.socialAuthenticationFields.
     */
    data class ExchangeSocialAuthenticationToken(
        val __typename: String = "SocialAuthenticationResponse",
        val fragments: Fragments
    ) {
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
            writer.writeString(RESPONSE_FIELDS[0], this@ExchangeSocialAuthenticationToken.__typename)
            // The fragment's marshaller writes into the same writer, so its fields sit beside
            // __typename in one JSON object.
            this@ExchangeSocialAuthenticationToken.fragments.marshaller().marshal(writer)
        }

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null)
            )

            operator fun invoke(reader: ResponseReader): ExchangeSocialAuthenticationToken = reader.run {
                val __typename = readString(RESPONSE_FIELDS[0])!!
                // The same reader that has just read __typename is passed on, so the fragment
                // reads from the same object instead of a nested one.
                val fragments = Fragments(reader)
                ExchangeSocialAuthenticationToken(__typename = __typename, fragments = fragments)
            }
        }

        // Wraps the single SocialAuthenticationFields spread from the selection set.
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
                    // The result is asserted non-null with !!, so if readFragment yields null the
                    // whole parse throws.
                    val socialAuthenticationFields = readFragment<SocialAuthenticationFields>(RESPONSE_FIELDS[0]) { reader ->
                        SocialAuthenticationFields(reader)
                    }!!
                    Fragments(socialAuthenticationFields = socialAuthenticationFields)
                }
            }
        }
    }

    data class Data(
        val exchangeSocialAuthenticationToken: ExchangeSocialAuthenticationToken
    ) : Operation.Data {
        override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
            writer.writeObject(RESPONSE_FIELDS[0], this@Data.exchangeSocialAuthenticationToken.marshaller())
        }

        companion object {
            /**
             * The argument map mirrors the input object literal in QUERY_DOCUMENT. Each value is a
             * variable reference whose name matches a key in valueMap.
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forObject("exchangeSocialAuthenticationToken", "exchangeSocialAuthenticationToken", mapOf<String, Any>(
                    "input" to mapOf<String, Any>(
                        "provider" to mapOf<String, Any>("kind" to "Variable", "variableName" to "provider"),
                        "token" to mapOf<String, Any>("kind" to "Variable", "variableName" to "token"),
                        "siteId" to mapOf<String, Any>("kind" to "Variable", "variableName" to "siteId"),
                        "siteCode" to mapOf<String, Any>("kind" to "Variable", "variableName" to "siteCode"),
                        "expiry" to mapOf<String, Any>("kind" to "Variable", "variableName" to "expiry"))),
                    false, null)
            )

            /**
             * exchangeSocialAuthenticationToken is non-optional, and a null reply for it throws at
             * the !! below.
             */
            operator fun invoke(reader: ResponseReader): Data = reader.run {
                val exchangeSocialAuthenticationToken = readObject<ExchangeSocialAuthenticationToken>(RESPONSE_FIELDS[0]) { reader ->
                    ExchangeSocialAuthenticationToken(reader)
                }!!
                Data(exchangeSocialAuthenticationToken = exchangeSocialAuthenticationToken)
            }
        }
    }

    companion object {
        /**
         * This is a fixed literal returned by operationId(); editing QUERY_DOCUMENT does not
         * update it.
         */
        const val OPERATION_ID: String = "b1b6c63bd61c907c52b6d7cad656992174324f48ca8f2b2946c984128627a41c"

        /**
         * ${'$'} yields a literal dollar sign in the raw string. The fragment definition is
         * appended after a newline so the spread refers to a definition in the same document
         * before minifying.
         */
        val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
            """
            |mutation GeminiAndroidSocialLogin(${'$'}provider: String!, ${'$'}token: String!, ${'$'}siteId: Int!, ${'$'}siteCode: String!, ${'$'}expiry: Int!) {
            |  exchangeSocialAuthenticationToken(input: {provider: ${'$'}provider, token: ${'$'}token, siteId: ${'$'}siteId, siteCode: ${'$'}siteCode, expiry: ${'$'}expiry}) {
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
            override fun name(): String = "GeminiAndroidSocialLogin"
        }
    }
}
