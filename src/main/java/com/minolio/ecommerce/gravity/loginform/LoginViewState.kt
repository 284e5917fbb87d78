/*
 * Defines the two screens a login form can show, both parcelable so they can be saved and
 * restored: the singleton Login state, and ForgotPassword carrying the entered email. Each creator
 * reads back exactly what its writeToParcel wrote, in the same order.
 */
package com.minolio.ecommerce.gravity.loginform

import android.os.Parcel
import android.os.Parcelable

import com.minolio.ecommerce.gravity.common.GViewState

sealed class LoginViewState : GViewState {
    object Login : LoginViewState(), Parcelable {
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Login has no fields, so one int marker is written; createFromParcel must read it
            // back to keep the parcel position aligned.
            parcel.writeInt(1)
        }

            @JvmField
            val CREATOR: Parcelable.Creator<Login> = object : Parcelable.Creator<Login> {
                override fun createFromParcel(parcel: Parcel): Login {
                    // consume the marker written by writeToParcel
                    parcel.readInt()
                    // Returns the same singleton instance, so identity checks against Login still
                    // hold after restore.
                    return Login
                }

                override fun newArray(size: Int): Array<Login?> = arrayOfNulls(size)
            }
    }

    data class ForgotPassword(val email: String) : LoginViewState(), Parcelable {
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(email)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ForgotPassword> = object : Parcelable.Creator<ForgotPassword> {
                override fun createFromParcel(parcel: Parcel): ForgotPassword {
                    // The email is written as a string, so !! throws only if this parcel position
                    // holds a null string.
                    return ForgotPassword(parcel.readString()!!)
                }

                override fun newArray(size: Int): Array<ForgotPassword?> = arrayOfNulls(size)
            }
        }
    }
}
