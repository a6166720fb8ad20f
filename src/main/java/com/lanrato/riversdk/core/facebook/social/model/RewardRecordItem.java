package com.lanrato.riversdk.core.facebook.social.model;

import org.json.JSONObject;

/**
 * One reward the player has received (social/reward_record); a null object gives empty fields.
 */
public class RewardRecordItem {
    private final String rewardId;
    private final String rewardType;
    private final long time;

    public RewardRecordItem(JSONObject json) {
        this.rewardId = json == null ? "" : json.optString("rewardId");
        this.rewardType = json == null ? "" : json.optString("rewardType");
        this.time = json == null ? 0L : json.optLong("time");
    }

    public String getRewardId() {
        return rewardId;
    }

    public String getRewardType() {
        return rewardType;
    }

    public long getTime() {
        return time;
    }
}
