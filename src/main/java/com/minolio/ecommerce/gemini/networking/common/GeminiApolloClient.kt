/*
 * Wraps an Apollo client for login, registration, password reset, social login, the register form
 * and site properties, and turns each GraphQL answer into the app's own response types. Each
 * public method builds its operation and hands it to enqueue, together with a way to post to the
 * main thread, the caller's completion, a factory for the error case and a mapper for good data.
 * Methods that take an Activity post through runOnUiThread; the others post through a Handler on
 * the context's main looper. A social login can chain a second request: an INVALID_DATA answer
 * that carries a social token fetches the register form before completing.
 */
package com.minolio.ecommerce.gemini.networking.common

import android.app.Activity
import android.content.Context
import android.os.Handler
import com.apollographql.apollo.ApolloCall
import com.apollographql.apollo.ApolloClient
import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException
import com.minolio.ecommerce.gemini.networking.GeminiAndroidForgotPasswordMutation
import com.minolio.ecommerce.gemini.networking.GeminiAndroidLoginMutation
import com.minolio.ecommerce.gemini.networking.GeminiAndroidRegisterFormQuery
import com.minolio.ecommerce.gemini.networking.GeminiAndroidRegisterMutation
import com.minolio.ecommerce.gemini.networking.GeminiAndroidSitePropertiesQuery
import com.minolio.ecommerce.gemini.networking.GeminiAndroidSocialLoginMissingInformationMutation
import com.minolio.ecommerce.gemini.networking.GeminiAndroidSocialLoginMutation
import com.minolio.ecommerce.gemini.networking.GeminiAndroidSocialLoginProvidersQuery
import com.minolio.ecommerce.gemini.networking.forgotPassword.ForgotPasswordResponse
import com.minolio.ecommerce.gemini.networking.fragment.SocialAuthenticationFields
import com.minolio.ecommerce.gemini.networking.login.AuthenticationResponse
import com.minolio.ecommerce.gemini.networking.registerForm.RegisterFormResponse
import com.minolio.ecommerce.gemini.networking.registerForm.Validator
import com.minolio.ecommerce.gemini.networking.siteProperties.SitePropertiesResponse
import com.minolio.ecommerce.gemini.networking.siteProperties.SiteProperty
import com.minolio.ecommerce.gemini.networking.socialLoginProviders.SocialLoginProvider
import com.minolio.ecommerce.gemini.networking.socialLoginProviders.SocialLoginProvidersResponse
import com.minolio.ecommerce.gemini.networking.socialLoginService.Site
import com.minolio.ecommerce.gemini.networking.type.AuthenticationError
import com.minolio.ecommerce.gemini.networking.type.SocialLoginMissingInformation

/**
 * The app's GraphQL client for the Horizon API at baseUrl. Every call answers through its completion
 * on the main thread: network and GraphQL failures become the response type's error case.
 */
class GeminiApolloClient(baseUrl: String, context: Context) {

    /**
     * Built once per instance. Every call made through this instance shares it and its server URL.
     */
    private val apolloClient: ApolloClient = ApolloClient.builder().serverUrl(baseUrl).build()

    private val mainHandler = Handler(context.mainLooper)

    /**
     * The posting target for calls that take no Activity. Handler.post always queues the Runnable
     * to run later, even when the caller is already on the main thread, whereas runOnUiThread runs
     * it at once in that case.
     */
    private val onMain: (Runnable) -> Unit = { mainHandler.post(it) }

    fun login(email: String, password: String, activity: Activity, completion: (AuthenticationResponse) -> Unit) {
        val call = apolloClient.mutate(GeminiAndroidLoginMutation(email, password))
        // The `_` type argument lets Kotlin infer the Apollo data type from call. R is fixed to
        // AuthenticationResponse so that failedAuthentication and the mapper produce the same
        // type.
        enqueue<_, AuthenticationResponse>(call, activity::runOnUiThread, completion, ::failedAuthentication) { data, done ->
            done(authentication(data.login.token, data.login.error, data.login.fieldErrors?.map { it?.fieldName }))
        }
    }

    fun register(
        email: String,
        password: String,
        fullName: String,
        marketingConsent: String,
        phoneNumber: String,
        referralCode: String,
        loyaltyOptIn: Input<Boolean?>,
        activity: Activity,
        completion: (AuthenticationResponse) -> Unit
    ) {
        val mutation = GeminiAndroidRegisterMutation(email, password, fullName, marketingConsent, phoneNumber, referralCode, loyaltyOptIn)
        // Maps the answer the same way as login, but reads it from the register field.
        enqueue<_, AuthenticationResponse>(apolloClient.mutate(mutation), activity::runOnUiThread, completion, ::failedAuthentication) { data, done ->
            done(authentication(data.register.token, data.register.error, data.register.fieldErrors?.map { it?.fieldName }))
        }
    }

    fun forgotPassword(email: String, activity: Activity, completion: (ForgotPasswordResponse) -> Unit) {
        val call = apolloClient.mutate(GeminiAndroidForgotPasswordMutation(email))
        // Any data without GraphQL errors counts as success; the contents of the answer are not
        // read.
        enqueue<_, ForgotPasswordResponse>(call, activity::runOnUiThread, completion, ForgotPasswordResponse::Error) { _, done ->
            done(ForgotPasswordResponse.Success)
        }
    }

    fun socialLogin(site: Site, completion: (AuthenticationResponse) -> Unit) {
        val mutation = GeminiAndroidSocialLoginMutation(site.providerName, site.token, site.id, site.code, site.expiry)
        // The fragment carries both the authentication answer and a possible social login token,
        // and socialAuthentication uses them to choose between a plain result and
        // MissingInformation.
        enqueue<_, AuthenticationResponse>(apolloClient.mutate(mutation), onMain, completion, ::failedAuthentication) { data, done ->
            socialAuthentication(data.exchangeSocialAuthenticationToken.fragments.socialAuthenticationFields, done)
        }
    }

    /**
     * Sends extra account data together with a social login token. Its answer goes through the
     * same socialAuthentication as socialLogin, so it can end in MissingInformation again.
     */
    fun sendSocialLoginMissingInformation(token: String, info: SocialLoginMissingInformation, completion: (AuthenticationResponse) -> Unit) {
        val mutation = GeminiAndroidSocialLoginMissingInformationMutation(token, info)
        enqueue<_, AuthenticationResponse>(apolloClient.mutate(mutation), onMain, completion, ::failedAuthentication) { data, done ->
            socialAuthentication(data.socialLoginWithMissingInformation.fragments.socialAuthenticationFields, done)
        }
    }

    fun getSocialLoginProviders(completion: (SocialLoginProvidersResponse) -> Unit) {
        val call = apolloClient.query(GeminiAndroidSocialLoginProvidersQuery())
        // Copies code, name and iconUrl into the app's SocialLoginProvider and drops __typename.
        enqueue<_, SocialLoginProvidersResponse>(call, onMain, completion, SocialLoginProvidersResponse::Error) { data, done ->
            done(SocialLoginProvidersResponse.Success(data.socialLoginProviders.map { SocialLoginProvider(it.code, it.name, it.iconUrl) }))
        }
    }

    fun getRegisterForm(completion: (RegisterFormResponse) -> Unit) {
        val call = apolloClient.query(GeminiAndroidRegisterFormQuery())
        // A null form is reported as an Error with a fixed message rather than as an empty
        // Success. The return@enqueue leaves the mapper after done is called.
        enqueue<_, RegisterFormResponse>(call, onMain, completion, RegisterFormResponse::Error) { data, done ->
            val form = data.form ?: return@enqueue done(RegisterFormResponse.Error("No register form"))
            // Validators and options are copied into mutable lists; options stays null when the
            // server sends none.
            done(RegisterFormResponse.Success(form.identifier, form.fields.map { field ->
                RegisterFormResponse.Field(
                    field.name,
                    field.type,
                    field.validators.map { Validator(it.name, it.argument) }.toMutableList(),
                    field.confirmable,
                    field.required,
                    field.options?.toMutableList()
                )
            }))
        }
    }

    fun getSiteProperties(bucket: String? = null, completion: (SitePropertiesResponse) -> Unit) {
        val call = apolloClient.query(GeminiAndroidSitePropertiesQuery(Input.optional(bucket)))
        // Each entry becomes a SiteProperty of its key and value, in the order the server sends
        // them.
        enqueue<_, SitePropertiesResponse>(call, onMain, completion, SitePropertiesResponse::Error) { data, done ->
            done(SitePropertiesResponse.Success(data.siteProperties.map { SiteProperty(it.key, it.value) }))
        }
    }

    /**
     * A token with no error signs in. An INVALID_DATA answer that carries a social login token says the
     * server lacks data for the new account: it becomes MissingInformation with the register form.
     */
    private fun socialAuthentication(fields: SocialAuthenticationFields, done: (AuthenticationResponse) -> Unit) {
        val answer = fields.authenticationResponse
        val response = authentication(answer.token, answer.error, answer.fieldErrors?.map { it?.fieldName })
        // Every answer other than an INVALID_DATA error with a social login token completes at
        // once. For example, a token with no error gives Success, and INVALID_DATA without a
        // social token stays a plain Error.
        if (response !is AuthenticationResponse.Error || response.error != AuthenticationError.INVALID_DATA || fields.socialLoginToken == null) {
            return done(response)
        }
        // A second request. Its result, whether Success or Error, is passed inside
        // MissingInformation, and done runs only when that result arrives.
        getRegisterForm { form ->
            done(AuthenticationResponse.MissingInformation(response.error, response.description, form, fields.socialLoginToken))
        }
    }

    /**
     * The error's description names the fields the server refused, if any.
     */
    private fun authentication(token: String?, error: AuthenticationError?, refusedFields: List<String?>?): AuthenticationResponse =
        if (error == null && !token.isNullOrEmpty()) {
            // Success needs both no error and a non-empty token; an error that comes with a token
            // still gives Error.
            AuthenticationResponse.Success(token)
        } else {
            // A missing error with an empty or null token becomes UNKNOWN__. For example, refused
            // fields ["email", null, "phone"] give the description "email, phone", and an empty or
            // all-null list gives null.
            AuthenticationResponse.Error(error ?: AuthenticationError.UNKNOWN__, refusedFields?.filterNotNull()?.joinToString()?.ifEmpty { null })
        }

    /**
     * Used for transport and GraphQL failures, so these arrive as UNKNOWN__ with the failure
     * message as the description.
     */
    private fun failedAuthentication(message: String) = AuthenticationResponse.Error(AuthenticationError.UNKNOWN__, message)

    /**
     * Runs the call; data without GraphQL errors goes to answer, anything else to failure (with the
     * first GraphQL error's or the exception's message). The result reaches completion through post.
     */
    private fun <D, R> enqueue(
        call: ApolloCall<D>,
        post: (Runnable) -> Unit,
        completion: (R) -> Unit,
        failure: (String) -> R,
        answer: (D, (R) -> Unit) -> Unit
    ) {
        // Wraps completion so that every result, whether from answer or from failure, is posted to
        // the main thread instead of running on the thread that delivers the Apollo callback.
        val done: (R) -> Unit = { result -> post(Runnable { completion(result) }) }
        call.enqueue(object : ApolloCall.Callback<D>() {
            override fun onResponse(response: Response<D>) {
                val data = response.data
                // Partial data that comes with errors also counts as a failure, so the mapper only
                // ever sees error-free data.
                if (data != null && !response.hasErrors()) {
                    // The mapper is given done instead of returning a value, so it can finish
                    // later, as socialAuthentication does after its extra request. If it never
                    // calls done, completion never runs.
                    answer(data, done)
                } else {
                    // When there are errors, the first error's message becomes the description.
                    // When there is neither data nor an error, the description is "No data".
                    done(failure(response.errors?.firstOrNull()?.message ?: "No data"))
                }
            }

            override fun onFailure(e: ApolloException) {
                // Logged under NETWORK, with the exception's string form, before the failure is
                // reported.
                GeminiLogger.e("Request failed", mapOf("exception" to "$e"), LogCategory.NETWORK)
                // Falls back to the exception's toString when the exception has no message.
                done(failure(e.message ?: "$e"))
            }
        })
    }
}
