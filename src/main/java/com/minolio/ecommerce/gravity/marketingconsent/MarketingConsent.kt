/*
 * Shows a marketing-consent radio group with a title, a bullet list and an error message, and
 * keeps the chosen option's name in its view model as the form field's input value. The
 * constructor inflates the layout and binds the child views, then onLifecycleOwnerAttached wires
 * three observers. View-state changes either fill the radio group and bullet list or show and hide
 * the required-field error. Radio selections update inputValue and may clear an error. Remote site
 * properties set the title text. The view model's state is saved and restored through
 * ViewStateWrapper so it survives recreation.
 */
package com.minolio.ecommerce.gravity.marketingconsent

import android.content.Context
import android.os.Parcelable
import android.util.AttributeSet
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.minolio.ecommerce.gravity.R
import com.minolio.ecommerce.gravity.bulletList.BulletList
import com.minolio.ecommerce.gravity.bulletList.BulletListViewState
import com.minolio.ecommerce.gravity.common.GravitySiteProperties
import com.minolio.ecommerce.gravity.common.ViewStateWrapper
import com.minolio.ecommerce.gravity.dynamicForm.FormField
import com.minolio.ecommerce.gravity.messaging.MessageView
import com.minolio.ecommerce.gravity.messaging.MessageViewType
import com.minolio.ecommerce.gravity.option.Option
import com.minolio.ecommerce.gravity.option.OptionViewState
import com.minolio.ecommerce.gravity.option.adapters.OptionModel
import com.minolio.ecommerce.gravity.theme.ThemeManager

class MarketingConsent(context: Context, attributeSet: AttributeSet?) :
    RelativeLayout(context, attributeSet), FormField<MarketingConsentViewState, MarketingConsentViewModel> {

    override val viewModel: MarketingConsentViewModel
    private lateinit var radioOption: Option
    private lateinit var bulletListConsent: BulletList
    private lateinit var messageView: MessageView
    private lateinit var title: TextView
    private var onOptionStateChangedCallback: (() -> Unit)? = null
    private val siteProperties: GravitySiteProperties

    init {
        inflate(context, R.layout.marketing_consent, this)
        // Must run before any observer is wired, since the observers write to the lateinit child
        // views bound here.
        setUpUiElements()
        viewModel = MarketingConsentViewModel()
        // Until the radio group reports a selection, the input value defaults to the consent
        // option's name.
        viewModel.inputValue = "I_CONSENT_TO_RECEIVING_MARKETING_MATERIAL"
        // Observers are attached here only when the hosting context is itself a LifecycleOwner;
        // otherwise nothing is observed until onLifecycleOwnerAttached is called from outside.
        if (context is LifecycleOwner) {
            onLifecycleOwnerAttached(context)
        }
        // Adds no extra spacing and multiplies the font's own line height by 1.5.
        title.setLineSpacing(0f, 1.5f)
        siteProperties = GravitySiteProperties.getInstance(context)
    }

    override fun onLifecycleOwnerAttached(lifecycleOwner: LifecycleOwner) {
        observeStateLiveData(lifecycleOwner)
        observeRadioOptionValue(lifecycleOwner)
        observeSitePropertiesAPILiveData(lifecycleOwner)
    }

    private fun observeSitePropertiesAPILiveData(lifecycleOwner: LifecycleOwner) {
        // Null emissions are ignored; a non-null map is stored in the site properties before the
        // heading string is looked up from them.
        viewModel.remoteSitePropertiesLiveData.observe(lifecycleOwner) {
            if (it != null) {
                siteProperties.setRemoteSiteProperties(it)
                title.text = siteProperties.getString("account.register.gdpr.heading")
            }
        }
    }

    /**
     * Holds a single callback, so a later call replaces the earlier one; it runs whenever the
     * do-not-consent option is emitted.
     */
    fun setOnOptionStateChangedCallback(action: () -> Unit) {
        onOptionStateChangedCallback = action
    }

    private fun setUpUiElements() {
        radioOption = findViewById(R.id.radio_option)
        bulletListConsent = findViewById(R.id.bullet_list_consent)
        messageView = findViewById(R.id.message_View)
        title = findViewById(R.id.marketing_consent_text_view)
        title.setTextColor(ThemeManager.theme.formgroup.input.autofillColor)
    }

    /**
     * Bundles the framework's own state with the view model's current view state so both can be
     * recovered in onRestoreInstanceState.
     */
    override fun onSaveInstanceState(): ViewStateWrapper {
        val superState = super.onSaveInstanceState()
        return ViewStateWrapper(superState, viewModel.state)
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // Any other Parcelable is ignored entirely, including its superclass state; the cast
        // assumes the wrapped state was saved by this view.
        if (state is ViewStateWrapper) {
            viewModel.state = state.state as MarketingConsentViewState
            super.onRestoreInstanceState(state.superState)
        }
    }

    private fun observeRadioOptionValue(lifecycleOwner: LifecycleOwner) {
        radioOption.viewModel.selectedOptionLiveData.observe(lifecycleOwner) {
            // A null selection, or one that is not a MarketingConsentData, leaves the input value
            // empty, which the blank check below treats as no answer.
            viewModel.inputValue = (it as? MarketingConsentData)?.name ?: ""
            if (viewModel.inputValue == "I_DO_NOT_CONSENT_TO_RECEIVING_MARKETING_MATERIAL") {
                // Fires on every emission of the do-not-consent choice, not only when the choice
                // changes to it.
                onOptionStateChangedCallback?.let {
                    it()
                }
            }
            // Picking any option clears a required-field error by moving back to Inactive, which
            // observeStateLiveData maps to a hidden message.
            if (viewModel.state is MarketingConsentViewState.Error && viewModel.inputValue.isNotBlank()) {
                viewModel.state = MarketingConsentViewState.Inactive
            }
        }
    }

    private fun observeStateLiveData(lifecycleOwner: LifecycleOwner) {
        viewModel.stateLiveData.observe(lifecycleOwner) {
            when (it) {
                is MarketingConsentViewState.Active -> {
                    // The "keep existing preferences" option is never offered as a radio choice
                    val optionsData = it.optionsData.filterNot { it.name == "KEEP_EXISTING_MARKETING_PREFERENCES" }.toMutableList()
                    // The cast is unchecked but holds, because every element is a
                    // MarketingConsentData, which extends OptionModel.
                    radioOption.viewModel.state = OptionViewState.RadioGroupState(optionsData as MutableList<OptionModel>)
                    // The bullet list is drawn in the theme's darker grey with an empty title.
                    bulletListConsent.viewModel.state =
                        BulletListViewState(ThemeManager.theme.colors.palette.greys.darker, strings = it.bulletList, title = "")
                }
                else -> {
                    if (it is MarketingConsentViewState.Error) {
                        val stringParams: MutableMap<String, Any> = mutableMapOf()
                        // The escaped dollar makes the key the literal placeholder text ${path},
                        // filled with the field's friendly name in the required-field message.
                        stringParams["\${path}"] = viewModel.friendlyName
                        val messageError =
                            siteProperties.getString(
                                "general.form.input.validation.required",
                                stringParams
                            )
                        messageView.viewModel.state = MessageViewType.Error(messageError)
                    } else {
                        // Disabled and Inactive both hide the message.
                        messageView.viewModel.state = MessageViewType.Hidden
                    }
                }
            }
        }
    }
}
