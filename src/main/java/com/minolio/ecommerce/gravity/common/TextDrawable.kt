/*
 * Draws one line of text in the theme's darker grey at 14 sp and reports the measured text size as
 * its intrinsic size, so a view can give it exactly that much room; alpha and colour filter are
 * applied to its Paint.
 */
package com.minolio.ecommerce.gravity.common

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.util.TypedValue
import com.minolio.ecommerce.gravity.theme.ThemeManager
import kotlin.math.ceil

/**
 * Draws a short text, such as the "Show"/"Hide" label of a password field, sized to fit it.
 */
class TextDrawable(resources: Resources, private val text: String?) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ThemeManager.theme.colors.palette.greys.darker
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, resources.displayMetrics)
    }

    override fun draw(canvas: Canvas) {
        // A null text draws nothing and also measures 0 wide.
        text ?: return
        // Centres the text vertically in the bounds.
        val baseline = bounds.exactCenterY() - (paint.ascent() + paint.descent()) / 2
        // The text starts at the left bound, so any extra width in the bounds stays empty on the
        // right.
        canvas.drawText(text, bounds.left.toFloat(), baseline, paint)
    }

    override fun getIntrinsicWidth() = ceil(paint.measureText(text ?: "")).toInt()

    /**
     * Ascent is negative, so with e.g. ascent -15 and descent 4 the height is 4 - (-15) = 19 px.
     */
    override fun getIntrinsicHeight() = paint.fontMetricsInt.let { it.descent - it.ascent }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    /**
     * Always translucent, since the anti-aliased glyph edges are partly transparent.
     */
    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
