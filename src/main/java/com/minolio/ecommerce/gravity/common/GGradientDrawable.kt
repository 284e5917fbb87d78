package com.minolio.ecommerce.gravity.common

import android.graphics.Color
import android.graphics.drawable.GradientDrawable

/**
 * A GradientDrawable that remembers its last solid fill colour as fillColor (GradientDrawable's own
 * getColor returns a ColorStateList).
 */
class GGradientDrawable : GradientDrawable() {
    var fillColor: Int = Color.TRANSPARENT
        private set

    override fun setColor(argb: Int) {
        super.setColor(argb)
        fillColor = argb
    }
}
