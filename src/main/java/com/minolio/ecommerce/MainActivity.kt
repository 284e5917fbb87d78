/*
 * The main React Native activity, which shows the splash screen, forwards sign-in results to the
 * social authenticators and handles two kinds of incoming intent. Push-notification intents
 * carrying the OPENED_FROM_PUSH extra are rebroadcast through the React context. Button links are
 * turned into a path with attribution by getButtonUrlPath. On launch that path is saved to shared
 * preferences, while in onNewIntent it is emitted to JavaScript as a bttnPathEmit event.
 */
package com.minolio.ecommerce

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.bridge.Arguments
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.minolio.ecommerce.auth.FacebookAuthenticator
import com.minolio.ecommerce.auth.GoogleAuthenticator
import com.usebutton.merchant.ButtonMerchant
import org.devio.rn.splashscreen.SplashScreen

class MainActivity : ReactActivity() {

  /**
   * These fields are set from outside this class, and onActivityResult skips either one while it
   * is null.
   */
  var facebookAuthenticator: FacebookAuthenticator? = null
  var googleAuthenticator: GoogleAuthenticator? = null

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  override fun getMainComponentName(): String? {
    return "gemini"
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    SplashScreen.show(this)
    // Passing null instead of savedInstanceState means no saved state is restored into the
    // activity on recreation.
    super.onCreate(null)

    handleLivePersonPushNotification(intent)

    ButtonMerchant.trackIncomingIntent(this, intent)
    // On launch the path is stored in preferences rather than emitted, unlike onNewIntent.
    getButtonUrlPath(intent)?.let { buttonUrlPath -> handleButtonUrl(buttonUrlPath) }
    // Any error given to this callback is ignored; only an intent that yields a Button path is
    // stored.
    ButtonMerchant.handlePostInstallIntent(this) { intent: Intent?, _: Throwable? ->
      getButtonUrlPath(intent)?.let { buttonUrlPath -> handleButtonUrl(buttonUrlPath) }
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Both authenticators get every result; the Facebook one acts only on its own request code.
    facebookAuthenticator?.onActivityResult(requestCode, resultCode, data)
    googleAuthenticator?.onActivityResult(requestCode, resultCode, data)
  }

  private fun handleButtonUrl(path: String) {
    // Writes under the key buttonUrl, replacing any earlier path; apply() saves asynchronously.
    getSharedPreferences("buttonPrefs", Context.MODE_PRIVATE).edit()
      .run {
        putString("buttonUrl", path)
        apply()
      }
  }

  private fun getButtonUrlPath(intent: Intent?): String? {
    intent ?: return null

    val uri = intent.data
    val host = uri?.host
    // Any host containing "bttn.io" matches. Example: path "/p" and query "a=1" give
    // "/p?a=1&btn_ref=" plus the attribution token, and "/p" with no query gives "/p?btn_ref=" plus
    // the token. A string already holding btn_ref is kept as is.
    return if (uri != null && host?.contains("bttn.io") == true) {
      (uri.path + (uri.query?.let { "?$it" } ?: "")).let {
        if (it.contains("btn_ref")) {
          it
        } else {
          "$it${if (uri.query == null) "?" else "&"}btn_ref=${ButtonMerchant.getAttributionToken(this)}"
        }
      }
    } else null
  }

  private fun handleLivePersonPushNotification(intent: Intent?) {
    if (intent?.getBooleanExtra("OPENED_FROM_PUSH", false) == true) {
      val sendBroadcastIntent = Intent().apply { action = "OPENED_FROM_PUSH" }
      // If no React context exists yet, the safe call skips the broadcast.
      reactInstanceManager.currentReactContext?.sendBroadcast(sendBroadcastIntent)
      // Clears the action on the incoming intent object and makes it the activity's current
      // intent.
      this.intent =
        intent.apply {
          setAction(null)
        }
    }
  }

  override fun onNewIntent(intent: Intent?) {
    super.onNewIntent(intent)

    intent?.let {
      ButtonMerchant.trackIncomingIntent(this, it)
    }

    handleLivePersonPushNotification(intent)

    getButtonUrlPath(intent)?.let { buttonUrlPath ->
      val params = Arguments.createMap().apply {
        putString("path", buttonUrlPath)
      }
      // With no current React context the event is dropped, and unlike onCreate nothing is saved.
      reactInstanceManager.currentReactContext?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
        ?.emit("bttnPathEmit", params)
    }
  }

  override fun createReactActivityDelegate(): ReactActivityDelegate {
    return object : ReactActivityDelegate(this, mainComponentName) {}
  }
}
