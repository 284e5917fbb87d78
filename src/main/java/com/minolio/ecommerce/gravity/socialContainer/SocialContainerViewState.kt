package com.minolio.ecommerce.gravity.socialContainer

import com.minolio.ecommerce.gravity.common.GViewState
import com.minolio.ecommerce.gravity.socialButton.SocialButtonType
import kotlinx.parcelize.Parcelize

/**
 * One button per entry of socialButtons, in order; a tap reports the button's type to listener.
 */
@Parcelize
class SocialContainerViewState(
    val socialButtons: List<SocialButtonType>,
    val listener: SocialContainerListener
) : GViewState
