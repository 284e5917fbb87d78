package com.minolio.ecommerce.livePerson

import android.content.Context

/**
 * The count of unread LivePerson messages shown on the badge.
 */
class LivePersonStorage(context: Context) {

    private val preferences = context.getSharedPreferences("livePersonPrefs", Context.MODE_PRIVATE)

    fun getBadgeCount(): Int = preferences.getInt(BADGE_COUNT, 0)

    fun setBadgeCount(count: Int) {
        preferences.edit().putInt(BADGE_COUNT, count).apply()
    }

    private companion object {
        const val BADGE_COUNT = "badgeCount"
    }
}
