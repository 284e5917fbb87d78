/*
 * A closed set of social button types, each a singleton carrying the integer used by the
 * social_type XML attribute (0, 1 or 2). Each singleton implements the parcel methods that
 * GViewState requires. Writing stores one marker int, and reading consumes that int and returns
 * the same singleton. The companion resolves a type by case-insensitive class name or by xmlValue,
 * using Kotlin reflection over the sealed subclasses.
 */
package com.minolio.ecommerce.gravity.socialButton

import android.os.Parcel
import android.os.Parcelable
import com.minolio.ecommerce.gravity.common.GViewState
import kotlin.reflect.full.isSubclassOf

/**
 * This is a sealed class that maps onto the different types of social buttons.
 *
 * [Facebook, Twitter, Google]
 */
sealed class SocialButtonType(
    val xmlValue: Int
) : GViewState {

    object Facebook : SocialButtonType(0) {
        override fun describeContents() = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The object has no fields, so only a marker int is written. createFromParcel reads
            // exactly one int, and the two must stay in step.
            parcel.writeInt(1)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Facebook> = object : Parcelable.Creator<Facebook> {
            override fun createFromParcel(parcel: Parcel): Facebook {
                parcel.readInt()
                // Returning the singleton keeps identity and `is` checks working after
                // unparcelling.
                return Facebook
            }

            override fun newArray(size: Int): Array<Facebook?> {
                return arrayOfNulls(size)
            }
        }
    }

    object Twitter : SocialButtonType(1) {
        override fun describeContents() = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Twitter> = object : Parcelable.Creator<Twitter> {
            override fun createFromParcel(parcel: Parcel): Twitter {
                parcel.readInt()
                return Twitter
            }

            override fun newArray(size: Int): Array<Twitter?> {
                return arrayOfNulls(size)
            }
        }
    }

    object Google : SocialButtonType(2) {
        override fun describeContents() = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Google> = object : Parcelable.Creator<Google> {
            override fun createFromParcel(parcel: Parcel): Google {
                parcel.readInt()
                return Google
            }

            override fun newArray(size: Int): Array<Google?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object {
        @JvmStatic
        fun fromValue(value: String): SocialButtonType? {
            // Subclasses without an object instance are dropped. The name match ignores case, so
            // "twitter" or "TWITTER" gives Twitter, and an unknown name gives null.
            return SocialButtonType::class.sealedSubclasses
                .filter { it.isSubclassOf(SocialButtonType::class) }
                .map { it.objectInstance }
                .filterIsInstance<SocialButtonType>()
                .firstOrNull { value.toLowerCase() == it::class.simpleName?.toLowerCase() }
        }

        @JvmStatic
        fun fromXmlValue(value: Int): SocialButtonType? {
            // Matches the attribute integer, so 2 gives Google and 3 gives null.
            return SocialButtonType::class.sealedSubclasses
                .filter { it.isSubclassOf(SocialButtonType::class) }
                .map { it.objectInstance }
                .filterIsInstance<SocialButtonType>()
                .firstOrNull { value == it.xmlValue }
        }
    }
}
