/*
 * Holds the immutable state for a whole bullet list: a shared text colour, typeface and bullet
 * image, the strings to show and an optional title. It is parcelable, and the write and read sides
 * must keep the same five-field order because a Parcel is read back by position. The default
 * colour comes from the theme at construction and differs from the per-row default in
 * BulletItemViewState.
 */
package com.minolio.ecommerce.gravity.bulletList

import android.graphics.Bitmap
import android.graphics.Typeface
import android.os.Parcel
import android.os.Parcelable
import com.minolio.ecommerce.gravity.common.GViewState
import com.minolio.ecommerce.gravity.theme.ThemeManager

class BulletListViewState(
    /* default */ val textColor: Int = ThemeManager.theme.colors.palette.greys.grey,
    /* default */ val textTypeface: Typeface? = null,
    /* default */ val bulletImage: Bitmap? = null,
    /* default */ val strings: List<String> = emptyList(),
    /* default */ val title: String? = null
): GViewState {
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(textColor)
        // A Typeface can't be parcelled, so the state comes back without one.
        out.writeValue(null)
        out.writeParcelable(bulletImage, flags)
        // This pairs with createStringArrayList on the read side, and an empty list comes back as
        // an empty list.
        out.writeStringList(strings)
        out.writeString(title)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BulletListViewState> = object : Parcelable.Creator<BulletListViewState> {
            override fun createFromParcel(parcel: Parcel) = BulletListViewState(
                parcel.readInt(),
                parcel.readValue(BulletListViewState::class.java.classLoader) as Typeface?,
                parcel.readParcelable(BulletListViewState::class.java.classLoader) as Bitmap?,
                parcel.createStringArrayList(),
                parcel.readString()
            )
            override fun newArray(size: Int) = arrayOfNulls<BulletListViewState>(size)
        }
    }
}
