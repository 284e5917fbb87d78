/*
 * Builds a vertical pair of form items, a main entry and a confirmation entry, and exposes one
 * combined value that is filled only when both hold the same text. Labels, input type, validation
 * rules and remote site properties flow from ConfirmableFormItemViewModel through LiveData
 * observers into the two child FormItems. Because of this, the context must be a LifecycleOwner
 * outside edit mode. Edits and focus changes on the confirmation input update its view model and
 * call validateConfirmationField, and the main field's Active and Error states are copied into the
 * wrapper's own state. Validation rules apply only to the main field; the confirmation field is
 * judged only by whether it matches a valid main value.
 */
package com.minolio.ecommerce.gravity.formItem.confirmable

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.minolio.ecommerce.gravity.R
import com.minolio.ecommerce.gravity.common.GravitySiteProperties
import com.minolio.ecommerce.gravity.common.LifecycleOwnerNotFoundException
import com.minolio.ecommerce.gravity.common.dpToPixel
import com.minolio.ecommerce.gravity.dynamicForm.FormField
import com.minolio.ecommerce.gravity.formItem.FormItem
import com.minolio.ecommerce.gravity.formItem.FormItemViewState
import com.minolio.ecommerce.gravity.inputField.InputField
import com.minolio.ecommerce.gravity.inputField.InputFieldViewState

internal class ConfirmableFormItem(context: Context, attrs: AttributeSet?) :
    LinearLayout(context, attrs),
    FormField<ConfirmableFormItemViewState, ConfirmableFormItemViewModel>,
    ConfirmableValidationDelegate {

    var mainField: FormItem
    private var confirmationField: FormItem
    private val gravitySiteProperties = GravitySiteProperties.getInstance(context)

    override val viewModel = ConfirmableFormItemViewModel()

    init {
        // Registered first so the view model can call back into validateChildren as soon as it
        // exists.
        viewModel.validationDelegate = this
        orientation = LinearLayout.VERTICAL

        mainField = FormItem(context, null)
        addView(mainField)

        confirmationField = FormItem(context, null)
        addView(confirmationField)

        // Adds a 16dp gap above the confirmation field; the cast works because addView gave it
        // LinearLayout params.
        val params = confirmationField.layoutParams as LayoutParams
        params.setMargins(0, 16f.dpToPixel(resources).toInt(), 0, 0)

        // Labels set here are stored in the view model before the observers are attached, and
        // LiveData hands its latest value to a new observer, so the labels still reach the child
        // fields.
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.ConfirmableFormItem)
            val mainFieldText = a.getString(R.styleable.ConfirmableFormItem_main_field_text)
            val confirmFieldText =
                a.getString(R.styleable.ConfirmableFormItem_confirmation_field_text)
            if (mainFieldText != null) {
                viewModel.setMainFieldLabelText(mainFieldText)
                viewModel.state = ConfirmableFormItemViewState.Active
            }
            if (confirmFieldText != null) {
                viewModel.setConfirmationFieldLabelText(confirmFieldText)
                viewModel.state = ConfirmableFormItemViewState.Active
            }

            a.recycle()
        }
        // Layout previews run in edit mode without a LifecycleOwner, so observers are wired only
        // at runtime; anywhere else a non-LifecycleOwner context throws.
        if (!isInEditMode) {
            val lifecycleOwner = context as? LifecycleOwner ?: throw LifecycleOwnerNotFoundException()
            onLifecycleOwnerAttached(lifecycleOwner)
        }

        confirmationField.inputField.apply {
            removeTextChangedListeners()
            addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // Returns early when the view model already holds this text, so an unchanged
                    // callback does no extra work or revalidation.
                    if (confirmationField.viewModel.inputValue == s.toString())
                        return

                    confirmationField.viewModel.inputValue = s.toString()

                    // Revalidates while typing only once an error is showing, so the error clears
                    // as soon as the texts match but is not raised mid-entry.
                    if (confirmationField.viewModel.state is FormItemViewState.Error) {
                        validateConfirmationField()
                    }

                    // Show a clear-text icon for non-password input while there is text
                    if (s != null
                        && confirmationField.inputField.inputType != InputField.Type.PASSWORD.value
                    ) {
                        if (s.isNotBlank()) {
                            val drawable = this@ConfirmableFormItem.resources.getDrawable(
                                R.drawable.ic_clear_text_field,
                                context.theme
                            )
                            // setCompoundDrawables draws the drawable at its current bounds, so
                            // the bounds must be set to its intrinsic size or the icon would not
                            // show.
                            drawable.setBounds(
                                0,
                                0,
                                drawable.intrinsicWidth,
                                drawable.intrinsicHeight
                            )
                            confirmationField.inputField
                                .setCompoundDrawables(null, null, drawable, null)
                        } else {
                            confirmationField.inputField
                                .setCompoundDrawables(null, null, null, null)
                        }
                    }
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun afterTextChanged(s: Editable?) {
                }
            })
        }

        // Validation on this field runs when it loses focus; gaining focus only changes the input
        // field's own visual state.
        confirmationField.inputField.setOnFocusChangeListener { v, hasFocus ->
            if (!isEnabled)
                confirmationField.viewModel.state = FormItemViewState.Disabled
            else if (hasFocus) {
                confirmationField.inputField.viewModel.state = InputFieldViewState.Focused
            } else {
                // Losing focus with empty text returns the field to Inactive; any text makes it
                // Active before the match check runs.
                if (confirmationField.viewModel.inputValue.isEmpty())
                    confirmationField.viewModel.state = FormItemViewState.Inactive
                else
                    confirmationField.viewModel.state = FormItemViewState.Active
                validateConfirmationField()
            }
        }
    }

    /**
     * Always reports vertical, whatever orientation was set, matching the stacked layout built in
     * init.
     */
    override fun getOrientation(): Int {
        return LinearLayout.VERTICAL
    }

    override fun onLifecycleOwnerAttached(lifecycleOwner: LifecycleOwner) {
        observeStateLiveData(lifecycleOwner)
        observeConfirmationFieldInputValueLiveData(lifecycleOwner)
        observeMainFieldStateLiveData(lifecycleOwner)
        observeValidationSetLiveData(lifecycleOwner)
        observeMainFieldLabelTextLiveData(lifecycleOwner)
        observeConfirmableFieldLabelTextLiveData(lifecycleOwner)
        observeInputFieldTypeLiveData(lifecycleOwner)
        observeSitePropertiesAPILiveData(lifecycleOwner)
    }

    /**
     * Null emissions are skipped; non-null properties are stored in the shared
     * GravitySiteProperties and pushed to both children so their messages use the same values.
     */
    private fun observeSitePropertiesAPILiveData(lifecycleOwner: LifecycleOwner) {
        viewModel.getRemoteSitePropertiesLiveData().observe(lifecycleOwner, Observer {
            if(it == null)
                return@Observer
            gravitySiteProperties.setRemoteSiteProperties(it)
            mainField.viewModel.remoteSiteProperties = it
            confirmationField.viewModel.remoteSiteProperties = it
        })
    }

    /**
     * Runs both checks before combining, so both fields show their errors even when the first
     * fails; the result is true only when both view models are valid.
     */
    override fun validateChildren(): Boolean {
        mainField.viewModel.validateField()
        validateConfirmationField()
        return mainField.viewModel.valid and confirmationField.viewModel.valid
    }

    /**
     * Any non-null wrapper state re-sends both labels to the children, with true as the second
     * value each time.
     */
    private fun observeStateLiveData(lifecycleOwner: LifecycleOwner) {
        viewModel.getStateLiveData().observe(lifecycleOwner, Observer { state ->
            if (state != null) {
                mainField.viewModel.field = (
                    Pair(
                        viewModel.getMainFieldLabelText(),
                        true
                    )
                )
                confirmationField.viewModel.field = (
                    Pair(
                        viewModel.getConfirmationFieldLabelText(),
                        true
                    )
                )
            }
        })
    }

    private fun observeConfirmationFieldInputValueLiveData(lifecycleOwner: LifecycleOwner) {
        confirmationField.viewModel.inputValueLiveData.observe(lifecycleOwner, Observer {
            // Blank confirmation text empties the combined value.
            if (it != null) {
                setInputValueIfFieldsMatch(it, mainField.viewModel.inputValue)
            }
        })
    }

    /**
     * Only Active and Error are copied into the wrapper state; other main-field states leave it
     * unchanged. The combined value is recomputed on every main-field state change, because a
     * change to the main text can make or break the match.
     */
    private fun observeMainFieldStateLiveData(lifecycleOwner: LifecycleOwner) {
        mainField.viewModel.stateLiveData.observe(lifecycleOwner, Observer { state ->
            when (state) {
                is FormItemViewState.Active -> {
                    viewModel.state = ConfirmableFormItemViewState.Active
                }
                is FormItemViewState.Error -> {
                    viewModel.state = ConfirmableFormItemViewState.Error(state.error)
                }
                else -> {}
            }
            setInputValueIfFieldsMatch(
                mainField.viewModel.inputValue,
                confirmationField.viewModel.inputValue
            )
        })
    }

    private fun observeMainFieldLabelTextLiveData(lifecycleOwner: LifecycleOwner) {
        viewModel.getMainFieldLabelTextLiveData().observe(lifecycleOwner, Observer {
            mainField.viewModel.field = Pair(it, true)
        })
    }

    private fun observeConfirmableFieldLabelTextLiveData(lifecycleOwner: LifecycleOwner) {
        viewModel.getConfirmableFieldLabelTextLiveData().observe(lifecycleOwner, Observer {
            confirmationField.viewModel.field = Pair(it, true)
        })
    }

    /**
     * Rules are applied to the main field only.
     */
    private fun observeValidationSetLiveData(lifecycleOwner: LifecycleOwner) {
        viewModel.getValidationRuleLiveData().observe(lifecycleOwner, Observer {
            mainField.viewModel.validationRules = it
        })
    }

    /**
     * Both fields get the same type, so the confirmation input masks or accepts text the same way
     * as the main one.
     */
    private fun observeInputFieldTypeLiveData(lifecyleOwner: LifecycleOwner) {
        viewModel.getInputTypeLiveData().observe(lifecyleOwner, Observer {
            mainField.viewModel.inputFieldType = it
            confirmationField.viewModel.inputFieldType = it
        })
    }

    // The combined value is only set when both fields hold the same non-blank text
    private fun setInputValueIfFieldsMatch(valueOne: String?, valueTwo: String?) {
        (valueOne != null && !valueOne.isBlank() and (valueTwo != null && !valueTwo.isBlank())
                and (valueOne == valueTwo)).apply {
            if (this)
                // The non-null assertion holds because the condition above is true only when
                // valueOne is non-null.
                viewModel.inputValue = valueOne!!
            else
                viewModel.inputValue = ""
        }
    }

    /**
     * Sets confirmationField.viewModel.valid. When the main field is invalid the confirmation
     * counts as valid, so only the main field's error is shown. Otherwise the texts are compared
     * ignoring case unless the type is PASSWORD: "Abc" and "abc" pass for plain text but fail for
     * a password.
     */
    private fun validateConfirmationField() {
        if (mainField.viewModel.valid) {
            if (!confirmationField.viewModel.inputValue
                    .equals(
                        mainField.viewModel.inputValue,
                        viewModel.getInputFieldType() != InputField.Type.PASSWORD
                    )
            ) {
                // The error text is the main label with leading spaces trimmed, a space, then the
                // site-property suffix string; with no field set, only valid is cleared and no
                // error state is shown.
                if (mainField.viewModel.field != null) {
                    val error =
                        "${viewModel.getMainFieldLabelText().trimStart()} ${gravitySiteProperties.getString(
                            "formitem.confirmable.error.suffix"
                        )}"
                    confirmationField.viewModel.state = FormItemViewState.Error(error)
                }
                confirmationField.viewModel.valid = false
            } else {
                confirmationField.viewModel.valid = true
            }
        } else {
            confirmationField.viewModel.valid = true
        }
    }
}
