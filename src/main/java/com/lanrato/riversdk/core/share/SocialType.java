package com.lanrato.riversdk.core.share;

/**
 * Apps that SocialShareManager can invite through.
 */
public enum SocialType {
    /**
     * Passed to SocialShareManager.shareToSocialApp to pick the app the invite goes through.
     */
    MESSENGER_TYPE, LINE_TYPE, FACEBOOK_TYPE
}
