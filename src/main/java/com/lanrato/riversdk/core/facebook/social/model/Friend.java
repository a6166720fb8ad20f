package com.lanrato.riversdk.core.facebook.social.model;

import org.json.JSONObject;

/**
 * A Facebook friend of the player, built from one friend object of the social server or of Facebook
 * (a null object gives empty fields).
 */
public class Friend {
    private final String fbId;
    private final String name;

    public Friend(JSONObject json) {
        // The social server's "fbId" comes first and Facebook's "id" is the fallback; "" when
        // neither is present.
        this.fbId = json == null ? "" : json.optString("fbId", json.optString("id"));
        this.name = json == null ? "" : json.optString("name");
    }

    public String getFbId() {
        return fbId;
    }

    public String getName() {
        return name;
    }
}
