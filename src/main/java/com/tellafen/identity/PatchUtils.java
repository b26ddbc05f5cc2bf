/*
 * Adjusts messages returned by the interface before they are shown.
 */
package com.tellafen.identity;

import android.content.Context;
import android.text.TextUtils;

/**
 * 接口返回信息的修正
 */
public class PatchUtils {

    /**
     * 空信息换成“认证失败”，活体失败的英文信息换成中文
     */
    public static String changeMsg(Context context, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return "认证失败";
        }
        // Both substrings must appear, and case matters: "liveness failed" is replaced, but "Live
        // Fail" is not.
        if (msg.contains("live") && msg.contains("fail")) {
            return "活体检测失败！";
        }
        return msg;
    }
}
