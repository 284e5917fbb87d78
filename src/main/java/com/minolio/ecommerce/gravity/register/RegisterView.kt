/*
 * Inflates the account-creation screen and keeps it in step with RegisterViewModel. Remote site
 * properties go into the process-wide GravitySiteProperties, the social container and the form,
 * and then the texts are re-read. The terms pair becomes linked text. The constructor needs a
 * LifecycleOwner context outside the layout editor; it observes first, then sets the texts, then
 * loads the default form. setTermsAndConditions, which the missing-information screen also uses,
 * builds the links by marking the first occurrence of each keyword with a clickable span.
 */
package com.minolio.ecommerce.gravity.register

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.minolio.ecommerce.gravity.R
import com.minolio.ecommerce.gravity.button.Button
import com.minolio.ecommerce.gravity.button.style.ButtonEmphasis
import com.minolio.ecommerce.gravity.button.style.ButtonStyle
import com.minolio.ecommerce.gravity.common.GScrollView
import com.minolio.ecommerce.gravity.common.GravitySiteProperties
import com.minolio.ecommerce.gravity.common.LifecycleOwnerNotFoundException
import com.minolio.ecommerce.gravity.dynamicForm.DefaultRegisterForm
import com.minolio.ecommerce.gravity.dynamicForm.DynamicForm
import com.minolio.ecommerce.gravity.messaging.MessageView
import com.minolio.ecommerce.gravity.socialContainer.SocialContainer
import com.minolio.ecommerce.gravity.theme.ThemeManager

/**
 * The account-creation screen: an error message, the social registration buttons, the form the
 * server gives, the terms and the sign-up button.
 */
class RegisterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : GScrollView<RegisterViewState, RegisterViewModel>(context, attrs) {

    override val viewModel = RegisterViewModel()
    /**
     * Must stay above init, which reads it in setupText, because property initialisers and init
     * blocks run in the order written.
     */
    private val gravitySiteProperties = GravitySiteProperties.getInstance(context)

    val messageView: MessageView
    val title: TextView
    val registerWithSocialLoginTitle: TextView
    val socialContainer: SocialContainer
    val registerDynamicFormTitle: TextView
    val dynamicForm: DynamicForm
    private val termsAndConditions: TextView
    val signUp: Button

    init {
        inflate(context, R.layout.register, this)
        isVerticalScrollBarEnabled = false
        messageView = findViewById(R.id.register_message_view)
        title = findViewById(R.id.txt_register_title)
        registerWithSocialLoginTitle = findViewById(R.id.txt_register_with_social_login)
        socialContainer = findViewById(R.id.register_social_container)
        registerDynamicFormTitle = findViewById(R.id.txt_register_dynamic_form_title)
        dynamicForm = findViewById(R.id.register_dynamic_form)
        termsAndConditions = findViewById(R.id.txt_register_terms_and_conditions)
        signUp = findViewById(R.id.btn_register_sign_up)

        // Gives sign-up the high-emphasis button style.
        signUp.viewModel.state = ButtonStyle(ButtonEmphasis.HIGH)

        // A preview in the layout editor has no LifecycleOwner context, so observing is skipped
        // there instead of throwing.
        if (!isInEditMode) {
            (context as? LifecycleOwner)?.also {
                onLifecycleOwnerAttached(it)
            } ?: throw LifecycleOwnerNotFoundException()
        }
        setupText()
        // The account-creation form shows until a form from the server replaces it.
        dynamicForm.viewModel.setForm(DefaultRegisterForm)
    }

    private fun setupText() {
        title.text = gravitySiteProperties.getString("account.newaccount.createaccountform.title")
        registerWithSocialLoginTitle.text = gravitySiteProperties.getString("account.socialLogin.facebook.header.text.register")
        registerDynamicFormTitle.text = gravitySiteProperties.getString("account.newaccount.createaccountform.subtitle")
        signUp.text = gravitySiteProperties.getString("account.newaccount.createaccountform.button.text")
    }

    override fun onLifecycleOwnerAttached(lifecycleOwner: LifecycleOwner) {
        // The view model is Java, so the map may arrive null. A null leaves the current texts and
        // forwards nothing.
        viewModel.remoteSitePropertiesLiveData.observe(lifecycleOwner) { remoteProperties ->
            gravitySiteProperties.setRemoteSiteProperties(remoteProperties ?: return@observe)
            socialContainer.viewModel.setRemoteSiteProperties(remoteProperties)
            dynamicForm.viewModel.setRemoteSiteProperties(remoteProperties)
            // The texts are re-read after the update because remote values win over the local
            // strings.
            setupText()
        }
        viewModel.spannablePairLiveData.observe(lifecycleOwner) {
            termsAndConditions.setTermsAndConditions(it)
        }
    }
}

/**
 * Shows the terms text with each keyword as a link: a tap calls the keyword's function with its
 * url. A keyword not found in the text stays plain.
 */
internal fun TextView.setTermsAndConditions(termsAndConditions: Pair<String, List<TermsAndConditionsSpannableData>>) {
    val spannable = SpannableString(termsAndConditions.first)
    termsAndConditions.second.forEach { data ->
        val start = termsAndConditions.first.indexOf(data.keyword)
        // An empty keyword would match at 0 and give a zero-length span, so it is skipped as well.
        if (start < 0 || data.keyword.isEmpty()) {
            return@forEach
        }
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                data.function(data.url)
            }
        }, start, start + data.keyword.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    // Links take the theme's brand base colour.
    setLinkTextColor(ThemeManager.theme.colors.palette.brand.base)
    // Without LinkMovementMethod the ClickableSpans would receive no taps.
    movementMethod = LinkMovementMethod.getInstance()
    text = spannable
}
