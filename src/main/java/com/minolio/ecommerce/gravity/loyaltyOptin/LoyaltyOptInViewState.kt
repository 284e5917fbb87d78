/*
 * Holds the labels for the loyalty opt-in options and carries them through a Parcel. The count is
 * written first, then each label, and the creator reads them back in that same order to rebuild
 * the list.
 */
package com.minolio.ecommerce.gravity.loyaltyOptin

import android.os.Parcel
import android.os.Parcelable
import android.text.SpannableString

import com.minolio.ecommerce.gravity.common.GViewState

class LoyaltyOptInViewState(
    val optionsData: List<SpannableString>
) : GViewState, Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(optionsData.size)
        optionsData.forEach {
            // writeValue tags each entry with its type, so readValue can rebuild it without a
            // dedicated creator.
            dest.writeValue(it)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LoyaltyOptInViewState> {
            override fun createFromParcel(source: Parcel): LoyaltyOptInViewState {
                val size = source.readInt()
                val list = ArrayList<Any?>(size)
                for (i in 0 until size) {
                    list.add(source.readValue(LoyaltyOptInViewState::class.java.classLoader))
                }
                // The cast is not checked per element; the list holds whatever readValue returned.
                @Suppress("UNCHECKED_CAST")
                return LoyaltyOptInViewState(list as List<SpannableString>)
            }

            override fun newArray(size: Int): Array<LoyaltyOptInViewState?> {
                return arrayOfNulls(size)
            }
        }
    }
}
