/* Stand-in for the PKI SDK's enroll.alipay.Base64. */
package com.tellafen.crypto.enroll.alipay;

public class Base64 {
    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
