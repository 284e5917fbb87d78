/*
 * Runs Facebook sign-in and turns its result into a server-side social login. At construction a
 * callback is registered with the shared LoginManager. login() stores the completion and starts
 * the Facebook flow, and onActivityResult passes the Facebook result to the CallbackManager, which
 * fires that callback. On success a Graph "me" request fetches the email and name into account,
 * and socialLogin then sends a Site built from the access token. The completion receives the
 * response and the account, or null on failure or cancel.
 */
package com.minolio.ecommerce.auth

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.minolio.ecommerce.R
import com.minolio.ecommerce.common.currentLocale
import com.minolio.ecommerce.gemini.networking.common.GeminiApolloClient
import com.minolio.ecommerce.gemini.networking.common.GeminiLogger
import com.minolio.ecommerce.gemini.networking.common.LogCategory
import com.minolio.ecommerce.gemini.networking.login.AuthenticationResponse
import com.minolio.ecommerce.gemini.networking.socialLoginService.Site
import com.minolio.ecommerce.gemini.networking.type.AuthenticationError
import io.sentry.SentryLevel

class FacebookAuthenticator(private val activity: Activity) {

  private val geminiApolloClient: GeminiApolloClient by lazy {
    GeminiApolloClient(baseUrl = activity.resources.getString(R.string.api_url), context = activity.applicationContext)
  }

  private val permissions: List<String> = listOf("email", "public_profile")

  /**
   * Stays null until a Graph response arrives; failures pass null to the completion but do not
   * clear this field.
   */
  internal var account: GeminiAccount? = null

  /**
   * lateinit: if the callback fires before login() has assigned it, Kotlin throws
   * UninitializedPropertyAccessException.
   */
  internal lateinit var loginCompletion: (AuthenticationResponse, GeminiAccount?) -> Unit

  private var callbackManager: CallbackManager = CallbackManager.Factory.create()

  init {
    configure()
  }

  private fun configure() {
    // Registering on the LoginManager singleton means each new instance adds its own callback
    // manager.
    LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult?> {
      override fun onSuccess(loginResult: LoginResult?) {
        if (loginResult == null) {
          GeminiLogger.e("Facebook Login / Register Failed - Facebook", category = LogCategory.NETWORK)
          GeminiLogger.sendEvent("Facebook Login / Register Failed - Facebook", SentryLevel.ERROR)
          loginCompletion(AuthenticationResponse.Error(AuthenticationError.UNKNOWN__), null)
          return
        }

        // toInt() throws NumberFormatException if the site_id string is not an integer.
        // providerName is the lowercased Facebook enum name.
        val site = Site(
          id = activity.resources.getString(R.string.site_id).toInt(),
          code = activity.resources.getString(R.string.site_code),
          expiry = 3000,
          providerName = Authenticator.Facebook.name.toLowerCase(activity.resources.currentLocale()),
          token = loginResult.accessToken.token
        )
        // A null jsonObject gives an empty email and screen name. account is set before
        // socialLogin, so the completion sees it.
        val request = GraphRequest.newMeRequest(loginResult.accessToken) { jsonObject, _ ->
          account = GeminiAccount(
            email = jsonObject?.optString("email").orEmpty(),
            screenName = jsonObject?.optString("name").orEmpty()
          )
          geminiApolloClient.socialLogin(site) { response -> loginCompletion(response, account) }
        }

        // The fields parameter limits the Graph response to email and name.
        request.parameters = Bundle().apply {
          putString("fields", "email, name")
        }
        request.executeAsync()
      }

      override fun onCancel() {
        GeminiLogger.w("User cancelled login", category = LogCategory.USER_INTERACTION)
        GeminiLogger.sendEvent("Facebook Login / Register Canceled", SentryLevel.WARNING)
        // A cancel is reported as an UNKNOWN__ error with the message "Cancelled" and no account.
        loginCompletion(AuthenticationResponse.Error(AuthenticationError.UNKNOWN__, "Cancelled"), null)
      }

      override fun onError(exception: FacebookException) {
        GeminiLogger.e("FAILED", mapOf("exception" to "$exception"), LogCategory.NETWORK)
        GeminiLogger.sendEvent("Facebook Login / Register Failed - Facebook", SentryLevel.WARNING)
        // If the exception has no localized message, the error's raw value is used instead.
        loginCompletion(AuthenticationResponse.Error(AuthenticationError.UNKNOWN__,
          exception.localizedMessage ?: AuthenticationError.UNKNOWN__.rawValue), null)
      }
    })
  }

  fun login(completion: (AuthenticationResponse, GeminiAccount?) -> Unit) {
    loginCompletion = completion
    LoginManager.getInstance().logIn(activity, permissions)
  }

  fun logout() {
    LoginManager.getInstance().logOut()
  }

  fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // Results with other request codes are ignored, so CallbackManager only sees Facebook's.
    if (Authenticator.Facebook.requestCode == requestCode) {
      callbackManager.onActivityResult(requestCode, resultCode, data)
    }
  }
}
