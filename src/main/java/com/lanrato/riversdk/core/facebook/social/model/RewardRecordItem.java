package com.lanrato.riversdk.core.facebook.social.model;

import org.json.JSONObject;

/**
 * One reward the player has received (social/reward_record); a null object gives empty fields.
 */
public class RewardRecordItem {
    private final String rewardId;
    private final String rewardType;

    public RewardRecordItem(JSONObject json) {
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
