package com.minolio.ecommerce.gravity.socialContainer

import android.os.Parcelable
import com.minolio.ecommerce.gravity.socialButton.SocialButtonType

interface SocialContainerListener : Parcelable {
    fun socialButtonClicked(type: SocialButtonType)
}
