// Stand-in for LivePerson's ConversationViewParams: how a conversation screen opens (read-only or not, campaign).
package com.liveperson.infra;

import androidx.annotation.Nullable;

public class ConversationViewParams {
    private final boolean readOnly;
    private @Nullable CampaignInfo campaignInfo;

    public ConversationViewParams(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public ConversationViewParams setCampaignInfo(CampaignInfo campaignInfo) {
        this.campaignInfo = campaignInfo;
        return this;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public @Nullable CampaignInfo getCampaignInfo() {
        return campaignInfo;
    }
}
