package com.lanrato.riversdk.core.facebook.social.model;

import org.json.JSONObject;

/**
 * One reward of the social server's reward list (social/reward_list); a null object gives empty fields.
 */
public class RewardItem {
    private final String rewardId;
    private final String rewardType;
    /** 1 when the player has reached the reward. */
    private final int status;

    public RewardItem(JSONObject json) {
        this.rewardId = json == null ? "" : json.optString("rewardId");
        this.rewardType = json == null ? "" : json.optString("rewardType");
        this.status = json == null ? 0 : json.optInt("status");
    }

    public String getRewardId() {
        return rewardId;
    }

    public String getRewardType() {
        return rewardType;
    }

    public int getStatus() {
        return status;
    }
}
