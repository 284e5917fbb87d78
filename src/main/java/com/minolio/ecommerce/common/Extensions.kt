package com.minolio.ecommerce.common

import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import java.util.Locale

/**
 * "true" or "false" in any case; any other value gives null.
 */
fun String.asBoolean(): Boolean? = lowercase().toBooleanStrictOrNull()

fun Resources.currentLocale(): Locale = configuration.locales[0]

fun Float.dpToPixel(resources: Resources): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, resources.displayMetrics)

fun View.show() {
    visibility = View.VISIBLE
}

/**
 * Invisible but still taking its space, unlike remove.
 */
fun View.hide() {
    visibility = View.INVISIBLE
}

fun View.remove() {
    visibility = View.GONE
}
