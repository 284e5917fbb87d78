/*
 * Drives GooglePayModule through the React Native bridge of a real MainActivity under Robolectric,
 * checking its constants, its readiness answer and each payment-tray outcome. call invokes a
 * native method by name and then idles the main looper, so the promise is settled before it is
 * read. payWithTray also finishes the started tray activity, so its result reaches the module.
 * PaymentsClient.paid is a static flag shared by all tests, so the paid test resets it in finally.
 */
package com.minolio.ecommerce.googlePay

import android.os.Looper
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.PromiseImpl
import com.google.android.gms.wallet.PaymentTrayActivity
import com.google.android.gms.wallet.PaymentsClient
import com.minolio.ecommerce.MainActivity
import com.minolio.ecommerce.auth.finishStarted
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GooglePayModuleTest {
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity: MainActivity = controller.get()
    private val host = activity.reactInstanceManager

    /**
     * Idling after the call lets any work posted to the main looper run before the returned
     * promise is inspected.
     */
    private fun call(method: String, vararg args: Any): PromiseImpl =
        host.callNativeMethod("GooglePayModule", method, *args)!!.also { shadowOf(Looper.getMainLooper()).idle() }

    /**
     * Passes 3, which the constants map below gives as ENVIRONMENT_TEST, with two card networks
     * and one authentication method.
     */
    private fun showButton() = call("showGooglePayButton", 3, JavaOnlyArray.of("VISA", "MASTERCARD"), JavaOnlyArray.of("PAN_ONLY"))

    /**
     * priceCents 355 is expected to reach the signed message as totalPrice 3.55, that is cents
     * divided by one hundred.
     */
    private fun payment(networks: JavaOnlyArray = JavaOnlyArray.of("VISA")) = JavaOnlyMap.of(
        "priceCents", 355, "publicKey", "BPk3", "countryCode", "GB", "currencyCode", "GBP",
        "paymentGatewayMerchant", "shop-1", "supportedNetworks", networks, "supportedMethods", JavaOnlyArray.of("PAN_ONLY")
    )

    /** Shows the tray and hands its outcome back to the activity, as the tray's own result. */
    private fun payWithTray(request: JavaOnlyMap): PromiseImpl =
        call("showPaymentTray", request).also { activity.finishStarted(PaymentTrayActivity::class.java) }

    @Test
    fun paidTrayResolvesThePaymentJson() {
        val module = host.getNativeModule("GooglePayModule") as GooglePayModule
        assertEquals(mapOf("ENVIRONMENT_PRODUCTION" to 1, "ENVIRONMENT_TEST" to 3), module.constants)
        PaymentsClient.paid = true
        try {
            assertEquals(true, showButton().value)
            val paid = payWithTray(payment())

            // The token is itself a JSON string nested inside the payment JSON, so it is parsed a
            // second time.
            val token = JSONObject(JSONObject(paid.value as String).getJSONObject("paymentMethodData")
                .getJSONObject("tokenizationData").getString("token"))
            assertEquals("ECv2", token.getString("protocolVersion"))
            assertEquals("3.55", JSONObject(token.getString("signedMessage")).getString("totalPrice"))
        } finally {
            PaymentsClient.paid = false
        }
    }

    @Test
    fun unpaidIsNotReadyAndTheClosedTrayRejectsCancelled() {
        assertEquals(false, showButton().value)
        // With paid false, closing the tray is expected to reject with PAYMENT_CANCELED rather
        // than resolve.
        assertEquals("PAYMENT_CANCELED", payWithTray(payment()).code)
    }

    @Test
    fun failedTrayRejectsWithTheStatusCode() {
        showButton()
        // An empty supported-networks list makes the tray come back failed. The test expects the
        // status code 10 as the rejection code, in string form.
        val failed = payWithTray(payment(networks = JavaOnlyArray.of()))
        assertEquals("10", failed.code)
    }

    @Test
    fun missingDataNoPaymentsClientOrNoActivityRejects() {
        // A map holding only priceCents lacks the rest of the payment data, so the module rejects
        // before any Google Pay check.
        assertEquals("E_PAYMENT_DATA", call("showPaymentTray", JavaOnlyMap.of("priceCents", 355)).code)
        // showGooglePayButton has not run in this test, so the module is expected to reject as
        // unavailable and to start no tray activity.
        assertEquals("GOOGLE_PAY_UNAVAILABLE", call("showPaymentTray", payment()).code)
        assertNull(shadowOf(activity).nextStartedActivityForResult)

        // Taking the activity to destroyed leaves the module with no current activity, which gives
        // E_NO_ACTIVITY.
        controller.pause().stop().destroy()
        assertEquals("E_NO_ACTIVITY", call("showPaymentTray", payment()).code)
    }
}
