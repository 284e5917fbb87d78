package com.minolio.ecommerce.gravity.common

import android.graphics.Color
import android.graphics.drawable.GradientDrawable

/**
 * A GradientDrawable that remembers its last solid fill colour as color_2 (GradientDrawable's own
 * getColor returns a ColorStateList).
 */
class GGradientDrawable : GradientDrawable() {
    var color_2: Int = Color.TRANSPARENT
        private set

    override fun setColor(argb: Int) {
        super.setColor(argb)
        color_2 = argb
    }
}
