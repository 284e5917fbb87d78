/*
 * States of the dynamic form, Parcelable through GViewState: a data-free Active singleton and an
 * Error class that carries a message string.
 */
package com.minolio.ecommerce.gravity.dynamicForm

import android.os.Parcel
import android.os.Parcelable
import com.minolio.ecommerce.gravity.common.GViewState

sealed class DynamicFormViewState : GViewState {
    object Active : DynamicFormViewState() {
        @JvmField
        val CREATOR: Parcelable.Creator<Active> = object : Parcelable.Creator<Active> {
            override fun createFromParcel(parcel: Parcel): Active {
                // Consumes the single int from writeToParcel and returns the singleton.
                parcel.readInt()
                return Active
            }
            override fun newArray(size: Int): Array<Active?> = arrayOfNulls(size)
        }

        override fun describeContents(): Int = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }
    }
    /**
     * Error is a plain class, so two Errors with equal messages are not equal; match it by type
     * instead.
     */
    class Error(val error : String) : DynamicFormViewState() {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Error> = object : Parcelable.Creator<Error> {
                override fun createFromParcel(parcel: Parcel): Error {
                    // The message is the only parcelled value. If the string read back is null,
                    // the !! throws a NullPointerException.
                    return parcel.readString()?.let{ Error(it) }!!
                }

                override fun newArray(size: Int): Array<Error?> {
                    return arrayOfNulls(size)
                }
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(error)
        }

    }

}
