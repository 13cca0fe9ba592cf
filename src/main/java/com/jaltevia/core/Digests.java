/*
 * Hashes bytes, or a string's default-charset bytes, with a digest algorithm named in the string
 * table, and can hex-encode the result.
 */
package com.jaltevia.core;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Digests {

    /**
     * Builds a new MessageDigest on each call and needs StringTables loaded first; an unknown
     * algorithm becomes a RuntimeException.
     */
    static MessageDigest getDigest() {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance(StringTables.strings[166]);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }

        return digest;
    }

    public static byte[] digest2(byte[] input) {
        return getDigest().digest(input);
    }

    public static byte[] digestString(String data) {
        return digest2(data.getBytes());
    }

    public static String digestHex(String data) {
        return HexEncoder.encode(digestString(data));
    }
}
