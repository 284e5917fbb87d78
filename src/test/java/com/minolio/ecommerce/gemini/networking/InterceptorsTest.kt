/*
 * Checks that LoginInterceptor and SocialLoginInterceptor replace whatever the server answers with
 * a 200 body for the outcome they were built with, given as a success flag and an error. rewrite
 * sends one request through an OkHttpClient holding the interceptor to a MockWebServer with a
 * queued 503. The generated mutation then parses the body that comes back.
 */
package com.minolio.ecommerce.gemini.networking

import com.minolio.ecommerce.gemini.networking.login.LoginInterceptor
import com.minolio.ecommerce.gemini.networking.socialLogin.SocialLoginInterceptor
import com.minolio.ecommerce.gemini.networking.type.AuthenticationError
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.BufferedSource
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class InterceptorsTest {
    /**
     * Started when JUnit creates the test instance, one per test, and shut down after it.
     */
    private val server = MockWebServer().apply { start() }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun loginInterceptorRewritesTheAnswerIntoTheChosenOutcome() {
        val success = GeminiAndroidLoginMutation("ada@example.com", "Secret1").parse(rewrite(LoginInterceptor(true, null))).data!!
        assertEquals("TOKEN_PLACEHOLDER", success.login.token)
        val locked = GeminiAndroidLoginMutation("ada@example.com", "Secret1").parse(rewrite(LoginInterceptor(false, AuthenticationError.ACCOUNT_LOCKED))).data!!
        assertEquals(AuthenticationError.ACCOUNT_LOCKED, locked.login.error)
        val expired = GeminiAndroidLoginMutation("ada@example.com", "Secret1").parse(rewrite(LoginInterceptor(false, AuthenticationError.EXPIRED_TOKEN))).data!!
        // EXPIRED_TOKEN comes back as FAILED_LOGIN, while ACCOUNT_LOCKED passes through unchanged.
        assertEquals(AuthenticationError.FAILED_LOGIN, expired.login.error)
    }

    @Test
    fun socialLoginInterceptorRewritesTheAnswerIntoTheChosenOutcome() {
        val mutation = GeminiAndroidSocialLoginMutation("facebook", "fb-token", 1, "en", 3000)
        // Success yields the token and customer the interceptor writes, read through the
        // socialAuthenticationFields fragment.
        val success = mutation.parse(rewrite(SocialLoginInterceptor(true, null))).data!!
            .exchangeSocialAuthenticationToken.fragments.socialAuthenticationFields
        assertEquals("qh54Bo-IlyiwfFkqZ8QtarWS8kGyGtpF", success.authenticationResponse.token)
        assertEquals("test@email.com", success.authenticationResponse.customer?.email)
        val invalid = mutation.parse(rewrite(SocialLoginInterceptor(false, AuthenticationError.INVALID_PASSWORD))).data!!
            .exchangeSocialAuthenticationToken.fragments.socialAuthenticationFields
        assertEquals(AuthenticationError.INVALID_PASSWORD, invalid.authenticationResponse.error)
    }

    private fun rewrite(interceptor: Interceptor): BufferedSource {
        // A 503 with a plain body, so the 200 checked below can only come from the interceptor.
        server.enqueue(MockResponse().setResponseCode(503).setBody("unavailable"))
        val client = OkHttpClient.Builder().addInterceptor(interceptor).build()
        val response = client.newCall(Request.Builder().url(server.url("/graphql")).build()).execute()
        assertEquals(200, response.code)
        return response.body!!.source()
    }
}
