package com.lanrato.riversdk.common.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests for request signatures and file names.
 */
public class MD5Util {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes; a null input is hashed as "".
     */
    public static String getMd5(String source) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest((source == null ? "" : source).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops bytes above 127 turning negative, so each byte gives
                // exactly two hex digits and the result is always 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
