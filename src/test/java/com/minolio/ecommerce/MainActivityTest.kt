/*
 * Robolectric tests of MainActivity launched with different intents, covering the splash dialog,
 * the React root with its registered native modules and view managers, how button deep links are
 * stored and emitted, and the push-opened broadcast. Each test builds the activity afresh through
 * launch, and link wraps a URL in an ACTION_VIEW intent. The "buttonPrefs" shared preferences are
 * read directly to see what a launch stored under "buttonUrl".
 */
package com.minolio.ecommerce

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import androidx.test.core.app.ApplicationProvider
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.ReadableMap
import com.minolio.ecommerce.appConfig.ConfigManager
import com.minolio.ecommerce.gemini.networking.registerForm.RegisterFormResponse
import com.minolio.ecommerce.horizonserver.HorizonServer
import com.minolio.ecommerce.networking.HorizonAPI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URI

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * A getter, so the preferences are fetched again on each read after the latest launch.
     */
    private val buttonPrefs get() = app.getSharedPreferences("buttonPrefs", Context.MODE_PRIVATE)

    private fun launch(intent: Intent) = Robolectric.buildActivity(MainActivity::class.java, intent).setup()

    private fun link(url: String) = Intent(Intent.ACTION_VIEW, Uri.parse(url))

    @Test
    fun launchShowsTheSplashAndGeminiRegistersTheAppPackageAndPointsTheClientAtTheSetting() {
        // The configured API URL names localhost:4000; a server there answers the client the app set up.
        val server = HorizonServer.start(URI(ConfigManager.getConfiguration("newHorizonAPIUrl")).port)
        try {
            val activity = launch(Intent(Intent.ACTION_MAIN)).get()
            assertTrue(ShadowDialog.getLatestDialog().isShowing)
            val root = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ReactRootView
            assertEquals("gemini", root.jsModuleName)
            val manager = activity.reactInstanceManager
            // Each name is passed as the assertion message, so a failure names the missing module
            // or view manager.
            listOf("SplashScreen", "LivePerson", "GooglePayModule").forEach { assertNotNull(it, manager.getNativeModule(it)) }
            listOf("RNTLoginView", "RNTRegisterView", "PickerNativeView").forEach { assertNotNull(it, manager.getViewManager(it)) }
            var form: RegisterFormResponse? = null
            // The answer arrives asynchronously, so idleUntil keeps running the main looper until
            // the callback has set form. Success shows that the client reached the server started
            // above.
            HorizonAPI.getInstance(app).client.getRegisterForm { form = it }
            idleUntil { form != null }
            assertTrue(form is RegisterFormResponse.Success)
        } finally {
            server.stop()
        }
    }

    @Test
    fun aButtonLinkAtLaunchIsStoredWithItsBtnRefAndOtherLaunchesStoreNothing() {
        launch(Intent(Intent.ACTION_MAIN))
        assertNull(buttonPrefs.getString("buttonUrl", null))
        launch(link("https://shop.bttn.io/product/42?size=m&btn_ref=srctok-abc"))
        // The stored value is the link's path and query without scheme or host, with btn_ref
        // included.
        assertEquals("/product/42?size=m&btn_ref=srctok-abc", buttonPrefs.getString("buttonUrl", null))
        launch(link("https://shop.bttn.io/product/7"))
        // A later link without btn_ref gets the token seen earlier appended, so /product/7 becomes
        // /product/7?btn_ref=srctok-abc.
        assertEquals("/product/7?btn_ref=srctok-abc", buttonPrefs.getString("buttonUrl", null))
    }

    @Test
    fun aButtonLinkOnNewIntentIsEmittedWithTheTrackedTokenAndOtherLinksAreNot() {
        val controller = launch(link("https://shop.bttn.io/home?btn_ref=srctok-abc"))
        // A link on another host must not emit. Only the bttn link below does, with the launch
        // link's btn_ref appended after its own query (x=1&btn_ref=srctok-abc).
        controller.newIntent(link("https://example.com/sale?x=1"))
        controller.newIntent(link("https://shop.bttn.io/sale?x=1"))
        val events = controller.get().reactInstanceManager.currentReactContext!!.getEmittedEvents()
            .filter { it.name == "bttnPathEmit" }
        assertEquals(listOf("/sale?x=1&btn_ref=srctok-abc"), events.map { (it.data as ReadableMap).getString("path") })
    }

    @Test
    fun anIntentOpenedFromPushBroadcastsToReactAndClearsTheAction() {
        // A plain launch keeps its action and sends no broadcast, which is the baseline for the
        // push case.
        assertEquals(Intent.ACTION_MAIN, launch(Intent(Intent.ACTION_MAIN)).get().intent.action)
        assertTrue(shadowOf(app).broadcastIntents.isEmpty())
        // The intent carries the OPENED_FROM_PUSH extra set to true, and the one broadcast seen
        // has that name as its action.
        val activity = launch(Intent("com.minolio.ecommerce.PUSH").putExtra("OPENED_FROM_PUSH", true)).get()
        assertEquals(listOf("OPENED_FROM_PUSH"), shadowOf(app).broadcastIntents.map { it.action })
        assertNull(activity.intent.action)
    }
}
