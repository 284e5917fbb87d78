/*
 * Runs the whole app once: MainActivity is started by a VIEW intent carrying a link, with a
 * HorizonServer on the port of the configured API URL and social login turned on. LoginActivity is
 * then opened twice, first to register and then to sign in. Views are found by their visible text:
 * click picks a shown button by its text, and type fills each field whose preceding label holds a
 * key. show lays out a window at a fixed size, draws it into a PNG in native graphics mode and
 * prints its shown texts. The server is stopped in finally, even when a step fails.
 */
package com.minolio.ecommerce.example

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.minolio.ecommerce.MainActivity
import com.minolio.ecommerce.appConfig.ConfigManager
import com.minolio.ecommerce.auth.LoginActivity
import com.minolio.ecommerce.horizonserver.HorizonServer
import com.minolio.ecommerce.idleUntil
import com.minolio.ecommerce.setSocialLoginEnabled
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URI

/**
 * The app as Android starts it, the Horizon server stand-in at the configured URL, JS's part (remote config,
 * opening LoginActivity) done here; a person registers and signs in. Prints each screen and what was sent to JS,
 * writes target/screens/<n>-<name>.png. Run: mvn test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartExample {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Numbers the screenshots; show pre-increments it, so the first file is 1.
     */
    private var shots = 0

    @Test
    fun start() {
        // The port comes from the configured URL, so the app's own configured client reaches this
        // server; no setClient call is made here.
        val server = HorizonServer.start(URI(ConfigManager.getConfiguration("newHorizonAPIUrl")).port)
        println("Horizon server stand-in at ${server.url}")
        try {
            val link = Uri.parse("https://shop.bttn.io/product/42?size=m&btn_ref=srctok-example")
            val main = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, link)).setup().get()
            // The splash is a dialog; getLatestDialog returns the newest one, and the test fails
            // here if none was shown.
            show("splash", ShadowDialog.getLatestDialog().window!!.decorView)
            // Prints what was stored under buttonUrl after MainActivity handled the link, or null.
            println("Stored Button link: " + app.getSharedPreferences("buttonPrefs", 0).getString("buttonUrl", null))
            val react = main.reactInstanceManager.currentReactContext!!
            // Turned on before LoginActivity opens, so the login screen loads the providers.
            main.reactInstanceManager.setSocialLoginEnabled(true)

            var login = open(main)
            show("login", login.window.decorView)
            click(login, "Create an account")
            settle()
            show("register", login.window.decorView)
            // Keys match as substrings of labels, the first map entry first; a field whose label
            // holds none of them stays empty.
            type(login, mapOf("name" to "Ada Lovelace", "mail" to "ada@example.com", "password" to "Engine1843"))
            // A CompoundButton such as a checkbox is a Button, so click finds it by its text too.
            click(login, "Yes, I would like to receive marketing emails")
            show("register-filled", login.window.decorView)
            click(login, "Create account")
            // Registration ends by finishing LoginActivity; the second open builds a new one to
            // sign in.
            idleUntil { login.isFinishing }
            println("Registered: ${server.accounts.keys}; LoginActivity finished")

            login = open(main)
            type(login, mapOf("mail" to "ada@example.com", "password" to "Engine1843"))
            show("login-filled", login.window.decorView)
            click(login, "Sign in")
            idleUntil { login.isFinishing }
            println("Signed in; LoginActivity finished")
            println("Emitted to JS:")
            react.getEmittedEvents().forEach { println("  $it") }
        } finally {
            server.stop()
        }
    }

    private fun open(from: Activity): Activity {
        val login = Robolectric.buildActivity(LoginActivity::class.java, Intent(from, LoginActivity::class.java)).setup().get()
        settle()
        return login
    }

    /** Lets network answers arrive. */
    private fun settle() {
        // The condition turns true only after 1.5 s of wall-clock time, so idleUntil keeps waiting
        // that long while answers arrive.
        val end = System.currentTimeMillis() + 1500
        idleUntil { System.currentTimeMillis() > end }
    }

    /**
     * Pre-order: a view first, then each child's subtree in index order, so a label comes before
     * the field laid out under it.
     */
    private fun View.all(): List<View> =
        listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

    /**
     * Case-insensitive match on shown buttons only; first throws when none matches.
     */
    private fun click(activity: Activity, text: String) =
        activity.window.decorView.all().filterIsInstance<Button>().first { it.isShown && it.text.toString().equals(text, ignoreCase = true) }.performClick()

    /** Types into each shown field the value whose key its label (the text above it) holds. */
    private fun type(activity: Activity, values: Map<String, String>) {
        // The latest text containing a letter seen before the current field in traversal order.
        var label = ""
        activity.window.decorView.all().filter { it.isShown }.forEach { view ->
            if (view is EditText) {
                values.entries.firstOrNull { label.contains(it.key, ignoreCase = true) }?.let { view.setText(it.value) }
            } else if (view is TextView && view.text.any { it.isLetter() }) {
                label = view.text.toString()
            }
        }
    }

    private fun show(name: String, root: View) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1400, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 480, 1400)
        // parentFile.mkdirs creates target/screens on first use.
        val file = File("target/screens/${++shots}-$name.png").apply { parentFile.mkdirs() }
        val bitmap = Bitmap.createBitmap(480, 1400, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // PNG is lossless, so the quality of 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== Screen $shots: $name ($file)")
        root.all().filter { it.isShown && it is TextView && it.text.isNotBlank() }.forEach { view ->
            val kind = when (view) { is EditText -> "field"; is CompoundButton -> if (view.isChecked) "(x)" else "( )"; is Button -> "button"; else -> "text" }
            // Password fields print dots instead of their text, and newlines are replaced so each
            // view prints on one line.
            val text = if (view is EditText && view.transformationMethod is PasswordTransformationMethod) "••••••" else (view as TextView).text
            println("  [$kind] ${text.toString().replace("\n", " ")}")
        }
    }
}
