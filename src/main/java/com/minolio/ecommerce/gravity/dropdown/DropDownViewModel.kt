/*
 * Holds the drop-down's state and its option list in two separate LiveData; state is read and
 * written directly, while the list can only be set through setDropDownList and is read by
 * observing it.
 */
package com.minolio.ecommerce.gravity.dropdown

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class DropDownViewModel {
    private val mutableLiveData = MutableLiveData<DropDownViewState>()
    private val mutableDropDownListLiveData = MutableLiveData<MutableList<String>?>()

    var state: DropDownViewState?
        get() = mutableLiveData.value
        set(value) {
            mutableLiveData.value = value
        }

    val liveData: LiveData<DropDownViewState>
        get() = mutableLiveData

    val dropDownListLiveData: LiveData<MutableList<String>?>
        get() = mutableDropDownListLiveData

    /**
     * Publishes a copy, because the drop-down inserts its placeholder into the emitted list.
     */
    fun setDropDownList(list: List<String>?) {
        // A null list publishes null, clearing the options for observers.
        mutableDropDownListLiveData.value = list?.toMutableList()
    }
}
