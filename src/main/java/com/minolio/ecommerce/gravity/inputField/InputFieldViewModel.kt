/*
 * Holds an input field's state, input type, name and remote site properties in LiveData for the
 * field view to observe. validationRules, by contrast, is a plain set that callers fill in place,
 * and changing it notifies no observer.
 */
package com.minolio.ecommerce.gravity.inputField

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.minolio.ecommerce.gravity.validation.ValidationRule

class InputFieldViewModel {
    private val mutableLiveData = MutableLiveData<InputFieldViewState>()
    private val mutableInputTypeLiveData = MutableLiveData<InputField.Type?>()
    private val mutableNameLiveData = MutableLiveData<String?>()
    private val mutableRemoteSitePropertiesLiveData = MutableLiveData<Map<String, String>?>()

    var state: InputFieldViewState?
        get() = mutableLiveData.value
        set(value) {
            mutableLiveData.value = value
        }

    /**
     * The field's name, read out as "<name> text field" by screen readers.
     */
    var name: String
        get() = mutableNameLiveData.value ?: ""
        set(value) {
            // name reads as "" before any is set, while nameLiveData holds no value and emits
            // nothing until then.
            mutableNameLiveData.value = value
        }

    /**
     * The rules of the form item the field belongs to.
     */
    val validationRules: MutableSet<ValidationRule> = mutableSetOf()

    val liveData: LiveData<InputFieldViewState>
        get() = mutableLiveData

    val inputTypeLiveData: LiveData<InputField.Type?>
        get() = mutableInputTypeLiveData

    val nameLiveData: LiveData<String?>
        get() = mutableNameLiveData

    val remoteSitePropertiesLiveData: LiveData<Map<String, String>?>
        get() = mutableRemoteSitePropertiesLiveData

    /**
     * Takes only a non-null type, so once set the input type cannot be cleared through this
     * method.
     */
    fun setInputType(type: InputField.Type) {
        mutableInputTypeLiveData.value = type
    }

    fun setRemoteSiteProperties(remoteSiteProperties: Map<String, String>) {
        mutableRemoteSitePropertiesLiveData.value = remoteSiteProperties
    }
}
