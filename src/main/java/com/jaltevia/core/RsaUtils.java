/*
 * Wraps RSA encryption with a Base64 X.509 public key, decryption with a Base64 PKCS#8 private
 * key, and SHA1withRSA signing. Data longer than one RSA block is split into fixed-size chunks,
 * each chunk goes through its own doFinal, and the outputs are concatenated. encryptToBase64 and
 * sign catch every exception, log it via KarmaLog and return null, while encryptWithPublicKey and
 * decryptWithPrivateKey throw to the caller. Their String results are single-line Base64 with +
 * and / swapped for - and _.
 */
package com.jaltevia.core;

import android.os.Build;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * RSA加密解密签名工具
 */
public class RsaUtils {

    /**
     * Read from the string table when the class initializes, so StringTables.loadTables must have
     * run before RsaUtils is first used, or initialization fails on the null array.
     */
    private static final String charsetName = StringTables.strings[159];

    /**
     * 加密
     *
     * @param data   待加密数据
     * @param pubKey 公钥
     * @return 加密后的数据
     */
    public static String encryptToBase64(byte[] data, String pubKey) {
        String result = null;
        try {
            // 得到公钥对象
            byte[] decodedKey = Base64.decode(pubKey, 2);
            // Flag 2 on both decode and encode is Base64.NO_WRAP.
            X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(decodedKey);

            // API 28 及以上不指定BC提供者
            KeyFactory keyFactory;

            // If the BC provider is absent below API 28, getInstance throws and the method returns
            // null.
            if (Build.VERSION.SDK_INT >= 28) {
                keyFactory = KeyFactory.getInstance("RSA");
            } else {
                keyFactory = KeyFactory.getInstance("RSA", "BC");
            }
            PublicKey pubk = keyFactory.generatePublic(x509KeySpec);

            // 对数据进行加密
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, pubk);

            // A null data array fails here and is caught, so the method returns null.
            int inputLen = data.length;
            // 根据密钥长度加密，1024=117，2048=245
            int encryptBlock = 117;

            // 加密后的字节数组
            byte[] encryptBuffer;
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int offSet = 0;

            // 对数据分段加密
            while (inputLen - offSet > 0) {
                // Each chunk except the last is 117 bytes, which is 128 minus 11 bytes of PKCS#1
                // padding for a 1024-bit key, and each chunk encrypts to one key-size block: 300
                // bytes give chunks of 117, 117 and 66 and, with a 1024-bit key, 384 output bytes.
                if (inputLen - offSet > encryptBlock) {
                    encryptBuffer = cipher.doFinal(data, offSet, encryptBlock);
                } else {
                    encryptBuffer = cipher.doFinal(data, offSet, inputLen - offSet);
                }
                buffer.write(encryptBuffer, 0, encryptBuffer.length);

                // offSet is always a multiple of 117, so this steps to the next one: from 117 it
                // becomes (117/117 + 1) × 117 = 234.
                int i = offSet / encryptBlock + 1;
                offSet = i * encryptBlock;
            }

            byte[] encryptedData = buffer.toByteArray();
            buffer.close();

            // 编码为URL安全的Base64（+替换为-，/替换为_）
            result = Base64.encodeToString(encryptedData, 2).replace('+', '-').replace('/', '_');
        } catch (Exception e) {
            KarmaLog.logException("RSAUtils-encrypt:" + e.toString());
        }
        return result;
    }

    /**
     * RSA公钥加密
     * 参数1：待加密数据
     * 参数2：公钥
     */
    public static byte[] encryptWithPublicKey(byte[] data, String pubKey) throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        //base64解码
        byte[] decodedKey = Base64Codec.decode(pubKey);
        // Unlike encryptToBase64, the key is decoded by Base64Codec and the KeyFactory never names
        // the BC provider.
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(decodedKey);

        // 指定密钥算法为RSA
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");

        // 获取公钥对象
        PublicKey pubk = keyFactory.generatePublic(x509KeySpec);

        // 对数据进行加密
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pubk);

        int inputLen = data.length;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int offSet = 0;

        // 加密后的字节数组
        byte[] encryptBuffer;

        // 根据密钥长度加密，1024=117，2048=245
        int encryptBlock = 117;

        // 对数据分段加密
        while (inputLen - offSet > 0) {
            // Uses the same 117-byte chunking as encryptToBase64, but returns the raw concatenated
            // ciphertext without Base64.
            if (inputLen - offSet > encryptBlock) {
                encryptBuffer = cipher.doFinal(data, offSet, encryptBlock);
            } else {
                encryptBuffer = cipher.doFinal(data, offSet, inputLen - offSet);
            }
            buffer.write(encryptBuffer, 0, encryptBuffer.length);

            int i = offSet / encryptBlock + 1;
            offSet = i * encryptBlock;
        }

        byte[] encryptedData = buffer.toByteArray();
        buffer.close();

        return encryptedData;

    }

    /**
     * RSA私钥解密
     * 参数1：待解密数据
     * 参数2：私钥
     */
    public static byte[] decryptWithPrivateKey(byte[] data, String privKey) throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        //base64解码
        byte[] decodedKey = Base64Codec.decode(privKey);

        // PKCS8EncodedKeySpec是以ASN.1的类型PrivateKeyInfo的编码表示的私钥
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(decodedKey);

        // 创建密钥工厂，用来产生密钥实例
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");

        // 生成私钥
        PrivateKey priv = keyFactory.generatePrivate(pkcs8KeySpec);

        String algorithm = keyFactory.getAlgorithm();

        // 创建密码器，由transform，mode，padding构成，其中mode，padding可选
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

        // 初始化密码器，解密模式
        cipher.init(Cipher.DECRYPT_MODE, priv);

        // 密码器分段解密（分段解密为了解决数据的大小限制）
        int inputLen = data.length;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int offSet = 0;

        // 解密后的字节数组
        byte[] decryptBuffer;

        // 根据密钥长度解密，1024=128
        int decryptBlock = 128;

        // 对数据分段解密
        while (inputLen - offSet > 0) {
            // Ciphertext is read in 128-byte blocks, one block per 1024-bit key, and each block is
            // decrypted alone: the 384 bytes from the example above give back 117 + 117 + 66 = 300
            // bytes.
            if (inputLen - offSet > decryptBlock) {
                decryptBuffer = cipher.doFinal(data, offSet, decryptBlock);
            } else {
                decryptBuffer = cipher.doFinal(data, offSet, inputLen - offSet);
            }

            buffer.write(decryptBuffer, 0, decryptBuffer.length);

            // Advances by exactly one 128-byte block, as the encrypt loops do with 117.
            int i = offSet / decryptBlock + 1;
            offSet = i * decryptBlock;
        }

        byte[] decryptedData = buffer.toByteArray();
        buffer.close();

        return decryptedData;

    }

    /**
     * RSA私钥加签名
     *
     * @param data       待签名数据
     * @param privateKey 私钥
     * @return 加签后的数据
     */
    public static String sign(String data, String privateKey) {
        String result = null;
        try {
            // 得到私钥对象
            byte[] decodedKey = Base64.decode(privateKey, 2);
            PKCS8EncodedKeySpec x509KeySpec = new PKCS8EncodedKeySpec(decodedKey);

            // API 28 及以上不指定BC提供者
            KeyFactory keyFactory;

            if (Build.VERSION.SDK_INT >= 28) {
                keyFactory = KeyFactory.getInstance("RSA");
            } else {
                keyFactory = KeyFactory.getInstance("RSA", "BC");
            }

            PrivateKey priv = keyFactory.generatePrivate(x509KeySpec);

            // 用私钥对信息生成数字签名
            Signature signature = Signature.getInstance("SHA1WithRSA");
            // The text is encoded with charsetName before signing, so a verifier must hash the
            // same bytes; the same text in another charset gives a different signature.
            signature.initSign(priv);

            // 传入字符串明文数据
            signature.update(data.getBytes(charsetName));

            // 获取签名
            byte[] signedData = signature.sign();

            // 编码为URL安全的Base64（+替换为-，/替换为_）
            result = Base64.encodeToString(signedData, 2).replace('+', '-').replace('/', '_');
        } catch (Exception e) {
            // A bad key, a missing provider or an unsupported charset is only logged, and the
            // caller sees null.
            KarmaLog.logException("RSAUtils-sign:" + e.toString());
        }
        return result;
    }
}
