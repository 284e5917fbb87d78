/*
 * Resolves the text colour, background, text decoration, border colour and active colour for a
 * button emphasis from ThemeManager's current theme. Each property is computed once, at
 * construction, from the matching high, medium or low branch of the theme's button section. A
 * theme switched later isn't reflected in an existing instance. The values are vars, so callers
 * can override them after creation.
 */
package com.minolio.ecommerce.gravity.button.style

import com.minolio.ecommerce.gravity.theme.Theme
import com.minolio.ecommerce.gravity.theme.ThemeManager

/**
 * Only buttonEmphasis is in the constructor, so the generated equals, hashCode and copy ignore any
 * later changes to the var properties.
 */
internal data class ButtonEmphasisValues(private val buttonEmphasis: ButtonEmphasis) {

    var textColor: Int =
        when (buttonEmphasis) {
            ButtonEmphasis.HIGH -> ThemeManager.theme.button.high.regular.default.color
            ButtonEmphasis.MEDIUM -> ThemeManager.theme.button.medium.regular.default.color
            ButtonEmphasis.LOW -> ThemeManager.theme.button.low.regular.default.color
        }

    var backgroundColor: Int =
        when (buttonEmphasis) {
            ButtonEmphasis.HIGH -> ThemeManager.theme.button.high.regular.default.backgroundColor
            ButtonEmphasis.MEDIUM -> ThemeManager.theme.button.medium.regular.default.backgroundColor
            ButtonEmphasis.LOW -> ThemeManager.theme.button.low.regular.default.backgroundColor
        }

    var textStyle: Theme.Property.TextDecoration =
        when (buttonEmphasis) {
            ButtonEmphasis.HIGH -> ThemeManager.theme.button.high.regular.default.textDecoration
            ButtonEmphasis.MEDIUM -> ThemeManager.theme.button.medium.regular.default.textDecoration
            ButtonEmphasis.LOW -> ThemeManager.theme.button.low.regular.default.textDecoration
        }

    var borderColor: Int =
        when (buttonEmphasis) {
            ButtonEmphasis.HIGH -> ThemeManager.theme.button.high.regular.default.borderColor
            ButtonEmphasis.MEDIUM -> ThemeManager.theme.button.medium.regular.default.borderColor
            ButtonEmphasis.LOW -> ThemeManager.theme.button.low.regular.default.borderColor
        }

    /**
     * Unlike the four properties above, which read the regular default state, this one reads the
     * regular active state's background colour.
     */
    var activeColor: Int =
        when (buttonEmphasis) {
            ButtonEmphasis.HIGH -> ThemeManager.theme.button.high.regular.active.backgroundColor
            ButtonEmphasis.MEDIUM -> ThemeManager.theme.button.medium.regular.active.backgroundColor
            ButtonEmphasis.LOW -> ThemeManager.theme.button.low.regular.active.backgroundColor
        }
}
