package com.minolio.ecommerce.gravity.theme

import android.graphics.Color
import android.graphics.Paint

/**
 * The design system's colours (ARGB ints). The defaults are a neutral palette with dark text on
 * light backgrounds.
 */
class Theme(
    val colors: Colors = Colors(),
    val formgroup: FormGroup = FormGroup(),
    val button: Button = Button()
) {
    object Property {
        /**
         * value holds the Paint flags for the decoration.
         */
        enum class TextDecoration(val value: Int) {
            NONE(0),
            UNDERLINE(Paint.UNDERLINE_TEXT_FLAG),
            LINE_THROUGH(Paint.STRIKE_THRU_TEXT_FLAG)
        }
    }

    class Colors(
        val palette: Palette = Palette(),
        val error: Tone = Tone(0xFFC62828.toInt(), 0xFFFDECEA.toInt()),
        val info: Tone = Tone(0xFF1565C0.toInt(), 0xFFE3F2FD.toInt()),
        val success: Tone = Tone(0xFF2E7D32.toInt(), 0xFFE8F5E9.toInt())
    )

    class Palette(val brand: Brand = Brand(), val greys: Greys = Greys())

    class Brand(val base: Int = BRAND, val darkest: Int = BRAND_DARKEST)

    class Greys(
        val white: Int = WHITE,
        val light: Int = LIGHT,
        val grey: Int = GREY,
        val dark: Int = DARK,
        val darker: Int = DARKER
    )

    class Tone(val base: Int, val light: Int)

    class FormGroup(val general: General = General(), val input: Input = Input())

    class General(val background: Int = WHITE, val border: Border = Border())

    class Border(
        val default: BorderState = BorderState(GREY),
        val focus: BorderState = BorderState(BRAND),
        val active: BorderState = BorderState(DARKER),
        val disabled: BorderState = BorderState(LIGHT)
    )

    class BorderState(val color: Int)

    class Input(val autofillColor: Int = DARKER)

    class Button(
        val high: Emphasis = Emphasis(
            Regular(
                default = ButtonState(BRAND, BRAND, WHITE),
                active = ButtonState(BRAND_DARKEST, BRAND_DARKEST, WHITE),
                disabled = ButtonState(LIGHT, LIGHT, GREY)
            )
        ),
        val medium: Emphasis = Emphasis(
            Regular(
                default = ButtonState(WHITE, BRAND, BRAND),
                active = ButtonState(LIGHT, BRAND, BRAND),
                disabled = ButtonState(WHITE, LIGHT, GREY)
            )
        ),
        val low: Emphasis = Emphasis(
            Regular(
                default = ButtonState(Color.TRANSPARENT, Color.TRANSPARENT, BRAND, Property.TextDecoration.UNDERLINE),
                active = ButtonState(Color.TRANSPARENT, Color.TRANSPARENT, BRAND_DARKEST, Property.TextDecoration.UNDERLINE),
                disabled = ButtonState(Color.TRANSPARENT, Color.TRANSPARENT, GREY)
            )
        )
    )

    class Emphasis(val regular: Regular)

    class Regular(val default: ButtonState, val active: ButtonState, val disabled: ButtonState)

    class ButtonState(
        val backgroundColor: Int,
        val borderColor: Int,
        val color: Int,
        val textDecoration: Property.TextDecoration = Property.TextDecoration.NONE
    )

    private companion object {
        const val BRAND = 0xFF1E3A5F.toInt()
        const val BRAND_DARKEST = 0xFF0B1A2E.toInt()
        const val WHITE = 0xFFFFFFFF.toInt()
        const val LIGHT = 0xFFEEEEEE.toInt()
        const val GREY = 0xFF9E9E9E.toInt()
        const val DARK = 0xFF616161.toInt()
        const val DARKER = 0xFF333333.toInt()
    }
}
