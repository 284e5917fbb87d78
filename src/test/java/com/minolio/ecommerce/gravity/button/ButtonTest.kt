/*
 * Checks how Button turns touches, enabled state and emphasis into its look, compared with the
 * colours in ThemeManager's button theme. styled creates a button and sets a ButtonStyle on its
 * view model. touch sends one motion event at point (10, 10). fill and underlined read back the
 * drawn background colour and the underline text flag, so the assertions test what is painted, not
 * just the model.
 */
package com.minolio.ecommerce.gravity.button

import android.app.Application
import android.graphics.Paint
import android.view.MotionEvent
import androidx.appcompat.app.AppCompatActivity
import com.minolio.ecommerce.gravity.R
import com.minolio.ecommerce.gravity.button.style.ButtonEmphasis
import com.minolio.ecommerce.gravity.button.style.ButtonStyle
import com.minolio.ecommerce.gravity.common.GGradientDrawable
import com.minolio.ecommerce.gravity.theme.ThemeManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ButtonTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val theme = ThemeManager.theme.button

    private fun styled(emphasis: ButtonEmphasis) = Button(activity).apply { viewModel.state = ButtonStyle(emphasis) }

    /**
     * Event and down times and meta state are all zero; only the action changes between calls.
     */
    private fun Button.touch(action: Int) = dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10f, 10f, 0))

    /**
     * The cast requires a GGradientDrawable background, so this is only read on buttons that keep
     * one; low emphasis has none.
     */
    private val Button.fill get() = (background as GGradientDrawable).fillColor

    /**
     * The bitwise and isolates the underline bit from the other paint flags.
     */
    private val Button.underlined get() = paintFlags and Paint.UNDERLINE_TEXT_FLAG != 0

    @Test
    fun aPressShowsTheActiveLookUntilReleasedOrCancelledAndALowButtonKeepsNoBackground() {
        val high = styled(ButtonEmphasis.HIGH)
        high.touch(MotionEvent.ACTION_DOWN)
        assertEquals(theme.high.regular.active.backgroundColor, high.fill)
        // A cancel ends the press like a release: the fill goes back to the default colour.
        high.touch(MotionEvent.ACTION_CANCEL)
        assertEquals(theme.high.regular.default.backgroundColor, high.fill)

        val low = styled(ButtonEmphasis.LOW)
        low.touch(MotionEvent.ACTION_DOWN)
        // Low emphasis keeps a null background even while pressed.
        assertNull(low.background)
    }

    @Test
    fun aStyleThatLeavesLowEmphasisDropsTheUnderline() {
        val button = styled(ButtonEmphasis.LOW)
        assertEquals(true, button.underlined)
        // Changing the style away from low emphasis must clear the underline that low emphasis
        // set.
        button.viewModel.state = ButtonStyle(ButtonEmphasis.MEDIUM)
        assertFalse(button.underlined)
    }

    @Test
    fun anInflatedButtonIsDisabledInItsOwnEmphasisAndMayBeInflatedDisabled() {
        // Builds the button from an attribute set, as inflation from XML would, with emphasis set
        // to low.
        val low = Button(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.emphasis, "low").build())
        low.isEnabled = false
        assertNull(low.background)
        assertEquals(theme.low.regular.disabled.color, low.currentTextColor)

        // No emphasis attribute is given, so the high-emphasis disabled colour is expected from a
        // button inflated with enabled false.
        val disabled = Button(activity, Robolectric.buildAttributeSet().addAttribute(android.R.attr.enabled, "false").build())
        assertFalse(disabled.isEnabled)
        assertEquals(theme.high.regular.disabled.backgroundColor, disabled.fill)
    }
}
