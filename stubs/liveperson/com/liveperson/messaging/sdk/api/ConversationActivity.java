// Stand-in for LivePerson's conversation screen: there is no messaging service here, so it shows which
// conversation it opened (brand, campaign, engagement, read-only).
package com.liveperson.messaging.sdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class ConversationActivity extends Activity {
    public static final String EXTRA_BRAND_ID = "brandId";
    public static final String EXTRA_READ_ONLY = "readOnly";
    public static final String EXTRA_CAMPAIGN_ID = "campaignId";
    public static final String EXTRA_ENGAGEMENT_ID = "engagementId";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        TextView text = new TextView(this);
        text.setText("Conversation with " + intent.getStringExtra(EXTRA_BRAND_ID)
            + (intent.hasExtra(EXTRA_CAMPAIGN_ID)
                ? ", campaign " + intent.getLongExtra(EXTRA_CAMPAIGN_ID, 0) + ", engagement " + intent.getLongExtra(EXTRA_ENGAGEMENT_ID, 0)
                : "")
            + (intent.getBooleanExtra(EXTRA_READ_ONLY, false) ? " (read only)" : ""));
        setContentView(text);
    }
}
