/*
 * Builds a login screen: it inflates the layout, wires the email and password form items and the
 * sign-in, sign-up and forgot-password buttons, then fills their texts from site properties. State
 * on the view model switches between the login panel and the forgot-password panel. The
 * forgot-password button pushes ForgotPassword with the typed email, the cancel button pushes
 * Login, and an observer slides the two panels sideways. Text setup runs once at construction and
 * again whenever remote site properties arrive, after they have been passed to the child views.
 */
package com.minolio.ecommerce.gravity.loginform

import android.animation.LayoutTransition
import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.animation.PathInterpolatorCompat
import androidx.lifecycle.LifecycleOwner
import com.minolio.ecommerce.gravity.R
import com.minolio.ecommerce.gravity.button.Button
import com.minolio.ecommerce.gravity.button.style.ButtonEmphasis
import com.minolio.ecommerce.gravity.button.style.ButtonStyle
import com.minolio.ecommerce.gravity.common.GScrollView
import com.minolio.ecommerce.gravity.common.GravitySiteProperties
import com.minolio.ecommerce.gravity.common.LifecycleOwnerNotFoundException
import com.minolio.ecommerce.gravity.forgotpassword.ForgotPassword
import com.minolio.ecommerce.gravity.formItem.FormItem
import com.minolio.ecommerce.gravity.inputField.InputField
import com.minolio.ecommerce.gravity.inputField.InputFieldViewState
import com.minolio.ecommerce.gravity.messaging.MessageView
import com.minolio.ecommerce.gravity.socialContainer.SocialContainer
import com.minolio.ecommerce.gravity.validation.ValidationRule
import java.util.Locale

class LoginView constructor(
    context: Context,
    attributeSet: AttributeSet?
) : GScrollView<LoginViewState, LoginViewModel>(context, attributeSet) {

    /**
     * This flag and isAllBeauty are private and not reassigned in this class. With false and true,
     * the margin block in init runs and setupText takes its isAllBeauty branch.
     */
    private var isFragranceDir: Boolean = false
    private var isAllBeauty: Boolean = true
    lateinit var labelTitle: TextView
    lateinit var btnForgotPassword: Button
    lateinit var btnSignIn: Button
    lateinit var btnSignUp: Button
    /**
     * Each LoginView creates its own view model, whose state the button listeners write and
     * handleLifeCycle observes.
     */
    override val viewModel = LoginViewModel()
    lateinit var forgotPassword: ForgotPassword
    lateinit var formItemEmail: FormItem
    lateinit var formItemPassword: FormItem
    private lateinit var topConstraint: ConstraintLayout
    private lateinit var llBottomLayout: LinearLayout
    private lateinit var llTopLayout: LinearLayout
    /**
     * Source of every label and message string here; the remote-properties observer updates it
     * before setupText reads it again.
     */
    private var gravitySiteProperties = GravitySiteProperties.getInstance(context)
    lateinit var messageError: MessageView
    lateinit var socialContainer: SocialContainer

    /**
     * These two are vals, so they must be assigned in init, which they are, right after inflation.
     */
    val loginTitle: TextView
    val orSignInWithTitle: TextView
    lateinit var newToGravityTitle: TextView
    private lateinit var newToGravityText: TextView

    init {
        // Inflation must come first, because every findViewById below looks up views from this
        // layout.
        inflate(context, R.layout.login, this)
        this.isVerticalScrollBarEnabled = false
        loginTitle = findViewById(R.id.txt_customer_sign_in)
        orSignInWithTitle = findViewById(R.id.txt_or_sign_in_with)
        labelTitle = findViewById(R.id.label_title)
        btnForgotPassword = findViewById(R.id.btn_forgot_password)

        btnSignIn = findViewById(R.id.btn_sign_in)
        btnSignUp = findViewById(R.id.btn_sign_up)
        forgotPassword = findViewById(R.id.forgot_password)
        formItemEmail = findViewById(R.id.login_email)
        formItemPassword = findViewById(R.id.form_item_password)
        topConstraint = findViewById(R.id.top_contraint)
        llBottomLayout = findViewById(R.id.ll_bottom_layout)
        llTopLayout = findViewById(R.id.ll_top_layout)
        messageError = findViewById(R.id.message_error)
        newToGravityTitle = findViewById(R.id.txt_new_to)
        newToGravityText = findViewById(R.id.txt_new_to_gravity)
        socialContainer = findViewById(R.id.social_container)

        gravitySiteProperties = GravitySiteProperties.getInstance(context)
        // These names are raw property values; setupText overwrites them with a lowercased,
        // capitalized form.
        formItemEmail.viewModel.name = gravitySiteProperties.getString("form.fieldname.email")
        formItemPassword.viewModel.name = gravitySiteProperties.getString("form.fieldname.password")
        btnForgotPassword.viewModel.state = ButtonStyle(ButtonEmphasis.LOW)
        btnSignUp.viewModel.state = ButtonStyle(ButtonEmphasis.HIGH)
        btnSignIn.viewModel.state = ButtonStyle(ButtonEmphasis.HIGH)

        if (isAllBeauty || isFragranceDir) {
            // Removes the top margin of the forgot-password button and gives sign-in a 24dp top
            // margin. Reassigning the params makes each button request a new layout.
            val layoutParams = btnForgotPassword.layoutParams as MarginLayoutParams
            layoutParams.topMargin = 0
            btnForgotPassword.layoutParams = layoutParams

            val layoutParams2 = btnSignIn.layoutParams as MarginLayoutParams
            layoutParams2.topMargin = resources.getDimension(R.dimen.twenty_four_dp).toInt()
            btnSignIn.layoutParams = layoutParams2
        }
        // OR-ing the flag into the existing paint flags adds the underline and keeps any flags
        // already set.
        btnForgotPassword.paintFlags = btnForgotPassword.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        formItemPassword.findViewById<InputField>(R.id.input_field).setInputType(InputField.Type.PASSWORD.value)

        // Carries the email typed so far into the state, so the forgot-password panel can prefill
        // it.
        btnForgotPassword.setOnClickListener {
            viewModel.state = LoginViewState.ForgotPassword(formItemEmail.viewModel.inputValue)
        }

        formItemEmail.viewModel.inputFieldType = InputField.Type.EMAIL
        formItemPassword.viewModel.inputFieldType = InputField.Type.PASSWORD

        // Cancel returns to the Login state, which slides the login panel back in.
        forgotPassword.btnCancel.setOnClickListener {
            viewModel.state = LoginViewState.Login
        }

        // This name is a fixed string; it is not read from site properties like the other labels.
        forgotPassword.formItemEmail.viewModel.name = "Email"

        // Edit mode skips the lifecycle wiring. Otherwise the context must be a LifecycleOwner, or
        // construction fails with LifecycleOwnerNotFoundException.
        if (!this.isInEditMode) {
            (context as? LifecycleOwner)?.also {
                onLifecycleOwnerAttached(it)
            } ?: throw LifecycleOwnerNotFoundException()
        }
        // Runs after the observers are registered, using whatever properties are already loaded;
        // remote updates call it again.
        setupText()
    }

    // Re-measures and lays out the view with its current bounds after a layout request
    private val measureAndLayout = Runnable {
        // EXACTLY specs pin both dimensions to the view's current size, so children are
        // re-measured and placed inside unchanged bounds.
        measure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        )
        layout(left, top, right, bottom)
    }

    private fun setupText() {
        // Lowercasing then capitalizing turns a value such as "EMAIL ADDRESS" into "Email
        // address"; toLowerCase uses the default locale.
        val labelEmail = gravitySiteProperties.getString("form.fieldname.email").toLowerCase().capitalize()
        val labelPassword = gravitySiteProperties.getString("form.fieldname.password").toLowerCase().capitalize()
        // The message template's "${path}" placeholder is replaced with the raw email field name.
        // The dollar sign is escaped so Kotlin does not treat it as a string template.
        val emailValidationMessage = gravitySiteProperties.getString("general.form.input.validation.email",
            linkedMapOf("\${path}" to gravitySiteProperties.getString("form.fieldname.email"))
        )

        formItemEmail.viewModel.name = labelEmail
        formItemPassword.viewModel.name = labelPassword

        // Pairs the label with true and passes it to the form item's view model.
        formItemEmail.viewModel.field = Pair(labelEmail, true)
        formItemPassword.viewModel.field = Pair(labelPassword, true)

        loginTitle.text = gravitySiteProperties.getString("account.login.existingcustomers.title")
        orSignInWithTitle.text = gravitySiteProperties.getString("account.socialLogin.facebook.header.text.login")
        // Replaces any earlier validation rules with this single email rule.
        formItemEmail.viewModel.validationRules = setOf(ValidationRule.EmailValidationRule(emailValidationMessage))
        newToGravityTitle.text = gravitySiteProperties.getString("account.login.newcustomers.title")
        newToGravityText.text = gravitySiteProperties.getString("account.login.newcustomers.text")

        // The first true flag wins. isAllBeauty sets all three button texts in upper case with
        // Locale.ROOT, so results do not vary by device locale, and adds 32dp top padding to the
        // social header. isFragranceDir sets only the sign-up text and the padding. Otherwise all
        // three texts are set as given.
        when {
            isAllBeauty -> {
                btnSignUp.text = gravitySiteProperties.getString("account.login.button.register.text").toUpperCase(Locale.ROOT)
                btnSignIn.text = gravitySiteProperties.getString("account.login.existingcustomers.login.button.text").toUpperCase(Locale.ROOT)
                btnForgotPassword.text = gravitySiteProperties.getString("account.login.forgotten-your-password.text").toUpperCase(Locale.ROOT)
                orSignInWithTitle.setPadding(0,resources.getDimension(R.dimen.thirty_two_dp).toInt(),0,0)
            }
            isFragranceDir -> {
                btnSignUp.text = gravitySiteProperties.getString("account.login.button.register.text.continue")
                orSignInWithTitle.setPadding(0,resources.getDimension(R.dimen.thirty_two_dp).toInt(),0,0)
            }
            else -> {
                btnSignUp.text = gravitySiteProperties.getString("account.login.button.register.text")
                btnForgotPassword.text = gravitySiteProperties.getString("account.login.forgotten-your-password.text")
                btnSignIn.text = gravitySiteProperties.getString("account.login.existingcustomers.login.button.text")
            }
        }

        // The text is only ever made visible here, never hidden. A later call that yields blank
        // text leaves the earlier visibility in place.
        if (newToGravityText.text.isNotBlank()) {
            newToGravityText.visibility = View.VISIBLE
        }
    }

    /**
     * Both observers are registered against the same owner, so they stop together when it is
     * destroyed.
     */
    override fun onLifecycleOwnerAttached(lifecycleOwner: LifecycleOwner) {
        handleLifeCycle(lifecycleOwner)
        observeSitePropertiesAPILiveData(lifecycleOwner)
    }

    private fun observeSitePropertiesAPILiveData(lifecycleOwner: LifecycleOwner) {
        // A null emission returns from the lambda before anything is updated, so the current
        // properties and texts stay as they are.
        this.viewModel.remoteSitePropertiesLiveData.observe(lifecycleOwner) { remoteProperties ->
            this.gravitySiteProperties.setRemoteSiteProperties(
                remoteProperties ?: return@observe
            )

            // Child views get the new properties before setupText runs, so their own texts match
            // the relabelled form.
            formItemEmail.viewModel.remoteSiteProperties = remoteProperties
            formItemPassword.viewModel.remoteSiteProperties = remoteProperties
            forgotPassword.viewModel.setRemoteSiteProperties(remoteProperties)
            socialContainer.viewModel.setRemoteSiteProperties(remoteProperties)

            // Reapplies every label and button text using the updated properties.
            setupText()
        }
    }

    private fun handleLifeCycle(lifecycleOwner: LifecycleOwner) {
        viewModel.liveData.observe(lifecycleOwner) { state ->
            when (state) {
                is LoginViewState.Login -> {
                    // Login state: the forgot-password panel slides from its place to one parent
                    // width right, while the top panel slides in from one width left. Visibilities
                    // are then swapped so only the login panel stays shown.
                    llBottomLayout.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
                    forgotPassword.startAnimation(buildTranslationAnimation(0.0f, 1.0f, 0.0f, 0.0f))
                    topConstraint.startAnimation(buildTranslationAnimation(-1.0f, 0.0f, 0.0f, 0.0f))
                    forgotPassword.visibility = View.GONE
                    topConstraint.visibility = View.VISIBLE
                }
                is LoginViewState.ForgotPassword -> {
                    // The email from the state prefills the forgot-password field. A non-empty
                    // value that passes validation marks the input Active.
                    forgotPassword.formItemEmail.viewModel.inputValue = state.email
                    if (state.email.isNotEmpty() && forgotPassword.formItemEmail.viewModel.validateField()) {
                        forgotPassword.formItemEmail.inputField.viewModel.state = InputFieldViewState.Active
                    }

                    // The CHANGING transition type animates size changes in both containers as the
                    // panels swap.
                    llBottomLayout.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
                    llTopLayout.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
                    // Mirrors the Login case: the top panel slides left out of view while the
                    // forgot-password panel enters from the right.
                    topConstraint.startAnimation(buildTranslationAnimation(0.0f, -1.0f, 0.0f, 0.0f))
                    forgotPassword.startAnimation(buildTranslationAnimation(1.0f, 0.0f, 0.0f, 0.0f))
                    forgotPassword.visibility = View.VISIBLE
                    topConstraint.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Values are fractions of the parent's size. For example, fromX 1.0 to toX 0.0 starts one
     * parent width to the right and ends at the view's own position; Y stays 0 in every caller
     * here.
     */
    private fun buildTranslationAnimation(
        fromXValue: Float,
        toXValue: Float,
        fromYValue: Float,
        toYValue: Float
    ): TranslateAnimation {

        return TranslateAnimation(
            Animation.RELATIVE_TO_PARENT,
            fromXValue,
            Animation.RELATIVE_TO_PARENT,
            toXValue,
            Animation.RELATIVE_TO_PARENT,
            fromYValue,
            Animation.RELATIVE_TO_PARENT,
            toYValue
        ).apply {
            // Cubic Bezier control points (0.64, 0.04) and (0.35, 1) give a slow start and a soft
            // finish over 400 ms, the same for every panel slide.
            interpolator = PathInterpolatorCompat.create(0.64f, 0.04f, 0.35f, 1f)
            duration = 400
        }
    }

    /**
     * Each layout request also posts measureAndLayout, so an extra measure and layout pass at the
     * current size runs on a later turn of the main loop.
     */
    override fun requestLayout() {
        super.requestLayout()
        post(measureAndLayout)
    }
}
