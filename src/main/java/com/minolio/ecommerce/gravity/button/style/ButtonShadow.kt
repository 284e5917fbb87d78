/*
 * Sealed, parcelable set of button shadow choices: three fixed singletons plus a Custom case
 * carrying its own values.
 */
package com.minolio.ecommerce.gravity.button.style

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

sealed class ButtonShadow : Parcelable {

    @Parcelize
    object Flat : ButtonShadow()

    @Parcelize
    object Soft : ButtonShadow()

    @Parcelize
    object Hard : ButtonShadow()

    /**
     * color defaults to null, so Custom may specify elevation alone.
     */
    @Parcelize
    data class Custom(val elevation: Int, val color: Int? = null) : ButtonShadow()
}
