/*
 * Defines the two states of the forgot-password screen, email entry and reset details sent, each
 * parcelable on its own. InputEmailState is a singleton that writes a single int marker.
 * ResetDetailsSent writes only its email and is rebuilt from it, so a null string in the parcel
 * throws at the non-null assertion.
 */
package com.minolio.ecommerce.gravity.forgotpassword

import android.os.Parcel
import android.os.Parcelable

import com.minolio.ecommerce.gravity.common.GViewState

sealed class ForgotPasswordViewState: GViewState {
    object InputEmailState: ForgotPasswordViewState(),  GViewState {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<InputEmailState> = object : Parcelable.Creator<InputEmailState> {
            override fun createFromParcel(parcel: Parcel): InputEmailState {
                // The marker is read and discarded so that later reads from a shared parcel stay
                // aligned; the same singleton is always returned.
                parcel.readInt()
                return InputEmailState
            }

            override fun newArray(size: Int): Array<InputEmailState?> {
                return arrayOfNulls(size)
            }

        }
    }
    data class ResetDetailsSent(val email: String): ForgotPasswordViewState(),  GViewState {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(email)
        }

        companion object CREATOR : Parcelable.Creator<ResetDetailsSent> {
            override fun createFromParcel(parcel: Parcel): ResetDetailsSent {
                return ResetDetailsSent(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<ResetDetailsSent?> {
                return arrayOfNulls(size)
            }
        }

    }
}
