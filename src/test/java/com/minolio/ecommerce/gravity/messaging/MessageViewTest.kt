/*
 * Checks under Robolectric that a MessageView starts GONE and becomes visible for each non-Hidden
 * state set on its view model. For each state it must show the matching icon, message text colour
 * and sub-message visibility. It must keep the last state's texts, and turn GONE again when the
 * state is Hidden.
 */
package com.minolio.ecommerce.gravity.messaging

import android.app.Application
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.minolio.ecommerce.gravity.R
import com.minolio.ecommerce.gravity.theme.ThemeManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MessageViewTest {
    /**
     * JUnit makes a fresh test instance for each test method, so each test gets its own set-up
     * activity.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun eachStateShowsItsIconTextAndColour() {
        // Setting the view as the activity's content attaches it to the activity's window before
        // any state is applied.
        val view = MessageView(activity, null).also { activity.setContentView(it) }
        val message = view.findViewById<TextView>(R.id.message)
        val subMessage = view.findViewById<TextView>(R.id.sub_message)
        // With no state set yet, the view must start out GONE.
        assertEquals(View.GONE, view.visibility)

        // Expected colours are read from the theme's palette at run time, so the test fixes no
        // colour values of its own.
        val colours = ThemeManager.theme.colors
        // state, icon, text colour, sub-message shown
        listOf(
            listOf(MessageViewType.Error("Wrong password"), R.drawable.ic_input_field_error, colours.error.base, View.GONE),
            listOf(MessageViewType.Information("Check your inbox"), R.drawable.ic_input_field_info, colours.info.base, View.GONE),
            listOf(MessageViewType.Success("Reset sent", "jane@example.com"), R.drawable.ic_input_field_success, colours.success.base, View.VISIBLE)
        ).forEach { (state, icon, colour, sub) ->
            view.viewModel.state = state as MessageViewType
            // Every non-Hidden state must make the whole view visible.
            assertEquals(View.VISIBLE, view.visibility)
            // The icon is compared by tag, so the view must tag the ImageView with the drawable
            // resource id it sets, since ImageView has no public getter for that id.
            assertEquals(icon, view.findViewById<ImageView>(R.id.icon).tag)
            assertEquals(colour, message.currentTextColor)
            // Only Success, the one state given a second string, must show the sub-message.
            assertEquals(sub, subMessage.visibility)
        }
        // After the loop the texts must be those of the last state applied, Success.
        assertEquals("Reset sent", message.text.toString())
        assertEquals("jane@example.com", subMessage.text.toString())

        view.viewModel.state = MessageViewType.Hidden
        // Hidden must return the view to GONE.
        assertEquals(View.GONE, view.visibility)
    }
}
