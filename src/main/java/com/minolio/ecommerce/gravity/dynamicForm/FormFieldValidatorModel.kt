/*
 * Holds one validator entry, a name plus an optional argument, and parcels it by writing the name
 * and then the argument, reading both back in that same order.
 */
package com.minolio.ecommerce.gravity.dynamicForm

import android.os.Parcel
import android.os.Parcelable

import com.minolio.ecommerce.gravity.common.GViewState

data class FormFieldValidatorModel(
    val name: String = "",
    val argument: String? = null
): GViewState {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(argument)
    }

    companion object CREATOR : Parcelable.Creator<FormFieldValidatorModel> {
        override fun createFromParcel(parcel: Parcel): FormFieldValidatorModel {
            // Reads must follow the write order; a null name in the parcel throws at the
            // assertion, while a null argument stays null.
            return FormFieldValidatorModel(parcel.readString()!!, parcel.readString())
        }

        override fun newArray(size: Int): Array<FormFieldValidatorModel?> {
            return arrayOfNulls(size)
        }
    }
}
