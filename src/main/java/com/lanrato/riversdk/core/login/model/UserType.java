package com.lanrato.riversdk.core.login.model;

/**
 * How the current account logged in. The names are also the strings the game sends for a
 * platform ("FACEBOOK_TYPE", ...) and the userType the SDK server answers.
 */
public enum UserType {
    NULL_TYPE, GUEST_TYPE, FACEBOOK_TYPE, GOOGLE_TYPE, TWITTER_TYPE, HUAWEI_TYPE;

    /**
     * The constant of that name; NULL_TYPE for null or an unknown name.
     */
    public static UserType toUserType(String name) {
        if (name != null) {
            // Matching is exact and case-sensitive, so "facebook_type" or "" gives NULL_TYPE
            // rather than an error.
            for (UserType type : values()) {
                if (type.name().equals(name)) {
                    return type;
                }
            }
        }
        return NULL_TYPE;
    }
}
