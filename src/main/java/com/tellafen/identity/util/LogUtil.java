/*
 * Offers a logging call, e, that does nothing with its arguments.
 */
package com.tellafen.identity.util;

/**
 * 公共log类，当前不输出日志
 */

public class LogUtil {
    public static void e(String tag, String msg) {
    }
}
