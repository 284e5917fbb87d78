// Stand-in for the LivePerson messaging SDK (not served). initialize starts it for a brand (account); a
// conversation opens only for a started brand, in ConversationActivity. A push is LivePerson's when its data
// carries "brandId" equal to the brand and a non-empty "message"; else handlePushMessage gives null. The SDK's
// own notification is not drawn here (the app passes showNotification = false and draws its own). Push
// registration records the device token per brand (getRegisteredPusherToken).
package com.liveperson.messaging.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.liveperson.infra.BadArgumentException;
import com.liveperson.infra.CampaignInfo;
import com.liveperson.infra.ConversationViewParams;
import com.liveperson.infra.InitLivePersonProperties;
import com.liveperson.infra.auth.LPAuthenticationParams;
import com.liveperson.infra.model.PushMessage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LivePerson {
    private static @Nullable String brandId;
    private static final Map<String, String> pusherTokens = new ConcurrentHashMap<>();

    private LivePerson() {
    }

    public static void initialize(Context context, InitLivePersonProperties properties) {
        String brand = properties.getBrandId();
        if (brand == null || brand.isEmpty() || properties.getAppId() == null || properties.getAppId().isEmpty()) {
            properties.getInitCallBack().onInitFailed(new BadArgumentException("brandId and appId are required"));
            return;
        }
        brandId = brand;
        properties.getInitCallBack().onInitSucceed();
    }

    public static void registerLPPusher(String brandId, String appId, String deviceToken) {
        pusherTokens.put(brandId, deviceToken);
    }

    public static @Nullable String getRegisteredPusherToken(String brandId) {
        return pusherTokens.get(brandId);
    }

    public static @Nullable PushMessage handlePushMessage(Context context, Map<String, String> data, String brandId,
                                                          boolean showNotification) {
        String message = data.get("message");
        if (!brandId.equals(data.get("brandId")) || message == null || message.isEmpty()) return null;
        return new PushMessage(message);
    }

    /** Opens the conversation screen; false when there is no activity or the SDK was not started. */
    public static boolean showConversation(@Nullable Activity activity, LPAuthenticationParams authenticationParams,
                                           ConversationViewParams params) {
        if (activity == null || brandId == null) return false;
        Intent intent = new Intent(activity, ConversationActivity.class)
            .putExtra(ConversationActivity.EXTRA_BRAND_ID, brandId)
            .putExtra(ConversationActivity.EXTRA_READ_ONLY, params.isReadOnly());
        CampaignInfo campaign = params.getCampaignInfo();
        if (campaign != null) {
            intent.putExtra(ConversationActivity.EXTRA_CAMPAIGN_ID, campaign.getCampaignId())
                .putExtra(ConversationActivity.EXTRA_ENGAGEMENT_ID, campaign.getEngagementId());
        }
        activity.startActivity(intent);
        return true;
    }
}
