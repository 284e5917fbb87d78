/*
 * Defines the states a confirmable form item can be in: three singleton objects and an Error
 * carrying its message. Each state can be written to and read back from a Parcel. The singletons
 * return the same instance on restore, so equality and `is` checks against Disabled, Inactive or
 * Active still hold afterwards.
 */
package com.minolio.ecommerce.gravity.formItem.confirmable

import android.os.Parcel
import android.os.Parcelable
import com.minolio.ecommerce.gravity.common.GViewState

sealed class ConfirmableFormItemViewState : GViewState {

    object Disabled : ConfirmableFormItemViewState() {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Writes one placeholder int that createFromParcel reads back and discards, so reads and
         * writes stay in step.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Disabled> = object : Parcelable.Creator<Disabled> {
            // Consumes the placeholder int and returns the one shared instance, not a new object.
            override fun createFromParcel(source: Parcel): Disabled {
                source.readInt()
                return Disabled
            }

            override fun newArray(size: Int): Array<Disabled?> {
                return arrayOfNulls(size)
            }
        }
    }

    object Inactive : ConfirmableFormItemViewState() {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Inactive> = object : Parcelable.Creator<Inactive> {
            override fun createFromParcel(source: Parcel): Inactive {
                source.readInt()
                return Inactive
            }

            override fun newArray(size: Int): Array<Inactive?> {
                return arrayOfNulls(size)
            }
        }
    }

    object Active : ConfirmableFormItemViewState() {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Active> = object : Parcelable.Creator<Active> {
            override fun createFromParcel(source: Parcel): Active {
                source.readInt()
                return Active
            }

            override fun newArray(size: Int): Array<Active?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Parcels only the message string, so an Error survives a parcel round trip with its text
     * intact.
     */
    data class Error(val error: String) : ConfirmableFormItemViewState(), Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(error)
        }

        companion object CREATOR : Parcelable.Creator<Error> {
            override fun createFromParcel(source: Parcel): Error {
                // Throws if the parcel holds a null string where the message should be, so only
                // parcels written by writeToParcel above can be read.
                return Error(source.readString()!!)
            }

            override fun newArray(size: Int): Array<Error?> {
                return arrayOfNulls(size)
            }
        }
    }
}
