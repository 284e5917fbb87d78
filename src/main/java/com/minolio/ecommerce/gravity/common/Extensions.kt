/*
 * Converts dp to pixels by display density: 24 dp at density 2.0 gives 48.0.
 */
package com.minolio.ecommerce.gravity.common

import android.content.res.Resources
import android.util.TypedValue

fun Float.dpToPixel(resources: Resources): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, resources.displayMetrics)
