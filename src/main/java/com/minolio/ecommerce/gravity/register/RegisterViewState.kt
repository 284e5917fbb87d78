/*
 * Holds the register screen's content as five titled sections: heading, form, social buttons,
 * terms text and sign-up label. It parcels each section with writeValue and reads them back in the
 * same order.
 */
package com.minolio.ecommerce.gravity.register

import android.os.Parcel
import android.os.Parcelable
import android.text.SpannableString
import com.minolio.ecommerce.gravity.common.GViewState
import com.minolio.ecommerce.gravity.dynamicForm.FormModel
import com.minolio.ecommerce.gravity.socialButton.SocialButtonType

class RegisterViewState(
    val title: Section<String>,
    val formModel: Section<FormModel>,
    val socialLoginSection: Section<List<SocialButtonType>>,
    val tsAndCs: Section<SpannableString>,
    val signUpButton: Section<String>

) : GViewState {

    /**
     * Pairs a display title with a typed value for one part of the screen.
     */
    interface Section<T> {
        val title: String
        val value: T
    }

    /**
     * Reads must match writeToParcel's order exactly. Generic types are erased, so these casts
     * only check that each value is a Section, not its type argument.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(RegisterViewState::class.java.classLoader) as Section<String>,
        parcel.readValue(RegisterViewState::class.java.classLoader) as Section<FormModel>,
        parcel.readValue(RegisterViewState::class.java.classLoader) as Section<List<SocialButtonType>>,
        parcel.readValue(RegisterViewState::class.java.classLoader) as Section<SpannableString>,
        parcel.readValue(RegisterViewState::class.java.classLoader) as Section<String>) {
    }

    /**
     * writeValue only accepts types Parcel supports, such as Parcelable or Serializable. Each
     * Section implementation must be one of these, or writing throws.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(title)
        parcel.writeValue(formModel)
        parcel.writeValue(socialLoginSection)
        parcel.writeValue(tsAndCs)
        parcel.writeValue(signUpButton)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RegisterViewState> {
        override fun createFromParcel(parcel: Parcel): RegisterViewState {
            return RegisterViewState(parcel)
        }

        override fun newArray(size: Int): Array<RegisterViewState?> {
            return arrayOfNulls(size)
        }
    }


}
