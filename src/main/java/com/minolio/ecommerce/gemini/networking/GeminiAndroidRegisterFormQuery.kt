/*
 * Apollo GraphQL query with no variables that fetches the ACCOUNT_CREATION form. The form has an
 * identifier plus a list of fields. Each field has a name, a type, required and confirmable flags,
 * a list of validators with a name and an optional argument, and an optional list of options.
 * Parsing descends Data, Form, Field and Validator through their invoke operators, and each
 * marshaller writes the same shape in the same field order. RESPONSE_FIELDS, the data classes and
 * QUERY_DOCUMENT therefore have to be kept in step.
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
 * Takes no constructor arguments, so every instance sends the same request.
 */
class GeminiAndroidRegisterFormQuery : Query<GeminiAndroidRegisterFormQuery.Data, GeminiAndroidRegisterFormQuery.Data, Operation.Variables> {
    override fun operationId(): String = OPERATION_ID
    override fun queryDocument(): String = QUERY_DOCUMENT
    override fun wrapData(data: Data?): Data? = data
    /**
     * The form identifier is a literal in QUERY_DOCUMENT, so there are no variables to send.
     */
    override fun variables(): Operation.Variables = Operation.EMPTY_VARIABLES
    override fun name(): OperationName = OPERATION_NAME
    override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { Data(it) }

    /**
     * All parse overloads converge here. ByteString input is copied into a Buffer, and the
     * one-argument versions use ScalarTypeAdapters.DEFAULT.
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
     * Defaults false, true: no automatic persisted-query hash, and the document is included.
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
     * One validation entry for a field; argument is its only nullable property.
     */
    data class Validator(
        val __typename: String = "FormFieldValidator",
        val name: String,
        val argument: String?
    ) {
        // argument may be written as null; the other two are always present.
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
            writer.writeString(RESPONSE_FIELDS[0], this@Validator.__typename)
            writer.writeString(RESPONSE_FIELDS[1], this@Validator.name)
            writer.writeString(RESPONSE_FIELDS[2], this@Validator.argument)
        }

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("name", "name", null, false, null),
                ResponseField.forString("argument", "argument", null, true, null)
            )

            /**
             * Reads __typename, name and argument in RESPONSE_FIELDS order. A null __typename or
             * name throws at the !!, while a null argument stays null.
             */
            operator fun invoke(reader: ResponseReader): Validator = reader.run {
                val __typename = readString(RESPONSE_FIELDS[0])!!
                val name = readString(RESPONSE_FIELDS[1])!!
                val argument = readString(RESPONSE_FIELDS[2])
                Validator(__typename = __typename, name = name, argument = argument)
            }
        }
    }

    /**
     * Only options may be null. For example, a field sent with "options": null and "validators":
     * [] reads as options = null with an empty validators list.
     */
    data class Field(
        val __typename: String = "FormField",
        val name: String,
        val type: String,
        val required: Boolean,
        val confirmable: Boolean,
        val validators: List<Validator>,
        val options: List<String>?
    ) {
        /**
         * Writes the properties in RESPONSE_FIELDS order, handing each list item to
         * listItemWriter.
         */
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
            writer.writeString(RESPONSE_FIELDS[0], this@Field.__typename)
            writer.writeString(RESPONSE_FIELDS[1], this@Field.name)
            writer.writeString(RESPONSE_FIELDS[2], this@Field.type)
            writer.writeBoolean(RESPONSE_FIELDS[3], this@Field.required)
            writer.writeBoolean(RESPONSE_FIELDS[4], this@Field.confirmable)
            // Each Validator is written as a nested object through its own marshaller.
            writer.writeList(RESPONSE_FIELDS[5], this@Field.validators) { value, listItemWriter ->
                value?.forEach { value -> listItemWriter.writeObject(value.marshaller()) }
            }
            // options are written as plain strings, and a null options list reaches the writer as
            // null.
            writer.writeList(RESPONSE_FIELDS[6], this@Field.options) { value, listItemWriter ->
                value?.forEach { value -> listItemWriter.writeString(value) }
            }
        }

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("name", "name", null, false, null),
                ResponseField.forString("type", "type", null, false, null),
                ResponseField.forBoolean("required", "required", null, false, null),
                ResponseField.forBoolean("confirmable", "confirmable", null, false, null),
                ResponseField.forList("validators", "validators", null, false, null),
                ResponseField.forList("options", "options", null, true, null)
            )

            operator fun invoke(reader: ResponseReader): Field = reader.run {
                val __typename = readString(RESPONSE_FIELDS[0])!!
                val name = readString(RESPONSE_FIELDS[1])!!
                val type = readString(RESPONSE_FIELDS[2])!!
                // Both flags are non-optional; a null from the server throws NullPointerException
                // here.
                val required = readBoolean(RESPONSE_FIELDS[3])!!
                val confirmable = readBoolean(RESPONSE_FIELDS[4])!!
                // readList yields List<Validator?>. The !! rejects a null list, and map { it!! }
                // rejects any null entry, leaving List<Validator>. A list such as [v1, null]
                // therefore throws instead of dropping the null.
                val validators = readList<Validator>(RESPONSE_FIELDS[5]) { reader ->
                    reader.readObject<Validator> { reader -> Validator(reader) }
                }!!.map { it!! }
                // A null options list passes through ?.map untouched, but a null string inside the
                // list still throws; for example, ["a", null] fails.
                val options = readList<String>(RESPONSE_FIELDS[6]) { reader -> reader.readString() }?.map { it!! }
                Field(
                    __typename = __typename,
                    name = name,
                    type = type,
                    required = required,
                    confirmable = confirmable,
                    validators = validators,
                    options = options
                )
            }
        }
    }

    /**
     * fields is non-null and holds no null entries once read.
     */
    data class Form(
        val __typename: String = "Form",
        val identifier: String,
        val fields: List<Field>
    ) {
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
            writer.writeString(RESPONSE_FIELDS[0], this@Form.__typename)
            writer.writeString(RESPONSE_FIELDS[1], this@Form.identifier)
            // Each Field goes out as a nested object through Field.marshaller.
            writer.writeList(RESPONSE_FIELDS[2], this@Form.fields) { value, listItemWriter ->
                value?.forEach { value -> listItemWriter.writeObject(value.marshaller()) }
            }
        }

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("identifier", "identifier", null, false, null),
                ResponseField.forList("fields", "fields", null, false, null)
            )

            operator fun invoke(reader: ResponseReader): Form = reader.run {
                val __typename = readString(RESPONSE_FIELDS[0])!!
                val identifier = readString(RESPONSE_FIELDS[1])!!
                // Follows the same null rules as validators: a null list or entry throws, and an
                // empty list gives empty fields.
                val fields = readList<Field>(RESPONSE_FIELDS[2]) { reader ->
                    reader.readObject<Field> { reader -> Field(reader) }
                }!!.map { it!! }
                Form(__typename = __typename, identifier = identifier, fields = fields)
            }
        }
    }

    /**
     * form is nullable, so a response with no form gives Data(form = null) instead of throwing.
     */
    data class Data(
        val form: Form?
    ) : Operation.Data {
        override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
            writer.writeObject(RESPONSE_FIELDS[0], this@Data.form?.marshaller())
        }

        companion object {
            /**
             * The identifier argument matches the literal in QUERY_DOCUMENT, and the true flag
             * marks form as optional.
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forObject("form", "form", mapOf<String, Any>("identifier" to "ACCOUNT_CREATION"), true, null)
            )

            operator fun invoke(reader: ResponseReader): Data = reader.run {
                val form = readObject<Form>(RESPONSE_FIELDS[0]) { reader -> Form(reader) }
                Data(form = form)
            }
        }
    }

    companion object {
        /**
         * Returned by operationId() as a fixed string kept beside the document.
         */
        const val OPERATION_ID: String = "7f5a76fa6fc72cea7f70543c51fea7e8ea355505bb1350cb88934c163a663f86"

        /**
         * Requests every property the classes read, with __typename at each level, since the
         * readers apply !! to those values.
         */
        val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
            """
            |query GeminiAndroidRegisterForm {
            |  form(identifier: "ACCOUNT_CREATION") {
            |    __typename
            |    identifier
            |    fields {
            |      __typename
            |      name
            |      type
            |      required
            |      confirmable
            |      validators {
            |        __typename
            |        name
            |        argument
            |      }
            |      options
            |    }
            |  }
            |}
            """.trimMargin()
        )

        /**
         * Equal to the query name in QUERY_DOCUMENT.
         */
        val OPERATION_NAME: OperationName = object : OperationName {
            override fun name(): String = "GeminiAndroidRegisterForm"
        }
    }
}
