/*
 * A radio button whose button tint comes from the theme's grey palette. It supplies its own view
 * model and does nothing when a lifecycle owner attaches.
 */
package com.minolio.ecommerce.gravity.radiobutton

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.lifecycle.LifecycleOwner
import com.minolio.ecommerce.gravity.theme.ThemeManager

class GRadioButton
@JvmOverloads
constructor(context: Context, attrs: AttributeSet?) : com.minolio.ecommerce.gravity.common.GRadioButton<GRadioButtonViewState, GRadioButtonViewModel>(context, attrs) {

    override val viewModel: GRadioButtonViewModel = GRadioButtonViewModel()

    init {
        // ColorStateList checks these rows top to bottom and uses the first match. An enabled
        // button gets the darker grey, and a disabled one gets plain grey.
        val states = arrayOf(
                intArrayOf(android.R.attr.state_enabled),
                intArrayOf(-android.R.attr.state_enabled),
                intArrayOf(-android.R.attr.state_checked),
                intArrayOf(android.R.attr.state_pressed)
        )

        val colors = intArrayOf(
                ThemeManager.theme.colors.palette.greys.darker,
                ThemeManager.theme.colors.palette.greys.grey,
                ThemeManager.theme.colors.palette.greys.grey,
                ThemeManager.theme.colors.palette.greys.grey
        )

        buttonTintList = ColorStateList(states, colors)
    }

    // Left empty, so this button observes nothing from the lifecycle owner.
    override fun onLifecycleOwnerAttached(lifecycleOwner: LifecycleOwner) {

    }

}
