/*
 * Drives the view that the RNTRegisterView manager creates inside MainActivity, with the client
 * pointed at a HorizonServer on the API port. It checks the signUpCompletion event, the stored
 * account and the messages shown. signUp fills the dynamic form by each field's view model name
 * and then clicks sign up. The helpers event, text, tap, layOut and finishStarted come from
 * RNTLoginViewTest in the same package. Unlike the login test, setUp leaves the social login
 * setting alone, and the social test still waits for two providers.
 */
package com.minolio.ecommerce.auth

import com.facebook.FacebookActivity
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ThemedReactContext
import com.google.android.gms.auth.api.signin.GoogleSignInActivity
import com.minolio.ecommerce.MainActivity
import com.minolio.ecommerce.common.getNetworkingSitePropertiesString
import com.minolio.ecommerce.gravity.formItem.FormItem
import com.minolio.ecommerce.gravity.formItem.confirmable.ConfirmableFormItem
import com.minolio.ecommerce.gravity.register.RegisterView
import com.minolio.ecommerce.gravity.socialButton.SocialButtonType
import com.minolio.ecommerce.horizonserver.HorizonServer
import com.minolio.ecommerce.idleUntil
import com.minolio.ecommerce.startServerOnApiPort
import com.minolio.ecommerce.networking.HorizonAPI
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RNTRegisterViewTest {
    private val server = startServerOnApiPort()
    private lateinit var activity: MainActivity
    private lateinit var ctx: ReactApplicationContext
    /**
     * Created once in setUp and not laid out until the social test needs its buttons.
     */
    private lateinit var view: RegisterView

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        HorizonAPI.getInstance(activity).setClient(server.url, activity)
        ctx = activity.reactInstanceManager.currentReactContext as ReactApplicationContext
        val manager = activity.reactInstanceManager.getViewManager("RNTRegisterView") as RNTRegisterViewManager
        view = manager.createView(ThemedReactContext(ctx, activity)) as RegisterView
    }

    @After
    fun tearDown() = server.stop()

    /** Types each value into the form field of that name (both boxes of a confirmable one) and signs up. */
    private fun signUp(values: Map<String, String>) {
        (0 until view.dynamicForm.childCount).map { view.dynamicForm.getChildAt(it) }.forEach { field ->
            when (field) {
                is ConfirmableFormItem -> values[field.viewModel.name]?.let { value ->
                    (0..1).forEach { (field.getChildAt(it) as FormItem).inputField.setText(value) }
                }
                is FormItem -> values[field.viewModel.name]?.let { field.inputField.setText(it) }
            }
        }
        // Fields whose name has no entry in the map keep their contents; the click only starts the
        // request, so callers wait for its result.
        view.signUp.performClick()
    }

    /**
     * Keys are field names. marketingConsent is not among them, yet registerSendsSignUpCompletion
     * expects the consent value to be stored, so the form sends it without input.
     */
    private val ann = mapOf("fullName" to "Ann Lee", "email" to "ann@example.com", "password" to "Secret1")

    @Test
    fun registerSendsSignUpCompletion() {
        signUp(ann)

        idleUntil { ctx.event("signUpCompletion") != null }
        val data = ctx.event("signUpCompletion")!!.data as JavaOnlyMap
        assertEquals("ann@example.com", server.sessions[data.getString("token")])
        assertEquals(listOf("ann@example.com", "Secret1", "thg"), listOf("email", "password", "authMethod").map { data.getString(it) })
        assertEquals("I_CONSENT_TO_RECEIVING_MARKETING_MATERIAL", server.accounts["ann@example.com"]!!.marketingConsent)
    }

    @Test
    fun invalidFormSendsNothingAndTakenEmailShowsTheMessage() {
        // An email of ann@ fails the form's check; the button is still enabled straight after the
        // click, which the test takes as no request having been sent.
        signUp(ann + ("email" to "ann@"))
        assertTrue(view.signUp.isEnabled)

        // With the email taken on the server, the second, valid sign-up fails with this literal
        // message rather than a site property.
        server.accounts["ann@example.com"] = HorizonServer.Account("ann@example.com", "Other1", null, null, null, null, null)
        signUp(ann)
        idleUntil { view.messageView.text() != null }
        assertEquals("An account with this e-mail address already exists. Please sign in.", view.messageView.text())
        assertTrue(ctx.event("signUpCompletion") == null)
    }

    @Test
    fun socialRegistrationEndsInCompletionErrorOrMissingInformation() {
        // MissingInformationManager keeps its values across tests; they are cleared so the asserts
        // below see only this test's outcome.
        MissingInformationManager.missingInfoSocialPlatformProvider = ""
        MissingInformationManager.missingInformationViewType = null
        // Providers load without a setSocialLoginEnabled call here; the layOut after the wait
        // creates the buttons.
        idleUntil { view.socialContainer.adapter!!.itemCount == 2 }
        view.layOut()

        // No Facebook token has been set yet in this test, so the outcome is the unknown social
        // login error.
        view.socialContainer.tap(SocialButtonType.Facebook)
        activity.finishStarted(FacebookActivity::class.java)
        idleUntil { view.messageView.text() != null }
        assertEquals(getNetworkingSitePropertiesString(activity, "account.login.socialloginerror.unknown.message"), view.messageView.text())

        // An identity without an email leads to goToMissingInfo, with provider facebook and a form
        // of six fields.
        server.addProviderToken("fb-2", HorizonServer.Identity("facebook", "2", null, "Cy Fox"))
        FacebookActivity.nextToken = "fb-2"
        FacebookActivity.nextName = "Cy Fox"
        view.socialContainer.tap(SocialButtonType.Facebook)
        activity.finishStarted(FacebookActivity::class.java)
        idleUntil { ctx.event("goToMissingInfo") != null }
        assertEquals("facebook", MissingInformationManager.missingInfoSocialPlatformProvider)
        assertEquals(6, MissingInformationManager.missingInformationViewType!!.dynamicFormData.fields.size)

        // Google with an email completes as a sign-up: the token is a session for that email and
        // authMethod is google.
        server.addProviderToken("g-2", HorizonServer.Identity("google", "3", "di@example.com", "Di Wu"))
        GoogleSignInActivity.nextIdToken = "g-2"
        GoogleSignInActivity.nextEmail = "di@example.com"
        view.socialContainer.tap(SocialButtonType.Google)
        activity.finishStarted(GoogleSignInActivity::class.java)
        idleUntil { ctx.event("signUpCompletion") != null }
        val data = ctx.event("signUpCompletion")!!.data as JavaOnlyMap
        assertEquals("di@example.com", server.sessions[data.getString("token")])
        assertEquals("google", data.getString("authMethod"))
    }
}
