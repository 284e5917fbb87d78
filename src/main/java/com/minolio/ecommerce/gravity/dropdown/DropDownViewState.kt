/*
 * Four singleton states of the drop-down, each made Parcelable so it can be saved or passed
 * wherever a GViewState goes. None of them carries data, so each writes a single int 1, and its
 * creator reads and discards that int and returns the same object. Restored states therefore stay
 * identical to the singletons that the when branches compare against.
 */
package com.minolio.ecommerce.gravity.dropdown

import android.os.Parcel
import android.os.Parcelable
import com.minolio.ecommerce.gravity.common.GViewState

sealed class DropDownViewState : GViewState {
    object Inactive : DropDownViewState() {
        @JvmField
        val CREATOR: Parcelable.Creator<Inactive> = object : Parcelable.Creator<Inactive> {
            override fun createFromParcel(parcel: Parcel): Inactive {
                // Reads the int written by writeToParcel so the parcel's read position stays
                // aligned for whatever follows.
                parcel.readInt()
                return Inactive
            }

            override fun newArray(size: Int): Array<Inactive?> = arrayOfNulls(size)
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }
    }

    object Focused : DropDownViewState() {
        @JvmField
        val CREATOR: Parcelable.Creator<Focused> = object : Parcelable.Creator<Focused> {
            override fun createFromParcel(parcel: Parcel): Focused {
                parcel.readInt()
                return Focused
            }

            override fun newArray(size: Int): Array<Focused?> = arrayOfNulls(size)
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }
    }

    /**
     * Error only switches the border to the theme's error colour and holds no message.
     */
    object Error : DropDownViewState() {
        @JvmField
        val CREATOR: Parcelable.Creator<Error> = object : Parcelable.Creator<Error> {
            override fun createFromParcel(parcel: Parcel): Error {
                parcel.readInt()
                return Error
            }

            override fun newArray(size: Int): Array<Error?> = arrayOfNulls(size)
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }
    }

    object Disabled : DropDownViewState() {
        @JvmField
        val CREATOR: Parcelable.Creator<Disabled> = object : Parcelable.Creator<Disabled> {
            override fun createFromParcel(parcel: Parcel): Disabled {
                parcel.readInt()
                return Disabled
            }

            override fun newArray(size: Int): Array<Disabled?> = arrayOfNulls(size)
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }
    }
}
