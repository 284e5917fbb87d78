/*
 * Holds one option's mutable selection flag and its styled text, and parcels them as an int (1 or
 * 0) followed by the text.
 */
package com.minolio.ecommerce.gravity.option.adapters

import android.os.Parcel
import android.os.Parcelable
import android.text.SpannableString

open class OptionModel(
        var selected: Boolean,
        val text: SpannableString
) : Parcelable {
    /**
     * Reads in the same order writeToParcel writes. Any nonzero int counts as selected.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt() != 0,
            parcel.readValue(OptionModel::class.java.classLoader) as SpannableString) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (selected) 1 else 0)
        parcel.writeValue(text)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OptionModel> {
        override fun createFromParcel(parcel: Parcel): OptionModel {
            return OptionModel(parcel)
        }

        override fun newArray(size: Int): Array<OptionModel?> {
            return arrayOfNulls(size)
        }
    }
}
