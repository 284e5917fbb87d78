/*
 * Exercises GeminiApolloClient against a fresh HorizonServer: register, login, forgot password,
 * the register form, providers and site properties, and social login ending in missing information
 * or a pending link. It also covers the error cases once the server is gone. The client is the one
 * HorizonAPI holds after setClient points it at the server URL, so setUp runs that call before
 * reading it. Every client call reports through a completion callback, and await starts the call
 * and runs the main looper until the completion has run there. The test runs with the plain
 * Application class instead of the app's own.
 */
package com.minolio.ecommerce.gemini.networking.common

import android.app.Activity
import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.apollographql.apollo.api.Input
import com.minolio.ecommerce.gemini.networking.forgotPassword.ForgotPasswordResponse
import com.minolio.ecommerce.gemini.networking.login.AuthenticationResponse
import com.minolio.ecommerce.gemini.networking.registerForm.RegisterFormResponse
import com.minolio.ecommerce.gemini.networking.registerForm.Validator
import com.minolio.ecommerce.gemini.networking.siteProperties.SitePropertiesResponse
import com.minolio.ecommerce.gemini.networking.siteProperties.SiteProperty
import com.minolio.ecommerce.gemini.networking.socialLoginProviders.SocialLoginProvidersResponse
import com.minolio.ecommerce.gemini.networking.socialLoginService.Site
import com.minolio.ecommerce.gemini.networking.type.AuthenticationError
import com.minolio.ecommerce.gemini.networking.type.SocialLoginMissingInformation
import com.minolio.ecommerce.horizonserver.HorizonServer
import com.minolio.ecommerce.networking.HorizonAPI
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GeminiApolloClientTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Built but not set up, so no lifecycle callbacks run; it is only passed to the calls that
     * take an activity.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).get()
    private lateinit var server: HorizonServer
    private lateinit var client: GeminiApolloClient

    @Before
    fun setUp() {
        server = HorizonServer.start()
        HorizonAPI.getInstance(context).setClient(server.url, context)
        client = HorizonAPI.getInstance(context).client
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun registerCreatesAnAccountAndRefusesATakenEmailOrInvalidData() {
        val created = register("ada@example.com") as AuthenticationResponse.Success
        assertEquals("ada@example.com", server.sessions[created.token])
        // The existing-account check ignores case: ADA@ matches the account made just before.
        assertEquals(AuthenticationResponse.Error(AuthenticationError.ACCOUNT_EXISTS), register("ADA@example.com"))
        // An invalid email fails validation with INVALID_DATA naming the email field.
        assertEquals(AuthenticationResponse.Error(AuthenticationError.INVALID_DATA, "email"), register("ada@"))
    }

    @Test
    fun loginChecksThePassword() {
        register("ada@example.com")
        val signedIn = await<AuthenticationResponse> { client.login("ada@example.com", "Secret1", activity, it) }
        assertEquals("ada@example.com", server.sessions[(signedIn as AuthenticationResponse.Success).token])
        assertEquals(
            AuthenticationResponse.Error(AuthenticationError.FAILED_LOGIN),
            await { client.login("ada@example.com", "wrong1", activity, it) }
        )
    }

    @Test
    fun forgotPasswordIsRecordedForAKnownEmailOnly() {
        register("ada@example.com")
        assertEquals(ForgotPasswordResponse.Success, await { client.forgotPassword("ada@example.com", activity, it) })
        assertEquals(listOf("ada@example.com"), server.passwordResets)
        val unknown = await<ForgotPasswordResponse> { client.forgotPassword("bob@example.com", activity, it) }
        assertEquals(ForgotPasswordResponse.Error("No account is registered with this e-mail address."), unknown)
    }

    @Test
    fun readsTheRegisterFormProvidersAndSiteProperties() {
        val form = await<RegisterFormResponse> { client.getRegisterForm(it) } as RegisterFormResponse.Success
        assertEquals("ACCOUNT_CREATION", form.identifier)
        val email = form.fields.first { it.name == "email" }
        // The email field must match exactly, including its two validators in order: MAX_LENGTH
        // 256, then EMAIL_VALIDATION.
        assertEquals(RegisterFormResponse.Field("email", "EMAIL", mutableListOf(Validator("MAX_LENGTH", "256"), Validator("EMAIL_VALIDATION", null)), true, true, null), email)
        assertEquals(3, form.fields.first { it.name == "marketingConsent" }.options?.size)
        val providers = await<SocialLoginProvidersResponse> { client.getSocialLoginProviders(it) }
        assertEquals(listOf("facebook", "google"), (providers as SocialLoginProvidersResponse.Success).providers.map { it.code })
        // A property in another bucket: the FRONTEND query must not return it, while the query
        // without a bucket must.
        server.siteProperties["CHECKOUT"] = mutableMapOf("checkout.title" to "Checkout")
        val frontend = await<SitePropertiesResponse> { client.getSiteProperties(SiteProperty.Bucket.FRONTEND.name, it) }
        val keys = (frontend as SitePropertiesResponse.Success).siteProperties.map { it.key }
        assertTrue("account.login.existingcustomers.title" in keys && "checkout.title" !in keys)
        val all = await<SitePropertiesResponse> { client.getSiteProperties(completion = it) } as SitePropertiesResponse.Success
        assertTrue(SiteProperty("checkout.title", "Checkout") in all.siteProperties)
    }

    @Test
    fun socialLoginOfANewPersonWithoutEmailAsksForTheMissingInformation() {
        server.addProviderToken("fb-token", HorizonServer.Identity("facebook", "fb-1", null, "Ada Lovelace"))
        // The provider identity has no email, so the login stops with INVALID_DATA, the
        // ACCOUNT_CREATION form and a token to continue with.
        val missing = socialLogin("fb-token") as AuthenticationResponse.MissingInformation
        assertEquals(AuthenticationError.INVALID_DATA, missing.error)
        assertEquals("ACCOUNT_CREATION", (missing.form as RegisterFormResponse.Success).identifier)
        val token = missing.socialLoginToken!!
        val invalid = await<AuthenticationResponse> { client.sendSocialLoginMissingInformation(token, information("ada@"), it) }
        // Invalid information keeps the same token, so the person can try again.
        assertEquals(token, (invalid as AuthenticationResponse.MissingInformation).socialLoginToken)
        val completed = await<AuthenticationResponse> { client.sendSocialLoginMissingInformation(token, information("ada@example.com"), it) }
        assertEquals("ada@example.com", server.sessions[(completed as AuthenticationResponse.Success).token])
        // Logging in again with the same provider token now finds the account created from the
        // missing information.
        val again = socialLogin("fb-token") as AuthenticationResponse.Success
        assertEquals("ada@example.com", server.sessions[again.token])
        assertEquals(AuthenticationResponse.Error(AuthenticationError.INVALID_TOKEN), socialLogin("unknown"))
    }

    @Test
    fun socialLoginWithTheEmailOfAnAccountAsksToLinkIt() {
        register("ada@example.com")
        server.addProviderToken("fb-token", HorizonServer.Identity("facebook", "fb-1", "ada@example.com", "Ada Lovelace"))
        // The identity's email belongs to a registered account, so the login is held as
        // SOCIAL_LINK_PENDING and the server records a link request for that email.
        assertEquals(AuthenticationResponse.Error(AuthenticationError.SOCIAL_LINK_PENDING), socialLogin("fb-token"))
        assertEquals(listOf("ada@example.com"), server.linkRequests)
    }

    @Test
    fun anUnreachableServerGivesTheErrorCases() {
        // With the server stopped, every call fails and maps the failure to its error case, login
        // to UNKNOWN__.
        server.stop()
        val login = await<AuthenticationResponse> { client.login("ada@example.com", "Secret1", activity, it) }
        assertEquals(AuthenticationError.UNKNOWN__, (login as AuthenticationResponse.Error).error)
        assertTrue(await<RegisterFormResponse> { client.getRegisterForm(it) } is RegisterFormResponse.Error)
        assertTrue(await<SocialLoginProvidersResponse> { client.getSocialLoginProviders(it) } is SocialLoginProvidersResponse.Error)
        assertTrue(await<SitePropertiesResponse> { client.getSiteProperties(completion = it) } is SitePropertiesResponse.Error)
    }

    private fun register(email: String) = await<AuthenticationResponse> {
        // Every registration uses the password Secret1 and the consent value;
        // loginChecksThePassword signs in with that password.
        client.register(email, "Secret1", "Ada Lovelace", "I_CONSENT_TO_RECEIVING_MARKETING_MATERIAL", "", "", Input.optional(true), activity, it)
    }

    private fun socialLogin(token: String) =
        await<AuthenticationResponse> { client.socialLogin(Site(1, "en", 3000, "facebook", token), it) }

    /**
     * Input.absent leaves those two fields out of the request, while optional sends the given
     * value.
     */
    private fun information(email: String) = SocialLoginMissingInformation(
        Input.optional(email), Input.optional("+44 20 7946 0000"), Input.absent(), Input.absent(),
        Input.optional("I_DO_NOT_CONSENT_TO_RECEIVING_MARKETING_MATERIAL"), loyaltyOptIn = Input.optional(false)
    )

    /** Runs the call and the main looper until its completion has been called there. */
    private fun <T : Any> await(call: ((T) -> Unit) -> Unit): T {
        // T is non-null, so null here means no answer yet.
        var result: T? = null
        // The completion must run on the main thread; if it ran elsewhere the assertion would
        // throw there, result would stay null and the wait would end with no answer.
        call { assertTrue(Looper.myLooper() == Looper.getMainLooper()); result = it }
        val end = System.currentTimeMillis() + 20_000
        // Up to 20 s: each pass sleeps 5 ms so network threads can answer, then runs what the main
        // looper has queued, including the completion.
        while (result == null && System.currentTimeMillis() < end) {
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return result ?: error("no answer")
    }
}
