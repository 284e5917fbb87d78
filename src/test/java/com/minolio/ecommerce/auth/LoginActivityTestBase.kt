package com.minolio.ecommerce.auth

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import androidx.test.core.app.ApplicationProvider
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableMap
import com.minolio.ecommerce.MainActivity
import com.minolio.ecommerce.R
import com.minolio.ecommerce.gemini.networking.common.NetworkingSiteProperties
import com.minolio.ecommerce.gravity.common.GravitySiteProperties
import com.minolio.ecommerce.gravity.dynamicForm.DynamicForm
import com.minolio.ecommerce.gravity.formItem.FormItem
import com.minolio.ecommerce.gravity.missinginformation.MissingInformationView
import com.minolio.ecommerce.gravity.register.RegisterView
import com.minolio.ecommerce.horizonserver.HorizonServer
import com.minolio.ecommerce.idleUntil
import com.minolio.ecommerce.networking.HorizonAPI
import com.minolio.ecommerce.setSocialLoginEnabled
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * LoginActivity started as the JS side starts it: MainActivity first (it makes the React context), the client
 * pointed at the Horizon server stand-in, remote config `social_login_enabled` set, then an Intent with extras.
 */
abstract class LoginActivityTestBase(private val socialLoginEnabled: Boolean) {
    protected val app = ApplicationProvider.getApplicationContext<Application>()
    protected lateinit var server: HorizonServer
    private lateinit var react: ReactContext

    protected abstract fun startServer(): HorizonServer

    @Before
    fun setUp() {
        val host = Robolectric.buildActivity(MainActivity::class.java).setup().get().reactInstanceManager
        react = host.currentReactContext!!
        server = startServer()
        HorizonAPI.getInstance(app).setClient(server.url, app)
        // Texts a previous test loaded stay in the process-wide singletons; a fresh start has none.
        GravitySiteProperties.getInstance(app).setRemoteSiteProperties(emptyMap())
        NetworkingSiteProperties.getInstance(app, HorizonAPI.getInstance(app).client).remoteSiteProperties = emptyMap()
        host.setSocialLoginEnabled(socialLoginEnabled)
    }

    @After
    fun tearDown() = server.stop()

    /** Starts the screen and waits for what it loads at start (the social providers when on). */
    protected fun open(vararg extras: Pair<String, Boolean>): LoginActivity {
        val intent = Intent(app, LoginActivity::class.java)
        extras.forEach { (key, value) -> intent.putExtra(key, value) }
        val login = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        if (socialLoginEnabled) idleUntil { login.loginView.socialContainer.adapter!!.itemCount > 0 }
        settle()
        return login
    }

    /** Runs what is due, layout passes included. */
    protected fun settle(millis: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    protected fun events(name: String) = react.getEmittedEvents().filter { it.name == name }.map { it.data }

    protected fun sent(name: String) = events(name).single() as ReadableMap

    protected fun account(email: String) =
        server.accounts.put(email, HorizonServer.Account(email, "Secret1", "Ada Lovelace", null, null, null, null))

    protected val LoginActivity.register: RegisterView get() = findViewById(R.id.register)

    protected val LoginActivity.missingInfo: MissingInformationView get() = findViewById(R.id.missing_info)

    protected fun ViewGroup.children() = (0 until childCount).map { getChildAt(it) }

    protected fun FormItem.type(text: String) = inputField.setText(text)

    /** Types the values into the form's fields in order; a confirmable field takes each value twice. */
    protected fun DynamicForm.fill(vararg values: String) = values.forEachIndexed { i, value ->
        val field = getChildAt(i)
        (if (field is FormItem) listOf(field) else (field as ViewGroup).children().filterIsInstance<FormItem>()).forEach { it.type(value) }
    }
}
