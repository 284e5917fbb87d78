/*
 * Describes an optional button image: None, or a drawable placed on the Left or Right. All three
 * are Parcelable, but Left and Right write only a null value. After a parcel round trip, only the
 * chosen variant survives and its drawable is lost. None writes one placeholder int and is
 * restored as the same singleton.
 */
package com.minolio.ecommerce.gravity.button.style

import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable

@Suppress("unused")
sealed class ButtonImage : Parcelable {
    object None : ButtonImage() {

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        @JvmField
        @Suppress("unused")
        val CREATOR: Parcelable.Creator<None> = object : Parcelable.Creator<None> {
            override fun createFromParcel(parcel: Parcel): None {
                // Reads and discards the placeholder int written by writeToParcel, so the parcel
                // stays aligned.
                parcel.readInt()
                return None
            }

            override fun newArray(size: Int): Array<None?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Data-class equality compares the drawable. A copy restored from a parcel therefore equals
     * Left(null), not the instance that was written.
     */
    data class Left(val drawable: Drawable?) : ButtonImage() {
        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // A drawable can't be parcelled, so it is written as a null value and comes back as null.
            parcel.writeValue(null)
        }

        companion object {
            @JvmField
            @Suppress("unused")
            val CREATOR: Parcelable.Creator<Left> = object : Parcelable.Creator<Left> {
                override fun createFromParcel(parcel: Parcel): Left {
                    // readValue pairs with the writeValue in writeToParcel. The nullable cast
                    // accepts the null that was written, so this always yields Left(null).
                    val drawable = parcel.readValue(Left::class.java.classLoader) as Drawable?
                    return Left(drawable)
                }

                override fun newArray(size: Int): Array<Left?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Same shape as Left. Equality likewise depends on the drawable.
     */
    data class Right(val drawable: Drawable?) : ButtonImage() {
        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Mirrors Left. The drawable is written as a null value and restored as null.
            parcel.writeValue(null)
        }

        companion object {
            @JvmField
            @Suppress("unused")
            val CREATOR: Parcelable.Creator<Right> = object : Parcelable.Creator<Right> {
                override fun createFromParcel(parcel: Parcel): Right {
                    // Like Left's creator, this pairs with writeValue and produces Right(null).
                    val drawable = parcel.readValue(Right::class.java.classLoader) as Drawable?
                    return Right(drawable)
                }

                override fun newArray(size: Int): Array<Right?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
