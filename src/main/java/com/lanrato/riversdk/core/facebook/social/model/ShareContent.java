package com.lanrato.riversdk.core.facebook.social.model;

import org.json.JSONObject;

/**
 * The share text of one platform (FACEBOOK or LINE object of social/share_content); a null object gives
 * empty fields.
 */
public class ShareContent {
    private final String title;
    private final String content;
    private final String url;

    public ShareContent(JSONObject json) {
        this.title = json == null ? "" : json.optString("title");
        this.content = json == null ? "" : json.optString("content");
        this.url = json == null ? "" : json.optString("url");
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
