/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding. The raw bytes of the key
 * string are used directly as the AES key, and the ciphertext travels as Base64 text. Both methods
 * print the stack trace and return null on any failure, for example a key whose byte length is not
 * 16, 24 or 32.
 */
package com.jaltevia.core;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    /**
     * 加密
     * @param key 秘钥
     * @param plain 明文
     * @return 返回base64 编码的密文
     */
    public static String encrypt( String key, String plain) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(),"AES");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            // The plaintext is encoded with the platform default charset, while decrypt rebuilds
            // text as UTF-8, so a round trip gives back the same string when the default is UTF-8,
            // as it is on Android.
            byte[] encrypted = cipher.doFinal(plain.getBytes());
            return Base64.encodeToString(encrypted,Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 解密
     * @param key 秘钥
     * @param cipher 密文 base64 编码
     * @return 返回明文
     */
    public static String decrypt( String key , String cipher) {
        try {

            // Decoding with DEFAULT skips the line breaks that encodeToString with DEFAULT adds to
            // its output.
            byte[] cipherBytes = Base64.decode(cipher.getBytes(), Base64.DEFAULT);
            Cipher  dCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(),"AES");
            dCipher.init(Cipher.DECRYPT_MODE,keySpec);
            byte[] decrypted = dCipher.doFinal(cipherBytes);
            return new String(decrypted,"UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
