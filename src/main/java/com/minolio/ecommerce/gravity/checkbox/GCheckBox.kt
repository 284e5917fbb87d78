package com.minolio.ecommerce.gravity.checkbox

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.CheckBox
import com.minolio.ecommerce.gravity.theme.ThemeManager

/**
 * A check box tinted like the gravity radio button: darker grey when enabled, grey when disabled.
 */
class GCheckBox @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    CheckBox(context, attrs) {

    init {
        buttonTintList = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf(-android.R.attr.state_enabled)),
            intArrayOf(ThemeManager.theme.colors.palette.greys.darker, ThemeManager.theme.colors.palette.greys.grey)
        )
    }
}
