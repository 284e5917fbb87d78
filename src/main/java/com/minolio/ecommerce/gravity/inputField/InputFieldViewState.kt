/*
 * Five states for the input field. Four are parcelable singletons, and Error carries a message
 * string and is parcelled by hand through its CREATOR companion.
 */
package com.minolio.ecommerce.gravity.inputField

import android.os.Parcel
import android.os.Parcelable
import com.minolio.ecommerce.gravity.common.GViewState
import kotlinx.parcelize.Parcelize

sealed class InputFieldViewState : GViewState {
    @Parcelize
    object Disabled : InputFieldViewState()

    @Parcelize
    object Inactive : InputFieldViewState()

    @Parcelize
    object Active : InputFieldViewState()

    @Parcelize
    object Focused : InputFieldViewState()

    /**
     * Only the message is parcelled, so createFromParcel reads back the single non-null string
     * that writeToParcel wrote.
     */
    data class Error(val error: String) : InputFieldViewState() {
        companion object CREATOR : Parcelable.Creator<Error> {
            override fun createFromParcel(parcel: Parcel): Error =
                Error(parcel.readString()!!)

            override fun newArray(size: Int): Array<Error?> = arrayOfNulls(size)
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(error)
        }
    }
}
