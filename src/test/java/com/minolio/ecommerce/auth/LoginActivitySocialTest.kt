/*
 * Robolectric tests of LoginActivity with social sign-in turned on, run against a HorizonServer
 * bound to the port of R.string.api_url. A test seeds provider tokens or accounts on the server,
 * opens the screen through the base class, and sets what the next FacebookActivity or
 * GoogleSignInActivity should return. It then clicks a social button and hands that screen's
 * result back to LoginActivity through passSignIn. Outcomes are read from the events sent to JS,
 * the visible views and their message states, and the server's sessions, accounts and link
 * requests.
 */
package com.minolio.ecommerce.auth

import android.app.Activity
import android.view.View
import com.facebook.FacebookActivity
import com.google.android.gms.auth.api.signin.GoogleSignInActivity
import com.minolio.ecommerce.R
import com.minolio.ecommerce.gravity.messaging.MessageViewType
import com.minolio.ecommerce.gravity.socialButton.SocialButton
import com.minolio.ecommerce.gravity.socialButton.SocialButtonType
import com.minolio.ecommerce.gravity.socialContainer.SocialContainer
import com.minolio.ecommerce.horizonserver.HorizonServer
import com.minolio.ecommerce.horizonserver.HorizonServer.Identity
import com.minolio.ecommerce.idleUntil
import com.minolio.ecommerce.startServerOnApiPort
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Social sign-in, on by remote config. The sign-in authenticators talk to the app's API URL
 * (R.string.api_url), so the server stand-in serves there.
 */
@RunWith(RobolectricTestRunner::class)
class LoginActivitySocialTest : LoginActivityTestBase(socialLoginEnabled = true) {
    /** Other test runs on this machine may hold the port for a while. */
    override fun startServer() = startServerOnApiPort()

    /**
     * Every child of the container is cast to SocialButton, so a child of any other type makes the
     * cast throw.
     */
    private fun SocialContainer.buttons() = children().map { it as SocialButton }

    /**
     * Finds the one button whose view-model state equals the given type. single() fails if none
     * match or several do.
     */
    private fun SocialContainer.click(type: SocialButtonType) = buttons().single { it.viewModel.state == type }.performClick()

    /** The sign-in screen the app started ends with what its stand-in was told; its result goes back to the app. */
    private fun <T : Activity> passSignIn(login: LoginActivity, screen: Class<T>) {
        // Takes the next activity that LoginActivity started for a result and checks that it is
        // the expected sign-in screen class.
        val started = shadowOf(login).nextStartedActivityForResult
        assertEquals(screen.name, started.intent.component!!.className)
        // The sign-in screen is built from the very intent LoginActivity sent. After setup, its
        // result code and data are delivered back to LoginActivity as if that screen had finished.
        val signIn = Robolectric.buildActivity(screen, started.intent).setup().get()
        shadowOf(login).receiveResult(started.intent, shadowOf(signIn).resultCode, shadowOf(signIn).resultIntent)
    }

    private fun assertSignedIn(event: String, provider: String) {
        val sent = sent(event)
        // A social sign-in sends the literal "socialLogin" as both email and password, with the
        // provider name as authMethod.
        assertEquals(listOf("socialLogin", "socialLogin", provider), listOf("email", "password", "authMethod").map { sent.getString(it) })
        // The token that JS received must be a session the server actually opened.
        assertTrue(server.sessions.containsKey(sent.getString("token")))
    }

    // End to end

    @Test
    fun facebookSignInWithTheServersProvidersSendsTheTokenToJs() {
        // The server will accept the token "fb-ada" as this Facebook identity.
        server.addProviderToken("fb-ada", Identity("facebook", "1", "ada@example.com", "Ada Lovelace"))
        val login = open()
        assertEquals(listOf(SocialButtonType.Facebook, SocialButtonType.Google), login.loginView.socialContainer.buttons().map { it.viewModel.state })
        // These statics set what the next FacebookActivity reports. The token must match the one
        // registered on the server above.
        FacebookActivity.nextToken = "fb-ada"
        FacebookActivity.nextEmail = "ada@example.com"
        FacebookActivity.nextName = "Ada Lovelace"
        login.loginView.socialContainer.click(SocialButtonType.Facebook)
        passSignIn(login, FacebookActivity::class.java)
        idleUntil { login.isFinishing }
        assertSignedIn("loginSuccessToken", "facebook")
        // The account the server created takes its full name from the provider identity.
        assertEquals("Ada Lovelace", server.accounts["ada@example.com"]!!.fullName)
    }

    @Test
    fun theServersSiteTextsReplaceTheLocalOnesWhateverTheKeysCase() {
        // The server's text is stored under an all-uppercase key, yet it is expected to replace
        // the local title.
        server.siteProperties["FRONTEND"]!!["ACCOUNT.LOGIN.NEWCUSTOMERS.TITLE"] = "First time here?"
        val view = open().loginView
        // Waiting on loginTitle shows that the server's texts have been applied before the other
        // views are checked.
        idleUntil { view.loginTitle.text.toString() == "Sign in to your account" }
        assertEquals("First time here?", view.newToGravityTitle.text.toString())
        assertEquals(app.getString(R.string.account_login_existingcustomers_login_button_text).uppercase(), view.btnSignIn.text.toString())
    }

    // Social sign-in and registration

    @Test
    fun googleRegistrationSendsTheNewAccountToJs() {
        server.addProviderToken("g-ada", Identity("google", "1", "ada@example.com", "Ada Lovelace"))
        val login = open()
        login.loginView.btnSignUp.performClick()
        settle()
        GoogleSignInActivity.nextEmail = "ada@example.com"
        GoogleSignInActivity.nextName = "Ada Lovelace"
        GoogleSignInActivity.nextIdToken = "g-ada"
        login.register.socialContainer.click(SocialButtonType.Google)
        passSignIn(login, GoogleSignInActivity::class.java)
        idleUntil { login.isFinishing }
        // Registration through Google ends with signUpSuccessToken rather than loginSuccessToken.
        assertSignedIn("signUpSuccessToken", "google")
    }

    @Test
    fun aTokenTheServerRefusesShowsTheMessageOnRegisterAndEmitsRegisterFailed() {
        val login = open()
        login.loginView.btnSignUp.performClick()
        settle()
        // No provider token is registered for "fb-unknown", so the server refuses it.
        FacebookActivity.nextToken = "fb-unknown"
        login.register.socialContainer.click(SocialButtonType.Facebook)
        passSignIn(login, FacebookActivity::class.java)
        idleUntil { events("registerFailed").isNotEmpty() }
        assertEquals("social", sent("registerFailed").getString("registerType"))
        assertEquals(MessageViewType.Error("Sorry, we could not sign you in with that account."), login.register.messageView.viewModel.state)
        assertEquals(View.VISIBLE, login.register.visibility)
    }

    @Test
    fun aCancelledSignInIsReportedAsASocialLoginFailure() {
        val login = open()
        // The sign-in screen's result here counts as a failed sign-in and is reported with
        // loginType "social".
        login.loginView.socialContainer.click(SocialButtonType.Google)
        passSignIn(login, GoogleSignInActivity::class.java)
        settle()
        assertEquals("social", sent("loginFailed").getString("loginType"))
        assertEquals(MessageViewType.Error("Sorry, we could not sign you in with that account."), login.loginView.messageError.viewModel.state)
        assertEquals(View.VISIBLE, login.loginView.visibility)
    }

    @Test
    fun missingInformationFromSignInIsCompletedWithTheFormAndContinue() {
        // The identity has no email, so sign-in cannot complete and the app asks for the missing
        // information.
        server.addProviderToken("fb-ada", Identity("facebook", "1", null, "Ada Lovelace"))
        val login = open()
        FacebookActivity.nextToken = "fb-ada"
        login.loginView.socialContainer.click(SocialButtonType.Facebook)
        passSignIn(login, FacebookActivity::class.java)
        idleUntil { login.missingInfo.dynamicForm.childCount > 0 }
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(login.loginView.visibility, login.missingInfo.visibility))
        // Values go in field order (full name, email, password, an empty phone number, referral
        // code), and the referral code ends up on the new account.
        login.missingInfo.dynamicForm.fill("Ada Lovelace", "ada@example.com", "Secret1", "", "ADA1-R23")
        login.missingInfo.btnContinue.performClick()
        idleUntil { login.isFinishing }
        assertSignedIn("loginSuccessToken", "facebook")
        assertEquals("ADA1-R23", server.accounts["ada@example.com"]!!.referralCode)
    }

    @Test
    fun missingInformationThatTheServerRefusesShowsItsMessage() {
        // A password account already holds this email, so the server records a link request
        // instead of signing in.
        server.accounts["ada@example.com"] = HorizonServer.Account("ada@example.com", "Secret1", "Ada Lovelace", null, null, null, null)
        server.addProviderToken("fb-ada", Identity("facebook", "1", null, "Ada Lovelace"))
        val login = open()
        FacebookActivity.nextToken = "fb-ada"
        login.loginView.socialContainer.click(SocialButtonType.Facebook)
        passSignIn(login, FacebookActivity::class.java)
        idleUntil { login.missingInfo.dynamicForm.childCount > 0 }
        login.missingInfo.dynamicForm.fill("Ada Lovelace", "ada@example.com", "Secret1")
        login.missingInfo.btnContinue.performClick()
        idleUntil { login.missingInfo.messageView.viewModel.state is MessageViewType.Error }
        // The message is the local social-link-pending string, and the email appears exactly once
        // in the server's link requests.
        assertEquals(MessageViewType.Error(app.getString(R.string.account_login_error_sociallinkpending_message)), login.missingInfo.messageView.viewModel.state)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(login.missingInfo.visibility, login.missingInfo.messageView.visibility))
        assertEquals(listOf("ada@example.com"), server.linkRequests)
    }

    @Test
    fun missingInformationWhoseFormCannotLoadShowsTheErrorOnRegister() {
        server.addProviderToken("g-grace", Identity("google", "2", null, "Grace Hopper"))
        // "LOGIN" set to false opens the screen in register mode.
        val login = open("LOGIN" to false)
        // A field the form can't give (no name) makes the server's form answer fail.
        @Suppress("UNCHECKED_CAST")
        (server.registerFields as MutableList<Any>).add(mapOf("name" to null))
        GoogleSignInActivity.nextEmail = "grace@example.com"
        GoogleSignInActivity.nextIdToken = "g-grace"
        login.register.socialContainer.click(SocialButtonType.Google)
        passSignIn(login, GoogleSignInActivity::class.java)
        idleUntil { login.register.messageView.viewModel.state is MessageViewType.Error }
        // The error stays on the register view, and the missing-information view never opens.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(login.register.visibility, login.missingInfo.visibility))
    }

    @Test
    fun missingInformationFromRegistrationSignsInWithItsProvider() {
        server.addProviderToken("g-grace", Identity("google", "2", null, "Grace Hopper"))
        val login = open("LOGIN" to false)
        GoogleSignInActivity.nextEmail = "grace@example.com"
        GoogleSignInActivity.nextIdToken = "g-grace"
        login.register.socialContainer.click(SocialButtonType.Google)
        passSignIn(login, GoogleSignInActivity::class.java)
        idleUntil { login.missingInfo.dynamicForm.childCount > 0 }
        // Only the email is given, in the second field. The account's full name still comes from
        // the provider identity, as checked below.
        login.missingInfo.dynamicForm.fill("", "grace@example.com")
        login.missingInfo.btnContinue.performClick()
        idleUntil { login.isFinishing }
        // Although the flow began on register, it is reported as a login: loginSuccessToken with
        // authMethod google.
        assertSignedIn("loginSuccessToken", "google")
        assertEquals("Grace Hopper", server.accounts["grace@example.com"]!!.fullName)
    }

    // Screen modes

    @Test
    fun aStrippedLoginRemovesSocialSignInThoughItIsOn() {
        // STRIPPED_LOGIN hides the social section and the forgot-password and sign-up parts, while
        // the sign-in button stays visible.
        val view = open("STRIPPED_LOGIN" to true).loginView
        listOf(view.socialContainer, view.orSignInWithTitle, view.btnForgotPassword, view.newToGravityTitle, view.btnSignUp)
            .forEach { assertEquals(View.GONE, it.visibility) }
        assertEquals(View.VISIBLE, view.btnSignIn.visibility)
    }
}
