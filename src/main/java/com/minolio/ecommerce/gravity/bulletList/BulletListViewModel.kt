/*
 * Holds a bullet list's nullable state in LiveData; assigning state publishes it to liveData
 * observers, and reading it returns the latest value or null.
 */
package com.minolio.ecommerce.gravity.bulletList

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class BulletListViewModel {
    private val mutableLiveData = MutableLiveData<BulletListViewState?>()

    var state: BulletListViewState?
        get() = mutableLiveData.value
        set(value) {
            mutableLiveData.value = value
        }

    val liveData: LiveData<BulletListViewState?>
        get() = mutableLiveData
}
