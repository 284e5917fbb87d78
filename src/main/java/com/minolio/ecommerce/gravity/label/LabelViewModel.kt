/*
 * Publishes a label's state and remote site properties through two LiveData; setLabelText turns a
 * text and a required flag into a Required or Optional state and sends it through setState.
 */
package com.minolio.ecommerce.gravity.label

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class LabelViewModel {
    private val mutableLiveData = MutableLiveData<LabelViewState>()
    private val mutableRemoteSitePropertiesLiveData = MutableLiveData<Map<String, String>?>()

    val liveData: LiveData<LabelViewState>
        get() = mutableLiveData

    val remoteSitePropertiesLiveData: LiveData<Map<String, String>?>
        get() = mutableRemoteSitePropertiesLiveData

    fun setState(state: LabelViewState) {
        mutableLiveData.value = state
    }

    /**
     * A required label shows an asterisk, an optional one the "(optional)" text.
     */
    fun setLabelText(text: String, required: Boolean) {
        // For example ("Email", true) emits Required("Email"), and ("Email", false) emits
        // Optional("Email").
        setState(if (required) LabelViewState.Required(text) else LabelViewState.Optional(text))
    }

    fun setRemoteSiteProperties(remoteSiteProperties: Map<String, String>) {
        mutableRemoteSitePropertiesLiveData.value = remoteSiteProperties
    }
}
