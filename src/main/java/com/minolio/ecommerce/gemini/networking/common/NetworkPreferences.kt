/*
 * Keeps short-lived rate-limit warnings in the app's private SharedPreferences, one per bucket.
 * saveRateLimitWarning stores the RateLimit as Moshi JSON under the bucket name, and an expiry
 * timestamp under the bucket name plus a suffix. getRateLimitWarning reads both back, deletes the
 * pair once it has expired, and otherwise returns the decoded object. All three methods lock on
 * the instance, so a read cannot interleave with a save or removal on the same object.
 */
package com.minolio.ecommerce.gemini.networking.common

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.minolio.ecommerce.gemini.networking.R
import com.minolio.ecommerce.gemini.networking.login.RateLimit
import java.util.Calendar
import java.util.Date

class NetworkPreferences(context: Context) {


    private val sharedPreferencesKey = context.getString(R.string.shared_preferences_key)

    private val sharedPref: SharedPreferences = context.getSharedPreferences(
        sharedPreferencesKey,
        Context.MODE_PRIVATE
    )

    private val moshiAdapter: JsonAdapter<RateLimit> by lazy {
        Moshi.Builder().build().adapter(RateLimit::class.java)
    }

    fun saveRateLimitWarning(rateLimit: RateLimit) {
        synchronized(this) {
            val calendar = Calendar.getInstance()
            calendar.time = Date()
            // Example: a save at epoch milliseconds t stores t + 240000 as the expiry.
            calendar.add(Calendar.MINUTE, 4) // expire after 4 mins
            val expTime = calendar.time.time

            // A RateLimit with a null bucket is not stored at all, because the bucket is the key.
            rateLimit.bucket?.let {
                with(sharedPref.edit()) {
                    putString(it, moshiAdapter.toJson(rateLimit))
                    putLong(
                        "${it}_${RATE_LIMIT_EXPIRATION}",
                        expTime
                    )
                    commit()
                }
            }
        }
    }

    fun removeRateLimitWarning(bucket: String) {
        synchronized(this) {
            with(sharedPref.edit()) {
                remove(bucket)
                remove("${bucket}_$RATE_LIMIT_EXPIRATION")
                commit()
            }
        }
    }

    fun getRateLimitWarning(bucket: String): RateLimit? {
        synchronized(this) {
            val expirationTime = sharedPref.getLong("${bucket}_${RATE_LIMIT_EXPIRATION}", 0L)

            // 0 is the getLong default, so a bucket that was never saved or was already removed
            // returns null.
            if (expirationTime != 0L) {
                val exp = Date(expirationTime)
                val now = Date()
                return if (now.after(exp)) {
                    Log.d("R Limit", "too old")
                    // Calling the synchronized remove while holding the lock works because the
                    // monitor is reentrant.
                    removeRateLimitWarning(bucket)
                    null
                } else {
                    Log.d("R Limit", "valid")
                    val rateLimit = sharedPref.getString(bucket, null) ?: return null
                    return moshiAdapter.fromJson(rateLimit)?.let {
                        // The stored object is returned only when its own bucket matches the
                        // requested key.
                        if (bucket == it.bucket) {
                            it
                        } else {
                            null
                        }
                    }
                }
            }
            return null
        }
    }

    companion object {
        private const val RATE_LIMIT_EXPIRATION = "RATE_LIMIT_EXPIRATION"
    }
}
