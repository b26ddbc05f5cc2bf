/*
 * Stand-in for the Baidu face SDK's MD5Utils: plain MD5, lower-case hex.
 */
package com.baidu.idl.face.platform.utils;

import java.security.MessageDigest;

public class MD5Utils {

    public static String encryption(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
