package com.minolio.ecommerce.gravity.socialContainer

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class SocialContainerViewModel {
    private val mutableLiveData = MutableLiveData<SocialContainerViewState>()
    private val mutableRemoteSitePropertiesLiveData = MutableLiveData<Map<String, String>?>()

    val liveData: LiveData<SocialContainerViewState>
        get() = mutableLiveData

    val remoteSitePropertiesLiveData: LiveData<Map<String, String>?>
        get() = mutableRemoteSitePropertiesLiveData

    fun setState(state: SocialContainerViewState) {
        mutableLiveData.value = state
    }

    fun setRemoteSiteProperties(remoteSiteProperties: Map<String, String>) {
        mutableRemoteSitePropertiesLiveData.value = remoteSiteProperties
    }
}
