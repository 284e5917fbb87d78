/*
 * Shows a loyalty opt-in checkbox with a heading inside a form and keeps it in step with its view
 * model. Each state the view model emits supplies option labels, which are pushed into the
 * embedded Option view as checkbox entries. The Option view's option list flows back as the view
 * model's inputValue. The heading text is filled from remote site properties once they arrive.
 * State survives recreation through a ViewStateWrapper around the parent layout's state.
 */
package com.minolio.ecommerce.gravity.loyaltyOptin

import android.content.Context
import android.os.Parcelable
import android.text.SpannableString
import android.util.AttributeSet
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner

import com.minolio.ecommerce.gravity.R
import com.minolio.ecommerce.gravity.common.GViewState
import com.minolio.ecommerce.gravity.common.GravitySiteProperties
import com.minolio.ecommerce.gravity.common.ViewStateWrapper
import com.minolio.ecommerce.gravity.dynamicForm.FormField
import com.minolio.ecommerce.gravity.option.Option
import com.minolio.ecommerce.gravity.option.OptionViewState
import com.minolio.ecommerce.gravity.option.adapters.OptionModel
import com.minolio.ecommerce.gravity.theme.ThemeManager

class LoyaltyOptIn(
    context: Context,
    attributeSet: AttributeSet?
) : RelativeLayout(context, attributeSet), FormField<LoyaltyOptInViewState, LoyaltyOptinViewModel> {
    override val viewModel: LoyaltyOptinViewModel = LoyaltyOptinViewModel()
    private lateinit var checkboxOption: Option
    private val siteProperties: GravitySiteProperties
    private lateinit var title: TextView

    init {
        // The layout must be inflated into this view before setUpUiElements looks up its children
        // by id.
        inflate(context, R.layout.loyalty_optin, this)
        setUpUiElements()
        // Observers are registered here only when the context is a LifecycleOwner; otherwise
        // nothing is observed until onLifecycleOwnerAttached is called.
        if (context is LifecycleOwner) {
            onLifecycleOwnerAttached(context)
        }
        // Keeps zero extra spacing and applies a 1.5 line-height multiplier.
        title.setLineSpacing(0.0f,1.5f)
        siteProperties = GravitySiteProperties.getInstance(context)
    }

    private fun setUpUiElements() {
        checkboxOption = findViewById(R.id.selection_option)
        title = findViewById(R.id.marketing_consent_text_view)
        title.setTextColor(ThemeManager.theme.formgroup.input.autofillColor)
    }

    override fun onLifecycleOwnerAttached(lifecycleOwner: LifecycleOwner) {
        observeStateLiveData(lifecycleOwner)
        observeCheckboxOptionValue(lifecycleOwner)
        observeSitePropertiesAPILiveData(lifecycleOwner)
    }

    private fun observeSitePropertiesAPILiveData(lifecycleOwner: LifecycleOwner) {
        viewModel.remoteSitePropertiesLiveData.observe(lifecycleOwner) { availableSiteProperties: Map<String, String>? ->
            if (availableSiteProperties == null) {
                // A null map means no properties yet, so the heading is left unchanged.
                return@observe
            }
            // Stores the fetched map on the shared site properties instance before the heading is
            // looked up by key, so that lookup can see the remote values.
            siteProperties.setRemoteSiteProperties(availableSiteProperties)

            title.text = GravitySiteProperties.getInstance(context).getString("form.field.loyaltyoptin.heading")
        }
    }

    override fun onSaveInstanceState(): ViewStateWrapper? {
        // Bundles the parent layout's saved state with the view model's current state so both are
        // restored together.
        return ViewStateWrapper(super.onSaveInstanceState(), viewModel.state as GViewState)
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is ViewStateWrapper) {
            // Restores only from a ViewStateWrapper, the type onSaveInstanceState produces; the
            // view model state is set first, then the wrapped super state goes to the layout.
            viewModel.state = state.state as LoyaltyOptInViewState
            super.onRestoreInstanceState(state.superState)
        }
    }

    private fun observeCheckboxOptionValue(lifecycleOwner: LifecycleOwner) {
        checkboxOption.viewModel.adapterModelListLiveData.observe(lifecycleOwner,
            { optionsModels: List<OptionModel>? ->
                if (optionsModels == null) {
                    // A null option list is ignored, so inputValue keeps its previous value.
                    return@observe
                }
                // Only the first option's selected flag is read, and first() throws on an empty
                // list; a checked box gives inputValue "true", an unchecked one "false".
                val checkboxValue = optionsModels.first().selected
                viewModel.inputValue = checkboxValue.toString()
            })
    }

    private fun observeStateLiveData(lifecycleOwner: LifecycleOwner) {
        viewModel.stateLiveData.observe(lifecycleOwner) { state: LoyaltyOptInViewState ->
            val optionsList: MutableList<OptionModel> = ArrayList()

            val spannableStrings = state.optionsData
            for (spannable: SpannableString in spannableStrings) {
                // Each label becomes one OptionModel, so three labels give three checkbox entries.
                optionsList.add(OptionModel(true, spannable))
            }
            // Assigning a CheckBoxState to the Option view model makes it render these entries as
            // checkboxes.
            checkboxOption.viewModel.state = OptionViewState.CheckBoxState(optionsList)
        }
    }
}
