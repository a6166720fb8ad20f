package com.lanrato.riversdk.core.facebook.social.model;

import org.json.JSONObject;

/**
 * One reward of the social server's reward list (social/reward_list); a null object gives empty fields.
 */
public class RewardItem {
    private final String rewardId;
    private final String rewardType;

    public RewardItem(JSONObject json) {
        // Missing keys give "", so neither field is ever null.
        this.rewardId = json == null ? "" : json.optString("rewardId");
        this.rewardType = json == null ? "" : json.optString("rewardType");
    }

    public String getRewardId() {
        return rewardId;
    }

    public String getRewardType() {
        return rewardType;
    }
}
