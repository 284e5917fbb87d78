/*
 * Fetches the site properties list, optionally filtered by a bucket argument, and parses it into
 * SiteProperty objects. The bucket given to the constructor feeds variables(), which the Apollo
 * runtime serializes alongside QUERY_DOCUMENT when composeRequestBody runs. The reply flows from
 * parse through responseFieldMapper into Data, and then into one SiteProperty per list item. In
 * each nested type, the reader and marshaller share indices into its private RESPONSE_FIELDS
 * array.
 */
package com.minolio.ecommerce.gemini.networking

import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Query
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
import com.apollographql.apollo.api.Input
import okio.Buffer
import okio.BufferedSource
import okio.ByteString
import java.io.IOException

/**
 * bucket defaults to Input.absent(). In that case the variables are empty and $bucket, declared
 * nullable in QUERY_DOCUMENT, is left unprovided.
 */
data class GeminiAndroidSitePropertiesQuery(
    val bucket: Input<String> = Input.absent()
) : Query<GeminiAndroidSitePropertiesQuery.Data, GeminiAndroidSitePropertiesQuery.Data, Operation.Variables> {

    @Transient
    private val variables: Operation.Variables = object : Operation.Variables() {
        // The map is empty when bucket is absent. Input.optional("x") gives one entry mapping
        // "bucket" to "x".
        override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
            if (this@GeminiAndroidSitePropertiesQuery.bucket.defined) {
                this["bucket"] = this@GeminiAndroidSitePropertiesQuery.bucket.value
            }
        }

        // Uses the same defined check as valueMap, so the written JSON and the map never disagree
        // about whether bucket is present.
        override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
            if (this@GeminiAndroidSitePropertiesQuery.bucket.defined) {
                writer.writeString("bucket", this@GeminiAndroidSitePropertiesQuery.bucket.value)
            }
        }
    }

    override fun operationId(): String = OPERATION_ID
    override fun queryDocument(): String = QUERY_DOCUMENT
    override fun wrapData(data: Data?): Data? = data
    override fun variables(): Operation.Variables = variables
    override fun name(): OperationName = OPERATION_NAME
    override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { Data(it) }

    /**
     * parse(ByteString) wraps the bytes in an okio Buffer and comes here. The overloads without
     * adapters pass ScalarTypeAdapters.DEFAULT.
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
     * Sends the full query text (withQueryDocument = true) without automatic persisted queries
     * (autoPersistQueries = false).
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
     * key is required and value is optional, matching the fourth, optional flag in
     * RESPONSE_FIELDS.
     */
    data class SiteProperty(
        val __typename: String = "SiteProperty",
        val key: String,
        val value: String?
    ) {
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
            writer.writeString(RESPONSE_FIELDS[0], this@SiteProperty.__typename)
            writer.writeString(RESPONSE_FIELDS[1], this@SiteProperty.key)
            writer.writeString(RESPONSE_FIELDS[2], this@SiteProperty.value)
        }

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("key", "key", null, false, null),
                ResponseField.forString("value", "value", null, true, null)
            )

            /**
             * __typename and key are asserted with !!, so a null for either throws. A null value
             * is kept as null.
             */
            operator fun invoke(reader: ResponseReader): SiteProperty = reader.run {
                val __typename = readString(RESPONSE_FIELDS[0])!!
                val key = readString(RESPONSE_FIELDS[1])!!
                val value = readString(RESPONSE_FIELDS[2])
                SiteProperty(__typename = __typename, key = key, value = value)
            }
        }
    }

    /**
     * Both the list and its items are non-null here, even though the reader can produce nulls. The
     * conversion in invoke enforces this.
     */
    data class Data(
        val siteProperties: List<SiteProperty>
    ) : Operation.Data {
        /**
         * The list-writer callback receives the list as a nullable value, hence the ?. call. Each
         * item is then written as an object through its own marshaller.
         */
        override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
            writer.writeList(RESPONSE_FIELDS[0], this@Data.siteProperties) { value, listItemWriter ->
                value?.forEach { value -> listItemWriter.writeObject(value.marshaller()) }
            }
        }

        companion object {
            /**
             * The bucket argument refers to the variable of the same name. That name must match
             * the key written by valueMap and the marshaller.
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forList("siteProperties", "siteProperties", mapOf<String, Any>(
                    "bucket" to mapOf<String, Any>("kind" to "Variable", "variableName" to "bucket")),
                    false, null)
            )

            operator fun invoke(reader: ResponseReader): Data = reader.run {
                // Both the list and every item are asserted non-null. A reply of null, or a list
                // such as [item, null], makes the whole parse throw rather than drop the entry.
                val siteProperties = readList<SiteProperty>(RESPONSE_FIELDS[0]) { reader ->
                    reader.readObject<SiteProperty> { reader -> SiteProperty(reader) }
                }!!.map { it!! }
                Data(siteProperties = siteProperties)
            }
        }
    }

    companion object {
        const val OPERATION_ID: String = "9c8756cf4ef6e51472ad3ce852b8a41d09d62e5d870064824732b08e82ff0de0"

        /**
         * ${'$'} yields a literal dollar sign inside the raw string, and trimMargin removes the
         * leading bars before minifying.
         */
        val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
            """
            |query GeminiAndroidSiteProperties(${'$'}bucket: String) {
            |  siteProperties(bucket: ${'$'}bucket) {
            |    __typename
            |    key
            |    value
            |  }
            |}
            """.trimMargin()
        )

        /**
         * Returns the name declared after the query keyword in QUERY_DOCUMENT.
         */
        val OPERATION_NAME: OperationName = object : OperationName {
            override fun name(): String = "GeminiAndroidSiteProperties"
        }
    }
}
