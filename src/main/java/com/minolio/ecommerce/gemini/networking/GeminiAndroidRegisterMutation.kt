/*
 * Builds the registration mutation request and turns its JSON reply into typed objects. Callers
 * construct GeminiAndroidRegisterMutation with the form values. The Apollo runtime reads
 * variables() and queryDocument() to compose the request body, then passes the reply through
 * parse. Parsing walks responseFieldMapper into Data, then Register, then each FieldError. Each
 * nested type keeps a private RESPONSE_FIELDS array, and its reader and marshaller share the
 * indices into it, so reading and writing agree on field order. The only optional input is
 * loyaltyOptIn, which is left out of the request unless it is set.
 */
package com.minolio.ecommerce.gemini.networking

import com.apollographql.apollo.api.Input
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

/**
 * The six String arguments map to non-null String! variables in QUERY_DOCUMENT. loyaltyOptIn maps
 * to a nullable Boolean and defaults to Input.absent(), so leaving it out sends no value at all
 * rather than an explicit null.
 */
data class GeminiAndroidRegisterMutation(
    val email: String,
    val password: String,
    val fullName: String,
    val marketingConsent: String,
    val phoneNumber: String,
    val referralCode: String,
    val loyaltyOptIn: Input<Boolean?> = Input.absent()
) : Mutation<GeminiAndroidRegisterMutation.Data, GeminiAndroidRegisterMutation.Data, Operation.Variables> {

    @Transient
    private val variables: Operation.Variables = object : Operation.Variables() {
        // Builds a new map on each call. The six required keys are always present, and
        // loyaltyOptIn is added only when defined. With Input.absent() the map has 6 entries; with
        // Input.optional(false) it has 7, the last being false; with Input.optional(null) it has
        // 7, the last being null.
        override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
            this["email"] = this@GeminiAndroidRegisterMutation.email
            this["password"] = this@GeminiAndroidRegisterMutation.password
            this["fullName"] = this@GeminiAndroidRegisterMutation.fullName
            this["marketingConsent"] = this@GeminiAndroidRegisterMutation.marketingConsent
            this["phoneNumber"] = this@GeminiAndroidRegisterMutation.phoneNumber
            this["referralCode"] = this@GeminiAndroidRegisterMutation.referralCode
            if (this@GeminiAndroidRegisterMutation.loyaltyOptIn.defined) {
                this["loyaltyOptIn"] = this@GeminiAndroidRegisterMutation.loyaltyOptIn.value
            }
        }

        // Writes the same keys as valueMap and applies the same defined check, so the serialized
        // variables and the map agree on whether loyaltyOptIn is present.
        override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
            writer.writeString("email", this@GeminiAndroidRegisterMutation.email)
            writer.writeString("password", this@GeminiAndroidRegisterMutation.password)
            writer.writeString("fullName", this@GeminiAndroidRegisterMutation.fullName)
            writer.writeString("marketingConsent", this@GeminiAndroidRegisterMutation.marketingConsent)
            writer.writeString("phoneNumber", this@GeminiAndroidRegisterMutation.phoneNumber)
            writer.writeString("referralCode", this@GeminiAndroidRegisterMutation.referralCode)
            if (this@GeminiAndroidRegisterMutation.loyaltyOptIn.defined) {
                writer.writeBoolean("loyaltyOptIn", this@GeminiAndroidRegisterMutation.loyaltyOptIn.value)
            }
        }
    }

    override fun operationId(): String = OPERATION_ID
    override fun queryDocument(): String = QUERY_DOCUMENT
    override fun wrapData(data: Data?): Data? = data
    override fun variables(): Operation.Variables = variables
    override fun name(): OperationName = OPERATION_NAME
    /**
     * The response parser calls this on the top-level data object; everything below it is built by
     * the nested invoke operators.
     */
    override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { Data(it) }

    /**
     * Every parse overload ends here. The ByteString forms copy the bytes into an okio Buffer, and
     * the forms without adapters pass ScalarTypeAdapters.DEFAULT.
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
     * Passes autoPersistQueries = false and withQueryDocument = true, in the parameter order of
     * the three-argument overload below.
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
             * The !! assertions mean a null __typename or fieldName in the reply throws a
             * NullPointerException instead of producing a partial object.
             */
            operator fun invoke(reader: ResponseReader): FieldError = reader.run {
                val __typename = readString(RESPONSE_FIELDS[0])!!
                val fieldName = readString(RESPONSE_FIELDS[1])!!
                FieldError(__typename = __typename, fieldName = fieldName)
            }
        }
    }

    /**
     * token, error and fieldErrors are all nullable, so callers must check each one. The
     * __typename default applies only when a Register is built by hand, because invoke always
     * passes the value it read.
     */
    data class Register(
        val __typename: String = "AuthenticationResponse",
        val token: String?,
        val error: AuthenticationError?,
        val fieldErrors: List<FieldError?>?
    ) {
        /**
         * The error enum is written back as its rawValue string, and a null error writes null.
         */
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
            writer.writeString(RESPONSE_FIELDS[0], this@Register.__typename)
            writer.writeString(RESPONSE_FIELDS[1], this@Register.token)
            writer.writeString(RESPONSE_FIELDS[2], this@Register.error?.rawValue)
            writer.writeList(RESPONSE_FIELDS[3], this@Register.fieldErrors, RegisterFieldErrorsWriter)
        }

        companion object {
            /**
             * The fourth argument of each factory marks the field optional. Only __typename is
             * required here, which matches it being the only field read with !! in invoke.
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("token", "token", null, true, null),
                ResponseField.forEnum("error", "error", null, true, null),
                ResponseField.forList("fieldErrors", "fieldErrors", null, true, null)
            )

            operator fun invoke(reader: ResponseReader): Register = reader.run {
                val __typename = readString(RESPONSE_FIELDS[0])!!
                val token = readString(RESPONSE_FIELDS[1])
                // The enum arrives as a string and is converted by
                // AuthenticationError.safeValueOf. A missing or null value skips the conversion
                // and leaves error null.
                val error = readString(RESPONSE_FIELDS[2])?.let { AuthenticationError.safeValueOf(it) }
                // The whole list may be null, and so may each item inside it, hence the type
                // List<FieldError?>?.
                val fieldErrors = readList<FieldError>(RESPONSE_FIELDS[3]) { reader ->
                    reader.readObject<FieldError> { reader -> FieldError(reader) }
                }
                Register(__typename = __typename, token = token, error = error, fieldErrors = fieldErrors)
            }
        }
    }

    data class Data(
        val register: Register
    ) : Operation.Data {
        override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
            writer.writeObject(RESPONSE_FIELDS[0], this@Data.register.marshaller())
        }

        companion object {
            /**
             * The argument map mirrors the input object in QUERY_DOCUMENT. Each entry is a
             * variable reference by name, and those names match the keys written by valueMap and
             * the marshaller.
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forObject("register", "register", mapOf<String, Any>(
                    "input" to mapOf<String, Any>(
                        "email" to mapOf<String, Any>("kind" to "Variable", "variableName" to "email"),
                        "password" to mapOf<String, Any>("kind" to "Variable", "variableName" to "password"),
                        "fullName" to mapOf<String, Any>("kind" to "Variable", "variableName" to "fullName"),
                        "marketingConsent" to mapOf<String, Any>("kind" to "Variable", "variableName" to "marketingConsent"),
                        "phoneNumber" to mapOf<String, Any>("kind" to "Variable", "variableName" to "phoneNumber"),
                        "referralCode" to mapOf<String, Any>("kind" to "Variable", "variableName" to "referralCode"),
                        "loyaltyOptIn" to mapOf<String, Any>("kind" to "Variable", "variableName" to "loyaltyOptIn"))),
                    false, null)
            )

            operator fun invoke(reader: ResponseReader): Data = reader.run {
                // register is declared non-optional, so a null register object in the reply throws
                // here.
                val register = readObject<Register>(RESPONSE_FIELDS[0]) { reader -> Register(reader) }!!
                Data(register = register)
            }
        }
    }

    companion object {
        /**
         * This is a fixed literal returned by operationId(), so editing QUERY_DOCUMENT does not
         * change it.
         */
        const val OPERATION_ID: String = "d836aac1be78fd25e2a15428c880f12ba0d08361b524dcd32c7748cc34098fa8"

        /**
         * ${'$'} inserts a literal dollar sign, because a bare $ in a Kotlin raw string starts
         * interpolation. trimMargin strips the leading bars before the minifier compacts the text.
         */
        val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
            """
            |mutation GeminiAndroidRegister(${'$'}email: String!, ${'$'}password: String!, ${'$'}fullName: String!, ${'$'}marketingConsent: String!, ${'$'}phoneNumber: String!, ${'$'}referralCode: String!, ${'$'}loyaltyOptIn: Boolean) {
            |  register(input: {email: ${'$'}email, password: ${'$'}password, fullName: ${'$'}fullName, marketingConsent: ${'$'}marketingConsent, phoneNumber: ${'$'}phoneNumber, referralCode: ${'$'}referralCode, loyaltyOptIn: ${'$'}loyaltyOptIn}) {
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
         * Returns the same name that follows the mutation keyword in QUERY_DOCUMENT.
         */
        val OPERATION_NAME: OperationName = object : OperationName {
            override fun name(): String = "GeminiAndroidRegister"
        }
    }
}
