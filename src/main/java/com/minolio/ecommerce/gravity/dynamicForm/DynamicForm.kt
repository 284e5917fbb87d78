/*
 * Builds and rebuilds the form's field views from the view model's LiveData. A new FormModel
 * clears the layout, then creates and configures one view per supported field; new remote site
 * properties are stored in the shared GravitySiteProperties and handed to every existing field,
 * which is then configured again so labels, validation messages and helper texts switch to the
 * remote texts. fieldViews pairs each model with its view for that second pass. Observation starts
 * from the constructor only when the context is a LifecycleOwner; otherwise a caller must call
 * onLifecycleOwnerAttached.
 */
package com.minolio.ecommerce.gravity.dynamicForm

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.minolio.ecommerce.gravity.common.GLinearLayout
import com.minolio.ecommerce.gravity.common.GravitySiteProperties
import com.minolio.ecommerce.gravity.common.dpToPixel
import com.minolio.ecommerce.gravity.formItem.FormItem
import com.minolio.ecommerce.gravity.formItem.confirmable.ConfirmableFormItem
import com.minolio.ecommerce.gravity.formItem.confirmable.ConfirmableFormItemViewState
import com.minolio.ecommerce.gravity.inputField.InputField
import com.minolio.ecommerce.gravity.loyaltyOptin.LoyaltyOptIn
import com.minolio.ecommerce.gravity.marketingconsent.MarketingConsent
import com.minolio.ecommerce.gravity.marketingconsent.MarketingConsentFactory
import com.minolio.ecommerce.gravity.marketingconsent.MarketingConsentViewState
import com.minolio.ecommerce.gravity.validation.ValidationRule

/**
 * Shows a FormModel as a column of form fields, one direct child per FormFieldModel, so that every
 * child is a FormField. Types: TEXT, EMAIL, PASSWORD and PHONE_NUMBER give a FormItem (a
 * ConfirmableFormItem when confirmable), MARKETING_CONSENT a MarketingConsent and LOYALTY_OPT_IN a
 * LoyaltyOptIn. A field of any other type is left out.
 */
class DynamicForm @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : GLinearLayout<DynamicFormViewState, DynamicFormViewModel>(context, attrs) {

    /**
     * Initialised before the init block runs, because init may already start observing its
     * LiveData.
     */
    override val viewModel = DynamicFormViewModel()
    /**
     * One process-wide instance, so remote properties stored here are also seen by every other
     * caller of getInstance.
     */
    private val gravitySiteProperties = GravitySiteProperties.getInstance(context)
    /**
     * Each model paired with its view in display order; refilled by buildFields and walked again
     * whenever remote properties arrive.
     */
    private val fieldViews = mutableListOf<Pair<FormFieldModel, View>>()

    init {
        orientation = VERTICAL
        // With any other context, form and property updates are not rendered until
        // onLifecycleOwnerAttached is called.
        if (context is LifecycleOwner) {
            onLifecycleOwnerAttached(context)
        }
    }

    override fun onLifecycleOwnerAttached(lifecycleOwner: LifecycleOwner) {
        // Each emitted form rebuilds every field from scratch, so earlier views and anything typed
        // into them are replaced.
        viewModel.formLiveData.observe(lifecycleOwner) { buildFields(it) }
        viewModel.remoteSitePropertiesLiveData.observe(lifecycleOwner) { remoteProperties ->
            gravitySiteProperties.setRemoteSiteProperties(remoteProperties ?: return@observe)
            // The fields get the remote properties and then reread their texts from them.
            fieldViews.forEach { (model, view) ->
                (view as FormField<*, *>).viewModel.remoteSiteProperties = remoteProperties
                // Reconfiguring also replaces each field's validation rules and puts a confirmable
                // item back into the Active state.
                configureField(model, view)
            }
        }
    }

    private fun buildFields(form: FormModel) {
        // Views and pairs are cleared together so fieldViews never refers to a removed view.
        removeAllViews()
        fieldViews.clear()
        form.fields.forEach { model ->
            val view = createFieldView(model) ?: return@forEach
            addView(view)
            // Only fields after the first get a 24 dp top margin, e.g. 72 px at density 3; a
            // skipped field type adds no child, so it leaves no gap.
            if (childCount > 1) {
                (view.layoutParams as LayoutParams).topMargin = 24f.dpToPixel(resources).toInt()
            }
            fieldViews.add(Pair(model, view))
            // A form that arrives after remote properties still hands them to each new field
            // before its texts are set.
            viewModel.remoteSitePropertiesLiveData.value?.let { (view as FormField<*, *>).viewModel.remoteSiteProperties = it }
            configureField(model, view)
        }
    }

    /**
     * The two special types are checked first; any other type with no InputField.Type constant is
     * dropped, so confirmable only matters for input types.
     */
    private fun createFieldView(model: FormFieldModel): View? = when {
        model.type == MARKETING_CONSENT -> MarketingConsent(context, null)
        model.type == LOYALTY_OPT_IN -> LoyaltyOptIn(context, null)
        inputType(model) == null -> null
        model.confirmable -> ConfirmableFormItem(context, null)
        else -> FormItem(context, null)
    }

    private fun configureField(model: FormFieldModel, view: View) {
        // For a field named "email" this reads "form.fieldname.email" (remote, or local resource
        // form_fieldname_email); a blank result falls back to the raw name.
        val label = gravitySiteProperties.getString("form.fieldname.${model.name}").ifBlank { model.name }
        when (view) {
            is ConfirmableFormItem -> view.viewModel.apply {
                setMainFieldLabelText(label)
                // The confirmation label falls back to the main label when its own key has no
                // text.
                setConfirmationFieldLabelText(
                    gravitySiteProperties.getString("form.fieldname.${model.name}.confirmation").ifBlank { label }
                )
                setValidationRules(validationRules(model, label))
                setInputFieldType(inputType(model))
                state = ConfirmableFormItemViewState.Active
            }
            is FormItem -> view.viewModel.apply {
                field = Pair(label, model.isRequired)
                inputFieldType = inputType(model)
                validationRules = validationRules(model, label)
                // Becomes "" when neither a remote nor a local string exists for the key.
                helperText = gravitySiteProperties.getString("form.fieldname.${model.name}.helpertext")
            }
            is MarketingConsent -> {
                // Uses the view model's latest map rather than the singleton, with an empty map
                // before any properties arrive.
                val remoteProperties = viewModel.remoteSitePropertiesLiveData.value ?: mapOf()
                view.viewModel.state = MarketingConsentViewState.Active(
                    model.options.orEmpty().map { MarketingConsentFactory.getResource(resources, it, remoteProperties) },
                    gravitySiteProperties.getStringArray("account.register.gdpr.bullets")
                )
            }
        }
        (view as FormField<*, *>).viewModel.apply {
            // Applied after the type-specific setup, for every kind of field view.
            name = model.name
            isRequired = model.isRequired
        }
    }

    /**
     * Matches the model type to a constant by exact, case-sensitive name; null when none matches.
     */
    private fun inputType(model: FormFieldModel) = InputField.Type.values().firstOrNull { it.name == model.type }

    /**
     * One rule per known validator name; the message names the field (`${path}`) and the
     * validator's argument (`${value}`), e.g. "Full name must be at most 64 characters".
     */
    private fun validationRules(model: FormFieldModel, label: String): Set<ValidationRule> =
        model.validators.mapNotNull { validator ->
            val argument = validator.argument ?: ""
            // A missing or non-numeric argument gives 0, e.g. MAX_LENGTH with argument "abc"
            // yields a limit of 0.
            val count = argument.toIntOrNull() ?: 0
            // The placeholders are substituted only in remote texts; a local resource gets label
            // and argument as positional args, in the map's insertion order.
            fun message(key: String) = gravitySiteProperties.getString(
                "general.form.input.validation.$key",
                linkedMapOf("\${path}" to label, "\${value}" to argument)
            )
            // Unknown validator names map to null and are dropped by mapNotNull.
            when (validator.name) {
                "EMAIL_VALIDATION" -> ValidationRule.EmailValidationRule(message("email"))
                "MAX_LENGTH" -> ValidationRule.MaxLengthValidationRule(count, message("maxlength"))
                "MIN_LENGTH" -> ValidationRule.MinLengthValidationRule(count, message("minlength"))
                "NO_DIGITS" -> ValidationRule.NoDigitsValidationRule(message("nodigits"))
                "NO_SPECIAL_CHARACTERS" -> ValidationRule.NoSpecialCharactersValidationRule(message("nospecialcharacters"))
                "MIN_UPPERCASE" -> ValidationRule.MinUppercaseValidationRule(count, message("minuppercase"))
                "MIN_LOWERCASE" -> ValidationRule.MinLowercaseValidationRule(count, message("minlowercase"))
                "MIN_NUMBERS" -> ValidationRule.MinNumbersValidationRule(count, message("minnumbers"))
                "MIN_SPECIAL_CHARACTERS" -> ValidationRule.MinSpecialCharactersValidationRule(count, message("minspecialcharacters"))
                "REGEX_MATCHES" -> ValidationRule.RegexMatchesValidationRule(argument, message("regexmatches"))
                else -> null
            }
        }.toSet()

    private companion object {
        const val MARKETING_CONSENT = "MARKETING_CONSENT"
        const val LOYALTY_OPT_IN = "LOYALTY_OPT_IN"
    }
}
