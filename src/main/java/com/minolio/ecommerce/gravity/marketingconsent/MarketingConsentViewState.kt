/*
 * Models the states of the marketing-consent field. Disabled, Inactive and Error are singletons,
 * while Active carries the option list and the bullet strings to show. Every state is Parcelable
 * so MarketingConsent can save it in a ViewStateWrapper. The singletons write one int that their
 * creators read and discard, so each write is matched by a read. Their creators return the same
 * object, so identity comparisons and is-checks still work after a restore.
 */
package com.minolio.ecommerce.gravity.marketingconsent

import android.os.Parcel
import android.os.Parcelable
import com.minolio.ecommerce.gravity.common.GViewState

sealed class MarketingConsentViewState : GViewState {

    object Disabled : MarketingConsentViewState() {

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<Disabled> {

            override fun createFromParcel(parcel: Parcel): Disabled? {
                parcel.readInt()
                return Disabled
            }

            override fun newArray(size: Int): Array<Disabled?> {
                return arrayOfNulls(size)
            }
        }
    }

    object Inactive : MarketingConsentViewState() {

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<Inactive> {

            override fun createFromParcel(parcel: Parcel): Inactive? {
                parcel.readInt()
                return Inactive
            }

            override fun newArray(size: Int): Array<Inactive?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * A plain class rather than a data class, so two Active states with the same content are not
     * equal.
     */
    class Active(val optionsData: List<MarketingConsentData>, val bulletList: List<String>) :
        MarketingConsentViewState() {

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Writes the option count first so createFromParcel knows how many
            // MarketingConsentData records to read before the bullet strings; with two options,
            // the parcel holds 2, then two text-and-name string pairs, then the string list.
            parcel.writeInt(optionsData.size)
            optionsData.forEach {
                it.writeToParcel(parcel, flags)
            }
            parcel.writeStringList(bulletList)
        }

        companion object {

            @JvmField
            val CREATOR = object : Parcelable.Creator<Active> {

                override fun createFromParcel(parcel: Parcel): Active? {
                    // Kotlin evaluates the list argument before createStringArrayList, so the
                    // options are read before the bullets, matching the write order; a null string
                    // list throws.
                    return Active(MutableList(parcel.readInt()) {
                        MarketingConsentData.CREATOR.createFromParcel(parcel)
                    }, parcel.createStringArrayList()!!)
                }

                override fun newArray(size: Int): Array<Active?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    object Error : MarketingConsentViewState() {

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<Error> {

            override fun createFromParcel(parcel: Parcel): Error? {
                parcel.readInt()
                return Error
            }

            override fun newArray(size: Int): Array<Error?> {
                return arrayOfNulls(size)
            }
        }
    }
}
