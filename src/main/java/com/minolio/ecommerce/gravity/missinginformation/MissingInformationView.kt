/*
 * Inflates the social sign-in completion screen and binds it to MissingInformationViewModel. The
 * view model's state fills the dynamic form and the terms text, and a separate terms pair turns
 * keywords into links. Remote site properties go into the process-wide GravitySiteProperties
 * before the texts are re-read. Observers are registered in the constructor, so the context must
 * be a LifecycleOwner except in the layout editor.
 */
package com.minolio.ecommerce.gravity.missinginformation

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.minolio.ecommerce.gravity.R
import com.minolio.ecommerce.gravity.button.Button
import com.minolio.ecommerce.gravity.button.style.ButtonEmphasis
import com.minolio.ecommerce.gravity.button.style.ButtonStyle
import com.minolio.ecommerce.gravity.common.GScrollView
import com.minolio.ecommerce.gravity.common.GravitySiteProperties
import com.minolio.ecommerce.gravity.common.LifecycleOwnerNotFoundException
import com.minolio.ecommerce.gravity.dynamicForm.DynamicForm
import com.minolio.ecommerce.gravity.messaging.MessageView
import com.minolio.ecommerce.gravity.register.setTermsAndConditions

/**
 * The form a social sign-in asks to complete before the account can be used, with the terms and
 * a continue button.
 */
class MissingInformationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : GScrollView<MissingInformationViewType, MissingInformationViewModel>(context, attrs) {

    override val viewModel = MissingInformationViewModel()
    /**
     * Declared above init so it is set before setupText reads it. The instance is process-wide, so
     * remote properties stored through it also change the texts of other views that use it.
     */
    private val gravitySiteProperties = GravitySiteProperties.getInstance(context)

    private val title: TextView
    val messageView: MessageView
    val dynamicForm: DynamicForm
    private val termsAndConditions: TextView
    val btnContinue: Button

    init {
        inflate(context, R.layout.missing_information, this)
        isVerticalScrollBarEnabled = false
        title = findViewById(R.id.txt_missing_information_title)
        messageView = findViewById(R.id.missing_information_message_view)
        dynamicForm = findViewById(R.id.missing_information_dynamic_form)
        termsAndConditions = findViewById(R.id.txt_missing_information_terms_and_conditions)
        btnContinue = findViewById(R.id.btn_missing_information_continue)

        btnContinue.viewModel.state = ButtonStyle(ButtonEmphasis.HIGH)

        // The layout editor's context is not a LifecycleOwner, so preview skips observing rather
        // than throwing.
        if (!isInEditMode) {
            (context as? LifecycleOwner)?.also {
                onLifecycleOwnerAttached(it)
            } ?: throw LifecycleOwnerNotFoundException()
        }
        // Runs after observing and shows local strings, unless remote properties are already
        // stored in the shared instance.
        setupText()
    }

    private fun setupText() {
        title.text = gravitySiteProperties.getString("account.sociallogin.missinginformation.title")
        btnContinue.text = gravitySiteProperties.getString("account.sociallogin.missinginformation.button.text")
    }

    override fun onLifecycleOwnerAttached(lifecycleOwner: LifecycleOwner) {
        // This observer and the next both write the terms text, so whichever fires last decides
        // whether it shows plain or with links.
        viewModel.stateLiveData.observe(lifecycleOwner) { state ->
            dynamicForm.viewModel.setForm(state.dynamicFormData)
            state.tsAndCs?.let { termsAndConditions.text = it.getValue() }
        }
        viewModel.termsAndConditionsLiveData.observe(lifecycleOwner) {
            termsAndConditions.setTermsAndConditions(it)
        }
        // A null map leaves the earlier texts. Otherwise the texts are re-read, because remote
        // values win over the local strings.
        viewModel.remoteSitePropertiesLiveData.observe(lifecycleOwner) { remoteProperties ->
            gravitySiteProperties.setRemoteSiteProperties(remoteProperties ?: return@observe)
            dynamicForm.viewModel.setRemoteSiteProperties(remoteProperties)
            setupText()
        }
    }
}
