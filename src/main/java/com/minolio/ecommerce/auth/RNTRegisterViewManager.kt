/*
 * Runs the native registration screen for React Native: it creates a RegisterView, wires email
 * sign-up and Facebook and Google sign-up into it, and reports each outcome back to JavaScript
 * through events. createViewInstance builds the view and the three authenticators, then starts the
 * asynchronous site-property and social-provider fetches and installs the sign-up click handler.
 * On sign-up the dynamic form is validated field by field; the screen scrolls to the first invalid
 * field, or the collected values go to ApolloAuthenticator. All three sign-up paths end in
 * handleSuccessfulSignUp, which emits signUpCompletion, handleRegisterError, which logs an
 * analytics event and shows the message, or handleRegisterMissingInformation, which stores a
 * follow-up form in MissingInformationManager and emits goToMissingInfo. The lateinit fields are
 * shared by every path, are only usable once createViewInstance has run, and are replaced each
 * time it runs again.
 */
package com.minolio.ecommerce.auth

import android.app.Activity
import android.graphics.Point
import android.os.Parcel
import android.view.View
import com.apollographql.apollo.api.Input
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.minolio.ecommerce.MainActivity
import com.minolio.ecommerce.R
import com.minolio.ecommerce.common.RNTEventEmitter
import com.minolio.ecommerce.common.getNetworkingSitePropertiesString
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
import com.minolio.ecommerce.gemini.networking.socialLoginProviders.SocialLoginProvidersResponse
import com.minolio.ecommerce.gemini.networking.type.AuthenticationError
import com.minolio.ecommerce.gravity.common.GravitySiteProperties
import com.minolio.ecommerce.gravity.dynamicForm.FormField
import com.minolio.ecommerce.gravity.dynamicForm.FormFieldModel
import com.minolio.ecommerce.gravity.dynamicForm.FormFieldValidatorModel
import com.minolio.ecommerce.gravity.dynamicForm.FormModel
import com.minolio.ecommerce.gravity.formItem.FormItem
import com.minolio.ecommerce.gravity.formItem.confirmable.ConfirmableFormItem
import com.minolio.ecommerce.gravity.marketingconsent.MarketingConsent
import com.minolio.ecommerce.gravity.messaging.MessageViewType
import com.minolio.ecommerce.gravity.missinginformation.MissingInformationViewType
import com.minolio.ecommerce.gravity.register.RegisterView
import com.minolio.ecommerce.gravity.register.TermsAndConditionsSpannableData
import com.minolio.ecommerce.gravity.socialButton.SocialButtonType
import com.minolio.ecommerce.gravity.socialContainer.SocialContainerListener
import com.minolio.ecommerce.gravity.socialContainer.SocialContainerViewState
import com.minolio.ecommerce.networking.HorizonAPI

/**
 * One manager instance serves every RegisterView it creates, but its fields always point at the
 * most recently created view and authenticators.
 */
class RNTRegisterViewManager(reactApplicationContext: ReactApplicationContext) :
    SimpleViewManager<RegisterView>() {

    /**
     * React Native matches the JavaScript component to this manager by the string getName returns,
     * so this value must equal the name used on the JavaScript side.
     */
    private val reactComponentName = "RNTRegisterView"

    /**
     * Captured once at construction, and the !! throws if no activity is current then; every later
     * lookup of strings, site properties, analytics and the web modal uses this activity, not the
     * one passed to createViewInstance.
     */
    private val currentActivity: Activity = reactApplicationContext.currentActivity!!

    private val eventEmitter = RNTEventEmitter(reactApplicationContext)

    /**
     * Assigned in createViewInstance; touching any of these before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var registerView: RegisterView
    private lateinit var apolloAuthenticator: ApolloAuthenticator
    private lateinit var facebookAuthenticator: FacebookAuthenticator
    private lateinit var googleAuthenticator: GoogleAuthenticator
    /**
     * Used by getMessage to turn an AuthenticationError into a user-facing message for error
     * events and the message view.
     */
    private lateinit var networkingSiteProperties: NetworkingSiteProperties

    override fun getName(): String {
        return reactComponentName
    }

    override fun createViewInstance(reactContext: ThemedReactContext): RegisterView {
        // The cast requires the host activity to be MainActivity, because the authenticators are
        // handed to it below.
        val mainActivityInstance = reactContext.currentActivity as MainActivity
        registerView = RegisterView(mainActivityInstance)
        apolloAuthenticator = ApolloAuthenticator(mainActivityInstance)
        facebookAuthenticator = FacebookAuthenticator(mainActivityInstance)
        googleAuthenticator = GoogleAuthenticator(mainActivityInstance)

        networkingSiteProperties =
            NetworkingSiteProperties.getInstance(mainActivityInstance, HorizonAPI.getInstance(mainActivityInstance).client)

        // The activity keeps references to the social authenticators; they are swapped for the new
        // ones on every view creation.
        mainActivityInstance.facebookAuthenticator = facebookAuthenticator
        mainActivityInstance.googleAuthenticator = googleAuthenticator

        // Pass remote site properties with a non-null key and value on to the view model
        HorizonAPI.getInstance(mainActivityInstance).client.getSiteProperties { response ->
            if (response is SitePropertiesResponse.Success) {
                val siteProperties = mutableMapOf<String, String>()
                response.siteProperties.forEach {
                    val safeKey = it.key ?: return@forEach
                    val safeValue = it.value ?: return@forEach
                    siteProperties[safeKey] = safeValue
                }
                registerView.viewModel.setRemoteSiteProperties(siteProperties)
            }
        }
        // Both calls read registerView and apolloAuthenticator, so they must stay after the
        // assignments above.
        setUpSocialLoginProviders()
        setUpRegisterFunctionality()

        // Requests a fresh layout after every global layout pass of the view tree.
        registerView.viewTreeObserver.addOnGlobalLayoutListener {
            registerView.requestLayout()
        }

        return registerView
    }

    private fun setUpRegisterFunctionality() {
        // The button is disabled at once. It is re-enabled below when validation fails, or by
        // registerWithApollo's callback once the server answers.
        registerView.signUp.setOnClickListener { signUpButton ->
            signUpButton.isEnabled = false
            var isFormValid = true
            // Holds the scroll distance for the first invalid field; it stays null if no invalid
            // field yielded a position.
            var missingFieldYPos: Int? = null

            val itemText = mapOf("location" to "registerView")
            GeminiLogger.i(
                "Register Button Pressed",
                itemText,
                LogCategory.USER_INTERACTION
            )
            registerView.dynamicForm.apply {
                // Maps each field's name to its current input; a later field with the same name
                // overwrites an earlier one.
                val responseMap: HashMap<String, Any> = HashMap()
                val lastPosition = childCount - 1
                // Only direct children of dynamicForm are checked, so a field nested inside
                // another layout is neither collected nor validated.
                for (i in 0..lastPosition) {
                    val child = this.getChildAt(i)
                    if (child is FormField<*, *>) {
                        val viewModel = child.viewModel
                        val fieldName = viewModel.name
                        val fieldValue = viewModel.inputValue
                        responseMap[fieldName] = fieldValue

                        // Every field is validated, and the loop never stops at the first failure;
                        // only the scroll target is fixed by the first failure.
                        if (!viewModel.validateField()) {
                            isFormValid = false
                            // Only the first invalid field decides where to scroll
                            if (missingFieldYPos == null) {
                                // A confirmable item holds two FormItems at children 0 and 1; if
                                // the first one passes, the fault must lie in the second
                                // (confirmation) input, so focus moves there.
                                if (child is ConfirmableFormItem) {
                                    var invalidFormItem = child.getChildAt(0) as FormItem
                                    if (invalidFormItem.viewModel.validateField()) {
                                        invalidFormItem = child.getChildAt(1) as FormItem
                                    }
                                    invalidFormItem.inputField.requestFocus()
                                    // Example: an item whose top is at screen y 900 and whose
                                    // height is 100 gives 800, which later becomes a relative
                                    // scroll of 800 pixels down.
                                    missingFieldYPos =
                                        getLocationOnScreen(invalidFormItem).y - invalidFormItem.height
                                }
                                if (child is FormItem) {
                                    // An optional field that fails with a blank first value sets
                                    // no position, so a later invalid field can still become the
                                    // scroll target.
                                    if (!child.viewModel.isRequired) {
                                        if (!child.viewModel.field?.first.isNullOrBlank()) {
                                            child.inputField.requestFocus()
                                            missingFieldYPos =
                                                getLocationOnScreen(child).y - child.height
                                        }
                                    } else {
                                        child.inputField.requestFocus()
                                        missingFieldYPos =
                                            getLocationOnScreen(child).y - child.height
                                    }
                                }
                                // Marketing consent has no text input, so the view itself takes
                                // focus.
                                if (child is MarketingConsent && !child.viewModel.validateField()) {
                                    child.requestFocus()
                                    missingFieldYPos = getLocationOnScreen(child).y - child.height
                                }
                            }
                        }
                    }
                }

                if (isFormValid) {
                    // Values are read by fixed key; a missing key or a non-String value becomes an
                    // empty string.
                    val email: String = responseMap["email"] as? String ?: ""
                    val password: String = responseMap["password"] as? String ?: ""
                    val fullName = responseMap["fullName"] as? String ?: ""
                    val marketingConsent = responseMap["marketingConsent"] as? String ?: ""
                    val phoneNumber = responseMap["phoneNumber"] as? String ?: ""
                    val referrerCode = responseMap["referrerCode"] as? String ?: ""
                    // toBoolean is true only for "true", ignoring case, so "yes" becomes false; an
                    // absent or non-String entry leaves the value null.
                    val loyaltyOptInText = responseMap["loyaltyOptIn"] as? String
                    val loyaltyOptInValue = loyaltyOptInText?.toBoolean()
                    registerWithApollo(
                        email,
                        password,
                        fullName,
                        marketingConsent,
                        phoneNumber,
                        referrerCode,
                        Input.optional(loyaltyOptInValue)
                    )
                } else {
                    // If form isn't valid, scroll to the first invalid field.
                    signUpButton.isEnabled = true
                    // With no position recorded, such as an optional field failing while still
                    // blank, the form scrolls to its bottom instead.
                    if (missingFieldYPos == null) {
                        registerView.fullScroll(View.FOCUS_DOWN)
                    } else {
                        // smoothScrollBy moves relative to the current scroll offset, which is why
                        // the position was measured from on-screen coordinates minus the item's
                        // height.
                        registerView.smoothScrollBy(0, missingFieldYPos)
                    }
                }
            }
        }

        // Built once per view and given to the view model, which shows the terms text with two
        // tappable links.
        registerView.viewModel.spannablePair = this.buildTermsPair()
    }

    /**
     * Returns absolute screen coordinates; only the y value is used by the callers.
     */
    private fun getLocationOnScreen(invalidFormItem: View): Point {
        val loc = IntArray(2)
        invalidFormItem.getLocationOnScreen(loc)
        return Point(loc[0], loc[1])
    }

    private fun buildTermsPair(): Pair<String, List<TermsAndConditionsSpannableData>> {
        val begin = GravitySiteProperties.getInstance(currentActivity)
            .getString("account.newaccount.createaccountform.termsandconditions.text.pt1")
        val tandc = GravitySiteProperties.getInstance(currentActivity)
            .getString("account.newaccount.createaccountform.termsandconditions.text.pt2")
        val and = GravitySiteProperties.getInstance(currentActivity)
            .getString("account.newaccount.createaccountform.termsandconditions.text.pt3")
        val privacy = GravitySiteProperties.getInstance(currentActivity)
            .getString("account.newaccount.createaccountform.termsandconditions.text.pt4")

        // The four site-property strings are joined with single spaces, so the link labels pt2 and
        // pt4 appear verbatim inside the full sentence.
        val termsAndConditionsText = "$begin $tandc $and $privacy"

        val termsAndConditionsUrl =
            "https://" + currentActivity.getString(R.string.base_url) + currentActivity.getString(
                R.string.terms_url
            )
        val privacyPageUrl =
            "https://" + currentActivity.getString(R.string.base_url) + currentActivity.getString(
                R.string.privacy_policy_url
            )

        // Each handler receives the tapped URL, logs the tap, opens it in the web modal and
        // returns the URL unchanged.
        val spannables = listOf(
            TermsAndConditionsSpannableData(
                termsAndConditionsUrl,
                tandc
            ) {
                GeminiLogger.i(
                    "Terms And Conditions Pressed",
                    null,
                    LogCategory.USER_INTERACTION
                )
                // capitalize only uppercases the first character, so "terms and conditions"
                // becomes the title "Terms and conditions".
                startWebViewActivity(it, tandc.capitalize())
                it
            },
            TermsAndConditionsSpannableData(privacyPageUrl, privacy) {
                GeminiLogger.i(
                    "Privacy Policy Pressed",
                    null,
                    LogCategory.USER_INTERACTION
                )
                startWebViewActivity(it, privacy.capitalize())
                it
            }
        )

        return Pair(termsAndConditionsText, spannables)
    }

    private fun setUpSocialLoginProviders() {
        // The list is filled inside the callback and passed to the container only when the fetch
        // succeeds; on failure the social container keeps its previous state.
        val providerList = mutableListOf<SocialButtonType>()
        apolloAuthenticator.getSocialLoginProviders {
            if (it is SocialLoginProvidersResponse.Success) {
                for (provider in it.providers) {
                    val providerValue: SocialButtonType =
                        SocialButtonType.fromValue(provider.code) ?: continue
                    providerList.add(providerValue)
                }
                registerView.socialContainer.viewModel.setState(
                    SocialContainerViewState(
                        providerList,
                        object : SocialContainerListener {
                            override fun socialButtonClicked(type: SocialButtonType) {
                                // Only Facebook and Google start a sign-up; any other recognised
                                // type ignores the click.
                                when (type) {
                                    SocialButtonType.Facebook -> registerWithFacebook()
                                    SocialButtonType.Google -> registerWithGoogle()
                                    else -> Unit
                                }
                            }

                            // The listener must be Parcelable to sit in the view state, so these
                            // members are present, though nothing is written to the parcel.
                            override fun describeContents(): Int = 0

                            override fun writeToParcel(dest: Parcel, flags: Int) {}
                        }
                    )
                )
            }
        }
    }

    internal fun registerWithFacebook() {
        // Social buttons stay disabled while the login runs and are re-enabled only after an error
        // or a missing-information reply; on success they stay disabled.
        registerView.socialContainer.setAdapterClickable(false)
        val itemText = mapOf("location" to "loginView")
        GeminiLogger.i(
            "Facebook Button Pressed",
            itemText,
            LogCategory.USER_INTERACTION
        )
        facebookAuthenticator.login { response, account ->
            when (response) {
                is AuthenticationResponse.Success -> {
                    // For social sign-up the literal "socialLogin" is sent as both email and
                    // password, and authMethod tells JavaScript which provider was used.
                    handleSuccessfulSignUp(
                        response.token,
                        email = "socialLogin",
                        password = "socialLogin",
                        authMethod = "facebook"
                    )
                }
                is AuthenticationResponse.Error -> {
                    // The analytics event is named register_failed_facebook and carries the
                    // generic social-login error text from site properties, not a message derived
                    // from the error.
                    handleRegisterError(
                        response.error,
                        "register_failed_facebook",
                        getNetworkingSitePropertiesString(
                            currentActivity,
                            "account.login.socialloginerror.unknown.message"
                        )
                    )
                    registerView.socialContainer.setAdapterClickable(true)
                }
                is AuthenticationResponse.MissingInformation -> {
                    // The same generic social-login text is passed here; when the provider reports
                    // missing details, the user is sent to a follow-up form instead.
                    handleRegisterMissingInformation(
                        response,
                        account,
                        "facebook",
                        getNetworkingSitePropertiesString(
                            currentActivity,
                            "account.login.socialloginerror.unknown.message"
                        )
                    )
                    registerView.socialContainer.setAdapterClickable(true)
                }
            }
        }
    }

    internal fun registerWithGoogle() {
        // Mirrors registerWithFacebook; only the logged label, the authenticator, the event suffix
        // and the authMethod differ.
        registerView.socialContainer.setAdapterClickable(false)
        val itemText = mapOf("location" to "loginView")
        GeminiLogger.i(
            "Google Button Pressed",
            itemText,
            LogCategory.USER_INTERACTION
        )
        googleAuthenticator.login { response, account ->
            when (response) {
                is AuthenticationResponse.Success -> {
                    handleSuccessfulSignUp(
                        response.token,
                        email = "socialLogin",
                        password = "socialLogin",
                        authMethod = "google"
                    )
                }
                is AuthenticationResponse.Error -> {
                    handleRegisterError(
                        response.error,
                        "register_failed_google",
                        getNetworkingSitePropertiesString(
                            currentActivity,
                            "account.login.socialloginerror.unknown.message"
                        )
                    )
                    registerView.socialContainer.setAdapterClickable(true)
                }
                is AuthenticationResponse.MissingInformation -> {
                    handleRegisterMissingInformation(
                        response,
                        account,
                        "google",
                        getNetworkingSitePropertiesString(
                            currentActivity,
                            "account.login.socialloginerror.unknown.message"
                        )
                    )
                    registerView.socialContainer.setAdapterClickable(true)
                }
            }
        }
    }

    /**
     * Copies each network validator's name and argument into a form model, keeping order; an empty
     * input gives an empty list.
     */
    private fun buildValidatorList(networkValidators: List<Validator>): MutableList<FormFieldValidatorModel> {
        val modelList = mutableListOf<FormFieldValidatorModel>()
        for (validator in networkValidators) {
            val model = FormFieldValidatorModel(validator.name, validator.argument)
            modelList.add(model)
        }

        return modelList
    }

    private fun handleRegisterMissingInformation(
        response: AuthenticationResponse.MissingInformation,
        account: GeminiAccount?,
        provider: String,
        error: String
    ) {
        // Every field of the follow-up form is built as optional and non-confirmable, whatever the
        // server form says.
        val fieldModelList = mutableListOf<FormFieldModel>()
        val responseForm = response.form
        if (responseForm is RegisterFormResponse.Success) {
            for (field in responseForm.fields) {
                val fieldModel = FormFieldModel(
                    name = field.name,
                    type = field.type,
                    validators = buildValidatorList(networkValidators = field.validators),
                    confirmable = false,
                    isRequired = false,
                    options = field.options
                )
                fieldModelList.add(fieldModel)
            }
            val form: FormModel =
                FormModel(identifier = responseForm.identifier, fields = fieldModelList)

            // A null social token is stored as an empty string.
            MissingInformationManager.socialAuthenticationsTokenString =
                response.socialLoginToken ?: ""
            MissingInformationManager.missingInfoSocialPlatformProvider = provider
            MissingInformationManager.missingInformationViewType =
                MissingInformationViewType(form, null)
            // The token, provider and view type are stored before this event fires, so whatever
            // handles goToMissingInfo finds them already set.
            eventEmitter.sendEvent("goToMissingInfo", "")
            // Example: provider "google" gives the event name register_missingInfo_google.
            val eventName = "register_missingInfo_$provider"
            val responseMessage = getMessage(response.error, networkingSiteProperties)
            // The analytics map uses the message as its key and "error" as its value, the same
            // shape every error event here uses.
            val data = mapOf(responseMessage to "error")
            val event = Event(eventName, data)
            EventManager.sendEvent(currentActivity, event)
        } else if (responseForm is RegisterFormResponse.Error) {
            // When the follow-up form could not be loaded, the user stays on this screen: an
            // analytics event is sent and the error is shown.
            val errorMessage = getMessage(response.error, networkingSiteProperties)
            // The analytics key prefers the server's errorMessage when present, but the message
            // view below always shows the text derived from the error.
            val map = mapOf((response.errorMessage ?: errorMessage) to "error")
            val eventName = "register_failed_$provider"
            val event = Event(eventName, map)
            EventManager.sendEvent(currentActivity, event)
            val mviState: MessageViewType = MessageViewType.Error(errorMessage)
            registerView.messageView.viewModel.setState(mviState)
        }
    }

    private fun registerWithApollo(
        email: String,
        password: String,
        fullName: String,
        marketingConsent: String,
        phoneNumber: String,
        referrerCode: String,
        loyaltyOptIn: Input<Boolean?>
    ) {
        // The button is disabled again here, so a direct call to this method also blocks repeated
        // taps.
        registerView.signUp.isEnabled = false
        apolloAuthenticator.register(
            email,
            password,
            fullName,
            marketingConsent,
            phoneNumber,
            referrerCode,
            loyaltyOptIn,
            currentActivity
        ) {
            // Re-enabled first, before any branch, so the user can retry after any outcome.
            registerView.signUp.isEnabled = true
            when (it) {
                is AuthenticationResponse.Success -> {
                    handleSuccessfulSignUp(
                        it.token,
                        email = email,
                        password = password,
                        authMethod = "thg"
                    )
                }
                is AuthenticationResponse.Error -> {
                    handleRegisterError(
                        it.error,
                        "registration_failed",
                        getMessage(it.error, networkingSiteProperties)
                    )
                    // After an error, the form scrolls back to its top.
                    registerView.smoothScrollTo(0, 0)
                }
                else -> {}
            }
        }
    }

    private fun handleSuccessfulSignUp(
        token: String,
        email: String,
        password: String,
        authMethod: String
    ) {
        // JavaScript receives the token, credentials and auth method in one signUpCompletion
        // event; it is the only success signal this manager emits.
        val writableMap = Arguments.createMap()
        writableMap.putString("token", token)
        writableMap.putString("email", email)
        writableMap.putString("password", password)
        writableMap.putString("authMethod", authMethod)
        eventEmitter.sendEvent("signUpCompletion", writableMap)
    }

    private fun handleRegisterError(
        error: AuthenticationError,
        eventName: String,
        errorMessage: String
    ) {
        // The analytics event uses the message as its key, so two failures with the same text send
        // the same map.
        val event = Event(
            eventName,
            mapOf(errorMessage to "error")
        )
        EventManager.sendEvent(currentActivity, event)
        // The message view shows the same text that was logged.
        registerView.messageView.viewModel.setState(
            MessageViewType.Error(
                errorMessage
            )
        )
    }

    /**
     * The title is passed through as given, and the final argument is always true.
     */
    private fun startWebViewActivity(url: String, title: String) {
        showWebViewModal(currentActivity, url, title, true)
    }

}
