/*
 * Replaces whatever the login call returns with a fixed GraphQL-style login payload, chosen from
 * the constructor's success flag and AuthenticationError. The real request still runs through the
 * chain first. Its response is then rebuilt with status 200, HTTP/2 and a JSON body. Each
 * companion payload has the shape data.login with __typename, token, error and fieldErrors.
 */
package com.minolio.ecommerce.gemini.networking.login

import com.minolio.ecommerce.gemini.networking.type.AuthenticationError
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

/**
 * An Interceptor that replaces the login response with a canned AuthenticationResponse
 * payload for the configured outcome
 */

class LoginInterceptor(private var success: Boolean = false, private var error: AuthenticationError?) :
    Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // Proceeding first keeps the rest of the chain and the network call running, so only what
        // the caller receives changes.
        val originalResponse = chain.proceed(chain.request())
        // Its body is replaced below, so it is closed here to release the connection.
        originalResponse.body?.close()

        // success takes priority: when it is true, the token payload is used whatever error holds.
        // Example: success false with INVALID_PASSWORD yields the payload whose error field is
        // INVALID_PASSWORD.
        val responseString =
            if (success) AUTHENTICATION_RESPONSE_SUCCESS else when (error) {
                // These seven values share the FAILED_LOGIN payload, so EXPIRED_TOKEN, for
                // instance, also reaches the caller as FAILED_LOGIN.
                AuthenticationError.UNKNOWN__,
                AuthenticationError.ACCOUNT_EXISTS,
                AuthenticationError.ALREADY_USED_TOKEN,
                AuthenticationError.EXPIRED_TOKEN,
                AuthenticationError.FAILED_LOGIN,
                AuthenticationError.INVALID_TOKEN,
                AuthenticationError.EMAIL_VERIFICATION_SENT -> AUTHENTICATION_RESPONSE_FAILED_LOGIN
                AuthenticationError.SOCIAL_LINK_PENDING -> AUTHENTICATION_RESPONSE_SOCIAL_LINK_PENDING
                AuthenticationError.INVALID_PASSWORD -> AUTHENTICATION_RESPONSE_INVALID_PASSWORD
                AuthenticationError.ACCOUNT_LOCKED -> AUTHENTICATION_RESPONSE_ACCOUNT_LOCKED
                AuthenticationError.INVALID_DATA -> AUTHENTICATION_RESPONSE_INVALID_DATA
                else -> ""
            }

        // When error is null or unmatched, the string is empty, giving a 200 response with an
        // empty JSON-typed body. The same string also becomes the status message.
        return originalResponse.newBuilder()
            .code(200)
            .protocol(Protocol.HTTP_2)
            .message(responseString)
            .body(responseString.toResponseBody("application/json".toMediaTypeOrNull()))
            .addHeader("content-type", "application/json")
            .build()
    }

    companion object {
        /**
         * The success payload carries a fixed token value and a null error. The failure payloads
         * below differ only in their error field and all have an empty token.
         */
        private const val AUTHENTICATION_RESPONSE_SUCCESS =
            "\n    {\n  \"data\": {\n    \"login\": {\n      \"__typename\": \"AuthenticationResponse\",\n      \"token\": \"TOKEN_PLACEHOLDER\",\n      \"error\": null,\n      \"fieldErrors\": []\n    }\n  }\n}\n"
        private const val AUTHENTICATION_RESPONSE_FAILED_LOGIN =
            "\n    {\n  \"data\": {\n    \"login\": {\n      \"__typename\": \"AuthenticationResponse\",\n      \"token\": \"\",\n      \"error\": \"FAILED_LOGIN\",\n      \"fieldErrors\": []\n    }\n  }\n}\n"
        private const val AUTHENTICATION_RESPONSE_ACCOUNT_LOCKED =
            "\n    {\n  \"data\": {\n    \"login\": {\n      \"__typename\": \"AuthenticationResponse\",\n      \"token\": \"\",\n      \"error\": \"ACCOUNT_LOCKED\",\n      \"fieldErrors\": []\n    }\n  }\n}\n"
        private const val AUTHENTICATION_RESPONSE_INVALID_DATA =
            "\n    {\n  \"data\": {\n    \"login\": {\n      \"__typename\": \"AuthenticationResponse\",\n      \"token\": \"\",\n      \"error\": \"INVALID_DATA\",\n      \"fieldErrors\": []\n    }\n  }\n}\n"
        private const val AUTHENTICATION_RESPONSE_INVALID_PASSWORD =
            "\n    {\n  \"data\": {\n    \"login\": {\n      \"__typename\": \"AuthenticationResponse\",\n      \"token\": \"\",\n      \"error\": \"INVALID_PASSWORD\",\n      \"fieldErrors\": []\n    }\n  }\n}\n"
        private const val AUTHENTICATION_RESPONSE_SOCIAL_LINK_PENDING =
            "\n    {\n  \"data\": {\n    \"login\": {\n      \"__typename\": \"AuthenticationResponse\",\n      \"token\": \"\",\n      \"error\": \"SOCIAL_LINK_PENDING\",\n      \"fieldErrors\": []\n    }\n  }\n}\n"
    }
}
