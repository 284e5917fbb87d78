/*
 * Wraps the shared GeminiApolloClient with sign-in, registration, password reset and social-login
 * calls. Each method passes its arguments through and hands the client the caller's completion, so
 * results arrive only through those callbacks. The client comes from the HorizonAPI singleton, so
 * every instance of this class shares one client.
 */
package com.minolio.ecommerce.auth

import android.app.Activity
import com.apollographql.apollo.api.Input
import com.minolio.ecommerce.gemini.networking.common.GeminiApolloClient
import com.minolio.ecommerce.gemini.networking.forgotPassword.ForgotPasswordResponse
import com.minolio.ecommerce.gemini.networking.login.AuthenticationResponse
import com.minolio.ecommerce.gemini.networking.registerForm.RegisterFormResponse
import com.minolio.ecommerce.gemini.networking.socialLoginProviders.SocialLoginProvidersResponse
import com.minolio.ecommerce.gemini.networking.type.SocialLoginMissingInformation
import com.minolio.ecommerce.networking.HorizonAPI

class ApolloAuthenticator(
  val activity: Activity
) {

  /**
   * Resolved once when the instance is built, using the application context instead of the
   * activity.
   */
  private var client: GeminiApolloClient =
    HorizonAPI.getInstance(activity.applicationContext).client

  /**
   * The activity argument is forwarded to the client and may differ from the one given to the
   * constructor.
   */
  fun login(email: String, password: String, activity: Activity, completion: (AuthenticationResponse) -> Unit) {
    client.login(email, password, activity, completion)
  }

  fun register(
    email: String,
    password: String,
    fullName: String,
    marketingConsent: String?,
    phoneNumber: String,
    referralCode: String,
    loyaltyOptIn: Input<Boolean?>,
    activity: Activity,
    completion: (AuthenticationResponse) -> Unit
  ) {
    // A null marketingConsent is sent as an empty string; the other arguments pass through
    // unchanged.
    client.register(
      email,
      password,
      fullName,
      marketingConsent.orEmpty(),
      phoneNumber,
      referralCode,
      loyaltyOptIn,
      activity,
      completion
    )
  }

  fun forgotPassword(email: String, activity: Activity, completion: (ForgotPasswordResponse) -> Unit) {
    client.forgotPassword(email, activity, completion)
  }

  fun submitMissingInformation(
    token: String,
    missingInformation: SocialLoginMissingInformation,
    completion: (AuthenticationResponse) -> Unit
  ) {
    // This call takes no activity, unlike login, register and forgotPassword.
    client.sendSocialLoginMissingInformation(token, missingInformation, completion)
  }

  fun getSocialLoginProviders(completion: (SocialLoginProvidersResponse) -> Unit) {
    // The lambda passes the response through to completion unchanged.
    client.getSocialLoginProviders { response -> completion(response) }
  }

  fun getRegisterForm(completion: (RegisterFormResponse) -> Unit) {
    client.getRegisterForm(completion)
  }
}
