/*
 * A view state that pairs a dynamic form model with an optional terms section. It is parcelled as
 * the form, written as a parcelable, followed by the section, written with writeValue. CREATOR
 * reads the two back in that same order.
 */
package com.minolio.ecommerce.gravity.missinginformation

import android.os.Parcel
import android.os.Parcelable
import android.text.SpannableString

import com.minolio.ecommerce.gravity.common.GViewState
import com.minolio.ecommerce.gravity.dynamicForm.FormModel

public class MissingInformationViewType(val dynamicFormData: FormModel, val tsAndCs: Section<SpannableString>?) : GViewState {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(dynamicFormData, flags)
        // A null section is written as null, and a non-null one must be a type Parcel.writeValue
        // can write.
        parcel.writeValue(tsAndCs)
    }

    public interface Section<T> {
        public fun getValue(): T
    }

    public companion object {
        @JvmField
        public val CREATOR: Parcelable.Creator<MissingInformationViewType> =
            object : Parcelable.Creator<MissingInformationViewType> {

                @Suppress("UNCHECKED_CAST")
                override fun createFromParcel(parcel: Parcel): MissingInformationViewType {
                    // The form must come back non-null or !! throws. The section is cast back to
                    // Section<SpannableString> without a check.
                    return MissingInformationViewType(
                        parcel.readParcelable<FormModel>(MissingInformationViewType::class.java.classLoader)!!,
                        parcel.readValue(MissingInformationViewType::class.java.classLoader) as Section<SpannableString>?
                    )
                }

                override fun newArray(size: Int): Array<MissingInformationViewType?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
