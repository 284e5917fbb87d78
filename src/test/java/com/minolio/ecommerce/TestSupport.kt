package com.minolio.ecommerce

import android.os.Looper
import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.JavaOnlyMap
import com.minolio.ecommerce.horizonserver.HorizonServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.BindException
import java.net.URI

/** Runs the main looper until [condition] holds: network answers arrive from OkHttp's threads. */
fun idleUntil(timeoutMillis: Long = 15_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}

/** Sets remote config `social_login_enabled` as the JS side does: through the "RemoteConfig" native module. */
fun ReactInstanceManager.setSocialLoginEnabled(enabled: Boolean) {
    callNativeMethod("RemoteConfig", "setRemoteConfig", JavaOnlyMap.of("social_login_enabled", JavaOnlyMap.of("_value", "$enabled")))
}

/**
 * The server stand-in on the port of `R.string.api_url`, where the social authenticators send their token
 * exchange; waits while another run holds the port.
 */
fun startServerOnApiPort(): HorizonServer {
    val port = URI(RuntimeEnvironment.getApplication().getString(R.string.api_url)).port
    repeat(240) { try { return HorizonServer.start(port) } catch (e: BindException) { Thread.sleep(500) } }
    error("port $port stays taken")
}
