/*
 * Drives FirebaseService under Robolectric. A new push token must be registered with LivePerson
 * under its account ID. A data message for that brand must post one notification whose tap opens
 * MainActivity flagged OPENED_FROM_PUSH, and must send one unread-count broadcast. An empty data
 * message must do neither.
 */
package com.minolio.ecommerce.livePerson

import android.app.NotificationManager
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.RemoteMessage
import com.liveperson.messaging.sdk.api.LivePerson
import com.minolio.ecommerce.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FirebaseServiceTest {
    /**
     * create() runs the service's onCreate, so the calls below reach a created service.
     */
    private val service = Robolectric.buildService(FirebaseService::class.java).create().get()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The shadowed NotificationManager records the posted notifications for the asserts.
     */
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

    /**
     * Wraps the map in a RemoteMessage; "x" only fills the builder's required destination.
     */
    private fun receive(data: Map<String, String>) = service.onMessageReceived(RemoteMessage.Builder("x").setData(data).build())

    @Test
    fun tokenRegistersAndLivePersonMessageNotifies() {
        service.onNewToken("device-token-1")
        assertEquals("device-token-1", LivePerson.getRegisteredPusherToken(LivePersonConfig.accountID))

        receive(mapOf("brandId" to LivePersonConfig.accountID, "message" to "Hello"))

        // single() fails when zero or more than one notification was posted.
        val notification = notifications.allNotifications.single()
        assertEquals("Hello", notification.extras.getString(NotificationCompat.EXTRA_TEXT))
        // savedIntent is the intent wrapped by the notification's PendingIntent.
        val opens = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, opens.component!!.className)
        assertTrue(opens.getBooleanExtra("OPENED_FROM_PUSH", false))
        // Exactly one broadcast, the unread-count update, may be sent.
        assertEquals(listOf("ACTION_LP_UPDATE_NUM_UNREAD_MESSAGES_ACTION"), shadowOf(app).broadcastIntents.map { it.action })
    }

    @Test
    fun emptyDataMessageDoesNothing() {
        receive(emptyMap())

        assertTrue(notifications.allNotifications.isEmpty())
        assertTrue(shadowOf(app).broadcastIntents.isEmpty())
    }
}
