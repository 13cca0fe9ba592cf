/*
 * Turns text into the lowercase hex digest of its UTF-8 bytes: MD5 for encrypt and digest, SHA-256
 * for hash, all through one helper.
 */
package com.lanrato.riversdk.common.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signs and hashes: lowercase hex of a digest of the text's UTF-8 bytes.
 */
public class EncryptUtils {

    /**
     * MD5.
     */
    public static String encrypt(String s) {
        return hex("MD5", s);
    }

    /**
     * The request sign; same as encrypt.
     */
    public static String digest(String s) {
        return encrypt(s);
    }

    /**
     * SHA-256.
     */
    public static String hash(String s) {
        return hex("SHA-256", s);
    }

    private static String hex(String algorithm, String s) {
        try {
            // String.valueOf turns a null input into the text "null", which is then hashed like
            // any other string.
            byte[] bytes = MessageDigest.getInstance(algorithm)
                    .digest(String.valueOf(s).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Masking with 0xf drops the sign bits. For example, byte 0xF0 shifted right gives
                // -1, and -1 & 0xf gives 15, written 'f'.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Wraps the checked exception as an unchecked one, so callers need no try.
            throw new IllegalStateException(e);
        }
    }
}
