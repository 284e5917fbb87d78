/*
 * Drives the view that the RNTLoginView manager creates inside a real MainActivity, with the
 * client pointed at a HorizonServer on the API port, and checks what reaches JS as emitted events
 * and what the server recorded. Each test builds MainActivity in setUp, which is what yields the
 * React context. It then points the client at the server and turns social login off, and the
 * social test turns it back on before it creates the view. The internal top-level helpers also
 * serve RNTRegisterViewTest: laying out, tapping a social button, ending a screen started for a
 * result, reading a message and finding an event.
 */
package com.minolio.ecommerce.auth

import android.view.View
import android.widget.TextView
import com.facebook.FacebookActivity
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.uimanager.ThemedReactContext
import com.google.android.gms.auth.api.signin.GoogleSignInActivity
import com.minolio.ecommerce.MainActivity
import com.minolio.ecommerce.common.getNetworkingSitePropertiesString
import com.minolio.ecommerce.gravity.R
import com.minolio.ecommerce.gravity.loginform.LoginView
import com.minolio.ecommerce.gravity.messaging.MessageView
import com.minolio.ecommerce.gravity.socialButton.SocialButton
import com.minolio.ecommerce.gravity.socialButton.SocialButtonType
import com.minolio.ecommerce.gravity.socialContainer.SocialContainer
import com.minolio.ecommerce.horizonserver.HorizonServer
import com.minolio.ecommerce.idleUntil
import com.minolio.ecommerce.startServerOnApiPort
import com.minolio.ecommerce.networking.HorizonAPI
import com.minolio.ecommerce.setSocialLoginEnabled
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The view laid out as the host's layout would, so the social buttons exist. */
internal fun View.layOut() {
    // A fixed 1080 by 1920 box, both specs EXACTLY, so the size does not depend on content. The
    // existing doc says the social buttons exist only after this pass, so callers lay out again
    // once the providers have loaded.
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 1920)
}

/**
 * Casts every child to SocialButton and clicks the first whose view model state is the given type;
 * first throws when none matches, for example when the container has not been laid out yet.
 */
internal fun SocialContainer.tap(type: SocialButtonType) =
    (0 until childCount).map { getChildAt(it) as SocialButton }.first { it.viewModel.state == type }.performClick()

/** Ends the screen the app started for a result, with the outcome its stand-in was given, and hands its result back. */
internal fun MainActivity.finishStarted(screen: Class<out android.app.Activity>) {
    // Takes the next intent started for a result and builds that screen from it so the screen sets
    // its result, then feeds the code and data back to MainActivity. Call it once per tap, since
    // each call consumes one started intent.
    val started = shadowOf(this).nextStartedActivityForResult
    val ended = shadowOf(Robolectric.buildActivity(screen, started.intent).setup().get())
    shadowOf(this).receiveResult(started.intent, ended.resultCode, ended.resultIntent)
}

/**
 * Null unless the view is VISIBLE, so tests can wait with idleUntil for text() != null.
 */
internal fun MessageView.text() = if (visibility == View.VISIBLE) findViewById<TextView>(R.id.message).text.toString() else null

/**
 * Only the first event of that name counts, so a test reads one completion per name.
 */
internal fun ReactContext.event(name: String) = getEmittedEvents().firstOrNull { it.name == name }

@RunWith(RobolectricTestRunner::class)
class RNTLoginViewTest {
    private val server = startServerOnApiPort()
    private lateinit var activity: MainActivity
    private lateinit var ctx: ReactApplicationContext

    @Before
    fun setUp() {
        // Seeded before any view exists; the password sign-in tests use this account and its
        // password.
        server.accounts["ann@example.com"] = HorizonServer.Account("ann@example.com", "Secret1", "Ann Lee", null, null, null, null)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        HorizonAPI.getInstance(activity).setClient(server.url, activity)
        ctx = activity.reactInstanceManager.currentReactContext as ReactApplicationContext
        // Off, so the login view loads no providers; signInSendsLoginCompletion relies on this
        // when it expects the social container to be GONE.
        activity.reactInstanceManager.setSocialLoginEnabled(false)
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Creates the view through the manager registered under the name RNTLoginView and lays it out
     * straight away.
     */
    private fun createView(): LoginView {
        val manager = activity.reactInstanceManager.getViewManager("RNTLoginView") as RNTLoginViewManager
        return (manager.createView(ThemedReactContext(ctx, activity)) as LoginView).also { it.layOut() }
    }

    /**
     * Only starts the request; callers wait with idleUntil for its outcome.
     */
    private fun LoginView.signIn(email: String, password: String) {
        formItemEmail.inputField.setText(email)
        formItemPassword.inputField.setText(password)
        btnSignIn.performClick()
    }

    @Test
    fun signInSendsLoginCompletion() {
        val view = createView()
        view.signIn("ann@example.com", "Secret1")

        idleUntil { ctx.event("loginCompletion") != null }
        val data = ctx.event("loginCompletion")!!.data as JavaOnlyMap
        // The token must be a session the server opened for this email; password sign-in reports
        // authMethod thg.
        assertEquals("ann@example.com", server.sessions[data.getString("token")])
        assertEquals(listOf("ann@example.com", "Secret1", "thg"), listOf("email", "password", "authMethod").map { data.getString(it) })
        assertEquals(View.GONE, view.socialContainer.visibility)
    }

    @Test
    fun wrongPasswordShowsTheMessage() {
        val view = createView()
        view.signIn("ann@example.com", "wrong")

        // The button is enabled again once the failed request has ended, so that is the point at
        // which the message is read.
        idleUntil { view.btnSignIn.isEnabled }
        assertEquals(getNetworkingSitePropertiesString(activity, "account.login.error.failedlogin.message"), view.messageError.text())
        assertTrue(ctx.event("loginCompletion") == null)
    }

    @Test
    fun signUpGoesToRegisterAndForgotPasswordSendsTheReset() {
        val view = createView()
        view.btnSignUp.performClick()
        // Sign up only asks JS to navigate; the event carries an empty string.
        assertEquals("", ctx.event("goToRegister")!!.data)

        view.formItemEmail.inputField.setText("ann@example.com")
        // The reset goes out for the email typed in the login form, and the server must record
        // exactly that one reset.
        view.btnForgotPassword.performClick()
        view.forgotPassword.btnResetPassword.performClick()
        idleUntil { server.passwordResets == listOf("ann@example.com") }
    }

    @Test
    fun socialSignInEndsInCompletionErrorOrMissingInformation() {
        server.addProviderToken("fb-1", HorizonServer.Identity("facebook", "1", "bo@example.com", "Bo Ray"))
        // MissingInformationManager keeps its values across tests, so they are cleared before the
        // asserts below read them.
        MissingInformationManager.missingInfoSocialPlatformProvider = ""
        MissingInformationManager.missingInformationViewType = null
        activity.reactInstanceManager.setSocialLoginEnabled(true)
        val view = createView()
        // Waits for two providers; the second layOut then creates their buttons.
        idleUntil { view.socialContainer.adapter!!.itemCount == 2 }
        view.layOut()

        // No Google token has been set yet in this test, and this outcome ends in the site
        // property text for an unknown social login error.
        view.socialContainer.tap(SocialButtonType.Google)
        activity.finishStarted(GoogleSignInActivity::class.java)
        idleUntil { view.messageError.text() != null }
        assertEquals(getNetworkingSitePropertiesString(activity, "account.login.socialloginerror.unknown.message"), view.messageError.text())

        // The server identity has no email, so although the screen returns one, the login stops at
        // missing information: a token is kept, the provider is google and the form is
        // ACCOUNT_CREATION.
        server.addProviderToken("g-1", HorizonServer.Identity("google", "2", null, "Cy Fox"))
        GoogleSignInActivity.nextIdToken = "g-1"
        GoogleSignInActivity.nextEmail = "cy@example.com"
        view.socialContainer.tap(SocialButtonType.Google)
        activity.finishStarted(GoogleSignInActivity::class.java)
        idleUntil { ctx.event("goToMissingInfo") != null }
        assertTrue(MissingInformationManager.socialAuthenticationsTokenString.isNotEmpty())
        assertEquals("google", MissingInformationManager.missingInfoSocialPlatformProvider)
        assertEquals("ACCOUNT_CREATION", MissingInformationManager.missingInformationViewType!!.dynamicFormData.identifier)

        // This identity has an email, so Facebook sign-in completes; email and password are both
        // sent as socialLogin, and authMethod names the provider.
        FacebookActivity.nextToken = "fb-1"
        FacebookActivity.nextEmail = "bo@example.com"
        FacebookActivity.nextName = "Bo Ray"
        view.socialContainer.tap(SocialButtonType.Facebook)
        activity.finishStarted(FacebookActivity::class.java)
        idleUntil { ctx.event("loginCompletion") != null }
        val data = ctx.event("loginCompletion")!!.data as JavaOnlyMap
        assertEquals("bo@example.com", server.sessions[data.getString("token")])
        assertEquals(listOf("socialLogin", "socialLogin", "facebook"), listOf("email", "password", "authMethod").map { data.getString(it) })
    }
}
