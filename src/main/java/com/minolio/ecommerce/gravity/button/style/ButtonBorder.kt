/*
 * Defines the fixed set of button border choices and lets each be passed through an Android
 * Parcel. Zero, TwentyFour and Six are singletons, and Custom carries an integer radius. Each
 * singleton writes one placeholder int, and its CREATOR reads that int and ignores it before
 * returning the same object, so every write is matched by a read. Custom writes its radius, and
 * its creator builds a new instance from that value.
 */
package com.minolio.ecommerce.gravity.button.style

import android.os.Parcel
import android.os.Parcelable

@Suppress("unused")
sealed class ButtonBorder : Parcelable {
    object Zero : ButtonBorder() {

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The value is never used. createFromParcel still reads it so the parcel position
            // stays in step with what was written.
            parcel.writeInt(1)
        }

        @JvmField
        @Suppress("unused")
        val CREATOR: Parcelable.Creator<Zero> = object : Parcelable.Creator<Zero> {
            override fun createFromParcel(parcel: Parcel): Zero {
                // The read value is thrown away. It exists only to balance the write in
                // writeToParcel.
                parcel.readInt()
                return Zero
            }

            override fun newArray(size: Int): Array<Zero?> {
                return arrayOfNulls(size)
            }
        }
    }

    object TwentyFour : ButtonBorder() {

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        @JvmField
        @Suppress("unused")
        val CREATOR: Parcelable.Creator<TwentyFour> = object : Parcelable.Creator<TwentyFour> {
            override fun createFromParcel(parcel: Parcel): TwentyFour {
                parcel.readInt()
                return TwentyFour
            }

            override fun newArray(size: Int): Array<TwentyFour?> {
                return arrayOfNulls(size)
            }
        }
    }

    object Six : ButtonBorder() {

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        @JvmField
        @Suppress("unused")
        val CREATOR: Parcelable.Creator<Six> = object : Parcelable.Creator<Six> {
            override fun createFromParcel(parcel: Parcel): Six {
                parcel.readInt()
                return Six
            }

            override fun newArray(size: Int): Array<Six?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class Custom(val radius: Int) : ButtonBorder() {

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The radius is the only state, so one int round-trips it. For example, Custom(12)
            // writes 12, and createFromParcel returns Custom(12), which is equal by data-class
            // equality.
            parcel.writeInt(radius)
        }

        companion object {
            @JvmField
            @Suppress("unused")
            val CREATOR: Parcelable.Creator<Custom> = object : Parcelable.Creator<Custom> {
                override fun createFromParcel(parcel: Parcel): Custom {
                    val radius = parcel.readInt()
                    return Custom(radius)
                }

                override fun newArray(size: Int): Array<Custom?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
