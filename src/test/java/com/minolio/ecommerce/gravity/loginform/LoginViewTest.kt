/*
 * Checks LoginView's titles, button labels and email validation, and that remote site properties
 * replace its local strings. Expected titles are read from the same string resources the view
 * uses, while the button labels are asserted literally. The @After method resets the remote
 * properties held by GravitySiteProperties to an empty map, so overrides set in one test do not
 * reach the next.
 */
package com.minolio.ecommerce.gravity.loginform

import android.app.Application
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.minolio.ecommerce.gravity.R
import com.minolio.ecommerce.gravity.common.GravitySiteProperties
import com.minolio.ecommerce.gravity.formItem.FormItem
import com.minolio.ecommerce.gravity.messaging.MessageView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LoginViewTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @After
    fun clearRemoteProperties() = GravitySiteProperties.getInstance(activity).setRemoteSiteProperties(emptyMap())

    /**
     * The view is placed in the activity so its children exist and can be found by id.
     */
    private fun loginView() = LoginView(activity, null).also { activity.setContentView(it) }

    /** The item's message text, or null while the message is hidden. */
    private fun FormItem.shownMessage(): String? = findViewById<MessageView>(R.id.message_view)
        .takeIf { it.visibility == View.VISIBLE }?.findViewById<TextView>(R.id.message)?.text?.toString()

    @Test
    fun loginViewShowsItsTextsAndChecksTheEmail() {
        val view = loginView()
        assertEquals(activity.getString(R.string.account_login_existingcustomers_title), view.loginTitle.text.toString())
        assertEquals("SIGN IN", view.btnSignIn.text.toString())
        assertEquals("CREATE AN ACCOUNT", view.btnSignUp.text.toString())
        assertEquals(activity.getString(R.string.account_login_newcustomers_title), view.newToGravityTitle.text.toString())
        assertEquals(activity.getString(R.string.account_socialLogin_facebook_header_text_login), view.orSignInWithTitle.text.toString())
        // The email item's label is read from its txt_label child.
        assertEquals("Email address", view.formItemEmail.findViewById<TextView>(R.id.txt_label).text.toString())

        val email = view.formItemEmail
        email.inputField.setText("jane.example.com")
        // jane.example.com has no @ sign, so the email rule fails.
        assertFalse(email.viewModel.validateField())
        assertEquals("Please enter a valid Email address", email.shownMessage())
        // While the error shows, each edit is checked again.
        email.inputField.setText("jane@example.com")
        assertEquals(null, email.shownMessage())
        assertTrue(email.viewModel.validateField())
    }

    @Test
    fun remoteSitePropertiesOverrideLocalStrings() {
        val view = loginView()
        // These keys differ in case from the keys the view looks up, so the match is expected to
        // ignore case.
        view.viewModel.setRemoteSiteProperties(mapOf(
            "ACCOUNT.LOGIN.EXISTINGCUSTOMERS.TITLE" to "<b>Welcome</b> &amp; sign in",
            "general.form.input.validation.email" to "\${path} looks wrong"
        ))
        // The bold tags are dropped and &amp; becomes a plain ampersand.
        assertEquals("Welcome & sign in", view.loginTitle.text.toString())
        // Sign-in has no remote key, so its local text stays.
        assertEquals("SIGN IN", view.btnSignIn.text.toString())

        view.formItemEmail.inputField.setText("jane")
        view.formItemEmail.viewModel.validateField()
        // The path placeholder is filled with the field label, Email address.
        assertEquals("Email address looks wrong", view.formItemEmail.shownMessage())
    }
}
