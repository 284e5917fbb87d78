/*
 * Backs the RNTLoginView React Native component with a native LoginView. createViewInstance builds
 * the view and the Apollo, Facebook and Google authenticators, wires the buttons, and starts the
 * site-property and social-provider requests. Password sign-in runs through ApolloAuthenticator,
 * and social sign-in runs through the Facebook or Google authenticator. Results leave by three
 * routes: a loginCompletion event to JavaScript through RNTEventEmitter, an analytics Event plus
 * an error message on the view, or a missing-information form stored in MissingInformationManager
 * before a goToMissingInfo event. Handlers share the loginView and authenticator fields, so
 * createViewInstance must run before any of them.
 */
package com.minolio.ecommerce.auth

import android.app.Activity
import android.os.Parcel

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.minolio.ecommerce.MainActivity
import com.minolio.ecommerce.R
import com.minolio.ecommerce.common.asBoolean
import com.minolio.ecommerce.common.getNetworkingSitePropertiesString
import com.minolio.ecommerce.common.remove
import com.minolio.ecommerce.common.showWebViewModal
import com.minolio.ecommerce.common.RNTEventEmitter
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
import com.minolio.ecommerce.gravity.common.GravitySiteProperties
import com.minolio.ecommerce.gravity.dynamicForm.FormFieldModel
import com.minolio.ecommerce.gravity.dynamicForm.FormFieldValidatorModel
import com.minolio.ecommerce.gravity.dynamicForm.FormModel
import com.minolio.ecommerce.gravity.loginform.LoginView
import com.minolio.ecommerce.gravity.messaging.MessageViewType
import com.minolio.ecommerce.gravity.missinginformation.MissingInformationViewType
import com.minolio.ecommerce.gravity.register.TermsAndConditionsSpannableData
import com.minolio.ecommerce.gravity.socialButton.SocialButtonType
import com.minolio.ecommerce.gravity.socialContainer.SocialContainerListener
import com.minolio.ecommerce.gravity.socialContainer.SocialContainerViewState
import com.minolio.ecommerce.networking.HorizonAPI
import com.minolio.ecommerce.remoteConfig.RemoteConfigManager

class RNTLoginViewManager(reactApplicationContext: ReactApplicationContext?) :
    SimpleViewManager<LoginView>() {

    /**
     * Returned by getName, so this is the component name the JavaScript side must use to render
     * this view.
     */
    private val reactComponentName = "RNTLoginView"
    override fun getName(): String = reactComponentName
    /**
     * Read once at construction and forced non-null, so creating the manager without a current
     * activity throws. Handlers later use this captured activity, even though createViewInstance
     * works with the activity from its own ThemedReactContext.
     */
    private val currentActivity: Activity = reactApplicationContext?.currentActivity!!
    /**
     * These four lateinit fields are assigned only in createViewInstance; calling any handler
     * before it runs throws UninitializedPropertyAccessException.
     */
    private lateinit var networkingSiteProperties: NetworkingSiteProperties
    private lateinit var facebookAuthenticator: FacebookAuthenticator
    private lateinit var googleAuthenticator: GoogleAuthenticator
    private lateinit var apolloAuthenticator: ApolloAuthenticator
    /**
     * Reassigned by each createViewInstance call. Click handlers and network callbacks read this
     * field when they run, so they always act on the most recently created view.
     */
    lateinit var loginView: LoginView
    private val eventEmitter = RNTEventEmitter(reactApplicationContext)

    override fun createViewInstance(reactContext: ThemedReactContext): LoginView {
        // The cast throws if the current activity is null or is not MainActivity, so the view can
        // only be created inside that activity.
        val mainActivity = reactContext.currentActivity as MainActivity

        loginView = LoginView(mainActivity, null)

        apolloAuthenticator = ApolloAuthenticator(mainActivity)
        facebookAuthenticator = FacebookAuthenticator(mainActivity)
        googleAuthenticator = GoogleAuthenticator(mainActivity)
        networkingSiteProperties = NetworkingSiteProperties.getInstance(
            mainActivity, HorizonAPI.getInstance(mainActivity).client
        )
        // Handing the same instances to MainActivity means the activity and this manager share one
        // Facebook and one Google authenticator.
        mainActivity.facebookAuthenticator = facebookAuthenticator
        mainActivity.googleAuthenticator = googleAuthenticator

        // The setup calls come after the assignments above because they dereference loginView at
        // once, and the social-provider request also uses apolloAuthenticator at once.
        setUpLoginFunctionality()
        setUpForgotPasswordFunctionality()
        // A missing social_login_enabled key, or one that asBoolean maps to null, counts as false,
        // so the social buttons and their title stay hidden unless remote config turns them on.
        val socialLoginEnabled =
            RemoteConfigManager.remoteConfigValues["social_login_enabled"]?.asBoolean()
                ?: false
        if (socialLoginEnabled) {
            setLogInSocialProvidersContainer()
        } else {
            hideSocialContainers()
        }

        // This request has no bucket argument, unlike the FRONTEND fetch that setSiteProperties
        // starts when social login is enabled. Both callbacks call setRemoteSiteProperties, so
        // whichever response arrives last decides the map the view model keeps; error responses
        // are ignored.
        HorizonAPI.getInstance(mainActivity).client.getSiteProperties { response ->
            when (response) {
                is SitePropertiesResponse.Success -> {
                    // Entries with a null key or value are dropped, and a repeated key keeps its
                    // last value. This map is case-sensitive and reaches only the view model, not
                    // NetworkingSiteProperties.
                    val sitePropertiesMap = mutableMapOf<String, String>()
                    response.siteProperties.forEach { siteProperty ->
                        val key = siteProperty.key
                        val value = siteProperty.value
                        if (key != null && value != null) {
                            sitePropertiesMap[key] = value
                        }
                    }
                    loginView.viewModel.setRemoteSiteProperties(sitePropertiesMap)
                }
                else -> {}
            }
        }

        loginView.run {
            // The listener asks the view for a new layout after every global layout pass of its
            // tree and is never removed here.
            viewTreeObserver.addOnGlobalLayoutListener { loginView.requestLayout() }
        }
        return loginView
    }

    /**
     * Packs the four values into a React Native map and emits it as loginCompletion. Social logins
     * pass the literal socialLogin for both email and password, so receivers must use authMethod
     * to tell the cases apart.
     */
    private fun handleSuccessfulLogin(
        token: String,
        email: String,
        password: String,
        authMethod: String,
    ) {
        val params: WritableMap = Arguments.createMap()
        params.putString("token", token)
        params.putString("email", email)
        params.putString("password", password)
        params.putString("authMethod", authMethod)

        eventEmitter.sendEvent(
            "loginCompletion",
            params,
        )
    }

    /**
     * Sends an analytics event whose only param maps getMessage's text for the error to the value
     * error, then shows errorMessage on the view; the caller decides whether both texts are the
     * same.
     */
    private fun handleLoginError(error: AuthenticationError, eventName: String, errorMessage: String) {
        EventManager.sendEvent(
            currentActivity,
            Event(
                eventName = eventName,
                params = mapOf(getMessage(error, networkingSiteProperties) to "error"),
            )
        )

        loginView.messageError.viewModel.setState(
            MessageViewType.Error(errorMessage)
        )
    }

    /**
     * The sign-in button calls this without authMethod, so the default thg is what reaches
     * loginCompletion for password logins.
     */
    private fun loginWithApollo(username: String, password: String, authMethod: String = "thg") {
        // Disabled here as well as in the click handler, so a second tap cannot start a parallel
        // request; the callback re-enables it whatever the response.
        loginView.btnSignIn.isEnabled = false

        apolloAuthenticator.login(
            username,
            password,
            currentActivity
        ) { response ->
            loginView.btnSignIn.isEnabled = true
            // Only Success and Error are handled; any other AuthenticationResponse variant just
            // leaves the button enabled and shows nothing.
            when (response) {
                is AuthenticationResponse.Success -> handleSuccessfulLogin(
                    response.token,
                    username,
                    password,
                    authMethod
                )
                is AuthenticationResponse.Error -> handleLoginError(
                    response.error,
                    "login_failed",
                    getMessage(response.error, networkingSiteProperties)
                )
                else -> {}
            } }
    }


    private fun setUpLoginFunctionality() {
        loginView.run {
            btnSignIn.setOnClickListener { button ->
                button.isEnabled = false
                GeminiLogger.i("Sign In Pressed", category = LogCategory.USER_INTERACTION)

                // Both fields are validated so their error states appear, but the results are not
                // used. The request below is gated only on both inputs being non-blank, so an
                // email that fails validateField but is not blank still reaches loginWithApollo.
                loginView.formItemEmail.viewModel.validateField()
                loginView.formItemPassword.viewModel.validateField()

                val username = loginView.formItemEmail.viewModel.inputValue
                val password = loginView.formItemPassword.viewModel.inputValue

                if (username.isNotBlank() && password.isNotBlank()) {
                    loginWithApollo(username, password)
                } else {
                    // Nothing is sent on this path, so the button must be re-enabled here or it
                    // would stay disabled.
                    button.isEnabled = true
                    GeminiLogger.w(
                        "Login info not provided",
                        category = LogCategory.USER_INTERACTION
                    )
                }
            }

        // Only emits goToRegister with an empty string payload; the native view does nothing else
        // on this tap.
        btnSignUp.setOnClickListener {
            eventEmitter.sendEvent(
                "goToRegister",
                ""
            )
        }
        }
    }

    private fun setUpForgotPasswordFunctionality() {
        loginView.forgotPassword.run {
            btnResetPassword.setOnClickListener { button ->
                GeminiLogger.i(
                    "Reset Password Pressed",
                    params = mapOf("location" to "forgotPassword"),
                    category = LogCategory.USER_INTERACTION
                )
                // Disabled before validation. Every later path re-enables it, either on the early
                // return below or in the forgotPassword callback, whose response is not inspected.
                button.isEnabled = false

                val formValid = loginView.forgotPassword.formItemEmail.viewModel.validateField()

                if (!formValid) {
                    button.isEnabled = true
                    return@setOnClickListener
                }

                val username = loginView.forgotPassword.formItemEmail.viewModel.inputValue

                apolloAuthenticator.forgotPassword(
                    username,
                    currentActivity
                ) {
                    button.isEnabled = true
                }
            }
        }
    }

    /**
     * A null list leaves the social container state unchanged. A non-null list, even an empty one,
     * replaces the state with these buttons and a listener that routes Facebook and Google clicks
     * and ignores every other type.
     */
    private fun setLoginSocialProviders(list: List<SocialButtonType>?) {
        if (list != null) {
            loginView.socialContainer.viewModel.setState(
                state = SocialContainerViewState(
                    socialButtons = list,
                    listener = object : SocialContainerListener {
                        override fun socialButtonClicked(buttonType: SocialButtonType) {
                            when (buttonType) {
                                SocialButtonType.Facebook -> loginWithFacebook()
                                SocialButtonType.Google -> loginWithGoogle()
                                else -> {
                                    // Do nothing
                                }
                            }
                        }

                        // Part of the Parcelable contract the listener implements so the view
                        // state can be parceled; zero means no special objects such as file
                        // descriptors.
                        override fun describeContents(): Int = 0

                        // The listener carries no state to parcel
                        override fun writeToParcel(dest: Parcel, flags: Int) {
                        }
                    }
                )
            )
        }
    }
    /**
     * Called both when remote config disables social login and when the provider request fails, so
     * either case removes the buttons and their title together.
     */
    private fun hideSocialContainers() {
            loginView.socialContainer.remove()
            loginView.orSignInWithTitle.remove()
    }
    private fun setLogInSocialProvidersContainer() {
        // Filled inside the callback. Provider codes that SocialButtonType.fromValue does not
        // recognise are skipped, so a response listing only unknown codes yields an empty list,
        // which still replaces the container state.
        val socialButtons = mutableListOf<SocialButtonType>()
        apolloAuthenticator.getSocialLoginProviders { response ->
            when (response) {
                is SocialLoginProvidersResponse.Success -> {
                    response.providers.forEach { provider ->
                        SocialButtonType.fromValue(provider.code)
                            ?.let { buttonType ->
                                socialButtons.add(buttonType)
                            }
                    }
                    setLoginSocialProviders(socialButtons)
                }
                is SocialLoginProvidersResponse.Error -> {
                    hideSocialContainers()
                }
            }
        }
        // Called right after the provider request is issued, without waiting for it. As a result,
        // the FRONTEND site-property fetch runs only when social login is enabled, and in parallel
        // with the provider lookup.
        setSiteProperties()
    }

    /**
     * Fetches the FRONTEND bucket and pushes the result both to the view model and to
     * NetworkingSiteProperties; an error response leaves both unchanged.
     */
    private fun setSiteProperties() {
    HorizonAPI
        .getInstance(currentActivity)
        .client
        .getSiteProperties(bucket = SiteProperty.Bucket.FRONTEND.name) { response ->
            when (response) {
                is SitePropertiesResponse.Success -> {
                    val internalMap = mutableMapOf<String, String>()
                    response.siteProperties.forEach { siteProperty ->
                        val key = siteProperty.key
                        val value = siteProperty.value
                        if (key != null && value != null) {
                            internalMap[key] = value
                        }
                    }
                    // The case-insensitive order makes lookups ignore case. Keys differing only by
                    // case collapse to one entry that keeps the first key's spelling and the later
                    // value, e.g. Title=a then TITLE=b gives Title=b.
                    val sitePropertiesMap = internalMap.toSortedMap(String.CASE_INSENSITIVE_ORDER)
                    loginView.viewModel.setRemoteSiteProperties(sitePropertiesMap)
                    // Unlike the unbucketed fetch in createViewInstance, this result is also
                    // stored on NetworkingSiteProperties, not only on the view model.
                    NetworkingSiteProperties.getInstance(
                        currentActivity,
                        HorizonAPI
                            .getInstance(currentActivity)
                            .client
                    ).remoteSiteProperties = (
                        sitePropertiesMap
                    )
                }
                is SitePropertiesResponse.Error -> {
                }
            }
        }
    }

    private fun loginWithFacebook() {
        val method = "facebook"
        // Blocks further social-button taps while the request runs. Only the Error and
        // MissingInformation branches unblock them, so after a successful login the buttons stay
        // unclickable.
        loginView.socialContainer.setAdapterClickable(false)
        GeminiLogger.i(
            "Facebook Button Pressed",
            mapOf("location" to "loginView"),
            LogCategory.USER_INTERACTION
        )

        facebookAuthenticator.login { response, geminiAccount ->
            when (response) {
                is AuthenticationResponse.Success -> handleSuccessfulLogin(
                    response.token,
                    "socialLogin",
                    "socialLogin",
                    "facebook"
                )
                is AuthenticationResponse.Error -> {
                    // The view shows the generic unknown social-login message from site
                    // properties, while the analytics event, named login_failed_facebook, carries
                    // the error-specific text from getMessage.
                    handleLoginError(
                        response.error,
                        "login_failed_$method",
                        getNetworkingSitePropertiesString(currentActivity, "account.login.socialloginerror.unknown.message"),
                    )
                    loginView.socialContainer.setAdapterClickable(true)
                }
                is AuthenticationResponse.MissingInformation -> {
                    // The missing-information flow takes over from here, and the social buttons
                    // are unblocked right after it returns.
                    handleLoginMissingInformation(
                        response,
                        geminiAccount,
                        method,
                        getNetworkingSitePropertiesString(currentActivity, "account.login.socialloginerror.unknown.message")
                    )
                    loginView.socialContainer.setAdapterClickable(true)
                }
            }
        }
    }

    /**
     * Follows the same steps as loginWithFacebook, with events named login_failed_google and
     * failed_missingInfo_google, and authMethod google on success.
     */
    private fun loginWithGoogle() {
        loginView.socialContainer.setAdapterClickable(false)
        GeminiLogger.i(
            "Google Button Pressed",
            mapOf("location" to "loginView"),
            LogCategory.USER_INTERACTION
        )
        val method = "google"
        googleAuthenticator.login { response, geminiAccount ->
            when (response) {
                is AuthenticationResponse.Success -> handleSuccessfulLogin(
                    response.token,
                    "socialLogin",
                    "socialLogin",
                    "google"
                )
                is AuthenticationResponse.Error -> {
                    handleLoginError(
                        response.error,
                        "login_failed_$method",
                        getNetworkingSitePropertiesString(currentActivity, "account.login.socialloginerror.unknown.message")
                    )
                    loginView.socialContainer.setAdapterClickable(true)
                }
                is AuthenticationResponse.MissingInformation -> {
                    handleLoginMissingInformation(
                        response,
                        geminiAccount,
                        method,
                        getNetworkingSitePropertiesString(currentActivity, "account.login.socialloginerror.unknown.message")
                    )
                    loginView.socialContainer.setAdapterClickable(true)
                }
            }
        }
    }

    /**
     * Copies each validator's name and argument into the form model type, keeping their order; an
     * empty input gives an empty list.
     */
    private fun buildValidatorList(validators: List<Validator>): List<FormFieldValidatorModel> {
        val validatorList = mutableListOf<FormFieldValidatorModel>()
        validators.forEach { validator ->
            validatorList.add(
                FormFieldValidatorModel(
                    name = validator.name,
                    argument = validator.argument
                )
            )
        }
        return validatorList
    }
    private fun buildTermsPair(): Pair<String, List<TermsAndConditionsSpannableData>> {
        val termsPart1 =
            GravitySiteProperties.getInstance(currentActivity)
                .getString("account.newaccount.createaccountform.termsandconditions.text.pt1")
        val termsPart2 =
            GravitySiteProperties.getInstance(currentActivity)
                .getString("account.newaccount.createaccountform.termsandconditions.text.pt2")
        val termsPart3 =
            GravitySiteProperties.getInstance(currentActivity)
                .getString("account.newaccount.createaccountform.termsandconditions.text.pt3")
        val termsPart4 =
            GravitySiteProperties.getInstance(currentActivity)
                .getString("account.newaccount.createaccountform.termsandconditions.text.pt4")
        val termsAndConditionsSpannableData =
            listOf(
                TermsAndConditionsSpannableData(
                    keyword = termsPart2,
                    url = "https://" +
                        currentActivity.getString(R.string.base_url) +
                        currentActivity.getString(R.string.terms_url),
                    function = { url: String ->
                        GeminiLogger.i(
                            "Terms And Conditions Pressed",
                            category = LogCategory.USER_INTERACTION
                        )
                        startWebViewActivity(url, termsPart2.capitalize())
                        url
                    }
                ),
                TermsAndConditionsSpannableData(
                    keyword = termsPart4,
                    url = "https://" +
                        currentActivity.getString(R.string.base_url) +
                        currentActivity.getString(R.string.privacy_policy_url),
                    function = { url: String ->
                        GeminiLogger.i(
                            "Privacy Policy Pressed",
                            category = LogCategory.USER_INTERACTION
                        )
                        startWebViewActivity(url, termsPart4.capitalize())
                        url
                    }
                )
            )
        return Pair(
            "$termsPart1 $termsPart2 $termsPart3 $termsPart4",
            termsAndConditionsSpannableData
        )
    }

    /**
     * Turns the missing-information response into a FormModel and hands control to the JavaScript
     * side, or shows an error when the form itself could not be loaded.
     */
    private fun handleLoginMissingInformation(
        response: AuthenticationResponse.MissingInformation,
        geminiAccount: GeminiAccount?,
        method: String,
        error: String
    ) {
        val fieldModels = mutableListOf<FormFieldModel>()

        when (val form = response.form) {
            is RegisterFormResponse.Success -> {
                // Each server field becomes one FormFieldModel in the same order, with its
                // validators converted by buildValidatorList.
                form.fields.forEach { field ->
                    fieldModels.add(
                        FormFieldModel(
                            name = field.name,
                            type = field.type,
                            validators = buildValidatorList(field.validators),
                            confirmable = field.confirmable,
                            isRequired = field.required,
                            options = field.options
                        )
                    )
                }
                val registerFormModel =
                    FormModel(
                        identifier = form.identifier,
                        fields = fieldModels
                    )

                // The social token (an empty string when null), the provider name and the form are
                // written to MissingInformationManager's shared fields before goToMissingInfo is
                // emitted, so they are already set when that event is delivered; a later social
                // attempt overwrites them.
                MissingInformationManager.socialAuthenticationsTokenString = (
                    response.socialLoginToken ?: ""
                )
                MissingInformationManager.missingInfoSocialPlatformProvider = method

                MissingInformationManager.missingInformationViewType = (
                    MissingInformationViewType(
                        registerFormModel,
                        null
                    )
                )

                eventEmitter.sendEvent(
                    "goToMissingInfo",
                    ""
                )

                // The analytics event is named failed_missingInfo_ plus the provider, e.g.
                // failed_missingInfo_google, and its param key is getMessage's text for the outer
                // response's error.
                EventManager.sendEvent(
                    currentActivity,
                    Event(
                        eventName = "failed_missingInfo_${method}",
                        params = mapOf(
                            getMessage(
                                response.error,
                                networkingSiteProperties
                            ) to "error"
                        )
                    )
                )
            }
            is RegisterFormResponse.Error -> {
                // Both texts here come from the outer MissingInformation response: the event
                // prefers its errorMessage and falls back to getMessage, while the view always
                // shows the getMessage text.
                val errorMessage = getMessage(response.error, networkingSiteProperties)
                    EventManager.sendEvent(
                        currentActivity,
                        Event(
                            eventName = "failed_failed_$method",
                            params = mapOf(
                                (
                                    response.errorMessage
                                        ?: errorMessage
                                    ) to "error"
                            )
                        )
                    )
                loginView.messageError.viewModel.setState(
                    MessageViewType.Error(
                        message = errorMessage
                    )
                )
            }
        }
    }

    private fun startWebViewActivity(url: String, title: String) {
        showWebViewModal(
            currentActivity,
            url,
            title,
            addJShook = true
        )
    }
}
