/*
 * Runs the native login, registration, forgot-password and social missing-information screens
 * inside a React Native activity, and reports each outcome to JavaScript as a device event.
 * onCreate wires the views and click listeners, then starts separate asynchronous requests for the
 * dynamic register form, the social providers and the site properties; each callback fills the
 * matching view models. A social sign-in hides both screens behind a shimmer until its
 * authenticator answers. Success emits the token and finishes the activity, an error brings the
 * screen back with a message, and a missing-information answer stores the social token and
 * provider in fields for submitMissingInfo. Which of loginView, registerView and missingInfo is
 * visible is the shared state these handlers switch, and onBackPressed reads it together with
 * openedOnLogin.
 */
package com.minolio.ecommerce.auth

import android.content.Intent
import android.graphics.Point
import android.graphics.Typeface.BOLD
import android.os.Bundle
import android.os.Parcel
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.apollographql.apollo.api.Input
import com.facebook.react.ReactActivity
import com.facebook.react.bridge.Arguments
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.facebook.shimmer.ShimmerFrameLayout
import com.minolio.ecommerce.R
import com.minolio.ecommerce.common.asBoolean
import com.minolio.ecommerce.common.dpToPixel
import com.minolio.ecommerce.common.getNetworkingSitePropertiesString
import com.minolio.ecommerce.common.hide
import com.minolio.ecommerce.common.remove
import com.minolio.ecommerce.common.show
import com.minolio.ecommerce.common.showWebViewModal
import com.minolio.ecommerce.events.Event
import com.minolio.ecommerce.events.EventManager
import com.minolio.ecommerce.gemini.networking.common.GeminiLogger
import com.minolio.ecommerce.gemini.networking.common.LogCategory
import com.minolio.ecommerce.gemini.networking.common.NetworkingSiteProperties
import com.minolio.ecommerce.gemini.networking.common.getMessage
import com.minolio.ecommerce.gemini.networking.login.AuthenticationResponse
import com.minolio.ecommerce.gemini.networking.registerForm.RegisterFormResponse
import com.minolio.ecommerce.gemini.networking.registerForm.Validator
import com.minolio.ecommerce.gemini.networking.siteProperties.SitePropertiesResponse
import com.minolio.ecommerce.gemini.networking.siteProperties.SiteProperty
import com.minolio.ecommerce.gemini.networking.socialLoginProviders.SocialLoginProvidersResponse
import com.minolio.ecommerce.gemini.networking.type.AuthenticationError
import com.minolio.ecommerce.gemini.networking.type.SocialLoginMissingInformation
import com.minolio.ecommerce.gravity.common.GravitySiteProperties
import com.minolio.ecommerce.gravity.dynamicForm.DefaultRegisterForm
import com.minolio.ecommerce.gravity.dynamicForm.FormField
import com.minolio.ecommerce.gravity.dynamicForm.FormFieldModel
import com.minolio.ecommerce.gravity.dynamicForm.FormFieldValidatorModel
import com.minolio.ecommerce.gravity.dynamicForm.FormModel
import com.minolio.ecommerce.gravity.forgotpassword.ForgotPasswordViewState
import com.minolio.ecommerce.gravity.formItem.FormItem
import com.minolio.ecommerce.gravity.formItem.confirmable.ConfirmableFormItem
import com.minolio.ecommerce.gravity.loginform.LoginView
import com.minolio.ecommerce.gravity.loginform.LoginViewState
import com.minolio.ecommerce.gravity.loyaltyOptin.LoyaltyOptIn
import com.minolio.ecommerce.gravity.loyaltyOptin.LoyaltyOptInViewState
import com.minolio.ecommerce.gravity.marketingconsent.MarketingConsent
import com.minolio.ecommerce.gravity.messaging.MessageViewType
import com.minolio.ecommerce.gravity.missinginformation.MissingInformationView
import com.minolio.ecommerce.gravity.missinginformation.MissingInformationViewType
import com.minolio.ecommerce.gravity.register.RegisterView
import com.minolio.ecommerce.gravity.register.TermsAndConditionsSpannableData
import com.minolio.ecommerce.gravity.socialButton.SocialButtonType
import com.minolio.ecommerce.gravity.socialContainer.SocialContainerListener
import com.minolio.ecommerce.gravity.socialContainer.SocialContainerViewState
import com.minolio.ecommerce.gravity.theme.ThemeManager
import com.minolio.ecommerce.networking.HorizonAPI
import com.minolio.ecommerce.remoteConfig.RemoteConfigManager

class LoginActivity : ReactActivity() {
    private lateinit var facebookAuthenticator: FacebookAuthenticator
    private lateinit var googleAuthenticator: GoogleAuthenticator
    /**
     * Handles every server call made here: login, register, forgot password, the register form,
     * the social provider list and missing-information submission.
     */
    private lateinit var apolloAuthenticator: ApolloAuthenticator
    private lateinit var registerView: RegisterView
    private lateinit var missingInfo: MissingInformationView
    lateinit var shimmerFrameLayout: ShimmerFrameLayout
    lateinit var shimmerBackground: LinearLayout
    lateinit var networkingSiteProperties: NetworkingSiteProperties
    lateinit var loginView: LoginView
    /**
     * Holds field name to input value pairs from the missing-information form, filled on each
     * Continue press. A later press overwrites a value under the same name. The map is cleared
     * only when the server asks for more information again, so submitMissingInfo may read entries
     * from earlier presses.
     */
    private val missingInfoMap = HashMap<String, String>()
    /**
     * Read from the "LOGIN" intent extra, which defaults to true. When it is false the activity
     * opens on the register screen, and back skips the return to login and falls through to the
     * other back cases.
     */
    private var openedOnLogin = true
    /**
     * Set by the missing-information handlers and read by submitMissingInfo. Being lateinit,
     * reading it before any missing-information response has arrived throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var socialAuthenticationsTokenString: String
    /**
     * Provider name ("facebook" or "google") saved with the token so that a later successful
     * submitMissingInfo reports it as the authMethod.
     */
    private lateinit var missingInfoSocialPlatformProvider: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // finish() only schedules the activity to close, so the rest of onCreate still runs on a
        // restored instance.
        if (savedInstanceState != null) {
            finish()
        }
        facebookAuthenticator = FacebookAuthenticator(this)
        googleAuthenticator = GoogleAuthenticator(this)
        apolloAuthenticator = ApolloAuthenticator(this)
        // getMessage uses this instance to turn an AuthenticationError into display text in the
        // login, register and missing-information handlers.
        networkingSiteProperties = NetworkingSiteProperties.getInstance(
            this,
            HorizonAPI.getInstance(this).client
        )
        findViewById<LinearLayout>(R.id.native_header).setBackgroundColor(ContextCompat.getColor(this, R.color.login_register_header_background))

        loginView = findViewById(R.id.login_view)
        registerView = findViewById(R.id.register)
        missingInfo = findViewById(R.id.missing_info)

        shimmerFrameLayout = findViewById(R.id.shimmer_loading)
        shimmerBackground = findViewById(R.id.shimmer_background)

        // The listener runs after every layout pass of registerView, so MarketingConsent children
        // that the dynamic form adds later still get the callback. Children that already had it
        // get it set again.
        registerView.viewTreeObserver.addOnGlobalLayoutListener {
            setMarketingConsentCallback()
        }

        // Swaps to the register screen and tells JavaScript with "registerLoaded". The emit is
        // skipped when no React context exists yet.
        loginView.btnSignUp.setOnClickListener {
            loginView.remove()
            registerView.show()
            reactInstanceManager.currentReactContext?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.emit("registerLoaded", "")
        }

        // Every emit in this class uses safe calls, so when currentReactContext is null the event
        // is dropped and no error occurs.
        reactInstanceManager.currentReactContext?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.emit("loginLoaded", "")

        openedOnLogin = intent.getBooleanExtra("LOGIN", true)

        // This only sets the starting visibility. Back handling later uses openedOnLogin to decide
        // whether back can return to login.
        if (!openedOnLogin) {
            loginView.visibility = View.GONE
            registerView.visibility = View.VISIBLE
        }

        // These calls only attach listeners and the terms text, so they are in place before any of
        // the network callbacks below can fire.
        setUpLoginFunctionality()
        setUpMissingInfoFunctionality()
        setUpRegisterFunctionality()
        setUpForgotPasswordFunctionality()

        // If the key is missing, the lookup yields null and social login stays off.
        val socialLoginEnabled = RemoteConfigManager.remoteConfigValues["social_login_enabled"]

        // A null lookup falls to false through the elvis operator.
        val isSocialLoginEnabled = socialLoginEnabled?.asBoolean() ?: false

        // Both branches end up calling setSiteProperties. In the enabled branch it is called at
        // the end of setLogInSocialProvidersContainer.
        if (isSocialLoginEnabled) {
            setLogInSocialProvidersContainer()
        } else {
            hideSocialContainers()
            setSiteProperties()
        }

        val isStrippedLogin = intent.getBooleanExtra("STRIPPED_LOGIN", false)

        // Runs after the social branch, so the stripped form hides the social containers even when
        // social login is enabled. The provider request may still be in flight at that point.
        if (isStrippedLogin) {
            stripLoginForm()
        }

        // On success, each server field becomes a FormFieldModel that keeps the server's
        // confirmable and required flags, and field order is preserved. setRegisterLoyaltyCheckbox
        // then walks dynamicForm's children as they are at that moment. setSiteProperties calls it
        // again later, so whichever callback arrives second also reaches the LoyaltyOptIn views.
        apolloAuthenticator.getRegisterForm { registerFormResponse ->
            when {
                registerFormResponse is RegisterFormResponse.Success -> {
                    val fieldModels = mutableListOf<FormFieldModel>()
                    registerFormResponse.fields.forEach {
                        val formFieldModel = FormFieldModel(it.name, it.type, buildValidatorList(it.validators), it.confirmable, it.required, it.options)
                        fieldModels.add(formFieldModel)
                    }
                    registerView.dynamicForm.viewModel.setForm(FormModel(registerFormResponse.identifier, fieldModels))
                    setRegisterLoyaltyCheckbox()
                }
                (registerFormResponse is RegisterFormResponse.Error) -> {
                    // Fall back to the default register form
                    registerView.dynamicForm.viewModel.setForm(DefaultRegisterForm)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * The range 0..childCount includes childCount, and getChildAt returns null for that index, so
     * the null check skips it. Every MarketingConsent child gets a callback that emits
     * "marketingOptOutSelection" with an empty payload on each option change.
     */
    private fun setMarketingConsentCallback() {
        (0..registerView.dynamicForm.childCount).forEach { i ->
            if (registerView.dynamicForm.getChildAt(i) != null) {
                (registerView.dynamicForm.getChildAt(i) as? MarketingConsent)?.setOnOptionStateChangedCallback {
                    reactInstanceManager.currentReactContext?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.emit("marketingOptOutSelection", "")
                }
            }
        }
    }

    /**
     * Each LoyaltyOptIn child receives a new state holding a single freshly built spannable.
     * Children of other types are left as they are.
     */
    private fun setRegisterLoyaltyCheckbox() {
        (0..registerView.dynamicForm.childCount).forEach { i ->
            if (registerView.dynamicForm.getChildAt(i) != null) {
                (registerView.dynamicForm.getChildAt(i) as? LoyaltyOptIn)?.viewModel?.state = LoyaltyOptInViewState(listOf(getLoyaltyOptInSpannable()))
            }
        }
    }

    /**
     * Does the same as setRegisterLoyaltyCheckbox, but on the missing-information form. The
     * missing-information handlers call it after they set that form's state.
     */
    private fun setMissingInformationLoyaltyCheckbox() {
        (0..missingInfo.dynamicForm.childCount).forEach { i ->
            if (missingInfo.dynamicForm.getChildAt(i) != null) {
                (missingInfo.dynamicForm.getChildAt(i) as? LoyaltyOptIn)?.viewModel?.state = LoyaltyOptInViewState(listOf(getLoyaltyOptInSpannable()))
            }
        }
    }

    /**
     * Starts the provider request and then calls setSiteProperties right away, without waiting for
     * the providers to arrive.
     */
    private fun setLogInSocialProvidersContainer() {
        val existingParams = registerView.title.layoutParams
        // The constructor takes its argument as ViewGroup.LayoutParams, so only width and height
        // carry over. The margins are then zeroed for the register title.
        val layoutParams = LinearLayout.LayoutParams(existingParams)
        layoutParams.setMargins(0, 0, 0, 0)
        registerView.title.layoutParams = layoutParams
        val socialLoginProviders = mutableListOf<SocialButtonType>()
        apolloAuthenticator.getSocialLoginProviders { socialLoginProvidersResponse ->
            when (socialLoginProvidersResponse) {
                is SocialLoginProvidersResponse.Success -> {
                    // fromValue returns null for codes it does not know, and those codes are
                    // dropped. For example, codes facebook, google and an unknown code give a
                    // two-button list. An empty server list still reaches both containers as an
                    // empty state.
                    socialLoginProvidersResponse.providers.forEach { provider ->
                        SocialButtonType.fromValue(provider.code)?.let { socialLoginProviders.add(it) }
                    }
                    setLoginSocialProviders(socialLoginProviders)
                    setRegisterSocialProviders(socialLoginProviders)
                }
                is SocialLoginProvidersResponse.Error -> {
                    // A failed provider request hides the social areas on both screens instead of
                    // showing empty containers.
                    hideSocialContainers()
                }
            }
        }

        setSiteProperties()
    }

    /**
     * Requests the FRONTEND bucket. Only a success changes anything; any other response leaves all
     * views with whatever properties they already had.
     */
    private fun setSiteProperties() {
        val networkClient = HorizonAPI.getInstance(applicationContext).client
        networkClient.getSiteProperties(SiteProperty.Bucket.FRONTEND.name) {
            when (it) {
                is SitePropertiesResponse.Success -> {
                    val siteProperties = mutableMapOf<String, String>()
                    it.siteProperties.forEach { prop ->
                        val key = prop.key ?: return@forEach
                        val value = prop.value ?: return@forEach
                        siteProperties[key] = value
                    }
                    // Each consumer gets its own case-insensitive sorted copy. A lookup of
                    // "Account.Title" finds an entry stored as "account.title". If two keys differ
                    // only in case, the copy keeps the first key spelling and the value inserted
                    // last.
                    loginView.viewModel.setRemoteSiteProperties(siteProperties.toSortedMap(String.CASE_INSENSITIVE_ORDER))
                    registerView.viewModel.setRemoteSiteProperties(siteProperties.toSortedMap(String.CASE_INSENSITIVE_ORDER))
                    // Run again here, so the LoyaltyOptIn views get their spannable even if the
                    // register form loaded before the site properties.
                    setRegisterLoyaltyCheckbox()
                    missingInfo.viewModel.setRemoteSiteProperties(siteProperties.toSortedMap(String.CASE_INSENSITIVE_ORDER))
                    val client = HorizonAPI.getInstance(this).client
                    // The instance returned by getInstance also gets its own sorted copy of the
                    // remote properties.
                    NetworkingSiteProperties.getInstance(
                        applicationContext,
                        client
                    ).remoteSiteProperties = siteProperties.toSortedMap(String.CASE_INSENSITIVE_ORDER)
                }
                else -> {}
            }
        }
    }

    /**
     * The button stays disabled while the request runs. It is re-enabled here only when the email
     * fails validation; on the valid path the button is handed to ForgotPasswordResponseHandler.
     */
    private fun setUpForgotPasswordFunctionality() {
        loginView.forgotPassword.btnResetPassword.setOnClickListener { button ->
            GeminiLogger.i("Reset Password Pressed", mapOf("location" to "forgotPassword"), LogCategory.USER_INTERACTION)
            button.isEnabled = false
            val emailField = loginView.forgotPassword.formItemEmail

            if (!emailField.viewModel.validateField()) {
                button.isEnabled = true
                return@setOnClickListener
            }

            val emailInput = emailField.viewModel.inputValue
            // Only the email value is sent. this is passed both as the activity argument and to
            // the handler.
            apolloAuthenticator.forgotPassword(emailInput, this, ForgotPasswordResponseHandler(button, this))
        }
    }

    private fun setUpLoginFunctionality() {
        loginView.btnSignIn.setOnClickListener { viewButton ->
            viewButton.isEnabled = false
            GeminiLogger.i("Sign In Pressed", null, LogCategory.USER_INTERACTION)
            loginView.formItemEmail.viewModel.validateField()
            loginView.formItemPassword.viewModel.validateField()

            val email: String = loginView.formItemEmail.viewModel.inputValue
            val password: String = loginView.formItemPassword.viewModel.inputValue

            if (email.isBlank() || password.isBlank()) {
                viewButton.isEnabled = true
                GeminiLogger.w("Login info not provided", null, LogCategory.USER_INTERACTION)
                return@setOnClickListener
            }

            loginWithApollo(email, password)
        }
    }

    /**
     * authMethod defaults to "thg" and is passed unchanged into the success payload. The button is
     * re-enabled on every response before branching. Any response other than Success or Error,
     * such as MissingInformation, changes nothing else.
     */
    fun loginWithApollo(username: String, password: String, authMethod: String = "thg") {
        loginView.btnSignIn.isEnabled = false
        apolloAuthenticator.login(username, password, this) { response ->
            loginView.btnSignIn.isEnabled = true
            when (response) {
                is AuthenticationResponse.Success -> handleSuccessfulLogin(response.token, username, password, authMethod)
                is AuthenticationResponse.Error -> handleLoginError(response.error, "login_failed", getMessage(response.error, networkingSiteProperties), "standard")
                else -> {}
            }
        }
    }

    /**
     * Emits "loginSuccessToken" with token, email, password and authMethod, then finishes. The
     * finish happens even when no React context exists, in which case the payload is lost.
     */
    fun handleSuccessfulLogin(token: String, email: String, password: String, authMethod : String) {
        val params = Arguments.createMap()
        params.putString("token", token)
        params.putString("email", email)
        params.putString("password", password)
        params.putString("authMethod", authMethod)
        reactInstanceManager.currentReactContext?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.emit("loginSuccessToken", params)
        finish()
    }

    /**
     * Called when social login is disabled, when the provider request fails, and from
     * stripLoginForm.
     */
    private fun hideSocialContainers() {
        loginView.socialContainer.remove()
        loginView.orSignInWithTitle.remove()
        registerView.socialContainer.remove()
        registerView.registerWithSocialLoginTitle.remove()
        registerView.registerDynamicFormTitle.remove()
    }

    /**
     * Leaves only the email and password fields with the sign-in button. The layoutParams cast
     * assumes btnSignIn sits in a ConstraintLayout; with any other parent it throws
     * ClassCastException. 24 dp is converted to pixels with the current resources.
     */
    private fun stripLoginForm() {
        hideSocialContainers()
        loginView.btnForgotPassword.remove()
        (loginView.btnSignIn.layoutParams as ConstraintLayout.LayoutParams).topMargin = 24f.dpToPixel(resources).toInt()
        loginView.newToGravityTitle.remove()
        loginView.btnSignUp.remove()
    }

    /**
     * The listener sends Facebook and Google clicks to the login flows; any other button type does
     * nothing. SocialContainerListener is Parcelable here, and writeToParcel writes nothing, so no
     * listener data goes into a parcel.
     */
    private fun setLoginSocialProviders(socialLoginProviders: MutableList<SocialButtonType>) {
        loginView.socialContainer.viewModel.setState(
            SocialContainerViewState(
                socialLoginProviders,
                object : SocialContainerListener {
                    override fun socialButtonClicked(type: SocialButtonType) {
                        if (type == SocialButtonType.Facebook) {
                            loginWithFacebook()
                        } else if (type == SocialButtonType.Google) {
                            loginWithGoogle()
                        }
                    }

                    override fun writeToParcel(dest: Parcel?, flags: Int) {
                    }

                    override fun describeContents(): Int = 0
                }
            )
        )
    }

    /**
     * Matches setLoginSocialProviders, but the clicks go to the register flows, so success emits
     * "signUpSuccessToken" instead of "loginSuccessToken".
     */
    private fun setRegisterSocialProviders(socialLoginProviders: MutableList<SocialButtonType>) {
        registerView.socialContainer.viewModel.setState(
            SocialContainerViewState(
                socialLoginProviders,
                object : SocialContainerListener {
                    override fun socialButtonClicked(type: SocialButtonType) {
                        if (type == SocialButtonType.Facebook) {
                            registerWithFacebook()
                        } else if (type == SocialButtonType.Google) {
                            registerWithGoogle()
                        }
                    }

                    override fun writeToParcel(dest: Parcel?, flags: Int) {
                    }

                    override fun describeContents(): Int = 0
                }
            )
        )
    }

    /**
     * Clicks are disabled and both screens are removed behind the shimmer until the authenticator
     * answers. On success, "socialLogin" fills both the email and password slots and "facebook" is
     * the authMethod. Error and missing information re-enable the container clicks; success does
     * not, since it finishes the activity.
     */
    private fun registerWithFacebook() {
        registerView.socialContainer.setAdapterClickable(false)
        GeminiLogger.i("Facebook Button Pressed", mapOf("location" to "registerView"), LogCategory.USER_INTERACTION)
        registerView.remove()
        loginView.remove()
        shimmerFrameLayout.startShimmer()
        shimmerBackground.show()
        facebookAuthenticator.login { response, account ->
            when {
                response is AuthenticationResponse.Success -> {
                    handleSuccessfulSignUp(response.token, "socialLogin", "socialLogin", "facebook")
                }
                response is AuthenticationResponse.Error -> {
                    // Both error paths show the same site-property message, whatever the
                    // AuthenticationError is, and report the type as "social".
                    handleRegisterError(response.error, "register_failed_facebook", getNetworkingSitePropertiesString(this, "account.login.socialloginerror.unknown.message"), "social")
                    registerView.socialContainer.setAdapterClickable(true)
                }
                response is AuthenticationResponse.MissingInformation -> {
                    handleRegisterMissingInformation(response, account, "facebook", getNetworkingSitePropertiesString(this, "account.login.socialloginerror.unknown.message"))
                    registerView.socialContainer.setAdapterClickable(true)
                }
            }
        }
    }

    /**
     * Follows registerWithFacebook step for step, with the Google authenticator, the
     * "register_failed_google" event and "google" as provider and authMethod.
     */
    private fun registerWithGoogle() {
        registerView.socialContainer.setAdapterClickable(false)
        GeminiLogger.i("Google Button Pressed", mapOf("location" to "registerView"), LogCategory.USER_INTERACTION)
        registerView.remove()
        loginView.remove()
        shimmerFrameLayout.startShimmer()
        shimmerBackground.show()
        googleAuthenticator.login { response, account ->
            when {
                response is AuthenticationResponse.Success -> {
                    handleSuccessfulSignUp(response.token, "socialLogin", "socialLogin", "google")
                }
                response is AuthenticationResponse.Error -> {
                    handleRegisterError(response.error, "register_failed_google", getNetworkingSitePropertiesString(this, "account.login.socialloginerror.unknown.message"), "social")
                    registerView.socialContainer.setAdapterClickable(true)
                }
                response is AuthenticationResponse.MissingInformation -> {
                    handleRegisterMissingInformation(response, account, "google", getNetworkingSitePropertiesString(this, "account.login.socialloginerror.unknown.message"))
                    registerView.socialContainer.setAdapterClickable(true)
                }
            }
        }
    }

    /**
     * Restores registerView and stops the shimmer. The event maps errorMessage, used as the key,
     * to "error". After that, the same text is shown in the register message view. registerType
     * ("standard" or "social") goes to JavaScript with "registerFailed".
     */
    private fun handleRegisterError(error: AuthenticationError, eventName: String, errorMessage: String, registerType: String) {
        registerView.show()
        shimmerFrameLayout.stopShimmer()
        shimmerBackground.hide()
        val event = Event(eventName, mapOf(errorMessage to "error"))
        EventManager.sendEvent(this, event)
        registerView.messageView.viewModel.state = MessageViewType.Error(errorMessage)

        val params = Arguments.createMap()
        params.putString("registerType", registerType)
        reactInstanceManager.currentReactContext?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.emit("registerFailed", params)
    }

    /**
     * Follows the register variant, but success emits "loginSuccessToken", and failures restore
     * loginView.
     */
    private fun loginWithFacebook() {
        loginView.socialContainer.setAdapterClickable(false)
        GeminiLogger.i("Facebook Button Pressed", mapOf("location" to "loginView"), LogCategory.USER_INTERACTION)
        registerView.remove()
        loginView.remove()
        shimmerFrameLayout.startShimmer()
        shimmerBackground.show()
        facebookAuthenticator.login { response, account ->
            when {
                response is AuthenticationResponse.Success -> {
                    handleSuccessfulLogin(response.token, "socialLogin", "socialLogin", "facebook")
                }
                response is AuthenticationResponse.Error -> {
                    // handleLoginError already shows loginView; the extra show below comes after
                    // the clicks are re-enabled.
                    handleLoginError(response.error, "login_failed_facebook", getNetworkingSitePropertiesString(this, "account.login.socialloginerror.unknown.message"), "social")
                    loginView.socialContainer.setAdapterClickable(true)
                    loginView.show()
                }
                response is AuthenticationResponse.MissingInformation -> {
                    handleLoginMissingInformation(response, account, "facebook", getNetworkingSitePropertiesString(this, "account.login.socialloginerror.unknown.message"))
                    loginView.socialContainer.setAdapterClickable(true)
                }
            }
        }
    }

    /**
     * Follows loginWithFacebook with the Google authenticator, the "login_failed_google" event and
     * "google" as provider.
     */
    private fun loginWithGoogle() {
        loginView.socialContainer.setAdapterClickable(false)
        GeminiLogger.i("Google Button Pressed", mapOf("location" to "loginView"), LogCategory.USER_INTERACTION)
        registerView.remove()
        loginView.remove()
        shimmerFrameLayout.startShimmer()
        shimmerBackground.show()
        googleAuthenticator.login { response, account ->
            when {
                response is AuthenticationResponse.Success -> {
                    handleSuccessfulLogin(response.token, "socialLogin", "socialLogin", "google")
                }
                response is AuthenticationResponse.Error -> {
                    handleLoginError(response.error, "login_failed_google", getNetworkingSitePropertiesString(this, "account.login.socialloginerror.unknown.message"), "social")
                    loginView.socialContainer.setAdapterClickable(true)
                }
                response is AuthenticationResponse.MissingInformation -> {
                    handleLoginMissingInformation(response, account, "google", getNetworkingSitePropertiesString(this, "account.login.socialloginerror.unknown.message"))
                    loginView.socialContainer.setAdapterClickable(true)
                }
            }
        }
    }

    /**
     * The event's key comes from getMessage(error), while the displayed message is errorMessage.
     * For social failures these differ: the event holds the mapped error and the UI shows the
     * generic social error text. loginType goes to JavaScript with "loginFailed".
     */
    fun handleLoginError(error: AuthenticationError, eventName: String, errorMessage: String, loginType: String) {
        loginView.show()
        shimmerFrameLayout.stopShimmer()
        shimmerBackground.hide()
        val event = Event(eventName, mapOf(getMessage(error, networkingSiteProperties) to "error"))
        EventManager.sendEvent(this, event)
        loginView.messageError.viewModel.state = MessageViewType.Error(errorMessage)

        val params = Arguments.createMap()
        params.putString("loginType", loginType)
        reactInstanceManager.currentReactContext?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.emit("loginFailed", params)
    }

    /**
     * The register view is shown and then removed within this method, so it ends with only the
     * missing-info form visible, or, when the form can't be loaded, the register view with the error.
     */
    private fun handleRegisterMissingInformation(response: AuthenticationResponse.MissingInformation, account: GeminiAccount?, provider : String, error : String?) {
        // Ends with missingInfo visible and both other screens removed; the failure branch below
        // reverses this for registerView.
        registerView.show()
        loginView.remove()
        shimmerFrameLayout.stopShimmer()
        shimmerBackground.hide()
        missingInfo.show()
        registerView.remove()

        val formResponse = response.form
        if (formResponse is RegisterFormResponse.Success) {
            val fieldModels = mutableListOf<FormFieldModel>()
            formResponse.fields.forEach {
                // Here the confirmable and required flags are both false, whatever the server
                // sent. The login variant keeps the server's flags.
                val formFieldModel = FormFieldModel(it.name, it.type, buildValidatorList(it.validators), false, false, it.options)
                fieldModels.add(formFieldModel)
            }
            val formModel = FormModel(formResponse.identifier, fieldModels)
            // The social token and provider are stored for submitMissingInfo. A null token becomes
            // an empty string.
            socialAuthenticationsTokenString = response.socialLoginToken ?: ""
            missingInfoSocialPlatformProvider = provider
            missingInfo.viewModel.setTermsAndConditionsSpannablePair(buildTermsPair())
            missingInfo.viewModel.setState(MissingInformationViewType(formModel, null))
            setMissingInformationLoyaltyCheckbox()
            // For provider "google" the event name is "register_missingInfo_google", keyed by the
            // mapped error text.
            val event = Event("register_missingInfo_${provider}", mapOf(getMessage(response.error, networkingSiteProperties) to "error"))
            EventManager.sendEvent(this, event)
        } else if (formResponse is RegisterFormResponse.Error) {
            // The event prefers the server's errorMessage when it is non-null, but the register
            // view always shows the getMessage text.
            val errorMessage: String = getMessage(response.error, networkingSiteProperties)
            val event = Event(
                "register_failed_$provider",
                mapOf((response.errorMessage ?: errorMessage) to "error")
            )
            EventManager.sendEvent(this, event)
            // Without a form there is nothing to complete, so the register view shows the message.
            missingInfo.remove()
            registerView.show()
            registerView.messageView.viewModel.state = MessageViewType.Error(
                errorMessage
            )
        }
    }

    /**
     * Does the same as handleRegisterMissingInformation, except that the fields keep the server's
     * confirmable and required flags. The event names are "failed_missingInfo_<provider>" and
     * "failed_failed_<provider>".
     */
    private fun handleLoginMissingInformation(response: AuthenticationResponse.MissingInformation, account: GeminiAccount?, provider : String, error : String?) {
        // Shows registerView and then removes it, so the screen ends with only missingInfo visible
        // and login removed.
        registerView.show()
        loginView.remove()
        shimmerFrameLayout.stopShimmer()
        shimmerBackground.hide()
        missingInfo.show()
        registerView.remove()

        val formResponse = response.form
        if (formResponse is RegisterFormResponse.Success) {
            val fieldModels = mutableListOf<FormFieldModel>()
            formResponse.fields.forEach {
                val formFieldModel = FormFieldModel(it.name, it.type, buildValidatorList(it.validators), it.confirmable, it.required, it.options)
                fieldModels.add(formFieldModel)
            }
            val formModel = FormModel(formResponse.identifier, fieldModels)
            // The token and provider saved here are what submitMissingInfo sends and reports.
            socialAuthenticationsTokenString = response.socialLoginToken ?: ""
            missingInfoSocialPlatformProvider = provider
            missingInfo.viewModel.setState(MissingInformationViewType(formModel, null))
            missingInfo.viewModel.setTermsAndConditionsSpannablePair(buildTermsPair())
            setMissingInformationLoyaltyCheckbox()
            val event = Event("failed_missingInfo_${provider}", mapOf(getMessage(response.error, networkingSiteProperties) to "error"))
            EventManager.sendEvent(this, event)
        } else if (formResponse is RegisterFormResponse.Error) {
            val errorMessage: String = getMessage(response.error, networkingSiteProperties)
            val event = Event(
                "failed_failed_$provider",
                mapOf((response.errorMessage ?: errorMessage) to "error")
            )
            EventManager.sendEvent(this, event)
            // Without a form there is nothing to complete, so the register view shows the message.
            missingInfo.remove()
            registerView.show()
            registerView.messageView.viewModel.state = MessageViewType.Error(
                errorMessage
            )
        }
    }

    /**
     * Maps validators one to one in order, keeping each name and argument. An empty list gives an
     * empty list.
     */
    private fun buildValidatorList(validators: List<Validator>): List<FormFieldValidatorModel> {
        val validatorList = mutableListOf<FormFieldValidatorModel>()
        validators.forEach { validator ->
            validatorList.add(FormFieldValidatorModel(validator.name, validator.argument))
        }
        return validatorList
    }

    /**
     * Every child is validated, not just the first failing one, so all errors show at once. Values
     * are stored in missingInfoMap even when they fail validation. Any non-null child that is not
     * a FormField also counts as an error, so submission needs every child to be a FormField that
     * passes validation.
     */
    private fun setUpMissingInfoFunctionality() {
        missingInfo.btnContinue.setOnClickListener { button ->
            button.isEnabled = false
            GeminiLogger.i("Continue Pressed", mapOf("location" to "missingInfo"), LogCategory.USER_INTERACTION)
            var noErrors = true
            (0..missingInfo.dynamicForm.childCount).forEach { i ->
                if (missingInfo.dynamicForm.getChildAt(i) != null) {
                    val child = missingInfo.dynamicForm.getChildAt(i) as? FormField<*, *>
                    if (child != null) {
                        missingInfoMap.put(child.viewModel.name, child.viewModel.inputValue)
                        if (!child.viewModel.validateField()) {
                            noErrors = false
                        }
                    } else {
                        noErrors = false
                    }
                }
            }
            if (noErrors) {
                submitMissingInfo()
            } else {
                // Scrolls back to the top so the first errors are in view, and re-enables the
                // button for another try.
                missingInfo.scrollY = 0
                button.isEnabled = true
            }
        }
    }

    private fun submitMissingInfo() {
        missingInfo.btnContinue.isEnabled = false

        // A key the form did not have gives Input.optional(null).
        val email = Input.optional(missingInfoMap["email"])
        // The "phoneNumber" entry fills the second argument of SocialLoginMissingInformation,
        // which is named username here.
        val username = Input.optional(missingInfoMap["phoneNumber"])
        val fullName = Input.optional(missingInfoMap["fullName"])
        val referralCode = Input.optional(missingInfoMap["referrerCode"])
        val marketingConsent = Input.optional(missingInfoMap["marketingConsent"])
        // String.toBoolean is true only for "true" in any letter case: "TRUE" gives true, "yes"
        // gives false, and an absent key gives null.
        val loyaltyOptIn = Input.optional(missingInfoMap["loyaltyOptIn"]?.toBoolean())
        val missingInformation = SocialLoginMissingInformation(email, username, fullName, referralCode, marketingConsent, loyaltyOptIn = loyaltyOptIn)
        // Sends the token stored by the most recent missing-information handler.
        apolloAuthenticator.submitMissingInformation(socialAuthenticationsTokenString, missingInformation) { response ->
            missingInfo.btnContinue.isEnabled = true
            when {
                response is AuthenticationResponse.Success -> handleSuccessfulLogin(response.token, "socialLogin", "socialLogin", missingInfoSocialPlatformProvider)
                response is AuthenticationResponse.Error -> {
                    // The form stays on screen with its values; the message appears at the top,
                    // which is why the view scrolls to 0.
                    missingInfo.messageView.viewModel.state = MessageViewType.Error(getMessage(response.error, networkingSiteProperties))
                    missingInfo.scrollY = 0
                }
                // The server still needs more: stale values are cleared, the form is rebuilt from
                // the new fields, and the token is replaced by the new one. The next Continue
                // press then submits against the new token.
                response is AuthenticationResponse.MissingInformation -> {
                    missingInfoMap.clear()
                    val formResponse = response.form
                    if (formResponse is RegisterFormResponse.Success) {
                        missingInfo.show()
                        loginView.remove()
                        registerView.remove()
                        val fieldModels = mutableListOf<FormFieldModel>()
                        formResponse.fields.forEach {
                            val formFieldModel = FormFieldModel(it.name, it.type, buildValidatorList(it.validators), it.confirmable, it.required, it.options)
                            fieldModels.add(formFieldModel)
                        }
                        val formModel = FormModel(formResponse.identifier, fieldModels)
                        socialAuthenticationsTokenString = response.socialLoginToken!!
                        missingInfo.viewModel.setState(MissingInformationViewType(formModel, null))
                        missingInfo.viewModel.setTermsAndConditionsSpannablePair(buildTermsPair())
                    } else if (formResponse is RegisterFormResponse.Error) {
                        // This branch uses the form's own message for both the event and the
                        // register view's error.
                        val event = Event("failed_failed", mapOf(formResponse.message to "error"))
                        EventManager.sendEvent(this, event)
                        missingInfo.remove()
                        registerView.show()
                        registerView.messageView.viewModel.state = MessageViewType.Error(formResponse.message)
                    }
                }
            }
        }
    }

    /**
     * Collects every FormField value and validates all of them, but only the first invalid child
     * sets the focus and scroll target.
     */
    private fun setUpRegisterFunctionality() {
        registerView.signUp.setOnClickListener { button ->
            button.isEnabled = false
            GeminiLogger.i("Register Button Pressed", mapOf("location" to "registerView"), LogCategory.USER_INTERACTION)
            val inputsMap = mutableMapOf<String, String>()
            var noErrors = true
            var scrollY: Int? = null
            (0..registerView.dynamicForm.childCount).forEach { i ->
                if (registerView.dynamicForm.getChildAt(i) != null) {
                    val child = registerView.dynamicForm.getChildAt(i) as? FormField<*, *>
                    if (child != null) {
                        inputsMap[child.viewModel.name] = child.viewModel.inputValue
                        if (!child.viewModel.validateField()) {
                            noErrors = false
                            if (scrollY == null) {
                                (child as? ConfirmableFormItem)?.let {
                                    // Focus the first invalid item of the confirmable pair
                                    var formItem = it.getChildAt(0) as FormItem
                                    // In a confirmable pair, the first sub-item is focused when it
                                    // is invalid. When it validates, the second sub-item is
                                    // focused.
                                    if (formItem.viewModel.validateField()) {
                                        formItem = it.getChildAt(1) as FormItem
                                    }
                                    formItem.inputField.requestFocus()
                                    // The offset is the item's screen y minus its height. For an
                                    // item whose top is at 900 px and whose height is 120 px,
                                    // smoothScrollBy gets 780.
                                    scrollY = formItem.getLocationPointOnScreen().y - formItem.height
                                }
                                (child as? FormItem)?.let { formItem ->
                                    if (formItem.viewModel.isRequired || formItem.viewModel.field?.first?.isNotBlank() == true) {
                                        formItem.inputField.requestFocus()
                                        scrollY = formItem.getLocationPointOnScreen().y - formItem.height
                                    }
                                }
                                (child as? MarketingConsent)?.let { marketingConsent ->
                                    if (!marketingConsent.viewModel.validateField()) {
                                        marketingConsent.requestFocus()
                                        scrollY = marketingConsent.getLocationPointOnScreen().y - marketingConsent.height
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (noErrors) {
                // Keys the form did not include become empty strings, and loyaltyOptIn becomes a
                // null optional.
                val email = inputsMap["email"] ?: ""
                val password = inputsMap["password"] ?: ""
                val fullName = inputsMap["fullName"] ?: ""
                val marketingConsent = inputsMap["marketingConsent"] ?: ""
                val phoneNumber = inputsMap["phoneNumber"] ?: ""
                val referrerCode = inputsMap["referrerCode"] ?: ""
                val loyaltyOptIn: Input<Boolean?> = Input.optional(inputsMap["loyaltyOptIn"]?.toBoolean())
                registerWithApollo(
                    email,
                    password,
                    fullName,
                    marketingConsent,
                    phoneNumber,
                    referrerCode,
                    loyaltyOptIn
                )
            } else {
                button.isEnabled = true
                // When no child set a target, the view scrolls to the bottom instead.
                scrollY?.let {
                    registerView.smoothScrollBy(0, it)
                } ?: run {
                    registerView.fullScroll(View.FOCUS_DOWN)
                }
            }
        }
        // Built once during setup, so the text uses whatever GravitySiteProperties holds at that
        // time.
        registerView.viewModel.setSpannablePair(buildTermsPair())
    }

    private fun buildTermsPair(): Pair<String, List<TermsAndConditionsSpannableData>> {
        val pt1 = GravitySiteProperties.getInstance(applicationContext).getString("account.newaccount.createaccountform.termsandconditions.text.pt1")
        val pt2 = GravitySiteProperties.getInstance(applicationContext).getString("account.newaccount.createaccountform.termsandconditions.text.pt2")
        val pt3 = GravitySiteProperties.getInstance(applicationContext).getString("account.newaccount.createaccountform.termsandconditions.text.pt3")
        val pt4 = GravitySiteProperties.getInstance(applicationContext).getString("account.newaccount.createaccountform.termsandconditions.text.pt4")
        val termsAndConditionsSpannableDataList = listOf(
            TermsAndConditionsSpannableData(
                "https://" + getString(R.string.base_url) + getString(R.string.terms_url), pt2,
                {
                    GeminiLogger.i("Terms And Conditions Pressed", null, LogCategory.USER_INTERACTION)
                    startWebViewActivity(it, pt2.capitalize())
                    it
                }
            ),
            TermsAndConditionsSpannableData("https://" + getString(R.string.base_url) + getString(R.string.privacy_policy_url), pt4) {
                GeminiLogger.i("Privacy Policy Pressed", null, LogCategory.USER_INTERACTION)
                startWebViewActivity(it, pt4.capitalize())
                it
            }
        )
        return Pair(
            "$pt1 $pt2 $pt3 $pt4",
            termsAndConditionsSpannableDataList
        )
    }

    /**
     * The text is "<optInText> <linkText>", and all three spans run from optInText.length + 1 to
     * the end, which covers only the link text. For example, "Join" (4 chars) plus "Terms" gives
     * length 10, and the spans cover indexes 5 to 10. EXCLUSIVE_EXCLUSIVE keeps text inserted at
     * either edge out of the spans.
     */
    private fun getLoyaltyOptInSpannable(): SpannableString {
        val optInText = GravitySiteProperties.getInstance(this).getString("form.fieldname.loyaltyoptin")
        val linkText = GravitySiteProperties.getInstance(this).getString("account.register.loyalty.terms.text")
        val url = "https://" + getString(R.string.base_url) + GravitySiteProperties.getInstance(this).getString("account.register.loyalty.terms.url")
        val spannableString = SpannableString("$optInText $linkText")
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                GeminiLogger.i("Loyalty Terms of Use Pressed", null, LogCategory.USER_INTERACTION)
                startWebViewActivity(url, linkText)
            }
        }, optInText.length + 1, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(StyleSpan(BOLD), optInText.length + 1, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(ForegroundColorSpan(ThemeManager.getTheme().colors.palette.brand.base), optInText.length + 1, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannableString
    }

    private fun startWebViewActivity(url: String, title: String) {
        showWebViewModal(this, url, title, true)
    }

    /**
     * getLocationOnScreen fills a two-element array with the view's top-left x and y on screen;
     * the register scroll offsets use y.
     */
    private fun View.getLocationPointOnScreen(): Point {
        val location = IntArray(2)
        getLocationOnScreen(location)
        return Point(location[0], location[1])
    }

    /**
     * The button is re-enabled on every response. Success reports "thg" with the typed email,
     * password and marketing consent. Error shows the mapped message and scrolls to the top. Any
     * other response type only re-enables the button.
     */
    private fun registerWithApollo(email: String, password: String, fullName: String, marketingConsent: String, phoneNumber: String, referrerCode: String, loyaltyOptIn: Input<Boolean?>) {
        registerView.signUp.isEnabled = false
        apolloAuthenticator.register(
            email,
            password,
            fullName,
            marketingConsent,
            phoneNumber,
            referrerCode,
            loyaltyOptIn,
            this
        ) { response ->
            registerView.signUp.isEnabled = true

            when {
                response is AuthenticationResponse.Success ->
                    handleSuccessfulSignUp(response.token, email, password, "thg", marketingConsent)
                response is AuthenticationResponse.Error -> {
                    handleRegisterError(response.error, "registration_failed", getMessage(response.error, networkingSiteProperties), "standard")
                    registerView.smoothScrollTo(0, 0)
                }
            }
        }
    }

    /**
     * Same payload as handleSuccessfulLogin plus marketingConsent, which defaults to "" for the
     * social sign-ups. It emits "signUpSuccessToken" and finishes even when no React context
     * exists.
     */
    private fun handleSuccessfulSignUp(token: String, email: String, password: String, authMethod: String, marketingConsent: String = "") {
        val params = Arguments.createMap()
        params.putString("token", token)
        params.putString("email", email)
        params.putString("password", password)
        params.putString("authMethod", authMethod)
        params.putString("marketingConsent", marketingConsent)
        reactInstanceManager.currentReactContext?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.emit("signUpSuccessToken", params)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes to both authenticators whatever its request code, and each receives
        // the same values.
        facebookAuthenticator.onActivityResult(requestCode, resultCode, data)
        googleAuthenticator.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Back steps through states in order. The register screen returns to login only when the
     * activity opened on login. The forgot-password state returns to login. A sent reset
     * confirmation returns to email input. Only after these does back close the activity.
     */
    override fun onBackPressed() {
        if (registerView.visibility == View.VISIBLE && openedOnLogin) {
            registerView.visibility = View.GONE
            loginView.visibility = View.VISIBLE
            reactInstanceManager.currentReactContext?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.emit("loginLoaded", "")
            loginView.btnSignUp.isEnabled = true
            GeminiLogger.i("Register Cancelled", null, LogCategory.NAVIGATION)
        } else {
            if (loginView.viewModel.state is LoginViewState.ForgotPassword) {
                loginView.viewModel.state = LoginViewState.Login
                reactInstanceManager.currentReactContext?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.emit("loginLoaded", "")
                GeminiLogger.i("Forgot Password Cancelled", null, LogCategory.NAVIGATION)
                // Resets the forgot-password flow so it starts again at email input next time.
                loginView.forgotPassword.viewModel.state = ForgotPasswordViewState.InputEmailState
            } else if (loginView.forgotPassword.viewModel.state is ForgotPasswordViewState.ResetDetailsSent) {
                loginView.forgotPassword.viewModel.state = ForgotPasswordViewState.InputEmailState
                GeminiLogger.i("Forgot Password Confirmation Cancelled", null, LogCategory.NAVIGATION)
            } else {
                // The closing case emits the same "loginSuccessToken" event as a real login, with
                // empty token, email and password. It then finishes directly, without calling
                // super.onBackPressed.
                val params = Arguments.createMap()
                params.putString("token", "")
                params.putString("email", "")
                params.putString("password", "")
                reactInstanceManager.currentReactContext?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.emit("loginSuccessToken", params)
                finish()
            }
        }
    }
}
