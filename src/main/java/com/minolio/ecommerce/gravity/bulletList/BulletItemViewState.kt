/*
 * Holds the immutable state for a single bullet row and makes it parcelable, so it can be written
 * out and rebuilt. Each default applies when a caller leaves that field out, and the text colour
 * default is read from the current theme when the instance is constructed. writeToParcel and
 * CREATOR must handle the same five slots in the same order, because Parcel values are read back
 * by position.
 */
package com.minolio.ecommerce.gravity.bulletList

import android.graphics.Bitmap
import android.graphics.Typeface
import android.os.Parcel
import android.os.Parcelable
import com.minolio.ecommerce.gravity.common.GViewState
import com.minolio.ecommerce.gravity.theme.ThemeManager

class BulletItemViewState(
    /* default */ val textColor: Int = ThemeManager.theme.colors.palette.greys.darker,
    /* default */ val text: String? = null,
    /* default */ val textTypeface: Typeface? = null,
    /* default */ val bulletImage: Bitmap? = null,
    /* default */ val includeBottomSpacing: Boolean = true)
    : GViewState {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(textColor)
        out.writeString(text)
        // A Typeface can't be parcelled, so the state comes back without one.
        out.writeValue(null)
        out.writeParcelable(bulletImage, flags)
        // The Boolean travels as an Int, 1 for true and 0 for false, and createFromParcel treats
        // any non-zero value as true.
        out.writeInt(if (includeBottomSpacing) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BulletItemViewState> = object : Parcelable.Creator<BulletItemViewState> {
            override fun createFromParcel(parcel: Parcel) = BulletItemViewState(
                parcel.readInt(),
                parcel.readString(),
                parcel.readValue(BulletItemViewState::class.java.classLoader) as Typeface?,
                parcel.readParcelable(BulletItemViewState::class.java.classLoader) as Bitmap?,
                parcel.readInt() != 0
            )
            override fun newArray(size: Int) = arrayOfNulls<BulletItemViewState>(size)
        }
    }
}
