package com.lanrato.riversdk.common.utils;

/**
 * String checks: null and "" count as empty.
 */
public class StringVerifyUtil {

    public static boolean isEmpty(String str) {
        // A string of spaces only is not empty here.
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
}
