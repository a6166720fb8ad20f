package com.lanrato.riversdk.core.facebook.social.model;

import org.json.JSONObject;

/**
 * The share text of one platform (FACEBOOK or LINE object of social/share_content); a null object gives
 * empty fields.
 */
public class ShareContent {
    private final String url;

    public ShareContent(JSONObject json) {
        // A missing "url" gives "", never null.
        this.url = json == null ? "" : json.optString("url");
    }

    public String getUrl() {
        return url;
    }
}
