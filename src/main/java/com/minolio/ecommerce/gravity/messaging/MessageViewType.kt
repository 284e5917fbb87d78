/*
 * Models the message banner states a view can be in (error, information, success with an optional
 * sub-message, or hidden) as GViewState values that can be written to and restored from a Parcel.
 * Each text case writes its strings in field order, and its CREATOR reads them back in that same
 * order. Hidden writes a single int and restores the shared object.
 */
package com.minolio.ecommerce.gravity.messaging

import android.os.Parcel
import android.os.Parcelable

import com.minolio.ecommerce.gravity.common.GViewState

sealed class MessageViewType : GViewState {
    data class Error(val message: String) : MessageViewType() {
        companion object CREATOR : Parcelable.Creator<Error> {
            /**
             * readString()!! throws if a null string was stored, so this relies on writeToParcel
             * having written the non-null message field.
             */
            override fun createFromParcel(parcel: Parcel): Error = Error(parcel.readString()!!)
            override fun newArray(size: Int): Array<Error?> = arrayOfNulls(size)
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(message)
        }
    }

    data class Information(val message: String) : MessageViewType() {
        companion object CREATOR : Parcelable.Creator<Information> {
            override fun createFromParcel(parcel: Parcel): Information = Information(parcel.readString()!!)
            override fun newArray(size: Int): Array<Information?> = arrayOfNulls(size)
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(message)
        }
    }

    object Hidden : MessageViewType(), Parcelable {
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // createFromParcel reads and discards this int, so writing and reading consume the
            // same data for this case.
            parcel.writeInt(1)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Hidden?> = object : Parcelable.Creator<Hidden?> {
            override fun createFromParcel(parcel: Parcel): Hidden {
                parcel.readInt()
                // Every read yields the same Hidden object instead of a new instance.
                return Hidden
            }

            override fun newArray(size: Int): Array<Hidden?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class Success(val message: String, val subMessage: String?) : MessageViewType() {
        companion object CREATOR : Parcelable.Creator<Success> {
            /**
             * Reads must follow the write order in writeToParcel: message first, then subMessage,
             * which may come back null.
             */
            override fun createFromParcel(parcel: Parcel): Success = Success(parcel.readString()!!, parcel.readString())
            override fun newArray(size: Int): Array<Success?> = arrayOfNulls(size)
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(message)
            dest.writeString(subMessage)
        }
    }
}
