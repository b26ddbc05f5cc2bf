/*
 * Holds mutable static settings for interfaceCode messages and builds their request timestamp.
 */
package com.tellafen.identity.config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 身份认证接口（interfaceCode 报文）的配置
 */
public class HbTxConfig {
    /** macValue 的算法 */
    public static String codeType = "SHA256";
    /** 返回报文 macValue 的密钥 */
    public static String returnMacKey = "YOUR_RETURN_MAC_KEY";

    public static String RequestTime() {
        // Returns a 14-digit yyyyMMddHHmmss string in the device time zone, using a new formatter
        // on each call.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
    }
}
