/*
 * Parcelable description of one form field: name, type string, validators, confirmation and
 * requirement flags, and an optional list of choices. writeToParcel and createFromParcel must keep
 * the same order: name, type, validator count, each validator, confirmable, isRequired, options.
 */
package com.minolio.ecommerce.gravity.dynamicForm

import android.os.Parcel
import android.os.Parcelable
import com.minolio.ecommerce.gravity.common.GViewState

data class FormFieldModel(
        val name: String = "",
        val type: String = "",
        val validators: List<FormFieldValidatorModel> = mutableListOf(),
        val confirmable: Boolean = false,
        val isRequired: Boolean = false,
        val options: MutableList<String>? = mutableListOf()
) : GViewState {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FormFieldModel> = object : Parcelable.Creator<FormFieldModel> {
            override fun createFromParcel(parcel: Parcel): FormFieldModel {
                val fieldName = parcel.readString()
                val fieldType = parcel.readString()
                // The count written first tells the loop how many validators to read through
                // FormFieldValidatorModel's creator; a count of 2 reads two in sequence.
                val validatorsSize = parcel.readInt()
                val fieldValidators = mutableListOf<FormFieldValidatorModel>()
                for (i in 0 until validatorsSize) {
                    fieldValidators.add(FormFieldValidatorModel.CREATOR.createFromParcel(parcel))
                }
                // Booleans are sent as the ints 1 or 0, and any non-zero value reads back as true.
                val confirmable = parcel.readInt() != 0
                val required = parcel.readInt() != 0
                // A null options list is written as length -1 and comes back as null, so options =
                // null survives the round trip.
                val optionArray = parcel.createStringArrayList()
                return fieldName?.let {
                    fieldType?.let { type ->
                        FormFieldModel(it, type, fieldValidators, confirmable, required, optionArray)
                    }
                }!!
            }

            override fun newArray(size: Int): Array<FormFieldModel?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(type)
        dest.writeInt(validators.size)
        validators.forEach {
            it.writeToParcel(dest, flags)
        }
        dest.writeInt(if (confirmable) 1 else 0)
        dest.writeInt(if (isRequired) 1 else 0)
        dest.writeStringList(options)
    }
}
