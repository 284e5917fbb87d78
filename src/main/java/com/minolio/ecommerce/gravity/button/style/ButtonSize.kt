package com.minolio.ecommerce.gravity.button.style

/**
 * The theme's button sizes; the theme has colours for the regular size only.
 */
enum class ButtonSize {
    REGULAR
}
