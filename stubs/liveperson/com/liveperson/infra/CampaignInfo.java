// Stand-in for LivePerson's CampaignInfo: the campaign and engagement a conversation opens in; both ids are
// required.
package com.liveperson.infra;

import androidx.annotation.Nullable;

public class CampaignInfo {
    private final long campaignId;
    private final long engagementId;

    public CampaignInfo(@Nullable Long campaignId, @Nullable Long engagementId, String contextId,
                        String sessionId, String visitorId) throws BadArgumentException {
        if (campaignId == null || engagementId == null) {
            throw new BadArgumentException("campaignId and engagementId are required");
        }
        this.campaignId = campaignId;
        this.engagementId = engagementId;
    }

    public long getCampaignId() {
        return campaignId;
    }

    public long getEngagementId() {
        return engagementId;
    }
}
