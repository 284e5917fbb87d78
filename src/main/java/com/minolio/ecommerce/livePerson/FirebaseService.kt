/*
 * Receives Firebase Cloud Messaging callbacks and hands them to the LivePerson SDK. New tokens go
 * to LivePersonHelper. Data pushes are parsed by LivePerson and, when the result carries a
 * message, are shown as a notification followed by a broadcast.
 */
package com.minolio.ecommerce.livePerson

import android.content.Intent

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.liveperson.messaging.sdk.api.LivePerson

class FirebaseService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        LivePersonHelper.checkLivePersonPusherState(applicationContext, token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        // Pushes with no data payload are ignored.
        if (remoteMessage.data.isNotEmpty()) {
            val pushMessage = LivePerson.handlePushMessage(this, remoteMessage.data, LivePersonConfig.accountID, false)
            // A null result or a null message skips both the notification and the broadcast.
            pushMessage?.message?.let {
                LivePersonNotificationUI.showNotification(this, pushMessage)
                val i = Intent()
                i.action = "ACTION_LP_UPDATE_NUM_UNREAD_MESSAGES_ACTION"
                sendBroadcast(i)
            }
        }
    }
}
