/*
 * Fixed account-creation form definition with the identifier ACCOUNT_CREATION, built as a
 * FormModel singleton. It lists six fields in order. Each field has a type string, validator rules
 * given as name and argument pairs, and flags for confirmation and requirement. Because the
 * content is fixed, parcelling writes only an int marker, and restoring returns the same singleton
 * instead of rebuilding the lists.
 */
package com.minolio.ecommerce.gravity.dynamicForm

import android.os.Parcel
import android.os.Parcelable

/**
 * Required fields are fullName, email, password and marketingConsent, and only email and password
 * are confirmable. phoneNumber allows only digits, spaces, parentheses and plus signs, so "+44 (0)
 * 123" passes but any letter fails. referrerCode needs alphanumerics, a hyphen, then R or r with
 * alphanumerics, plus an optional hyphen with S or s and digits. For example, "ab12-R3x" and
 * "ab12-r3x-s7" pass, while "ab12-X3" fails. marketingConsent is the only field with options; the
 * others pass null.
 */
object DefaultRegisterForm : FormModel(
    identifier = "ACCOUNT_CREATION",
    fields = mutableListOf(
            FormFieldModel(
                    name = "fullName",
                    type = "TEXT",
                    validators = mutableListOf(
                            FormFieldValidatorModel("MAX_LENGTH", "64"),
                            FormFieldValidatorModel("MIN_LENGTH", "1"),
                            FormFieldValidatorModel("NO_DIGITS", null),
                            FormFieldValidatorModel("NO_SPECIAL_CHARACTERS", null)
                    ),
                    confirmable = false,
                    isRequired = true,
                    options = null
            ),
            FormFieldModel(
                    name = "email",
                    type = "EMAIL",
                    validators = mutableListOf(
                            FormFieldValidatorModel("MAX_LENGTH", "256"),
                            FormFieldValidatorModel("EMAIL_VALIDATION", "")
                    ),
                    confirmable = true,
                    isRequired = true,
                    options = null
            ),
            FormFieldModel(
                    name = "password",
                    validators = mutableListOf(
                            FormFieldValidatorModel("MAX_LENGTH", "52"),
                            FormFieldValidatorModel("MIN_LENGTH", "6"),
                            FormFieldValidatorModel("MIN_UPPERCASE", "0"),
                            FormFieldValidatorModel("MIN_LOWERCASE", "0"),
                            FormFieldValidatorModel("MIN_NUMBERS", "0"),
                            FormFieldValidatorModel("MIN_SPECIAL_CHARACTERS", "0")
                    ),
                    type = "PASSWORD",
                    confirmable = true,
                    isRequired = true,
                    options = null
            ),
            FormFieldModel(
                    name = "phoneNumber",
                    validators = mutableListOf(
                            FormFieldValidatorModel("MAX_LENGTH", "52"),
                            FormFieldValidatorModel("REGEX_MATCHES", "^[0123456789 ()\\+]+$")
                    ),
                    type = "PHONE_NUMBER",
                    confirmable = false,
                    isRequired = false,
                    options = null
            ),
            FormFieldModel(
                    name = "referrerCode",
                    validators = mutableListOf(
                            FormFieldValidatorModel("REGEX_MATCHES", "^[A-Za-z0-9]+-[Rr][A-Za-z0-9]+(-[Ss][0-9]+)?$")
                    ),
                    type = "TEXT",
                    confirmable = false,
                    isRequired = false,
                    options = null
            ),
            FormFieldModel(
                    name = "marketingConsent",
                    type = "MARKETING_CONSENT",
                    confirmable = false,
                    isRequired = true,
                    options = mutableListOf(
                            "I_CONSENT_TO_RECEIVING_MARKETING_MATERIAL",
                            "I_DO_NOT_CONSENT_TO_RECEIVING_MARKETING_MATERIAL",
                            "KEEP_EXISTING_MARKETING_PREFERENCES"
                    )
            )
    )
) {
    // Because it is declared on the object itself, @JvmField makes CREATOR a static field of the
    // singleton's class, as Android expects.
    @JvmField
    val CREATOR: Parcelable.Creator<DefaultRegisterForm> = object : Parcelable.Creator<DefaultRegisterForm> {
        override fun createFromParcel(parcel: Parcel): DefaultRegisterForm {
            // Reads back the int written by writeToParcel, keeping the parcel position in step.
            parcel.readInt()
            return DefaultRegisterForm
        }

        override fun newArray(size: Int): Array<DefaultRegisterForm?> = arrayOfNulls(size)
    }

    // Writes only one int and no field data, because createFromParcel returns the singleton
    // anyway.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }
}
