package com.lanrato.riversdk.core.facebook.social.model;

import org.json.JSONObject;

/**
 * The player's social state (social/basic): like, invite and share counts; a null object gives empty
 * fields.
 */
public class SocialInfo {
    private final boolean liked;
    private final int invitedCount;
    private final int sharedCount;

    public SocialInfo(JSONObject json) {
        // liked is an integer flag. Only 1 counts, so 0, 2 or a missing key give false.
        this.liked = json != null && json.optInt("liked") == 1;
        // Missing or non-numeric counts read as 0.
        this.invitedCount = json == null ? 0 : json.optInt("invitedCount");
        this.sharedCount = json == null ? 0 : json.optInt("sharedCount");
    }

    public boolean isLiked() {
        return liked;
    }

    public int getInvitedCount() {
        return invitedCount;
    }

    public int getSharedCount() {
        return sharedCount;
    }
}
