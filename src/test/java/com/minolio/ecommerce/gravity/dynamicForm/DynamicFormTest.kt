/*
 * Checks that DynamicForm builds one child view for each known field of a FormModel, and that
 * those children validate input and report their values. The first test runs a table of validator
 * names through plain text fields. The second covers the confirmable email and password pairs of
 * DefaultRegisterForm. The third covers the marketing-consent radio group and the loyalty
 * checkbox. Children are found by index in the order of the model's fields, so adding or
 * reordering known fields changes which views the casts here reach.
 */
package com.minolio.ecommerce.gravity.dynamicForm

import android.app.Application
import android.os.Looper
import android.text.SpannableString
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.minolio.ecommerce.gravity.R
import com.minolio.ecommerce.gravity.formItem.FormItem
import com.minolio.ecommerce.gravity.formItem.confirmable.ConfirmableFormItem
import com.minolio.ecommerce.gravity.loyaltyOptin.LoyaltyOptIn
import com.minolio.ecommerce.gravity.loyaltyOptin.LoyaltyOptInViewState
import com.minolio.ecommerce.gravity.marketingconsent.MarketingConsent
import com.minolio.ecommerce.gravity.messaging.MessageView
import com.minolio.ecommerce.gravity.option.Option
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DynamicFormTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val form = DynamicForm(activity).also { activity.setContentView(it) }

    /**
     * Returns the message text only while the MessageView with the given id is visible, else null.
     */
    private fun View.shownMessage(id: Int): String? = findViewById<MessageView>(id)
        .takeIf { it.visibility == View.VISIBLE }?.findViewById<TextView>(R.id.message)?.text?.toString()

    /**
     * Setting the text goes through the item's own input field, so the item's listeners see each
     * edit.
     */
    private fun FormItem.enter(text: String) = inputField.setText(text)

    @Test
    fun eachValidatorGivesItsRuleAndMessage() {
        // validator, argument, a breaking value, a meeting value, the message shown
        val table = listOf(
            listOf("EMAIL_VALIDATION", "", "jane@", "jane@example.com", "Please enter a valid nickname"),
            listOf("MAX_LENGTH", "3", "abcd", "abc", "nickname must be at most 3 characters"),
            listOf("MIN_LENGTH", "2", "a", "ab", "nickname must be at least 2 characters"),
            listOf("NO_DIGITS", null, "ab1", "ab", "nickname must not contain digits"),
            listOf("NO_SPECIAL_CHARACTERS", null, "a!b", "a b", "nickname must not contain special characters"),
            listOf("MIN_UPPERCASE", "1", "ab", "aB", "nickname must contain at least 1 upper-case letters"),
            listOf("MIN_LOWERCASE", "2", "ABc", "Abc", "nickname must contain at least 2 lower-case letters"),
            listOf("MIN_NUMBERS", "2", "a1", "a12", "nickname must contain at least 2 numbers"),
            listOf("MIN_SPECIAL_CHARACTERS", "1", "ab", "a-b", "nickname must contain at least 1 special characters"),
            listOf("REGEX_MATCHES", "^[0-9]+$", "12a", "12", "Please enter a valid nickname")
        )
        // Each row becomes one required TEXT field named nickname with a single validator, which
        // is why most messages start with nickname.
        val fields = table.map { FormFieldModel("nickname", "TEXT", listOf(FormFieldValidatorModel(it[0]!!, it[1])), isRequired = true) }
        // A field of an unknown type is left out.
        form.viewModel.setForm(FormModel("TEST", fields + FormFieldModel("birthday", "DATE")))
        // Ten rows give ten children; the DATE field adds none.
        assertEquals(table.size, form.childCount)

        // For each row the breaking value must fail and show the message, then the meeting value
        // must pass. For example, MIN_LOWERCASE with argument 2 rejects ABc, which has one
        // lower-case letter, and accepts Abc, which has two.
        table.forEachIndexed { i, row ->
            val item = form.getChildAt(i) as FormItem
            item.enter(row[2]!!)
            // Passing the validator name as the assertion message shows which row failed.
            assertFalse(row[0], item.viewModel.validateField())
            assertEquals(row[4], item.shownMessage(R.id.message_view))
            item.enter(row[3]!!)
            assertTrue(row[0], item.viewModel.validateField())
        }
    }

    @Test
    fun confirmablePairsMustMatch() {
        form.viewModel.setForm(DefaultRegisterForm)
        // Children 1 and 2 of the register form are cast as the email and password pairs; child 0
        // is not used here.
        val email = form.getChildAt(1) as ConfirmableFormItem
        val password = form.getChildAt(2) as ConfirmableFormItem
        // In a confirmable item, child 0 is the main field and child 1 the confirmation field.
        fun ConfirmableFormItem.enter(main: String, confirmation: String) {
            (getChildAt(0) as FormItem).enter(main)
            (getChildAt(1) as FormItem).enter(confirmation)
        }
        fun ConfirmableFormItem.messages() = (0..1).map { getChildAt(it).shownMessage(R.id.message_view) }

        // An invalid main field shows only its own error.
        email.enter("jane@", "jane@example.com")
        assertFalse(email.viewModel.validateField())
        assertEquals(listOf("Please enter a valid Email address", null), email.messages())

        email.enter("jane@example.com", "jane@example.org")
        assertFalse(email.viewModel.validateField())
        // With a valid main field but a different confirmation, only the confirmation field shows
        // the mismatch message.
        assertEquals(listOf(null, "Email address does not match"), email.messages())
        // While the pair disagrees, the combined inputValue stays empty. It gives the email only
        // once both fields match.
        assertEquals("", email.viewModel.inputValue)
        email.enter("jane@example.com", "jane@example.com")
        assertEquals(listOf(null, null), email.messages())
        assertTrue(email.viewModel.validateField())
        assertEquals("jane@example.com", email.viewModel.inputValue)

        // Passwords are compared case-sensitively.
        password.enter("Secret1", "secret1")
        // Secret1 and secret1 differ only in case, and they still fail to match.
        assertFalse(password.viewModel.validateField())
        assertEquals(listOf(null, "Password does not match"), password.messages())
        password.enter("Secret1", "Secret1")
        assertTrue(password.viewModel.validateField())
        assertEquals("Secret1", password.viewModel.inputValue)
    }

    @Test
    fun marketingConsentAndLoyaltyOptInGiveTheirValues() {
        val consentOptions = mutableListOf("I_CONSENT_TO_RECEIVING_MARKETING_MATERIAL",
            "I_DO_NOT_CONSENT_TO_RECEIVING_MARKETING_MATERIAL", "KEEP_EXISTING_MARKETING_PREFERENCES")
        form.viewModel.setForm(FormModel("TEST", listOf(
            FormFieldModel("marketingConsent", "MARKETING_CONSENT", isRequired = true, options = consentOptions),
            FormFieldModel("loyaltyOptIn", "LOYALTY_OPT_IN")
        )))
        val consent = form.getChildAt(0) as MarketingConsent
        val loyalty = form.getChildAt(1) as LoyaltyOptIn
        // The screens give the opt-in its text once the form is built.
        loyalty.viewModel.state = LoyaltyOptInViewState(listOf(SpannableString("Join our loyalty programme")))
        var optOuts = 0
        // The callback counts option changes. It is expected once after choosing the opt-out, and
        // choosing consent later leaves the count at 1.
        consent.setOnOptionStateChangedCallback { optOuts++ }
        // Runs work posted to the main looper before the options are looked up.
        shadowOf(Looper.getMainLooper()).idle()

        val radios = consent.findViewById<Option>(R.id.radio_option)
        // Clicks the radio button inside the option at index, then idles so the change is applied
        // before checking.
        fun tapRadio(index: Int) {
            radios.getChildAt(index).findViewById<View>(R.id.radio_button).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Three codes are given but only two radios appear; taps at 0 and 1 map to consent and no
        // consent.
        assertEquals(2, radios.childCount)
        // Consent is already selected before any tap.
        assertEquals("I_CONSENT_TO_RECEIVING_MARKETING_MATERIAL", consent.viewModel.inputValue)
        tapRadio(1)
        assertEquals("I_DO_NOT_CONSENT_TO_RECEIVING_MARKETING_MATERIAL", consent.viewModel.inputValue)
        assertEquals(1, optOuts)

        // Required with no choice: the error names the field until an option is chosen.
        consent.viewModel.inputValue = ""
        assertFalse(consent.viewModel.validateField())
        // The required message names the field by its label, Marketing consent.
        assertEquals("Marketing consent is required", consent.shownMessage(R.id.message_View))
        tapRadio(0)
        assertEquals("I_CONSENT_TO_RECEIVING_MARKETING_MATERIAL", consent.viewModel.inputValue)
        // Choosing an option hides the required message again.
        assertEquals(null, consent.shownMessage(R.id.message_View))
        assertEquals(1, optOuts)

        val checkbox = loyalty.findViewById<Option>(R.id.selection_option).getChildAt(0).findViewById<View>(R.id.checkbox)
        // The opt-in reports its state as the strings true and false. It starts as true, and one
        // click on the checkbox turns it to false.
        assertEquals("true", loyalty.viewModel.inputValue)
        checkbox.performClick()
        assertEquals("false", loyalty.viewModel.inputValue)
    }
}
