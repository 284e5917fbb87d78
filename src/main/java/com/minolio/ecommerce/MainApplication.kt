/*
 * Starts the app process. It hands React Native a host whose only packages are the splash screen
 * package and AppPackage, and on create it configures HorizonAPI, ButtonMerchant and
 * LivePersonHelper in that order.
 */
package com.minolio.ecommerce

import android.app.Application
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.minolio.ecommerce.livePerson.LivePersonHelper
import com.minolio.ecommerce.networking.HorizonAPI
import com.usebutton.merchant.ButtonMerchant
import org.devio.rn.splashscreen.SplashScreenReactPackage

class MainApplication : Application(), ReactApplication {

    /**
     * Built once per Application and returned by getReactNativeHost, so every caller shares one
     * host.
     */
    private val reactNativeHost: ReactNativeHost = object : ReactNativeHost(this) {
        // Developer support is on only in debug builds.
        override fun getUseDeveloperSupport(): Boolean = BuildConfig.DEBUG

        override fun getPackages(): List<ReactPackage> = listOf(SplashScreenReactPackage(), AppPackage())
    }

    override fun getReactNativeHost(): ReactNativeHost = reactNativeHost

    override fun onCreate() {
        super.onCreate()
        // The API URL comes from the app's configuration.
        HorizonAPI.getInstance(this).setClient(null, this)
        ButtonMerchant.configure(this, getString(R.string.button_app_id))
        LivePersonHelper.initialize(this)
    }
}
