/*
 * Robolectric tests of LoginActivity with social sign-in off, run against a HorizonServer started
 * on a free port. Tests drive the login, register and forgot-password views by typing, clicking
 * and pressing back. They wait with idleUntil for server answers and with settle for UI work. They
 * then check view states, the events sent to JS, and what the server recorded in sessions,
 * accounts and password resets. Two tests follow links into a web-view dialog and check its title
 * and the URL it loaded.
 */
package com.minolio.ecommerce.auth

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.minolio.ecommerce.R
import com.minolio.ecommerce.gravity.dynamicForm.DefaultRegisterForm
import com.minolio.ecommerce.gravity.dynamicForm.DynamicForm
import com.minolio.ecommerce.gravity.forgotpassword.ForgotPasswordViewState
import com.minolio.ecommerce.gravity.formItem.FormItem
import com.minolio.ecommerce.gravity.formItem.FormItemViewState
import com.minolio.ecommerce.gravity.loginform.LoginViewState
import com.minolio.ecommerce.gravity.loyaltyOptin.LoyaltyOptIn
import com.minolio.ecommerce.gravity.marketingconsent.MarketingConsent
import com.minolio.ecommerce.gravity.messaging.MessageView
import com.minolio.ecommerce.gravity.messaging.MessageViewType
import com.minolio.ecommerce.horizonserver.HorizonServer
import com.minolio.ecommerce.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/** The sign-in screen with social sign-in off, against a server stand-in on a free port. */
@RunWith(RobolectricTestRunner::class)
class LoginActivityTest : LoginActivityTestBase(socialLoginEnabled = false) {
    /**
     * A free port is enough here, because no social authenticator needs the fixed API URL port.
     */
    override fun startServer() = HorizonServer.start()

    /** Opens register from login once the server's form is in. */
    private fun openRegister(): LoginActivity = open().also {
        it.loginView.btnSignUp.performClick()
        // The form holds DefaultRegisterForm until the server's form arrives, so any other
        // instance means the fetched form is in. !== compares identity, not content.
        idleUntil { it.register.dynamicForm.viewModel.formLiveData.value !== DefaultRegisterForm }
        settle()
    }

    /**
     * Finds the single child of type T among the form's children. single() fails if no such field
     * is present, or more than one.
     */
    private inline fun <reified T : View> DynamicForm.field() = children().filterIsInstance<T>().single()

    private fun TextView.clickLink(text: String) {
        // The text must be a Spanned, or the cast throws.
        val spanned = this.text as Spanned
        // Picks the one ClickableSpan whose covered text equals the given text and clicks it as a
        // tap would.
        spanned.getSpans(0, spanned.length, ClickableSpan::class.java)
            .single { spanned.substring(spanned.getSpanStart(it), spanned.getSpanEnd(it)) == text }.onClick(this)
    }

    private fun assertWebViewModal(url: String, title: String) {
        // Reads the most recent dialog, so this must be called right after the click that opened
        // it.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(title, dialog.findViewById<TextView>(R.id.web_view_title).text.toString())
        assertEquals(url, shadowOf(dialog.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
    }

    // End to end

    @Test
    fun signInSendsTheTokenToJsAndFinishes() {
        account("ada@example.com")
        val login = open()
        login.loginView.formItemEmail.type("ada@example.com")
        login.loginView.formItemPassword.type("Secret1")
        login.loginView.btnSignIn.performClick()
        idleUntil { login.isFinishing }
        val sent = sent("loginSuccessToken")
        // The returned token must be a session the server opened for this email.
        assertEquals("ada@example.com", server.sessions[sent.getString("token")])
        // A password sign-in reports authMethod "thg" together with the entered credentials.
        assertEquals(listOf("ada@example.com", "Secret1", "thg"), listOf("email", "password", "authMethod").map { sent.getString(it) })
    }

    @Test
    fun registerFillsTheServersFormAndSendsTheNewAccountToJs() {
        val login = openRegister()
        assertEquals(1, events("registerLoaded").size)
        val form = login.register.dynamicForm
        // These are the server's form fields in order. fill follows this order, so three values
        // cover name, email and password.
        assertEquals(listOf("fullName", "email", "password", "phoneNumber", "referrerCode", "marketingConsent"),
            form.viewModel.formLiveData.value!!.fields.map { it.name })
        form.fill("Ada Lovelace", "ada@example.com", "Secret1")
        login.register.signUp.performClick()
        idleUntil { login.isFinishing }
        val sent = sent("signUpSuccessToken")
        assertEquals("ada@example.com", server.sessions[sent.getString("token")])
        // fill gives marketingConsent no value, yet the value sent is
        // I_CONSENT_TO_RECEIVING_MARKETING_MATERIAL.
        assertEquals(listOf("ada@example.com", "Secret1", "thg", "I_CONSENT_TO_RECEIVING_MARKETING_MATERIAL"),
            listOf("email", "password", "authMethod", "marketingConsent").map { sent.getString(it) })
        assertEquals("Ada Lovelace", server.accounts["ada@example.com"]!!.fullName)
    }

    @Test
    fun forgotPasswordSendsTheResetAndShowsResetDetailsSent() {
        account("ada@example.com")
        val login = open()
        login.loginView.formItemEmail.type("ada@example.com")
        // No email is typed on the forgot-password view, so the reset uses the one typed on the
        // login view.
        login.loginView.btnForgotPassword.performClick()
        val forgot = login.loginView.forgotPassword
        forgot.btnResetPassword.performClick()
        idleUntil { forgot.viewModel.state is ForgotPasswordViewState.ResetDetailsSent }
        assertEquals(ForgotPasswordViewState.ResetDetailsSent("ada@example.com"), forgot.viewModel.state)
        assertEquals(listOf("ada@example.com"), server.passwordResets)
        assertEquals(MessageViewType.Success(app.getString(R.string.account_login_passwordreset_success_summary), "ada@example.com"),
            forgot.findViewById<MessageView>(R.id.reset_details_message_view).viewModel.state)
        // Start again returns to email input, and cancel then puts the login view back in its
        // Login state.
        forgot.findViewById<View>(R.id.btn_start_again).performClick()
        assertEquals(ForgotPasswordViewState.InputEmailState, forgot.viewModel.state)
        forgot.btnCancel.performClick()
        assertEquals(LoginViewState.Login, login.loginView.viewModel.state)
    }

    @Test
    fun registerOnlyModeOpensRegisterAndBackLeavesWithAnEmptyToken() {
        val login = open("LOGIN" to false)
        // "LOGIN" set to false opens register directly, with the login view gone.
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(login.loginView.visibility, login.register.visibility))
        login.onBackPressed()
        assertTrue(login.isFinishing)
        val sent = sent("loginSuccessToken")
        // Backing out of register-only mode still sends loginSuccessToken, with token, email and
        // password all empty strings.
        assertEquals(listOf("", "", ""), listOf("token", "email", "password").map { sent.getString(it) })
    }

    // Sign in

    @Test
    fun aWrongPasswordShowsTheServersErrorAndABlankFieldSendsNothing() {
        account("ada@example.com")
        val login = open()
        login.loginView.formItemEmail.type("ada@example.com")
        // With no password typed, the click sends nothing: the button stays enabled and no error
        // message appears.
        login.loginView.btnSignIn.performClick()
        settle()
        assertTrue(login.loginView.btnSignIn.isEnabled)
        assertEquals(MessageViewType.Hidden, login.loginView.messageError.viewModel.state)
        login.loginView.formItemPassword.type("Wrong1")
        login.loginView.btnSignIn.performClick()
        idleUntil { events("loginFailed").isNotEmpty() }
        assertEquals("standard", sent("loginFailed").getString("loginType"))
        // The shown error is the server's site text for failedlogin, read from the same map the
        // server serves.
        assertEquals(MessageViewType.Error(server.siteProperties["FRONTEND"]!!["account.login.error.failedlogin.message"]!!), login.loginView.messageError.viewModel.state)
        assertTrue(!login.isFinishing && server.sessions.isEmpty())
    }

    // Register

    @Test
    fun theDefaultRegisterFormServesWhenTheServersFormCannotBeHad() {
        // Stopping the server first makes the register form request fail.
        server.stop()
        val login = open("LOGIN" to false)
        // Waits for the NETWORK log of the failed request before checking the fallback form.
        idleUntil { ShadowLog.getLogsForTag("NETWORK").any { it.msg.startsWith("Request failed") } }
        settle()
        assertSame(DefaultRegisterForm, login.register.dynamicForm.viewModel.formLiveData.value)
        // The form has one child view per field of the default form.
        assertEquals(DefaultRegisterForm.fields.size, login.register.dynamicForm.childCount)
    }

    @Test
    fun invalidFieldsShowTheirErrorsScrollToTheFirstAndSendNothing() {
        val login = openRegister()
        val form = login.register.dynamicForm
        // "ada@example" is treated as invalid here, as "nobody@example" is in the forgot-password
        // test. The password is left empty.
        form.fill("Ada Lovelace", "ada@example")
        // The form's second child wraps the email FormItem as its own first child.
        val email = (form.getChildAt(1) as ViewGroup).getChildAt(0) as FormItem
        // One item height above the item, as it stands when the button is pressed
        val scrollToEmail = IntArray(2).also { email.getLocationOnScreen(it) }[1] - email.height
        login.register.signUp.performClick()
        settle(1000)
        login.register.computeScroll() // the scroll animation's step a drawn frame takes
        assertTrue(email.viewModel.state is FormItemViewState.Error)
        assertTrue(email.inputField.hasFocus())
        // scrollY must equal the value taken before the click. For example, an email item at
        // screen y 400 that is 120 high gives 280.
        assertEquals(scrollToEmail, login.register.scrollY)
        // Invalid input leaves the button enabled and creates no account on the server.
        assertTrue(login.register.signUp.isEnabled && server.accounts.isEmpty())
    }

    @Test
    fun aTakenEmailShowsTheMessageAndEmitsRegisterFailed() {
        // The email is already registered, so the server refuses the new account.
        account("ada@example.com")
        val login = openRegister()
        login.register.dynamicForm.fill("Ada Lovelace", "ada@example.com", "Secret1")
        login.register.signUp.performClick()
        idleUntil { events("registerFailed").isNotEmpty() }
        assertEquals("standard", sent("registerFailed").getString("registerType"))
        assertEquals(MessageViewType.Error(app.getString(R.string.account_login_error_accountexists_message)),
            login.register.messageView.viewModel.state)
        assertFalse(login.isFinishing)
    }

    @Test
    fun refusingMarketingEmitsTheOptOut() {
        val login = openRegister()
        val consent = login.register.dynamicForm.field<MarketingConsent>()
        val options = consent.findViewById<RecyclerView>(R.id.radio_option)
        // The second radio option is the opt-out. Choosing it sets the consent value and emits one
        // marketingOptOutSelection event.
        options.getChildAt(1).findViewById<View>(R.id.radio_button).performClick()
        assertEquals("I_DO_NOT_CONSENT_TO_RECEIVING_MARKETING_MATERIAL", consent.viewModel.inputValue)
        assertEquals(1, events("marketingOptOutSelection").size)
    }

    @Test
    fun theLoyaltyOptInShowsItsTextWithTheTermsLink() {
        // Appending a LOYALTY_OPT_IN field to the server's form makes the register form show a
        // LoyaltyOptIn item.
        server.registerFields.add(HorizonServer.FormField("loyaltyOptIn", "LOYALTY_OPT_IN", false, false, emptyList()))
        val login = openRegister()
        val checkBox = login.register.dynamicForm.field<LoyaltyOptIn>().findViewById<TextView>(R.id.checkbox)
        val link = app.getString(R.string.account_register_loyalty_terms_text)
        // The checkbox text is the field label, a space, then the terms link text.
        assertEquals("${app.getString(R.string.form_fieldname_loyaltyoptin)} $link", checkBox.text.toString())
        checkBox.clickLink(link)
        // The link opens the loyalty terms in the web-view dialog, titled with the link text.
        assertWebViewModal("https://localhost/loyalty-terms", link)
    }

    @Test
    fun theTermsAndPrivacyLinksOpenInTheWebViewModal() {
        val terms = openRegister().register.findViewById<TextView>(R.id.txt_register_terms_and_conditions)
        terms.clickLink("Terms and Conditions")
        assertWebViewModal("https://localhost/terms-and-conditions", "Terms and Conditions")
        terms.clickLink("Privacy Policy")
        assertWebViewModal("https://localhost/privacy-policy", "Privacy Policy")
    }

    // Forgot password

    @Test
    fun anUnknownEmailShowsTheServersErrorOnTheFieldAndAnInvalidOneSendsNothing() {
        val login = open()
        login.loginView.btnForgotPassword.performClick()
        val forgot = login.loginView.forgotPassword
        forgot.formItemEmail.type("nobody@example")
        forgot.btnResetPassword.performClick()
        settle()
        // The invalid email sends nothing: the button stays enabled and the view stays in email
        // input.
        assertTrue(forgot.btnResetPassword.isEnabled)
        assertEquals(ForgotPasswordViewState.InputEmailState, forgot.viewModel.state)
        forgot.formItemEmail.type("nobody@example.com")
        forgot.btnResetPassword.performClick()
        // The button is enabled again once the server has answered, which is what this waits for.
        idleUntil { forgot.btnResetPassword.isEnabled }
        // The server's refusal shows as an error on the email field itself.
        assertEquals(FormItemViewState.Error("No account is registered with this e-mail address."), forgot.formItemEmail.viewModel.state)
        assertTrue(server.passwordResets.isEmpty())
    }

    // Social sign-in, screen modes and back

    @Test
    fun withSocialSignInOffTheSocialPartsAreRemovedAndTheServersTextsStillLoad() {
        val login = open()
        // Every social part on both the login and register views is gone when the remote config
        // flag is off.
        listOf(login.loginView.socialContainer, login.loginView.orSignInWithTitle, login.register.socialContainer,
            login.register.registerWithSocialLoginTitle, login.register.registerDynamicFormTitle).forEach { assertEquals(View.GONE, it.visibility) }
        // The server's site texts still replace the local title with social sign-in off.
        idleUntil { login.loginView.loginTitle.text.toString() == "Sign in to your account" }
    }

    @Test
    fun backFromRegisterReturnsToLogin() {
        val login = openRegister()
        login.onBackPressed()
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(login.loginView.visibility, login.register.visibility))
        // loginLoaded counts the first opening and the return from register, hence two.
        assertEquals(2, events("loginLoaded").size)
        assertFalse(login.isFinishing)
    }

    @Test
    fun backFromForgotPasswordOrResetSentReturnsToLoginWithTheEmailInputReset() {
        account("ada@example.com")
        val login = open()
        login.loginView.formItemEmail.type("ada@example.com")
        login.loginView.btnForgotPassword.performClick()
        login.loginView.forgotPassword.btnResetPassword.performClick()
        idleUntil { login.loginView.forgotPassword.viewModel.state is ForgotPasswordViewState.ResetDetailsSent }
        login.onBackPressed()
        assertEquals(LoginViewState.Login, login.loginView.viewModel.state)
        // Going back from the reset-sent state also returns forgot-password to email input.
        assertEquals(ForgotPasswordViewState.InputEmailState, login.loginView.forgotPassword.viewModel.state)
        assertEquals(2, events("loginLoaded").size)
        assertFalse(login.isFinishing)
    }
}
