/*
 * Checks how NetworkingSiteProperties chooses message text. With no remote properties, getMessage
 * returns the bundled local string. Once remote properties are set, they win: HTML tags and
 * entities are reduced to plain text and placeholders are filled in. Keys with no remote entry
 * fall back to local or generic text.
 */
package com.minolio.ecommerce.gemini.networking.common

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.minolio.ecommerce.gemini.networking.type.AuthenticationError
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.TreeMap

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NetworkingSitePropertiesTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val siteProperties = NetworkingSiteProperties.getInstance(context, GeminiApolloClient("http://localhost/graphql", context))

    @Test
    fun remoteTextsOverrideLocalStrings() {
        siteProperties.remoteSiteProperties = emptyMap()
        val local = "The e-mail address or password you entered is incorrect."
        assertEquals(local, getMessage(AuthenticationError.FAILED_LOGIN, siteProperties))

        // The map is case-insensitive, which is why the lookup with the GENERAL prefix below still
        // finds the lower-case entry.
        siteProperties.remoteSiteProperties = TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER).apply {
            put("account.login.error.failedlogin.message", "<b>Wrong</b> e-mail &amp; password")
            put("general.form.input.validation.required", "Please enter your \${path}.")
        }
        // The bold tags are dropped and &amp; becomes a plain ampersand.
        assertEquals("Wrong e-mail & password", getMessage(AuthenticationError.FAILED_LOGIN, siteProperties))
        // Each key of the replacement map is substituted where it appears literally, so the
        // placeholder becomes e-mail.
        assertEquals("Please enter your e-mail.", siteProperties.getString("GENERAL.form.input.validation.required", linkedMapOf("\${path}" to "e-mail")))
        // UNKNOWN__ has no remote entry, so the generic fallback text is expected even while
        // remote properties are set.
        assertEquals("Something went wrong. Please try again.", getMessage(AuthenticationError.UNKNOWN__, siteProperties))
        // A key found nowhere yields an empty string, not null.
        assertEquals("", siteProperties.getString("no.such.key"))
    }
}
