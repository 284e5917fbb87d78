/*
 * Pairs an option's display text with its stable name and serves as the option model for the
 * marketing-consent radio group. Only the consent name passes true as the OptionModel flag.
 * Parcelling writes displayText and then name, and CREATOR reads them back in that order, throwing
 * if either is null.
 */
package com.minolio.ecommerce.gravity.marketingconsent

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import android.text.SpannableString
import com.minolio.ecommerce.gravity.common.GViewState
import com.minolio.ecommerce.gravity.option.adapters.OptionModel

@SuppressLint("ParcelCreator")
data class MarketingConsentData(val displayText: String, val name: String) :
    OptionModel(name == "I_CONSENT_TO_RECEIVING_MARKETING_MATERIAL", SpannableString(displayText)),
    GViewState {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(displayText)
        parcel.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<MarketingConsentData> {
        override fun createFromParcel(parcel: Parcel) = MarketingConsentData(
            parcel.readString()!!,
            parcel.readString()!!
        )

        override fun newArray(size: Int): Array<MarketingConsentData?> {
            return arrayOfNulls(size)
        }
    }
}
