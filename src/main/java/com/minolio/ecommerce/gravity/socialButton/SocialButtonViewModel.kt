/*
 * Holds a social button's type and its remote site properties as LiveData for observers.
 */
package com.minolio.ecommerce.gravity.socialButton

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class SocialButtonViewModel {
    private val mutableLiveData = MutableLiveData<SocialButtonType?>()
    private val mutableRemoteSitePropertiesLiveData = MutableLiveData<Map<String, String>?>()

    var state: SocialButtonType?
        get() = mutableLiveData.value
        set(value) {
            // Null is accepted and passed to observers like any other value.
            mutableLiveData.value = value
        }

    val liveData: LiveData<SocialButtonType?>
        get() = mutableLiveData

    val remoteSitePropertiesLiveData: LiveData<Map<String, String>?>
        get() = mutableRemoteSitePropertiesLiveData

    /**
     * Main thread only, as LiveData.setValue requires.
     */
    fun setRemoteSiteProperties(remoteSiteProperties: Map<String, String>) {
        mutableRemoteSitePropertiesLiveData.value = remoteSiteProperties
    }
}
