/*
 * Defines the GraphQL query that fetches the social login providers, each with a code, name and
 * icon URL, and turns its JSON answer into typed objects. The query takes no variables. Its text
 * is minified once into QUERY_DOCUMENT and put into the request body by the composeRequestBody
 * overloads. Parsing runs from the parse overloads into SimpleOperationResponseParser, which calls
 * responseFieldMapper, which builds Data, which reads each list item through
 * SocialLoginProvider.invoke. Each nested class keeps a RESPONSE_FIELDS array, and its reader and
 * marshaller both rely on that array's index order.
 */
package com.minolio.ecommerce.gemini.networking

import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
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

/**
 * The query has no variables, so variables() returns Operation.EMPTY_VARIABLES and every instance
 * composes the same request body.
 */
class GeminiAndroidSocialLoginProvidersQuery : Query<GeminiAndroidSocialLoginProvidersQuery.Data, GeminiAndroidSocialLoginProvidersQuery.Data, Operation.Variables> {
    override fun operationId(): String = OPERATION_ID
    override fun queryDocument(): String = QUERY_DOCUMENT
    /**
     * The query's Data and the wrapped type are the same class, so parsed data passes through
     * unchanged.
     */
    override fun wrapData(data: Data?): Data? = data
    override fun variables(): Operation.Variables = Operation.EMPTY_VARIABLES
    override fun name(): OperationName = OPERATION_NAME
    /**
     * The response parser calls this with a reader positioned on the answer's data object, and
     * Data's invoke builds the result from it.
     */
    override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { Data(it) }

    @Throws(IOException::class)
    override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
        SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

    /**
     * Copies the bytes into an okio Buffer so that the BufferedSource overload can parse them.
     */
    @Throws(IOException::class)
    override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
        parse(Buffer().write(byteString), scalarTypeAdapters)

    /**
     * The overloads that take no adapters use ScalarTypeAdapters.DEFAULT, and every overload ends
     * in the BufferedSource parse above.
     */
    @Throws(IOException::class)
    override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

    @Throws(IOException::class)
    override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

    /**
     * The arguments false and true turn off automatic persisted queries and include the full query
     * text.
     */
    override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
        OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

    /**
     * Same as the overload above, but with the default scalar adapters.
     */
    override fun composeRequestBody(): ByteString =
        OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT)

    override fun composeRequestBody(
        autoPersistQueries: Boolean,
        withQueryDocument: Boolean,
        scalarTypeAdapters: ScalarTypeAdapters
    ): ByteString = OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)

    /**
     * One provider as the server returns it. __typename defaults to the schema type name, but the
     * reader fills it from the answer.
     */
    data class SocialLoginProvider(
        val __typename: String = "SocialLoginProvider",
        val code: String,
        val name: String,
        val iconUrl: String
    ) {
        // Writes the four fields under the keys of RESPONSE_FIELDS, in the same order the reader
        // reads them.
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
            writer.writeString(RESPONSE_FIELDS[0], this@SocialLoginProvider.__typename)
            writer.writeString(RESPONSE_FIELDS[1], this@SocialLoginProvider.code)
            writer.writeString(RESPONSE_FIELDS[2], this@SocialLoginProvider.name)
            writer.writeString(RESPONSE_FIELDS[3], this@SocialLoginProvider.iconUrl)
        }

        companion object {
            /**
             * All four fields are declared non-optional (the fourth argument is false), which
             * matches the !! checks in invoke.
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("code", "code", null, false, null),
                ResponseField.forString("name", "name", null, false, null),
                ResponseField.forString("iconUrl", "iconUrl", null, false, null)
            )

            /**
             * A null in any field makes its !! throw a NullPointerException, so one incomplete
             * provider fails the parse of the whole answer.
             */
            operator fun invoke(reader: ResponseReader): SocialLoginProvider = reader.run {
                val __typename = readString(RESPONSE_FIELDS[0])!!
                val code = readString(RESPONSE_FIELDS[1])!!
                val name = readString(RESPONSE_FIELDS[2])!!
                val iconUrl = readString(RESPONSE_FIELDS[3])!!
                SocialLoginProvider(__typename = __typename, code = code, name = name, iconUrl = iconUrl)
            }
        }
    }

    data class Data(
        val socialLoginProviders: List<SocialLoginProvider>
    ) : Operation.Data {
        /**
         * Writes the list item by item through each provider's own marshaller.
         */
        override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
            writer.writeList(RESPONSE_FIELDS[0], this@Data.socialLoginProviders) { value, listItemWriter ->
                value?.forEach { value -> listItemWriter.writeObject(value.marshaller()) }
            }
        }

        companion object {
            /**
             * The list itself is declared non-optional, like its items.
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forList("socialLoginProviders", "socialLoginProviders", null, false, null)
            )

            operator fun invoke(reader: ResponseReader): Data = reader.run {
                // readList calls the lambda once per element. The first !! rejects a missing list
                // and the map's !! rejects a null element, both with a NullPointerException. An
                // empty list passes and gives a Data with no providers.
                val socialLoginProviders = readList<SocialLoginProvider>(RESPONSE_FIELDS[0]) { reader ->
                    reader.readObject<SocialLoginProvider> { reader -> SocialLoginProvider(reader) }
                }!!.map { it!! }
                Data(socialLoginProviders = socialLoginProviders)
            }
        }
    }

    companion object {
        /**
         * Returned by operationId(). The request body composer uses it when automatic persisted
         * queries are enabled.
         */
        const val OPERATION_ID: String = "1ca2048e3e5393839095db5a7cee356e7493e8da21ff07527458ff03a2f81117"

        /**
         * trimMargin drops everything up to each |, and then the minifier collapses the
         * whitespace, so the text that is sent is a single line.
         */
        val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
            """
            |query GeminiAndroidSocialLoginProviders {
            |  socialLoginProviders {
            |    __typename
            |    code
            |    name
            |    iconUrl
            |  }
            |}
            """.trimMargin()
        )

        /**
         * The name that name() reports. It matches the operation name inside QUERY_DOCUMENT.
         */
        val OPERATION_NAME: OperationName = object : OperationName {
            override fun name(): String = "GeminiAndroidSocialLoginProviders"
        }
    }
}
