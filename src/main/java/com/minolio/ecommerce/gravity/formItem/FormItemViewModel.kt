/*
 * Holds the state of one dynamic form field in one MutableLiveData per value: the label/required
 * pair, input text, validation rules, helper text, dropdown and option data, input type, validity,
 * name and remote site strings. Each mutable property reads its current value from its LiveData
 * and writes new values straight into it. Assigning a property therefore also notifies observers
 * of the matching read-only LiveData exposed below. validateField reads inputValue, field and
 * validationRules and writes state and valid, so field and rules should be set before calling it
 * if the required and rule checks are to run.
 */
package com.minolio.ecommerce.gravity.formItem

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.minolio.ecommerce.gravity.common.GravitySiteProperties
import com.minolio.ecommerce.gravity.dropdown.DropDownViewState
import com.minolio.ecommerce.gravity.dynamicForm.FormFieldViewModel
import com.minolio.ecommerce.gravity.inputField.InputField
import com.minolio.ecommerce.gravity.option.OptionViewState
import com.minolio.ecommerce.gravity.validation.ValidationRule
import com.minolio.ecommerce.gravity.validation.Validator

/**
 * gravitySiteProperties is used only to build the localized "required" message in validateField.
 */
class FormItemViewModel(
    private val gravitySiteProperties: GravitySiteProperties
) : FormFieldViewModel<FormItemViewState> {

    // region viewModel properties
    private val mutableStateLiveData = MutableLiveData<FormItemViewState>()
    private val mutableInputValueLiveData = MutableLiveData<String>()
    private val mutableInputValidationRulesLiveData = MutableLiveData<Set<ValidationRule>>()
    private val mutableHelperTextLiveData = MutableLiveData<String>()
    private val mutableDropDownListData = MutableLiveData<List<String>>()
    private val mutableDropDownStateLiveData = MutableLiveData<DropDownViewState>()
    private val mutableOptionViewStateLiveData = MutableLiveData<OptionViewState>()
    private val mutableOptionTintColorLiveData = MutableLiveData<Int>()
    /**
     * first is the field label, trimmed and used in the required message; second is the required
     * flag that validateField checks.
     */
    private val mutableFieldLiveData = MutableLiveData<Pair<String, Boolean>>()
    private val mutableInputFieldTypeLiveData = MutableLiveData<InputField.Type>()
    private val mutableValidLiveData = MutableLiveData<Boolean>()
    private val mutableNameLiveData = MutableLiveData<String>()
    private val mutableRemoteSitePropertiesLiveData = MutableLiveData<Map<String, String>>()

    /**
     * All the properties below share this pattern: the getter ignores the backing field and
     * returns the LiveData value, so a read always reflects what observers last received.
     */
    var helperText: String? = null
        get() = mutableHelperTextLiveData.value
        set(value) {
            field = value
            // Assigning MutableLiveData.value must happen on the main thread, so every setter here
            // carries that rule.
            mutableHelperTextLiveData.value = field
        }

    override var name: String = ""
        get() = mutableNameLiveData.value ?: ""
        set(value) {
            field = value
            mutableNameLiveData.value = field
        }

    /**
     * Unlike its neighbours this is a plain property with no LiveData; validateField takes
     * requiredness from field.second, not from this flag.
     */
    override var isRequired: Boolean = false

    var valid: Boolean = false
        get() = mutableValidLiveData.value ?: false
        set(value) {
            field = value
            mutableValidLiveData.value = field
        }

    override var inputValue: String = ""
        get() = mutableInputValueLiveData.value ?: ""
        set(value) {
            field = value
            mutableInputValueLiveData.value = field
        }

    var validationRules: Set<ValidationRule>? = null
        get() = mutableInputValidationRulesLiveData.value
        set(value) {
            field = value
            mutableInputValidationRulesLiveData.value = field
        }

    var dropDownListValue: List<String>? = null
        get() = mutableDropDownListData.value
        set(value) {
            field = value
            mutableDropDownListData.value = field
        }

    var dropDownStateData: DropDownViewState? = null
        get() = mutableDropDownStateLiveData.value
        set(value) {
            field = value
            mutableDropDownStateLiveData.value = field
        }

    var optionState: OptionViewState? = null
        get() = mutableOptionViewStateLiveData.value
        set(value) {
            field = value
            mutableOptionViewStateLiveData.value = field
        }

    var optionTintColor: Int? = null
        get() = mutableOptionTintColorLiveData.value
        set(value) {
            field = value
            mutableOptionTintColorLiveData.value = field
        }

    var field: Pair<String, Boolean>? = null
        get() = mutableFieldLiveData.value
        set(value) {
            field = value
            mutableFieldLiveData.value = field
        }

    var inputFieldType: InputField.Type? = null
        get() = mutableInputFieldTypeLiveData.value
        set(value) {
            field = value
            mutableInputFieldTypeLiveData.value = field
        }

    override var state: FormItemViewState? = null
        get() = mutableStateLiveData.value
        set(value) {
            field = value
            mutableStateLiveData.value = field
        }

    override var remoteSiteProperties: Map<String, String>? = null
        get() = mutableRemoteSitePropertiesLiveData.value
        set(value) {
            field = value
            mutableRemoteSitePropertiesLiveData.value = field
        }

    val validationRuleLiveData: LiveData<Set<ValidationRule>>
        get() = mutableInputValidationRulesLiveData

    val stateLiveData: LiveData<FormItemViewState>
        get() = mutableStateLiveData

    val inputValueLiveData: LiveData<String>
        get() = mutableInputValueLiveData

    val helperTextLiveData: LiveData<String>
        get() = mutableHelperTextLiveData

    val dropDownListLiveData: LiveData<List<String>>
        get() = mutableDropDownListData

    val dropDownViewState: LiveData<DropDownViewState>
        get() = mutableDropDownStateLiveData

    val optionStateLiveData: LiveData<OptionViewState>
        get() = mutableOptionViewStateLiveData

    val optionButtonTintColor: LiveData<Int>
        get() = mutableOptionTintColorLiveData

    val fieldLiveData: LiveData<Pair<String, Boolean>>
        get() = mutableFieldLiveData

    val inputTypeLiveData: LiveData<InputField.Type>
        get() = mutableInputFieldTypeLiveData

    val validLiveData: LiveData<Boolean>
        get() = mutableValidLiveData

    val nameLiveData: LiveData<String>
        get() = mutableNameLiveData

    val remoteSitePropertiesLiveData: LiveData<Map<String, String>>
        get() = mutableRemoteSitePropertiesLiveData
    // endregion

    override fun validateField(): Boolean {
        // Stays false unless a branch below accepts the input, so the required-empty and
        // rule-failure paths both return false.
        var result = false

        // Branch order matters: emptiness is checked before the rules, so an empty optional field
        // passes even when rules are set. For example, inputValue "" with field ("Email", false)
        // returns true.
        if (inputValue.isEmpty() && field?.second == true) {
            // Inside apply, this is the Pair, while state and valid still resolve to the view
            // model because Pair has no such members; if field is null this branch is not reached.
            field?.apply {
                // "\${path}" is the literal text ${path}, the placeholder key; for field (" Email
                // ", true) the map is {"${path}" to "Email"}.
                state = FormItemViewState.Error(
                    gravitySiteProperties.getString(
                        "general.form.input.validation.required",
                        linkedMapOf(
                            Pair("\${path}", this.first.trim())
                        )
                    )
                )
                valid = false
            }
        } else if (inputValue.isEmpty() && field?.second != true) {
            // Assigning state to itself posts the current value again, so observers are notified
            // even though nothing changed.
            state = state
            valid = true
            result = true
        } else if (validationRules == null) {
            state = state
            valid = true
            result = true
        } else {
            // When Validator.validate returns Success, state is left untouched, so an earlier
            // Error value stays until something else assigns state.
            validationRules?.apply {
                when (val validationResult: Validator.Response = Validator.validate(
                    value = inputValue,
                    rules = this
                )) {
                    is Validator.Response.Success -> {
                        valid = true
                        result = true
                    }
                    is Validator.Response.Failure -> {
                        // Only the first entry's message is shown; first() throws
                        // NoSuchElementException if the errors map is empty.
                        state = FormItemViewState.Error(validationResult.errors.entries.first().value)
                        valid = false
                    }
                }
            }
        }
        return result
    }
}
