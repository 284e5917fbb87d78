/*
 * Holds the button's current ButtonStyle in LiveData; assigning state publishes it to liveData
 * observers, and reading state gives the latest style or null before any is set.
 */
package com.minolio.ecommerce.gravity.button

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.minolio.ecommerce.gravity.button.style.ButtonStyle

class ButtonViewModel {
    private val mutableLiveData = MutableLiveData<ButtonStyle?>()

    var state: ButtonStyle?
        get() = mutableLiveData.value
        set(value) {
            mutableLiveData.value = value
        }

    val liveData: LiveData<ButtonStyle?>
        get() = mutableLiveData
}
