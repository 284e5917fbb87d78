/*
 * Replaces the body of every response in an OkHttp chain with a fixed JSON payload shaped like a
 * GraphQL reply to exchangeSocialAuthenticationToken. The constructor arguments pick the payload:
 * the success flag is tested first, then the error enum, and with neither set the body is empty.
 * intercept still forwards the real request and then rebuilds its response around the chosen text,
 * so the caller sees a 200 over HTTP/2 whatever the server returned.
 */
package com.minolio.ecommerce.gemini.networking.socialLogin

import com.minolio.ecommerce.gemini.networking.type.AuthenticationError
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

/**
 * Both settings are fixed when the interceptor is built, and nothing in this class changes them
 * afterwards, so one instance returns the same payload for every call.
 */
class SocialLoginInterceptor(
    private var success: Boolean = false,
    private var error: AuthenticationError?
) : Interceptor {
    /**
     * Picks the stub text first and then rewrites the real response with it; a network failure
     * thrown by chain.proceed still propagates, because the stub is applied only after proceed
     * returns.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        // Order matters: success = true wins even when error is also non-null, and success = false
        // with error = null falls through to an empty string body.
        val responseStub = when {
            // Success payload: a customer, a session token, newCustomer set to false and a social
            // login token, with error null and no field errors.
            success -> """
{
"data": {
    "exchangeSocialAuthenticationToken": {
      "__typename": "SocialAuthenticationResponse",
      "authenticationResponse": {
        "__typename": "AuthenticationResponse",
        "error": null,
        "fieldErrors": [],
        "token": "qh54Bo-IlyiwfFkqZ8QtarWS8kGyGtpF",
        "customer": {
          "__typename": "Customer",
          "fullName": "Test Customer",
          "email": "test@email.com"
        },
        "newCustomer": false
      },
      "socialLoginToken": "oqeqh54Bo-IlyiwfFkqZ8QtarWS8kGyGtpF"
    }
  }
}
"""
            // Every error stub has a null socialLoginToken, an empty token and no field errors;
            // only the error string differs between them.
            error != null -> {
                when (error) {
                    // EXPIRED_TOKEN is reported in the payload as FAILED_LOGIN, not under its own
                    // name.
                    AuthenticationError.EXPIRED_TOKEN -> {
                        """
    {
  "data": {
    "exchangeSocialAuthenticationToken": { "__typename": "SocialAuthenticationResponse", "socialLoginToken": null, "authenticationResponse": {
      "__typename": "AuthenticationResponse",
      "token": "",
      "error": "FAILED_LOGIN",
      "fieldErrors": []
    }}
  }
}
"""
                    }
                    // INVALID_PASSWORD, ACCOUNT_LOCKED, INVALID_DATA and SOCIAL_LINK_PENDING are
                    // the only cases that put their own name in the payload.
                    AuthenticationError.INVALID_PASSWORD -> {
                        """
    {
  "data": {
    "exchangeSocialAuthenticationToken": { "__typename": "SocialAuthenticationResponse", "socialLoginToken": null, "authenticationResponse": {
      "__typename": "AuthenticationResponse",
      "token": "",
      "error": "INVALID_PASSWORD",
      "fieldErrors": []
    }}
  }
}
"""
                    }
                    AuthenticationError.ACCOUNT_LOCKED -> {
                        """
    {
  "data": {
    "exchangeSocialAuthenticationToken": { "__typename": "SocialAuthenticationResponse", "socialLoginToken": null, "authenticationResponse": {
      "__typename": "AuthenticationResponse",
      "token": "",
      "error": "ACCOUNT_LOCKED",
      "fieldErrors": []
    }}
  }
}
"""
                    }
                    AuthenticationError.INVALID_DATA -> {
                        """
    {
  "data": {
    "exchangeSocialAuthenticationToken": { "__typename": "SocialAuthenticationResponse", "socialLoginToken": null, "authenticationResponse": {
      "__typename": "AuthenticationResponse",
      "token": "",
      "error": "INVALID_DATA",
      "fieldErrors": []
    }}
  }
}
"""
                    }
                    // ACCOUNT_EXISTS collapses to FAILED_LOGIN, and so do ALREADY_USED_TOKEN,
                    // UNKNOWN__, INVALID_TOKEN and EMAIL_VERIFICATION_SENT below, so whatever
                    // reads the stub cannot tell these cases apart.
                    AuthenticationError.ACCOUNT_EXISTS -> {
                        """
    {
  "data": {
    "exchangeSocialAuthenticationToken": { "__typename": "SocialAuthenticationResponse", "socialLoginToken": null, "authenticationResponse": {
      "__typename": "AuthenticationResponse",
      "token": "",
      "error": "FAILED_LOGIN",
      "fieldErrors": []
    }}
  }
}
"""
                    }
                    // SOCIAL_LINK_PENDING keeps its own code, so it stays distinct from a plain
                    // login failure.
                    AuthenticationError.SOCIAL_LINK_PENDING -> {
                        """
    {
  "data": {
    "exchangeSocialAuthenticationToken": { "__typename": "SocialAuthenticationResponse", "socialLoginToken": null, "authenticationResponse": {
      "__typename": "AuthenticationResponse",
      "token": "",
      "error": "SOCIAL_LINK_PENDING",
      "fieldErrors": []
    }}
  }
}
"""
                    }
                    AuthenticationError.ALREADY_USED_TOKEN -> {
                        """
    {
  "data": {
    "exchangeSocialAuthenticationToken": { "__typename": "SocialAuthenticationResponse", "socialLoginToken": null, "authenticationResponse": {
      "__typename": "AuthenticationResponse",
      "token": "",
      "error": "FAILED_LOGIN",
      "fieldErrors": []
    }}
  }
}
"""
                    }
                    AuthenticationError.UNKNOWN__ -> {
                        """
    {
  "data": {
    "exchangeSocialAuthenticationToken": { "__typename": "SocialAuthenticationResponse", "socialLoginToken": null, "authenticationResponse": {
      "__typename": "AuthenticationResponse",
      "token": "",
      "error": "FAILED_LOGIN",
      "fieldErrors": []
    }}
  }
}
"""
                    }
                    AuthenticationError.INVALID_TOKEN -> {
                        """
    {
  "data": {
    "exchangeSocialAuthenticationToken": { "__typename": "SocialAuthenticationResponse", "socialLoginToken": null, "authenticationResponse": {
      "__typename": "AuthenticationResponse",
      "token": "",
      "error": "FAILED_LOGIN",
      "fieldErrors": []
    }}
  }
}
"""
                    }
                    AuthenticationError.FAILED_LOGIN -> {
                        """
    {
  "data": {
    "exchangeSocialAuthenticationToken": { "__typename": "SocialAuthenticationResponse", "socialLoginToken": null, "authenticationResponse": {
      "__typename": "AuthenticationResponse",
      "token": "",
      "error": "FAILED_LOGIN",
      "fieldErrors": []
    }}
  }
}
"""
                    }
                    // Any constant not listed in this when falls to the else branch and produces
                    // an empty body.
                    AuthenticationError.EMAIL_VERIFICATION_SENT -> {
                        """
    {
  "data": {
    "exchangeSocialAuthenticationToken": { "__typename": "SocialAuthenticationResponse", "socialLoginToken": null, "authenticationResponse": {
      "__typename": "AuthenticationResponse",
      "token": "",
      "error": "FAILED_LOGIN",
      "fieldErrors": []
    }}
  }
}
"""
                    }
                    else -> ""
                }
            }
            else -> ""
        }

        // The real request still goes out and its headers are kept; only status, protocol, message
        // and body are overwritten, and content-type is appended. The status message carries the
        // whole stub text, and the code is 200 even for error stubs. The replaced body is closed.
        return chain.proceed(chain.request()).also { it.body?.close() }
            .newBuilder()
            .code(200)
            .protocol(Protocol.HTTP_2)
            .message(responseStub)
            .body(responseStub.toResponseBody("application/json".toMediaTypeOrNull()))
            .addHeader("content-type", "application/json")
            .build()
    }

}
