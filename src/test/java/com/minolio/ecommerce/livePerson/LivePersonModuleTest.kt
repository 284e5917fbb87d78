/*
 * Calls the "LivePerson" native methods through MainActivity's React instance manager. Two
 * notifications shown through LivePersonNotificationUI must give a badge count of 2.
 * showConversation must then open ConversationActivity with the configured campaign and the given
 * engagement ID, clear the notifications and reset the count to 0. A non-numeric ID must throw
 * NumberFormatException without starting any activity.
 */
package com.minolio.ecommerce.livePerson

import android.app.NotificationManager
import com.liveperson.infra.model.PushMessage
import com.liveperson.messaging.sdk.api.ConversationActivity
import com.minolio.ecommerce.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LivePersonModuleTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val host = activity.reactInstanceManager
    private val notifications = activity.getSystemService(NotificationManager::class.java)

    @Test
    fun showConversationOpensTheCampaignAndClearsTheBadge() {
        LivePersonNotificationUI.showNotification(activity, PushMessage("Hello"))
        LivePersonNotificationUI.showNotification(activity, PushMessage("Still there?"))
        // Each shown push message must add one to the badge count.
        assertEquals(2, host.callNativeMethod("LivePerson", "getBadgeCount")!!.value)

        // The engagement ID is passed as a string and must reach the intent as a long: "42"
        // becomes 42L.
        host.callNativeMethod("LivePerson", "showConversation", "42")

        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(ConversationActivity::class.java.name, opened.component!!.className)
        // 0 is the default a missing extra would read, so a match proves the extra was set.
        assertEquals(LivePersonConfig.campaignID.toLong(), opened.getLongExtra(ConversationActivity.EXTRA_CAMPAIGN_ID, 0))
        assertEquals(42L, opened.getLongExtra(ConversationActivity.EXTRA_ENGAGEMENT_ID, 0))
        // Opening the conversation must cancel the notifications shown above.
        assertTrue(shadowOf(notifications).allNotifications.isEmpty())
        assertEquals(0, host.callNativeMethod("LivePerson", "getBadgeCount")!!.value)
    }

    /**
     * If the check in the finally block fails, its AssertionError replaces the
     * NumberFormatException, so the test passes only when the call throws and nothing was started.
     */
    @Test(expected = NumberFormatException::class)
    fun nonNumericEngagementIdThrows() {
        try {
            host.callNativeMethod("LivePerson", "showConversation", "abc")
        } finally {
            // Runs whether or not the call throws.
            assertNull(shadowOf(activity).nextStartedActivity)
        }
    }
}
