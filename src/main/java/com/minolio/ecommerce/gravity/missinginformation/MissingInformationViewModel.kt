/*
 * Holds the social sign-in completion screen's data in three LiveData streams that
 * MissingInformationView observes: the form state, the terms text with its link keywords, and the
 * remote site properties.
 */
package com.minolio.ecommerce.gravity.missinginformation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.minolio.ecommerce.gravity.register.TermsAndConditionsSpannableData

class MissingInformationViewModel {
    private val mutableStateLiveData = MutableLiveData<MissingInformationViewType>()
    private val mutableTermsAndConditionsLiveData = MutableLiveData<Pair<String, List<TermsAndConditionsSpannableData>>>()
    private val mutableRemoteSitePropertiesLiveData = MutableLiveData<Map<String, String>?>()

    val stateLiveData: LiveData<MissingInformationViewType>
        get() = mutableStateLiveData

    val termsAndConditionsLiveData: LiveData<Pair<String, List<TermsAndConditionsSpannableData>>>
        get() = mutableTermsAndConditionsLiveData

    val remoteSitePropertiesLiveData: LiveData<Map<String, String>?>
        get() = mutableRemoteSitePropertiesLiveData

    /**
     * The form the server asks to complete.
     */
    fun setState(state: MissingInformationViewType) {
        // setValue must run on the main thread. Observers fire only once a value has been set, so
        // the view shows nothing from a stream until then.
        mutableStateLiveData.value = state
    }

    fun setTermsAndConditionsSpannablePair(termsAndConditions: Pair<String, List<TermsAndConditionsSpannableData>>) {
        mutableTermsAndConditionsLiveData.value = termsAndConditions
    }

    fun setRemoteSiteProperties(remoteSiteProperties: Map<String, String>) {
        mutableRemoteSitePropertiesLiveData.value = remoteSiteProperties
    }
}
