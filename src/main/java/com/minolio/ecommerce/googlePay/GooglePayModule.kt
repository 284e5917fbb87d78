/*
 * Bridges Google Pay into React Native by building Google Pay API version 2 request JSON from
 * values passed in from JavaScript and settling JavaScript promises with the outcome.
 * showGooglePayButton builds a readiness request, creates the PaymentsClient for the chosen
 * environment and resolves with whether paying is possible. showPaymentTray checks the request
 * map, builds the full payment data request and starts the payment sheet through
 * AutoResolveHelper. The sheet's result comes back through the activity listener, which settles
 * the promise saved by showPaymentTray. showGooglePayButton must have succeeded before
 * showPaymentTray, because only it assigns the shared paymentsClient.
 */
package com.minolio.ecommerce.googlePay

import android.app.Activity
import android.content.Intent
import com.facebook.react.bridge.BaseActivityEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.HashMap
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class GooglePayModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {
    /**
     * Assigned only in showGooglePayButton, so it carries the environment of the latest successful
     * readiness check into every later payment sheet.
     */
    private lateinit var paymentsClient: PaymentsClient
    private val cents = BigDecimal(100)
    /**
     * Holds one pending payment promise at a time; each showPaymentTray call that finds an
     * activity replaces it, and onActivityResult settles whichever promise is stored then.
     */
    private lateinit var mRequestPaymentPromise: Promise
    /**
     * Passed to resolveTask and matched in onActivityResult, so only results of the payment sheet
     * started here are handled.
     */
    private val LOAD_PAYMENT_DATA_REQUEST_CODE = 991

    private fun handleError(statusCode: Int) {
        // The Google Play services status code becomes the rejection code as a string, so
        // JavaScript sees a numeric string rather than one of the companion constants.
        mRequestPaymentPromise.reject(statusCode.toString(), "payment failed")
    }

    private fun handlePaymentSuccess(paymentData: PaymentData) {
        // The payment data is handed to JavaScript as a raw JSON string, which the caller has to
        // parse itself.
        val paymentInformation: String = paymentData.toJson()

        try {
            mRequestPaymentPromise.resolve(paymentInformation)
        } catch (error: JSONException) {
            mRequestPaymentPromise.reject(error.toString(), error)
        }
    }

    /**
     * Exposed to JavaScript so that it can pass one of these values back as the environment
     * argument of showGooglePayButton.
     */
    override fun getConstants(): MutableMap<String, Any> {
        val constants: MutableMap<String, Any> = HashMap()
        constants["ENVIRONMENT_PRODUCTION"] = WalletConstants.ENVIRONMENT_PRODUCTION
        constants["ENVIRONMENT_TEST"] = WalletConstants.ENVIRONMENT_TEST
        return constants
    }

    // listen for PaymentsClient result, then check the status code and route to the promise
    private val activityEventListener =
        object : BaseActivityEventListener() {
            override fun onActivityResult(
                activity: Activity, requestCode: Int, resultCode: Int, data: Intent?
            ) {
                // Results with any other request code are ignored, so activity results meant for
                // other modules pass through untouched.
                when (requestCode) {
                    LOAD_PAYMENT_DATA_REQUEST_CODE -> {
                        when (resultCode) {
                            Activity.RESULT_OK -> {
                                if (data != null) {
                                    PaymentData.getFromIntent(data)?.let { handlePaymentSuccess(it) }
                                }
                            }
                            Activity.RESULT_CANCELED -> {
                                mRequestPaymentPromise.reject(
                                    PAYMENT_CANCELED, "payment cancelled"
                                )
                            }
                            // Rejects with the status carried in the intent; if no status can be
                            // read, the let block is skipped.
                            AutoResolveHelper.RESULT_ERROR -> {
                                AutoResolveHelper.getStatusFromIntent(data)
                                    ?.let { handleError(it.statusCode) }
                            }
                            else -> {}
                        }
                    }
                }
            }
        }

    /**
     * Registering at construction makes sure the listener is in place before any payment sheet can
     * be started.
     */
    init {
        reactContext.addActivityEventListener(activityEventListener)
    }

    // region gateway details
    private fun gatewayTokenizationSpecification(publicKey: String): JSONObject {
        // Asks Google Pay to encrypt the card data directly with the caller's public key under the
        // ECv2 protocol rather than going through a gateway.
        val paymentMethodTokenizationParamsMap: Map<String, String> = mapOf(
            "protocolVersion" to "ECv2",
            "publicKey" to publicKey
        )
        return JSONObject().apply {
            put("type", "DIRECT")
            put("parameters", JSONObject(paymentMethodTokenizationParamsMap))
        }
    }

    // region jsonArray of the allowed networks for the card payment
    private fun getJsonArray(array: ReadableArray?): JSONArray {
        // A null array becomes an empty JSON array, so the request still holds the key.
        if (array == null) return JSONArray()
        val jsonArray = JSONArray()
        // Each element is written as its string form, so JavaScript should pass strings such as
        // network or auth method names.
        array.toArrayList().forEach {
            jsonArray.put(it.toString())
        }
        return jsonArray
    }

    // region calls the base card payment method which is used in isReadyToPay request
    private fun baseCardPaymentMethod(
        supportedNetworks: ReadableArray?, supportedMethods: ReadableArray?
    ): JSONObject {
        return JSONObject().apply {
            val parameters = JSONObject().apply {
                // auth methods are supplied by the caller
                put("allowedAuthMethods", getJsonArray(supportedMethods))
                // card networks are supplied by the caller
                put("allowedCardNetworks", getJsonArray(supportedNetworks))
                // Every card request asks for a full billing address, in both the readiness
                // request and the payment request.
                put("billingAddressRequired", true)
                put("billingAddressParameters", JSONObject().apply {
                    put("format", "FULL")
                })
            }
            put("type", "CARD")
            put("parameters", parameters)
        }
    }

    // used to get payment method card with the publicKey and tokenization specification included in the payload
    private fun cardPaymentMethod(
        publicKey: String, supportedNetworks: ReadableArray?, supportedMethods: ReadableArray?
    ): JSONObject {
        // The readiness request uses the base method alone, and only the payment request adds the
        // tokenization specification.
        val cardPaymentMethod = baseCardPaymentMethod(supportedNetworks, supportedMethods)
        cardPaymentMethod.put(
            "tokenizationSpecification", gatewayTokenizationSpecification(publicKey)
        )
        return cardPaymentMethod
    }

    // region to create the initial isReadyToPay Request; each read gives a new object, so no request
    // carries fields from an earlier one
    private val baseRequest get() = JSONObject().apply {
        put("apiVersion", 2)
        put("apiVersionMinor", 0)
    }

    fun isReadyToPayRequest(
        supportedNetworks: ReadableArray, supportedMethods: ReadableArray
    ): JSONObject? {
        return try {
            // baseRequest returns a new object on each read, so apply fills a fresh request.
            baseRequest.apply {
                put(
                    "allowedPaymentMethods",
                    JSONArray().put(baseCardPaymentMethod(supportedNetworks, supportedMethods))
                )
            }
        } catch (e: JSONException) {
            null
        }
    }

    // region to initialise the paymentsClient
    fun createPaymentsClient(environment: Int, activity: Activity): PaymentsClient {

        val walletOptions =
            Wallet.WalletOptions.Builder().setEnvironment(environment).build()
        // The client is tied to the activity that was current when showGooglePayButton ran.
        return Wallet.getPaymentsClient(activity, walletOptions)
    }


    // region payment info to include price status currencycode and country code
    private fun getTransactionInfo(
        price: String, countryCode: String, currencyCode: String
    ): JSONObject {
        return JSONObject().apply {
            put("totalPrice", price)
            // FINAL tells Google Pay that the total will not change after the sheet is shown.
            put("totalPriceStatus", "FINAL")
            put("countryCode", countryCode)
            put("currencyCode", currencyCode)
        }
    }

    // converts a price in cents into a decimal string with two places ready to pass to google pay
    // example: Long = 355, cents = 100, BigDecimal(355) / 100 = 3.55, toString() = 3.55
    private fun centsToString(value: Long): String {
        // For whole amounts the division alone gives 5 from 500, and setScale(2) turns it into
        // 5.00. Dividing a long by 100 always ends, so HALF_EVEN never actually has to round, and
        // -5 gives -0.05.
        return BigDecimal(value).divide(cents).setScale(2, RoundingMode.HALF_EVEN).toString()
    }

    // region request version 2 for the payment data
    private fun getPaymentDataRequest(
        priceCents: Long,
        publicKey: String,
        countryCode: String,
        currencyCode: String,
        paymentGatewayMerchant: String,
        supportedNetworks: ReadableArray?,
        supportedMethods: ReadableArray?
    ): JSONObject? {
        // The gateway merchant value from JavaScript goes out as merchantId in merchantInfo.
        val merchantInfo = JSONObject().put("merchantId", paymentGatewayMerchant)
        return try {
            baseRequest.apply {
                put(
                    "allowedPaymentMethods", JSONArray().put(
                        cardPaymentMethod(
                            publicKey, supportedNetworks, supportedMethods
                        )
                    )
                )
                put(
                    "transactionInfo", getTransactionInfo(
                        centsToString(priceCents), countryCode, currencyCode
                    )
                )
                put("merchantInfo", merchantInfo)
            }
        } catch (e: JSONException) {
            null
        }
    }


    // on call from JS this checks to see whether we can use Google Pay
    @ReactMethod
    fun showGooglePayButton(
        environment: Int,
        supportedNetworks: ReadableArray,
        supportedMethods: ReadableArray,
        promise: Promise
    ) {
        val readyToPayRequest =
            isReadyToPayRequest(supportedNetworks, supportedMethods)
                ?: return
        // The JSON is passed as a string because the Wallet API parses its requests from text.
        val request = IsReadyToPayRequest.fromJson(readyToPayRequest.toString())
        val activity = currentActivity
        if (activity == null) {
            promise.reject("E_NO_ACTIVITY", "activity is null")
            return
        } else {
            // paymentsClient is lateinit and is only assigned here. showPaymentTray reads it, so
            // until this method has succeeded with an activity, the payment tray is refused.
            paymentsClient = createPaymentsClient(environment, activity)
        }
        // The readiness check runs asynchronously, and the promise is settled only in the
        // completion listener.
        val task = paymentsClient.isReadyToPay(request)

        // resolves with whether Google Pay is ready to pay
        task.addOnCompleteListener { completedTask ->
            try {
                // getResult rethrows a failure as ApiException, and comparing with true turns a
                // null result into false.
                promise.resolve(completedTask.getResult(ApiException::class.java) == true)
            } catch (exception: ApiException) {
                promise.reject("GOOGLE_PAY_UNAVAILABLE", exception.message)
            }
        }
    }

    @ReactMethod
    fun showPaymentTray(
        requestData: ReadableMap, promise: Promise
    ) {
        val activity = currentActivity
        if (activity == null) {
            promise.reject("E_NO_ACTIVITY", "activity is null")
            return
        } else {
            // The promise is stored before the field checks below, so it replaces the earlier one
            // even when this call is then rejected.
            mRequestPaymentPromise = promise
        }

        // Only presence is checked here; priceCents is read later with getInt and is not part of
        // this check.
        if (requestData.getArray("supportedNetworks") == null ||
            requestData.getString("publicKey") == null ||
            requestData.getString("countryCode") == null ||
            requestData.getString("currencyCode") == null ||
            requestData.getString("paymentGatewayMerchant") == null ||
            requestData.getArray("supportedMethods") == null
        ) {
            promise.reject(E_PAYMENT_DATA, "payment data has missing value")
            return
        }

        // The non-null assertions rely on the presence checks above.
        val paymentDataRequestVersion2 = getPaymentDataRequest(
            requestData.getInt("priceCents").toLong(),
            requestData.getString("publicKey")!!,
            requestData.getString("countryCode")!!,
            requestData.getString("currencyCode")!!,
            requestData.getString("paymentGatewayMerchant")!!,
            requestData.getArray("supportedNetworks"),
            requestData.getArray("supportedMethods")
        )

        if (paymentDataRequestVersion2 == null) {
            promise.reject(
                E_NO_PAYMENT_REQUEST_JSON, "payment data request json is null"
            )
            return
        }

        // Enforces the call order, so a tray request made before a successful readiness check is
        // rejected instead of reading an unassigned lateinit field.
        if (!::paymentsClient.isInitialized) {
            promise.reject(GOOGLE_PAY_UNAVAILABLE, "showGooglePayButton has not set up the payments client")
            return
        }

        val paymentDataRequest =
            PaymentDataRequest.fromJson(paymentDataRequestVersion2.toString())
        // resolveTask shows the payment sheet, and its result comes back through onActivityResult
        // under LOAD_PAYMENT_DATA_REQUEST_CODE.
        AutoResolveHelper.resolveTask(
            paymentsClient.loadPaymentData(paymentDataRequest),
            activity,
            LOAD_PAYMENT_DATA_REQUEST_CODE
        )
    }

    override fun getName(): String {
        // JavaScript finds the module under this name among the native modules.
        return "GooglePayModule"
    }

    /**
     * These strings are the rejection codes JavaScript sees for each failure path, apart from
     * status-code rejections from the payment sheet.
     */
    companion object {
        const val GOOGLE_PAY_UNAVAILABLE = "GOOGLE_PAY_UNAVAILABLE"
        const val PAYMENT_CANCELED = "PAYMENT_CANCELED"
        const val E_NO_ACTIVITY = "E_NO_ACTIVITY"
        const val E_NO_PAYMENT_REQUEST_JSON = "E_NO_PAYMENT_REQUEST_JSON"
        const val E_PAYMENT_DATA = "E_PAYMENT_DATA"
    }
}
