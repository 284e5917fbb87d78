// Stand-in for the shop's Horizon GraphQL API (not served here): graphql-java on the JDK's HTTP server,
// serving horizon.graphqls (beside this file) at /graphql from in-memory accounts, provider sign-ins,
// password reset requests, a register form and site texts.
package com.minolio.ecommerce.horizonserver

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.sun.net.httpserver.HttpServer
import graphql.ExecutionInput
import graphql.GraphQL
import graphql.GraphqlErrorBuilder
import graphql.execution.DataFetcherResult
import graphql.schema.DataFetchingEnvironment
import graphql.schema.idl.RuntimeWiring
import graphql.schema.idl.SchemaGenerator
import graphql.schema.idl.SchemaParser
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class HorizonServer private constructor(private val http: HttpServer) {

    data class Account(
        val email: String,
        val password: String?,
        val fullName: String?,
        val phoneNumber: String?,
        val referralCode: String?,
        val marketingConsent: String?,
        val loyaltyOptIn: Boolean?
    )

    /** A person as a sign-in provider vouches for them; email and fullName are what it shares, if anything. */
    data class Identity(val provider: String, val userId: String, val email: String?, val fullName: String?)

    data class FormValidator(val name: String, val argument: String?)

    data class FormField(
        val name: String,
        val type: String,
        val required: Boolean,
        val confirmable: Boolean,
        val validators: List<FormValidator>,
        val options: List<String>? = null
    )

    private class PendingSocialLogin(val identity: Identity, val expiresAt: Long, var used: Boolean = false)

    /** By lower-case e-mail. */
    val accounts = ConcurrentHashMap<String, Account>()

    /** Signed-in tokens, each to its account's e-mail. */
    val sessions = ConcurrentHashMap<String, String>()

    /** E-mails a password reset was sent to. */
    val passwordResets = CopyOnWriteArrayList<String>()

    /** E-mails of existing accounts sent a request to link a provider sign-in. */
    val linkRequests = CopyOnWriteArrayList<String>()

    /** By bucket, then key. */
    val siteProperties = ConcurrentHashMap<String, MutableMap<String, String>>()

    /** The register form's fields; a site may offer more (e.g. a LOYALTY_OPT_IN check box). */
    val registerFields = CopyOnWriteArrayList(REGISTER_FIELDS)

    private val providerTokens = ConcurrentHashMap<String, Identity>()
    private val links = ConcurrentHashMap<String, String>()
    private val socialLoginTokens = ConcurrentHashMap<String, PendingSocialLogin>()

    val url: String get() = "http://localhost:${http.address.port}/graphql"

    init {
        siteProperties["FRONTEND"] = ConcurrentHashMap(mapOf(
            "account.login.existingcustomers.title" to "Sign in to your account",
            "account.login.error.failedlogin.message" to "Sorry, that e-mail address and password do not match our records.",
            "account.login.socialloginerror.unknown.message" to "Sorry, we could not sign you in with that account.",
            "general.form.input.validation.required" to "Please enter your \${path}."
        ))
        val json = Moshi.Builder().build().adapter<Map<String, Any?>>(
            Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java)
        ).serializeNulls()
        val graphQL = graphQL()
        http.createContext("/graphql") { exchange ->
            exchange.use {
                val request = json.fromJson(String(exchange.requestBody.readBytes()))!!
                @Suppress("UNCHECKED_CAST")
                val input = ExecutionInput.newExecutionInput()
                    .query(request["query"] as String)
                    .operationName(request["operationName"] as String?)
                    .variables(request["variables"] as Map<String, Any?>? ?: emptyMap())
                    .build()
                val body = json.toJson(graphQL.execute(input).toSpecification()).toByteArray()
                exchange.responseHeaders.add("Content-Type", "application/json")
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.write(body)
            }
        }
        http.start()
    }

    /** What the provider answers for its sign-in token: the person it signed in. */
    fun addProviderToken(token: String, identity: Identity) {
        providerTokens["${identity.provider}:$token"] = identity
    }

    fun stop() = http.stop(0)

    private fun graphQL(): GraphQL {
        val schema = SchemaParser().parse(
            (HorizonServer::class.java.getResourceAsStream("horizon.graphqls") ?: error("horizon.graphqls is not on the class path")).reader()
        )
        val wiring = RuntimeWiring.newRuntimeWiring()
            .type("Query") { type ->
                type.dataFetcher("socialLoginProviders") { PROVIDERS }
                    .dataFetcher("form") { env ->
                        mapOf("identifier" to "ACCOUNT_CREATION", "fields" to registerFields)
                            .takeIf { env.getArgument<String>("identifier") == "ACCOUNT_CREATION" }
                    }
                    .dataFetcher("siteProperties") { env -> sitePropertiesOf(env.getArgument("bucket")) }
            }
            .type("Mutation") { type ->
                type.dataFetcher("login") { env -> login(env.input()) }
                    .dataFetcher("register") { env -> register(env.input()) }
                    .dataFetcher("forgottenPassword") { env -> forgottenPassword(env) }
                    .dataFetcher("exchangeSocialAuthenticationToken") { env -> exchangeSocialToken(env.input()) }
                    .dataFetcher("socialLoginWithMissingInformation") { env ->
                        completeSocialLogin(env.getArgument("socialLoginToken")!!, env.input())
                    }
            }
            .build()
        return GraphQL.newGraphQL(SchemaGenerator().makeExecutableSchema(schema, wiring)).build()
    }

    private fun sitePropertiesOf(bucket: String?) =
        (if (bucket == null) siteProperties.values else listOfNotNull(siteProperties[bucket]))
            .flatMap { it.entries }
            .map { mapOf("key" to it.key, "value" to it.value) }

    private fun login(input: Map<String, Any?>): Map<String, Any?> {
        val account = accounts[(input["username"] as String).lowercase()]
        return if (account?.password != null && account.password == input["password"]) signedIn(account, false)
        else failed("FAILED_LOGIN")
    }

    private fun register(input: Map<String, Any?>): Map<String, Any?> {
        val values = mapOf(
            "fullName" to input["fullName"], "email" to input["email"], "password" to input["password"],
            "phoneNumber" to input["phoneNumber"], "referrerCode" to input["referralCode"],
            "marketingConsent" to input["marketingConsent"]
        ).mapValues { (it.value as String?)?.trim()?.ifEmpty { null } }
        refusedFields(values).let { if (it.isNotEmpty()) return failed("INVALID_DATA", it) }
        val account = Account(
            values.getValue("email")!!, values["password"], values["fullName"], values["phoneNumber"],
            values["referrerCode"], values["marketingConsent"], input["loyaltyOptIn"] as Boolean?
        )
        if (accounts.putIfAbsent(account.email.lowercase(), account) != null) return failed("ACCOUNT_EXISTS")
        return signedIn(account, true)
    }

    private fun forgottenPassword(env: DataFetchingEnvironment): Any {
        val email = (env.input()["email"] as String).trim()
        if (!accounts.containsKey(email.lowercase())) {
            return DataFetcherResult.newResult<Any>()
                .error(GraphqlErrorBuilder.newError(env).message("No account is registered with this e-mail address.").build())
                .build()
        }
        passwordResets.add(email)
        return true
    }

    /**
     * A linked provider person is signed in. A new one becomes an account when the provider shares a
     * valid e-mail and name; else the answer is INVALID_DATA with a social login token for the rest.
     */
    private fun exchangeSocialToken(input: Map<String, Any?>): Map<String, Any?> {
        val identity = providerTokens["${input["provider"]}:${input["token"]}"] ?: return social(failed("INVALID_TOKEN"))
        links[identity.linkKey()]?.let { return social(signedIn(accounts.getValue(it), false)) }
        val values = mapOf("fullName" to identity.fullName, "email" to identity.email)
        val refused = refusedFields(values)
        if (refused.isEmpty()) return social(createSocialAccount(identity, values, null))
        val token = UUID.randomUUID().toString()
        val expiry = (input["expiry"] as Number).toLong() * 1000
        socialLoginTokens[token] = PendingSocialLogin(identity, System.currentTimeMillis() + expiry)
        return social(failed("INVALID_DATA", refused), token)
    }

    private fun completeSocialLogin(token: String, input: Map<String, Any?>): Map<String, Any?> {
        val pending = socialLoginTokens[token] ?: return social(failed("INVALID_TOKEN"))
        if (pending.used) return social(failed("ALREADY_USED_TOKEN"))
        if (System.currentTimeMillis() >= pending.expiresAt) return social(failed("EXPIRED_TOKEN"))
        val values = mapOf(
            "fullName" to input["fullName"], "email" to input["email"], "phoneNumber" to input["username"],
            "referrerCode" to input["referralCode"], "marketingConsent" to input["marketingConsent"]
        ).mapValues { (it.value as String?)?.trim()?.ifEmpty { null } }.toMutableMap()
        values.putIfAbsent("email", pending.identity.email)
        values.putIfAbsent("fullName", pending.identity.fullName)
        val refused = refusedFields(values)
        if (refused.isNotEmpty()) return social(failed("INVALID_DATA", refused), token)
        val answer = createSocialAccount(pending.identity, values, input["loyaltyOptIn"] as Boolean?)
        if (answer["error"] == null) pending.used = true
        return social(answer)
    }

    /** An e-mail that has an account already gets a request to link the provider sign-in to it. */
    private fun createSocialAccount(identity: Identity, values: Map<String, String?>, loyaltyOptIn: Boolean?): Map<String, Any?> {
        val account = Account(
            values.getValue("email")!!, null, values["fullName"], values["phoneNumber"], values["referrerCode"],
            values["marketingConsent"], loyaltyOptIn
        )
        if (accounts.putIfAbsent(account.email.lowercase(), account) != null) {
            linkRequests.add(account.email)
            return failed("SOCIAL_LINK_PENDING")
        }
        links[identity.linkKey()] = account.email.lowercase()
        return signedIn(account, true)
    }

    private fun signedIn(account: Account, newCustomer: Boolean): Map<String, Any?> {
        val token = UUID.randomUUID().toString()
        sessions[token] = account.email.lowercase()
        return mapOf(
            "token" to token, "error" to null, "fieldErrors" to emptyList<Any>(),
            "customer" to mapOf("fullName" to account.fullName, "email" to account.email), "newCustomer" to newCustomer
        )
    }

    private fun failed(error: String, refused: List<String> = emptyList()): Map<String, Any?> =
        mapOf("token" to null, "error" to error, "fieldErrors" to refused.map { mapOf("fieldName" to it) })

    private fun social(answer: Map<String, Any?>, socialLoginToken: String? = null) =
        mapOf("authenticationResponse" to answer, "socialLoginToken" to socialLoginToken)

    private fun Identity.linkKey() = "$provider:$userId"

    @Suppress("UNCHECKED_CAST")
    private fun DataFetchingEnvironment.input() = getArgument<Map<String, Any?>>("input")!!

    companion object {
        private val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")

        private val PROVIDERS = listOf(
            mapOf("code" to "facebook", "name" to "Facebook", "iconUrl" to "/icons/facebook.png"),
            mapOf("code" to "google", "name" to "Google", "iconUrl" to "/icons/google.png")
        )

        private val REGISTER_FIELDS = listOf(
                FormField("fullName", "TEXT", true, false, listOf(
                    FormValidator("MAX_LENGTH", "64"), FormValidator("MIN_LENGTH", "1"),
                    FormValidator("NO_DIGITS", null), FormValidator("NO_SPECIAL_CHARACTERS", null))),
                FormField("email", "EMAIL", true, true, listOf(FormValidator("MAX_LENGTH", "256"), FormValidator("EMAIL_VALIDATION", null))),
                FormField("password", "PASSWORD", true, true, listOf(
                    FormValidator("MAX_LENGTH", "52"), FormValidator("MIN_LENGTH", "6"), FormValidator("MIN_UPPERCASE", "0"),
                    FormValidator("MIN_LOWERCASE", "0"), FormValidator("MIN_NUMBERS", "0"), FormValidator("MIN_SPECIAL_CHARACTERS", "0"))),
                FormField("phoneNumber", "PHONE_NUMBER", false, false, listOf(
                    FormValidator("MAX_LENGTH", "52"), FormValidator("REGEX_MATCHES", "^[0123456789 ()\\+]+$"))),
                FormField("referrerCode", "TEXT", false, false, listOf(
                    FormValidator("REGEX_MATCHES", "^[A-Za-z0-9]+-[Rr][A-Za-z0-9]+(-[Ss][0-9]+)?$"))),
                FormField("marketingConsent", "MARKETING_CONSENT", true, false, emptyList(), listOf(
                    "I_CONSENT_TO_RECEIVING_MARKETING_MATERIAL", "I_DO_NOT_CONSENT_TO_RECEIVING_MARKETING_MATERIAL",
                    "KEEP_EXISTING_MARKETING_PREFERENCES"))
        )

        /** The names of the register form's fields among values that the form refuses. */
        private fun refusedFields(values: Map<String, String?>) = REGISTER_FIELDS
            .filter { it.name in values && !it.accepts(values[it.name]) }
            .map { it.name }

        private fun FormField.accepts(value: String?): Boolean = when {
            value == null -> !required
            options != null && value !in options -> false
            else -> validators.all { it.accepts(value) }
        }

        private fun FormValidator.accepts(value: String): Boolean {
            val count = argument?.toIntOrNull() ?: 0
            return when (name) {
                "MAX_LENGTH" -> value.length <= count
                "MIN_LENGTH" -> value.length >= count
                "NO_DIGITS" -> value.none { it.isDigit() }
                "NO_SPECIAL_CHARACTERS" -> value.all { it.isLetter() || it.isWhitespace() || it in "'-." }
                "EMAIL_VALIDATION" -> EMAIL.matches(value)
                "MIN_UPPERCASE" -> value.count { it.isUpperCase() } >= count
                "MIN_LOWERCASE" -> value.count { it.isLowerCase() } >= count
                "MIN_NUMBERS" -> value.count { it.isDigit() } >= count
                "MIN_SPECIAL_CHARACTERS" -> value.count { !it.isLetterOrDigit() } >= count
                "REGEX_MATCHES" -> Regex(argument!!).matches(value)
                else -> true
            }
        }

        /** Starts a server on localhost; port 0 takes a free one. */
        fun start(port: Int = 0) = HorizonServer(HttpServer.create(InetSocketAddress("localhost", port), 0))

        @JvmStatic
        fun main(args: Array<String>) {
            val server = start(args.firstOrNull()?.toInt() ?: 4000)
            println("Horizon API stand-in serving ${server.url}")
        }
    }
}
