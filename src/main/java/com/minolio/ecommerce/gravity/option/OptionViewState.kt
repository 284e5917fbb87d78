/*
 * Two list states, a radio group and a checkbox group, each holding OptionModel items. Both use
 * the same parcel layout: an int count followed by each item as a parcelable, in list order. Each
 * CREATOR reads the count first, then exactly that many items, into a new list. The two layouts
 * must stay in step with their readers, or reading shifts onto the wrong bytes.
 */
package com.minolio.ecommerce.gravity.option

import android.os.Parcel
import android.os.Parcelable

import com.minolio.ecommerce.gravity.common.GViewState
import com.minolio.ecommerce.gravity.option.adapters.OptionModel

import java.util.ArrayList

public sealed class OptionViewState : GViewState {
    /**
     * As a data class, two states are equal when their item lists are equal.
     */
    public data class RadioGroupState(val items: List<OptionModel>) : OptionViewState() {

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The count goes first so the reader knows how many parcelables follow.
            parcel.writeInt(items.size)
            val iterator = items.iterator()
            while (iterator.hasNext()) {
                parcel.writeParcelable(iterator.next(), flags)
            }
        }

        public companion object {
            @JvmField
            public val CREATOR: Parcelable.Creator<RadioGroupState> = object : Parcelable.Creator<RadioGroupState> {

                @Suppress("UNCHECKED_CAST")
                override fun createFromParcel(parcel: Parcel): RadioGroupState {
                    // A count of 0 skips the loop and yields an empty list.
                    val count: Int = parcel.readInt()
                    val arrayList = ArrayList<OptionModel?>(count)
                    var i = 0
                    // Reads exactly count items. For example, a count of 3 reads three parcelables
                    // in the order they were written.
                    while (i != count) {
                        arrayList.add(parcel.readParcelable(RadioGroupState::class.java.classLoader))
                        ++i
                    }
                    // The unchecked cast accepts the list as read; an item read back as null stays
                    // null in it.
                    return RadioGroupState(arrayList as List<OptionModel>)
                }

                override fun newArray(size: Int): Array<RadioGroupState?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * The same layout as RadioGroupState. For example, two items are written as 2 followed by the
     * first and then the second item.
     */
    public data class CheckBoxState(val items: List<OptionModel>) : OptionViewState() {

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(items.size)
            val iterator = items.iterator()
            while (iterator.hasNext()) {
                parcel.writeParcelable(iterator.next(), flags)
            }
        }

        public companion object {
            @JvmField
            public val CREATOR: Parcelable.Creator<CheckBoxState> = object : Parcelable.Creator<CheckBoxState> {

                @Suppress("UNCHECKED_CAST")
                override fun createFromParcel(parcel: Parcel): CheckBoxState {
                    val count: Int = parcel.readInt()
                    val arrayList = ArrayList<OptionModel?>(count)
                    var i = 0
                    while (i != count) {
                        arrayList.add(parcel.readParcelable(CheckBoxState::class.java.classLoader))
                        ++i
                    }
                    // The list is read under CheckBoxState's class loader and cast to
                    // List<OptionModel> without a check.
                    return CheckBoxState(arrayList as List<OptionModel>)
                }

                override fun newArray(size: Int): Array<CheckBoxState?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
