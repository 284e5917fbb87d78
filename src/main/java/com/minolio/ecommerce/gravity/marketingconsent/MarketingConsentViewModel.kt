package com.minolio.ecommerce.gravity.marketingconsent

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.minolio.ecommerce.gravity.dynamicForm.FormFieldViewModel

/**
 * inputValue holds the chosen option's name, e.g. "I_CONSENT_TO_RECEIVING_MARKETING_MATERIAL".
 */
class MarketingConsentViewModel : FormFieldViewModel<MarketingConsentViewState> {
    private val mutableStateLiveData = MutableLiveData<MarketingConsentViewState>()
    private val mutableRemoteSitePropertiesLiveData = MutableLiveData<Map<String, String>?>()

    override var name: String = ""
    override var isRequired: Boolean = false
    override var inputValue: String = ""

    override var state: MarketingConsentViewState?
        get() = mutableStateLiveData.value
        set(value) {
            mutableStateLiveData.value = value
        }

    override var remoteSiteProperties: Map<String, String>?
        get() = mutableRemoteSitePropertiesLiveData.value
        set(value) {
            mutableRemoteSitePropertiesLiveData.value = value
        }

    val stateLiveData: LiveData<MarketingConsentViewState>
        get() = mutableStateLiveData

    val remoteSitePropertiesLiveData: LiveData<Map<String, String>?>
        get() = mutableRemoteSitePropertiesLiveData

    /**
     * The field name in words for the required-field message, e.g. "marketingConsent" gives
     * "Marketing consent".
     */
    val friendlyName: String
        get() = name.replace(Regex("([a-z])([A-Z])"), "$1 $2").lowercase().replaceFirstChar { it.uppercase() }

    /**
     * A required field with no chosen option is invalid and shows the Error state.
     */
    override fun validateField(): Boolean {
        if (isRequired && inputValue.isBlank()) {
            state = MarketingConsentViewState.Error
            return false
        }
        return true
    }
}
