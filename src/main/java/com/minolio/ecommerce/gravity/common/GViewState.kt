package com.minolio.ecommerce.gravity.common

import android.os.Parcelable

/**
 * A view's state. It is Parcelable so that a view can save it with a [ViewStateWrapper].
 */
interface GViewState : Parcelable
