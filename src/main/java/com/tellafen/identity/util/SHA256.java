/*
 * Computes an HMAC-SHA256 of the UTF-8 bytes of data, keyed with the UTF-8 bytes of key, and
 * returns the digest as uppercase hex.
 */
package com.tellafen.identity.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 接口报文的 macValue（codeType 为 SHA256）：以 macKey 为密钥的 HmacSHA256，大写十六进制
 */
public class SHA256 {

    public static String getHmacMd5Str(String key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
            // Masking with 0xff turns a signed byte such as -1 into 255, so it prints as FF. The
            // 32-byte digest therefore always yields 64 characters.
            hex.append(String.format("%02X", b & 0xff));
        }
        return hex.toString();
    }
}
