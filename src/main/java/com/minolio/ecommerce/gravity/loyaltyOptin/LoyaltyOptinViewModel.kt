/*
 * Backs the loyalty opt-in form field: its state and remote site properties live in LiveData for
 * the view to observe, while name, isRequired and inputValue are plain fields that the form sets
 * and reads.
 */
package com.minolio.ecommerce.gravity.loyaltyOptin

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.minolio.ecommerce.gravity.dynamicForm.FormFieldViewModel

/**
 * inputValue is "true" or "false", from the opt-in check box.
 */
class LoyaltyOptinViewModel : FormFieldViewModel<LoyaltyOptInViewState> {
    private val mutableStateLiveData = MutableLiveData<LoyaltyOptInViewState>()
    private val mutableRemoteSitePropertiesLiveData = MutableLiveData<Map<String, String>?>()

    override var name: String = ""
    override var isRequired: Boolean = false
    override var inputValue: String = ""

    override var state: LoyaltyOptInViewState?
        get() = mutableStateLiveData.value
        set(value) {
            mutableStateLiveData.value = value
        }

    override var remoteSiteProperties: Map<String, String>?
        get() = mutableRemoteSitePropertiesLiveData.value
        set(value) {
            mutableRemoteSitePropertiesLiveData.value = value
        }

    val stateLiveData: LiveData<LoyaltyOptInViewState>
        get() = mutableStateLiveData

    val remoteSitePropertiesLiveData: LiveData<Map<String, String>?>
        get() = mutableRemoteSitePropertiesLiveData

    /**
     * Invalid only when required and blank, and it sets no error state; e.g. required with ""
     * gives false, but required with "false" gives true, since "false" is not blank.
     */
    override fun validateField() = !(isRequired && inputValue.isBlank())
}
