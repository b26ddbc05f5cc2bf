/*
 * Encrypts and decrypts interface message strings as UTF-8 with DES; both directions build a fresh
 * Cipher from the key through cipher.
 */
package com.tellafen.identity.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 接口报文 DES 加解密：DES/ECB/PKCS5Padding，密钥取 key 的前 8 个字节，密文为 Base64
 */
public class DES {

    public static String encrypt(String data, String key) throws Exception {
        byte[] bytes = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(StandardCharsets.UTF_8));
        // NO_WRAP keeps the ciphertext on one line, and decrypt's DEFAULT decoding also accepts
        // wrapped input.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static String decrypt(String data, String key) throws Exception {
        byte[] bytes = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.DEFAULT));
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        // Throws InvalidKeyException when the key has fewer than 8 UTF-8 bytes; any bytes past the
        // eighth are ignored.
        DESKeySpec keySpec = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
        return cipher;
    }
}
