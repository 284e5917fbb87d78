/*
 * Saves and restores a view's state by writing the framework's superstate and then the view
 * model's state into one parcel; CREATOR reads them back in that same order to rebuild the
 * wrapper.
 */
package com.minolio.ecommerce.gravity.common

import android.os.Parcel
import android.os.Parcelable
import android.view.AbsSavedState
import android.view.View

/**
 * A view's saved instance state: the framework's own state plus the view model's state.
 */
class ViewStateWrapper : View.BaseSavedState {
    val state: GViewState?

    constructor(superState: Parcelable?, state: GViewState?) : super(superState ?: AbsSavedState.EMPTY_STATE) {
        this.state = state
    }

    private constructor(parcel: Parcel, loader: ClassLoader?) : super(parcel, loader) {
        // Falls back to GViewState's class loader when the framework passes none, so the nested
        // state's class can still be found.
        state = parcel.readParcelable(loader ?: GViewState::class.java.classLoader)
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The superstate has to be written first, because the parcel constructor reads it before
        // the nested state.
        super.writeToParcel(out, flags)
        out.writeParcelable(state, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.ClassLoaderCreator<ViewStateWrapper> =
            object : Parcelable.ClassLoaderCreator<ViewStateWrapper> {
                override fun createFromParcel(parcel: Parcel, loader: ClassLoader?) =
                    ViewStateWrapper(parcel, loader)

                override fun createFromParcel(parcel: Parcel) = ViewStateWrapper(parcel, null)

                override fun newArray(size: Int) = arrayOfNulls<ViewStateWrapper>(size)
            }
    }
}
