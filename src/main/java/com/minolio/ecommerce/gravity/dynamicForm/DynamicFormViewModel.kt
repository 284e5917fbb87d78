/*
 * Carries the form and the remote site properties to DynamicForm as two LiveData; each setter
 * replaces the value and notifies observers, which rebuild the fields or refresh their texts.
 */
package com.minolio.ecommerce.gravity.dynamicForm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class DynamicFormViewModel {
    private val mutableFormLiveData = MutableLiveData<FormModel>()
    private val mutableRemoteSitePropertiesLiveData = MutableLiveData<Map<String, String>?>()

    val formLiveData: LiveData<FormModel>
        get() = mutableFormLiveData

    val remoteSitePropertiesLiveData: LiveData<Map<String, String>?>
        get() = mutableRemoteSitePropertiesLiveData

    /**
     * Replaces the form: the view builds one field view per FormFieldModel.
     */
    fun setForm(form: FormModel) {
        mutableFormLiveData.value = form
    }

    /**
     * Properties set before any form still apply, since DynamicForm reads the latest value while
     * building.
     */
    fun setRemoteSiteProperties(remoteSiteProperties: Map<String, String>) {
        mutableRemoteSitePropertiesLiveData.value = remoteSiteProperties
    }
}
