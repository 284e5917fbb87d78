/*
 * Holds a forgot-password screen's state and remote site properties in separate LiveData. state is
 * read and assigned directly; the properties can only be set through setRemoteSiteProperties, and
 * both are observed through their LiveData getters.
 */
package com.minolio.ecommerce.gravity.forgotpassword

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class ForgotPasswordViewModel {
    private val mutableStateLiveData = MutableLiveData<ForgotPasswordViewState>()
    private val mutableRemoteSitePropertiesLiveData = MutableLiveData<Map<String, String>?>()

    var state: ForgotPasswordViewState?
        get() = mutableStateLiveData.value
        set(value) {
            mutableStateLiveData.value = value
        }

    val stateLiveData: LiveData<ForgotPasswordViewState>
        get() = mutableStateLiveData

    val remoteSitePropertiesLiveData: LiveData<Map<String, String>?>
        get() = mutableRemoteSitePropertiesLiveData

    fun setRemoteSiteProperties(remoteSiteProperties: Map<String, String>) {
        mutableRemoteSitePropertiesLiveData.value = remoteSiteProperties
    }
}
