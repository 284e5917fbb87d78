/*
 * Shows a two-step password-reset screen: an email-entry panel with reset and cancel buttons, and
 * a confirmation panel with a success message, a bullet list and a start-again button. The view
 * model's state picks the panel and all of its text, which is looked up by key in
 * GravitySiteProperties. setUpUIElements sets the validation rule, button emphasis and a default
 * state, and runs again whenever remote site properties arrive. Observers are attached in init
 * only if the context is a LifecycleOwner; otherwise a caller must invoke
 * onLifecycleOwnerAttached.
 */
package com.minolio.ecommerce.gravity.forgotpassword

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner

import com.minolio.ecommerce.gravity.R
import com.minolio.ecommerce.gravity.bulletList.BulletList
import com.minolio.ecommerce.gravity.bulletList.BulletListViewState
import com.minolio.ecommerce.gravity.button.Button
import com.minolio.ecommerce.gravity.button.style.ButtonEmphasis
import com.minolio.ecommerce.gravity.button.style.ButtonStyle
import com.minolio.ecommerce.gravity.common.GRelativeLayout
import com.minolio.ecommerce.gravity.common.GravitySiteProperties
import com.minolio.ecommerce.gravity.formItem.FormItem
import com.minolio.ecommerce.gravity.inputField.InputField
import com.minolio.ecommerce.gravity.messaging.MessageView
import com.minolio.ecommerce.gravity.messaging.MessageViewType
import com.minolio.ecommerce.gravity.theme.ThemeManager
import com.minolio.ecommerce.gravity.validation.ValidationRule

class ForgotPassword @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : GRelativeLayout<ForgotPasswordViewState, ForgotPasswordViewModel>(
    context,
    attrs
) {
    override val viewModel = ForgotPasswordViewModel()
    /**
     * Reassigned in the remote-properties observer, so every later lookup goes through the latest
     * instance.
     */
    private lateinit var gravitySiteProperties: GravitySiteProperties

    private lateinit var llEnterEmail: LinearLayout
    private lateinit var llDetailsSent: LinearLayout
    lateinit var formItemEmail: FormItem
    lateinit var btnResetPassword: Button
    lateinit var btnCancel: Button
    private lateinit var btnStartAgain: Button
    private lateinit var resetDetailsMessageView: MessageView
    lateinit var labelTitle: TextView
    /**
     * These three are assigned once in init, so they can be val rather than lateinit.
     */
    private val forgotPasswordInstructions: TextView
    private val resetDetailsNotReceived: TextView
    private val badTokenNotReceivedBulletedList: BulletList

    init {
        // Inflates the layout into this view; every findViewById below needs this to have run
        // first.
        View.inflate(context, R.layout.forgot_password, this)
        if(context is LifecycleOwner) {
            onLifecycleOwnerAttached(context)
        }

        gravitySiteProperties = GravitySiteProperties.getInstance(context)

        llEnterEmail = findViewById(R.id.ll_enter_email)
        llDetailsSent = findViewById(R.id.ll_details_sent)
        formItemEmail = findViewById(R.id.forgot_password_email)
        btnResetPassword = findViewById(R.id.btn_reset_password)
        btnCancel = findViewById(R.id.btn_cancel)
        btnStartAgain = findViewById(R.id.btn_start_again)
        resetDetailsMessageView = findViewById(R.id.reset_details_message_view)
        labelTitle = findViewById(R.id.label_title)
        labelTitle.setTextColor(ThemeManager.getTheme().formgroup.input.autofillColor)
        forgotPasswordInstructions = findViewById(R.id.forgot_password_instructions)
        resetDetailsNotReceived = findViewById(R.id.reset_details_not_received)
        badTokenNotReceivedBulletedList = findViewById(R.id.forgot_password_bulleted_list)

        // Runs last in init because it uses the properties and views assigned above.
        setUpUIElements()
    }

    private fun setUpUIElements(){
        // Fills the ${path} placeholder of the general email-validation text with the localized
        // email field name.
        val invalidEmailMessage = gravitySiteProperties.getString(
            "general.form.input.validation.email",
            mapOf("\${path}" to gravitySiteProperties.getString("form.fieldname.email"))
        )
        // Assigning a new set replaces the old rules, so a rerun after a properties refresh leaves
        // one email rule with the updated message.
        formItemEmail.viewModel.validationRules = setOf(ValidationRule.EmailValidationRule(invalidEmailMessage))

        resetDetailsMessageView.viewModel.radius = 0f

        btnCancel.viewModel.state = ButtonStyle(ButtonEmphasis.LOW)
        btnStartAgain.viewModel.state = ButtonStyle(ButtonEmphasis.LOW)

        // Keeps any existing state, so only the first run sets InputEmailState, and a rerun after
        // a properties refresh does not move the user back from the sent screen.
        viewModel.state = viewModel.state ?: ForgotPasswordViewState.InputEmailState
        // Returning to InputEmailState lets the state observer swap the panels back and reload the
        // entry texts.
        btnStartAgain.setOnClickListener {
            viewModel.state = ForgotPasswordViewState.InputEmailState
        }

        btnResetPassword.viewModel.state = ButtonStyle(ButtonEmphasis.HIGH)
    }

    /**
     * Both observers use the same owner, so LiveData stops delivering to them together when it is
     * destroyed.
     */
    override fun onLifecycleOwnerAttached(lifecycleOwner: LifecycleOwner) {
        observeStateLiveData(lifecycleOwner)
        observeSitePropertiesAPILiveData(lifecycleOwner)
    }

    private fun observeSitePropertiesAPILiveData(lifecycleOwner: LifecycleOwner) {
        viewModel.remoteSitePropertiesLiveData.observe(lifecycleOwner) {
            // Refreshes the instance on every emission, including a null one, before the null
            // check returns early.
            gravitySiteProperties = GravitySiteProperties.getInstance(context)
            if (it == null) {
                return@observe
            }
            gravitySiteProperties.setRemoteSiteProperties(it)
            // Rerunning setup rebuilds the validation message from the newly stored properties.
            setUpUIElements()
        }
    }

    private fun observeStateLiveData(lifecycleOwner: LifecycleOwner) {
        viewModel.stateLiveData.observe(lifecycleOwner) {
            // Each branch sets the visibility of both panels, so only one panel shows at a time;
            // the else branch covers a null state.
            when (it) {
                is ForgotPasswordViewState.InputEmailState -> {
                    llEnterEmail.visibility = View.VISIBLE
                    llDetailsSent.visibility = View.GONE
                    labelTitle.text = gravitySiteProperties.getString("account.login.passwordreset.title")
                    forgotPasswordInstructions.text =
                        gravitySiteProperties.getString("account.login.forgottenpassword.instructions.text")
                    formItemEmail.viewModel.field = Pair(gravitySiteProperties.getString("form.fieldname.email"), true)
                    formItemEmail.viewModel.inputFieldType = InputField.Type.EMAIL
                    // The submit label is upper-cased after lookup; the cancel label is used as
                    // returned.
                    btnResetPassword.text = gravitySiteProperties.getString("account.login.forgottenpassword.button.submit.text")
                        .uppercase()
                    btnCancel.text = gravitySiteProperties.getString("account.login.forgottenpassword.button.cancel")
                }
                is ForgotPasswordViewState.ResetDetailsSent -> {
                    llEnterEmail.visibility = View.GONE
                    llDetailsSent.visibility = View.VISIBLE
                    labelTitle.text = gravitySiteProperties.getString("account.login.passwordreset.success.title")
                    val messageViewSuccessMessage =
                        gravitySiteProperties.getString("account.login.passwordreset.success.summary")

                    resetDetailsNotReceived.text =
                        gravitySiteProperties.getString("account.login.passwordreset.notreceived.title")
                    // Pairs the summary text with the email held by the state.
                    resetDetailsMessageView.viewModel.state = MessageViewType.Success(messageViewSuccessMessage, it.email)
                    val notReceivedBulletedListBullets =
                        gravitySiteProperties.getStringArray("account.login.sociallink.notreceived.bullets")
                    badTokenNotReceivedBulletedList.viewModel.state = BulletListViewState(
                        strings = notReceivedBulletedListBullets
                    )
                    btnStartAgain.text =
                        gravitySiteProperties.getString("account.login.passwordreset.notreceived.cta")
                }
                else -> {}
            }
        }
    }
}
