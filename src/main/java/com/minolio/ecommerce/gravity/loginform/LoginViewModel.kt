/*
 * Holds a login form's state and remote site properties in LiveData; state is read and assigned
 * directly, while the properties are set only through setRemoteSiteProperties and read by
 * observing remoteSitePropertiesLiveData.
 */
package com.minolio.ecommerce.gravity.loginform

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class LoginViewModel {
    private val mutableLiveData = MutableLiveData<LoginViewState>()
    private val mutableRemoteSitePropertiesLiveData = MutableLiveData<Map<String, String>?>()

    var state: LoginViewState?
        get() = mutableLiveData.value
        set(value) {
            mutableLiveData.value = value
        }

    val liveData: LiveData<LoginViewState>
        get() = mutableLiveData

    val remoteSitePropertiesLiveData: LiveData<Map<String, String>?>
        get() = mutableRemoteSitePropertiesLiveData

    fun setRemoteSiteProperties(remoteSiteProperties: Map<String, String>) {
        mutableRemoteSitePropertiesLiveData.value = remoteSiteProperties
    }
}
