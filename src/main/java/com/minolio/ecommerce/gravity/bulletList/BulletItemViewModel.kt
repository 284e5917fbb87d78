package com.minolio.ecommerce.gravity.bulletList

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Holds one bullet row's state. The list adapter sets it; the row observes liveData.
 */
class BulletItemViewModel {
    private val mutableLiveData = MutableLiveData<BulletItemViewState?>()

    var state: BulletItemViewState?
        get() = mutableLiveData.value
        set(value) {
            mutableLiveData.value = value
        }

    val liveData: LiveData<BulletItemViewState?>
        get() = mutableLiveData
}
