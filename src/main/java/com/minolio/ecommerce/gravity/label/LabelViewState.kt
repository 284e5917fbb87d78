/*
 * Two parcelable view states for the label, each carrying only the label text. Required and
 * Optional differ only in type, which the label's observer uses to choose which marker is visible.
 * Each state writes its single string to the parcel, and its creator reads it back.
 */
package com.minolio.ecommerce.gravity.label

import android.os.Parcel
import android.os.Parcelable
import com.minolio.ecommerce.gravity.common.GViewState

sealed class LabelViewState : GViewState {
    data class Required(val labelText: String) : LabelViewState() {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(labelText)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Required> {
            override fun createFromParcel(parcel: Parcel): Required {
                // The non-null assertion throws if the parcel holds a null string, because
                // labelText is non-nullable.
                return Required(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<Required?> {
                return arrayOfNulls(size)
            }
        }
    }


    data class Optional(val labelText: String) : LabelViewState() {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(labelText)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Optional> {
            override fun createFromParcel(parcel: Parcel): Optional {
                return Optional(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<Optional?> {
                return arrayOfNulls(size)
            }
        }
    }
}
