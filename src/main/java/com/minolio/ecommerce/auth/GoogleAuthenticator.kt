/*
 * Runs a two-step Google sign-in for an Activity. login stores the callback and launches the
 * Google sign-in screen, and the Activity must then forward its onActivityResult here. A matching
 * result becomes a Site carrying the Google ID token, which is sent through socialLogin; the
 * server's response reaches the stored callback with the profile account. A Google failure reaches
 * the callback with an error and no account.
 */
package com.minolio.ecommerce.auth

import android.app.Activity
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.minolio.ecommerce.R
import com.minolio.ecommerce.common.currentLocale
import com.minolio.ecommerce.gemini.networking.common.GeminiApolloClient
import com.minolio.ecommerce.gemini.networking.common.GeminiLogger
import com.minolio.ecommerce.gemini.networking.common.LogCategory
import com.minolio.ecommerce.gemini.networking.login.AuthenticationResponse
import com.minolio.ecommerce.gemini.networking.socialLoginService.Site
import com.minolio.ecommerce.gemini.networking.type.AuthenticationError
import io.sentry.SentryLevel

/**
 * Runs Google sign-in, exchanges its ID token through socialLogin and reports through
 * loginCompletion, with an account built from the Google profile.
 */
class GoogleAuthenticator(private val activity: Activity) {

  /**
   * Built on first use, so no client exists until a Google result arrives.
   */
  private val geminiApolloClient: GeminiApolloClient by lazy {
    GeminiApolloClient(baseUrl = activity.resources.getString(R.string.api_url), context = activity.applicationContext)
  }

  private val googleSignInClient = GoogleSignIn.getClient(
    activity,
    GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
      .requestIdToken(activity.resources.getString(R.string.google_server_client_id))
      .requestEmail()
      .build()
  )

  /**
   * Set by login. A Google result arriving before any login call throws
   * UninitializedPropertyAccessException. A later login replaces the earlier callback.
   */
  internal lateinit var loginCompletion: (AuthenticationResponse, GeminiAccount?) -> Unit

  fun login(completion: (AuthenticationResponse, GeminiAccount?) -> Unit) {
    loginCompletion = completion
    activity.startActivityForResult(googleSignInClient.signInIntent, Authenticator.Google.requestCode)
  }

  fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // Results for other request codes are ignored.
    if (Authenticator.Google.requestCode != requestCode) return

    val googleAccount = try {
      // Throws ApiException when the sign-in did not succeed.
      GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException::class.java)
    } catch (exception: ApiException) {
      GeminiLogger.e("FAILED", mapOf("exception" to "$exception"), LogCategory.NETWORK)
      GeminiLogger.sendEvent("Google Login / Register Failed - Google", SentryLevel.WARNING)
      loginCompletion(AuthenticationResponse.Error(AuthenticationError.UNKNOWN__,
        exception.message ?: AuthenticationError.UNKNOWN__.rawValue), null)
      return
    }

    // site_id must be numeric, since toInt throws NumberFormatException otherwise. A missing ID
    // token is sent as an empty string. providerName is "google", lowercased with the device
    // locale.
    val site = Site(
      id = activity.resources.getString(R.string.site_id).toInt(),
      code = activity.resources.getString(R.string.site_code),
      expiry = 3000,
      providerName = Authenticator.Google.name.toLowerCase(activity.resources.currentLocale()),
      token = googleAccount.idToken.orEmpty()
    )
    val account = GeminiAccount(
      email = googleAccount.email.orEmpty(),
      screenName = googleAccount.displayName.orEmpty()
    )
    geminiApolloClient.socialLogin(site) { response -> loginCompletion(response, account) }
  }
}
