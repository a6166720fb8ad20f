/*
 * Encrypts and decrypts strings with AES in CBC mode. aesEncrypt draws a fresh 16-byte IV on each
 * call, puts it in front of the cipher text and Base64-encodes the result. aesDecrypt reverses
 * these steps and reads the IV back from the first 16 bytes. Both methods derive the same key each
 * time, so aesEncrypt output round-trips through aesDecrypt.
 */
package com.lanrato.riversdk.common.encrypt;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of the purchase data kept on disk for resupply: AES/CBC/PKCS5Padding with a
 * random IV written before the cipher text, the whole Base64 encoded.
 */
public class AESUtils {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private static final int IV_LENGTH = 16;

    private static SecretKeySpec key() throws Exception {
        // MD5 gives 16 bytes, so the key is AES-128, and the same fixed input yields the same key
        // on every call.
        byte[] key = MessageDigest.getInstance("MD5").digest("RiverSDK.resupply".getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(key, "AES");
    }

    public static String aesEncrypt(String data) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        // A new random IV per call makes equal plaintexts encrypt differently; it needs no
        // separate storage because it travels in the output.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
        // Layout is IV in bytes 0-15, then cipher text; e.g. a 5-byte string pads to one 16-byte
        // block, so out is 32 bytes.
        byte[] out = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, out, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String aesDecrypt(String data) throws Exception {
        byte[] in = Base64.decode(data, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // Input that decodes to fewer than 16 bytes throws here when the IV is built.
        cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(in, 0, IV_LENGTH));
        return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
    }
}
