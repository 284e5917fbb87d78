/*
 * Defines the display states of a form field as a sealed hierarchy, so a when over
 * FormItemViewState can be exhaustive. Disabled, Inactive, Active and Focused are singletons, and
 * Error carries a message. Each variant implements Parcelable by hand. The singletons write the
 * int 1 and restore the same instance, while Error writes its message string and rebuilds itself
 * from it.
 */
package com.minolio.ecommerce.gravity.formItem

import android.os.Parcel
import android.os.Parcelable

import com.minolio.ecommerce.gravity.common.GViewState

sealed class FormItemViewState : GViewState {
    object Disabled: FormItemViewState(), Parcelable {
        // region parceling
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // createFromParcel reads this int back and discards it; the write and read must stay
            // paired so the parcel position lines up.
            parcel.writeInt(1)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Disabled> = object : Parcelable.Creator<Disabled> {
            override fun createFromParcel(parcel: Parcel): Disabled {
                parcel.readInt()
                // Returning the existing object rather than a new instance keeps identity checks
                // and when branches on Disabled working after unparceling.
                return Disabled
            }

            override fun newArray(size: Int): Array<Disabled?> {
                return arrayOfNulls(size)
            }
        }
        // endregion
    }

    object Inactive: FormItemViewState(), Parcelable {
        // region parceling
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Same single-int format as Disabled; the matching readInt in createFromParcel has to
            // be kept.
            parcel.writeInt(1)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Inactive> = object : Parcelable.Creator<Inactive> {
            override fun createFromParcel(parcel: Parcel): Inactive {
                parcel.readInt()
                // Returns the existing singleton, so === and when on Inactive still match after
                // unparceling.
                return Inactive
            }

            override fun newArray(size: Int): Array<Inactive?> {
                return arrayOfNulls(size)
            }
        }
        // endregion
    }

    object Active: FormItemViewState(), Parcelable {
        // region parceling
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Same single-int format as the other singletons; the matching readInt in
            // createFromParcel has to be kept.
            parcel.writeInt(1)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Active> = object : Parcelable.Creator<Active> {
            override fun createFromParcel(parcel: Parcel): Active {
                parcel.readInt()
                // Returns the existing singleton, so === and when on Active still match after
                // unparceling.
                return Active
            }

            override fun newArray(size: Int): Array<Active?> {
                return arrayOfNulls(size)
            }
        }
        // endregion
    }

    object Focused: FormItemViewState(), Parcelable {
        // region parceling
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Same single-int format as the other singletons; the matching readInt in
            // createFromParcel has to be kept.
            parcel.writeInt(1)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Focused> = object : Parcelable.Creator<Focused> {
            override fun createFromParcel(parcel: Parcel): Focused {
                parcel.readInt()
                // Returns the existing singleton, so === and when on Focused still match after
                // unparceling.
                return Focused
            }

            override fun newArray(size: Int): Array<Focused?> {
                return arrayOfNulls(size)
            }
        }
        // endregion
    }

    /**
     * Being a data class, two Error values with the same message are equal, so reassigning an
     * identical error compares equal.
     */
    data class Error(val error: String): FormItemViewState(), Parcelable {
        // region parceling
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The message is the only thing written; createFromParcel must read exactly one string
            // in the same position.
            parcel.writeString(error)
        }

        /**
         * Naming the companion object CREATOR exposes it as a static field called CREATOR on
         * Error, which satisfies the Parcelable lookup.
         */
        companion object CREATOR : Parcelable.Creator<Error> {
            override fun createFromParcel(parcel: Parcel): Error {
                return Error(parcel.readString())
            }

            override fun newArray(size: Int): Array<Error?> {
                return arrayOfNulls(size)
            }
        }
        // endregion
    }
}
