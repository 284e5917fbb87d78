package com.minolio.ecommerce.gravity.option

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.minolio.ecommerce.gravity.option.adapters.OptionModel

class OptionViewModel {
    private val mutableLiveData = MutableLiveData<OptionViewState>()

    var state: OptionViewState?
        get() = mutableLiveData.value
        set(value) {
            mutableLiveData.value = value
        }

    val liveData: LiveData<OptionViewState>
        get() = mutableLiveData

    // Written by the adapters: the tapped radio option, and the whole check-box list after a change.
    val selectedOptionLiveData = MutableLiveData<OptionModel>()
    val adapterModelListLiveData = MutableLiveData<List<OptionModel>>()
}
