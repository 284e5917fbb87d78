package com.minolio.ecommerce.gravity.radiobutton

import com.minolio.ecommerce.gravity.common.GViewState
import kotlinx.parcelize.Parcelize

/**
 * The radio button keeps no state of its own beyond the framework's checked flag.
 */
@Parcelize
object GRadioButtonViewState : GViewState
