/*
 * Keeps a confirmable form item's configuration (two labels, validation rules, input type, state
 * and remote properties) each in its own LiveData so the item view can observe them, while name,
 * isRequired and inputValue are plain fields. Validation is handed to validationDelegate, which
 * must be assigned before validateField is called, or the lateinit access throws
 * UninitializedPropertyAccessException. DynamicForm sets labels, rules and input type first and
 * then the Active state.
 */
package com.minolio.ecommerce.gravity.formItem.confirmable

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.minolio.ecommerce.gravity.dynamicForm.FormFieldViewModel
import com.minolio.ecommerce.gravity.inputField.InputField
import com.minolio.ecommerce.gravity.validation.ValidationRule

/**
 * inputValue is the value both fields agree on, or "" while they differ. The validation rules and
 * input type apply to both fields.
 */
class ConfirmableFormItemViewModel : FormFieldViewModel<ConfirmableFormItemViewState> {
    lateinit var validationDelegate: ConfirmableValidationDelegate

    private val mutableStateLiveData = MutableLiveData<ConfirmableFormItemViewState?>()
    private val mutableMainFieldLabelTextLiveData = MutableLiveData<String>()
    private val mutableConfirmationFieldLabelTextLiveData = MutableLiveData<String>()
    private val mutableValidationRulesLiveData = MutableLiveData<Set<ValidationRule>?>()
    private val mutableInputTypeLiveData = MutableLiveData<InputField.Type?>()
    private val mutableRemoteSitePropertiesLiveData = MutableLiveData<Map<String, String>?>()

    override var name: String = ""
    override var isRequired: Boolean = false
    override var inputValue: String = ""

    override var state: ConfirmableFormItemViewState?
        get() = mutableStateLiveData.value
        set(value) {
            // LiveData setValue must run on the main thread; each assignment notifies
            // getStateLiveData observers.
            mutableStateLiveData.value = value
        }

    override var remoteSiteProperties: Map<String, String>?
        get() = mutableRemoteSitePropertiesLiveData.value
        set(value) {
            mutableRemoteSitePropertiesLiveData.value = value
        }

    fun getStateLiveData(): LiveData<ConfirmableFormItemViewState?> = mutableStateLiveData

    fun getRemoteSitePropertiesLiveData(): LiveData<Map<String, String>?> = mutableRemoteSitePropertiesLiveData

    /**
     * Returns "" until a label has been set, never null.
     */
    fun getMainFieldLabelText(): String = mutableMainFieldLabelTextLiveData.value ?: ""

    fun setMainFieldLabelText(text: String) {
        mutableMainFieldLabelTextLiveData.value = text
    }

    fun getMainFieldLabelTextLiveData(): LiveData<String> = mutableMainFieldLabelTextLiveData

    fun getConfirmationFieldLabelText(): String = mutableConfirmationFieldLabelTextLiveData.value ?: ""

    fun setConfirmationFieldLabelText(text: String) {
        mutableConfirmationFieldLabelTextLiveData.value = text
    }

    fun getConfirmableFieldLabelTextLiveData(): LiveData<String> = mutableConfirmationFieldLabelTextLiveData

    /**
     * Passing null clears the rules for observers.
     */
    fun setValidationRules(rules: Set<ValidationRule>?) {
        mutableValidationRulesLiveData.value = rules
    }

    fun getValidationRuleLiveData(): LiveData<Set<ValidationRule>?> = mutableValidationRulesLiveData

    /**
     * Null until setInputFieldType has been called with a type.
     */
    fun getInputFieldType(): InputField.Type? = mutableInputTypeLiveData.value

    fun setInputFieldType(type: InputField.Type?) {
        mutableInputTypeLiveData.value = type
    }

    fun getInputTypeLiveData(): LiveData<InputField.Type?> = mutableInputTypeLiveData

    /**
     * The result comes wholly from the delegate; this model neither reads inputValue nor applies
     * the rules itself.
     */
    override fun validateField() = validationDelegate.validateChildren()
}
