/*
 * Holds a form's identifier and its ordered field models, and parcels them as the identifier, then
 * the field count, then each field written in turn. The creator reads that same layout back, and
 * the count tells it how many field records to pull.
 */
package com.minolio.ecommerce.gravity.dynamicForm

import android.os.Parcel
import android.os.Parcelable

import com.minolio.ecommerce.gravity.common.GViewState

open class FormModel(
    val identifier: String = "",
    val fields : List<FormFieldModel> = ArrayList()
): GViewState {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(identifier)
        dest.writeInt(fields.size)
        fields.forEach{it.writeToParcel(dest,flags)}
    }

    companion object CREATOR : Parcelable.Creator<FormModel> {
        override fun createFromParcel(parcel: Parcel): FormModel {
            val identifier = parcel.readString()!!
            // The count written by writeToParcel decides how many FormFieldModel records are read;
            // reading any other number would misalign every later read from the parcel.
            val fieldArrayLength = parcel.readInt()
            val parcelFields = ArrayList<FormFieldModel>(fieldArrayLength)
            (0 until fieldArrayLength).forEach { _ ->
               parcelFields.add(FormFieldModel.CREATOR.createFromParcel(parcel))
            }
            return FormModel(identifier = identifier, fields = parcelFields)
        }

        override fun newArray(size: Int): Array<FormModel?> {
            return arrayOfNulls(size)
        }
    }
}
