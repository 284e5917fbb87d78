/*
 * Checks that NetworkPreferences keeps rate-limit warnings in the app's private shared
 * preferences, one per bucket. It also checks that a warning is dropped once its expiry time has
 * passed, and that a stored record naming a different bucket is ignored. Each test writes through
 * the class under test, then edits the same preferences file directly through stored, so the raw
 * keys used here must match the ones NetworkPreferences writes.
 */
package com.minolio.ecommerce.gemini.networking.common

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.minolio.ecommerce.gemini.networking.R
import com.minolio.ecommerce.gemini.networking.login.RateLimit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NetworkPreferencesTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val preferences = NetworkPreferences(context)
    /**
     * Opens the same preferences file by its resource name, so tests can age or replace entries
     * without going through NetworkPreferences.
     */
    private val stored = context.getSharedPreferences(context.getString(R.string.shared_preferences_key), Context.MODE_PRIVATE)

    @Test
    fun savesReadsAndRemovesAWarningPerBucket() {
        preferences.saveRateLimitWarning(RateLimit("login"))
        assertEquals("login", preferences.getRateLimitWarning("login")?.bucket)
        assertNull(preferences.getRateLimitWarning("register"))
        preferences.removeRateLimitWarning("login")
        assertNull(preferences.getRateLimitWarning("login"))
    }

    @Test
    fun anExpiredWarningIsDropped() {
        preferences.saveRateLimitWarning(RateLimit("login"))
        // Sets the expiry one millisecond in the past. A read must then treat the warning as
        // expired and also delete its login key, not just return null.
        stored.edit().putLong("login_RATE_LIMIT_EXPIRATION", System.currentTimeMillis() - 1).commit()
        assertNull(preferences.getRateLimitWarning("login"))
        assertFalse(stored.contains("login"))
    }

    @Test
    fun aWarningStoredForAnotherBucketIsIgnored() {
        preferences.saveRateLimitWarning(RateLimit("login"))
        // Replaces the login record with JSON whose bucket is register, so a read for login must
        // reject a record that names another bucket.
        stored.edit().putString("login", """{"bucket":"register"}""").commit()
        assertNull(preferences.getRateLimitWarning("login"))
    }
}
