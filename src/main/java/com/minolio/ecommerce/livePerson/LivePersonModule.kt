/*
 * Exposes LivePerson to React Native under the module name that getName returns. JavaScript can
 * open a campaign-scoped conversation, or ask for the stored badge count through a promise.
 */
package com.minolio.ecommerce.livePerson

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.liveperson.infra.BadArgumentException
import com.liveperson.infra.CampaignInfo
import com.liveperson.infra.ConversationViewParams
import com.liveperson.infra.auth.LPAuthenticationParams
import com.liveperson.messaging.sdk.api.LivePerson

class LivePersonModule(reactApplicationContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactApplicationContext) {

	override fun getName(): String {
		return "LivePerson"
	}

	@ReactMethod
	@Throws(BadArgumentException::class)
	fun showConversation(livePersonEngagementId: String) {
		val conversationViewParams = ConversationViewParams(false)
		// Both the configured campaign ID and the engagement ID are parsed with toLong, so a
		// non-numeric string throws NumberFormatException before any conversation opens.
		val campaignInfo = CampaignInfo(
			LivePersonConfig.campaignID.toLong(),
			livePersonEngagementId.toLong(),
			"1",
			"",
			""
		)
		conversationViewParams.setCampaignInfo(campaignInfo)

		LivePerson.showConversation(currentActivity, LPAuthenticationParams().setAuthKey(""), conversationViewParams)

		// These run after the conversation is requested, clearing shown notifications and updating
		// the badge through the application context.
		LivePersonNotificationUI.hideNotifications(reactApplicationContext)
		LivePersonNotificationUI.setBadge(reactApplicationContext)
	}

	@ReactMethod
	fun getBadgeCount (promise: Promise) {
		try {
			// Any exception from reading storage rejects the promise instead of reaching the
			// bridge.
			promise.resolve(LivePersonStorage(reactApplicationContext).getBadgeCount())
		} catch (error: Exception) {
			promise.reject(error)
		}
	}
}
