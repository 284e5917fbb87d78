/*
 * Checks a single FormItem's validation message and its input border as text, focus and enabled
 * state change. The item sits in a LinearLayout beside a plain EditText, so moving focus to other
 * is how a test makes the item lose focus. shownMessage reads the message text only while it is
 * visible, and border reads the stroke colour of the input field's background drawable.
 */
package com.minolio.ecommerce.gravity.formItem

import android.app.Application
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.minolio.ecommerce.gravity.R
import com.minolio.ecommerce.gravity.inputField.InputField
import com.minolio.ecommerce.gravity.messaging.MessageView
import com.minolio.ecommerce.gravity.theme.ThemeManager
import com.minolio.ecommerce.gravity.validation.ValidationRule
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
class FormItemTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val item = FormItem(activity, null)
    private val other = EditText(activity)

    init {
        // Both views must be attached to a window so requestFocus can move focus between them.
        activity.setContentView(LinearLayout(activity).apply { addView(item); addView(other) })
    }

    private fun shownMessage(): String? = item.findViewById<MessageView>(R.id.message_view)
        .takeIf { it.visibility == View.VISIBLE }?.findViewById<TextView>(R.id.message)?.text?.toString()

    private fun InputField.border() = shadowOf(background as android.graphics.drawable.GradientDrawable).strokeColor

    @Test
    fun requiredFieldAndFirstBrokenRuleAreShown() {
        // The label is trimmed in the required message: " Full name " gives "Full name is
        // required".
        item.viewModel.field = Pair(" Full name ", true)
        assertFalse(item.viewModel.validateField())
        assertEquals("Full name is required", shownMessage())

        // Rules are checked in set order and only the first broken one is shown. ab1 breaks both
        // rules but shows Too short; abcde1 has length 6, passes the length rule and shows No
        // digits.
        item.viewModel.validationRules = linkedSetOf(
            ValidationRule.MinLengthValidationRule(5, "Too short"),
            ValidationRule.NoDigitsValidationRule("No digits")
        )
        // Once the error is showing, each edit is checked again without a further validateField
        // call.
        item.inputField.setText("ab1")
        assertEquals("Too short", shownMessage())
        item.inputField.setText("abcde1")
        assertEquals("No digits", shownMessage())
        item.inputField.setText("abcdef")
        assertEquals(null, shownMessage())
        assertTrue(item.viewModel.valid)

        // A field that is not required passes with empty text and clears the message.
        item.viewModel.field = Pair("Nickname", false)
        item.inputField.setText("")
        assertTrue(item.viewModel.validateField())
        assertEquals(null, shownMessage())
    }

    @Test
    fun inputFieldBorderFollowsTheItemState() {
        val border = ThemeManager.theme.formgroup.general.border
        item.viewModel.field = Pair("Email", true)
        item.viewModel.validationRules = setOf(ValidationRule.EmailValidationRule("Bad email"))
        // Before any focus or validation, the border uses the default colour.
        assertEquals(border.default.color, item.inputField.border())

        item.inputField.requestFocus()
        assertEquals(border.focus.color, item.inputField.border())
        // The invalid text is entered while focused; the error appears only once focus moves away.
        item.inputField.setText("jane")
        other.requestFocus()
        // Losing focus validates the field: jane fails the email rule, so the border takes the
        // error colour.
        assertEquals(ThemeManager.theme.colors.error.base, item.inputField.border())
        assertEquals("Bad email", shownMessage())

        item.inputField.requestFocus()
        item.inputField.setText("jane@example.com")
        other.requestFocus()
        // A valid value after losing focus gives the active colour, not the default one.
        assertEquals(border.active.color, item.inputField.border())
        assertEquals(null, shownMessage())

        // Disabling outweighs focus: the border shows the disabled colour and the inner input
        // field is disabled too.
        item.isEnabled = false
        item.inputField.requestFocus()
        assertEquals(border.disabled.color, item.inputField.border())
        assertFalse(item.inputField.isEnabled)
    }
}
