/*
 * Parcelable group of a button's look, typed as GViewState; with no arguments it gives high
 * emphasis, regular size, zero border, flat shadow, no image.
 */
package com.minolio.ecommerce.gravity.button.style

import com.minolio.ecommerce.gravity.common.GViewState
import kotlinx.parcelize.Parcelize

/**
 * A plain class, not a data class, so two equal-valued instances compare by reference.
 */
@Parcelize
class ButtonStyle(
    val emphasis: ButtonEmphasis = ButtonEmphasis.HIGH,
    val border: ButtonBorder = ButtonBorder.Zero,
    val size: ButtonSize = ButtonSize.REGULAR,
    val shadow: ButtonShadow = ButtonShadow.Flat,
    val image: ButtonImage = ButtonImage.None) : GViewState
