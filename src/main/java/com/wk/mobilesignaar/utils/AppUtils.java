/*
 * Opens ToScanActivity with the QR content plus the stored passCode, commonCert, userId,
 * authSealSN set and isCompany value, each read from SPUtils at call time.
 */
package com.wk.mobilesignaar.utils;

import android.app.Activity;
import android.content.Intent;

import com.wk.mobilesignaar.activity.ToScanActivity;

import java.io.Serializable;

/**
 * 扫码入口
 */
public class AppUtils {

    /**
     * 打开扫码页，带上当前登录用户的信息（与推送打开时相同）
     *
     * @param content 二维码内容；为空时在扫码页拍照或从相册识别
     */
    public static void toScan(Activity activity, String content) {
        activity.startActivity(new Intent(activity, ToScanActivity.class)
                .putExtra("content", content)
                .putExtra("passCode", SPUtils.getString("passCode", ""))
                .putExtra("commonCert", SPUtils.getString("commonCert", ""))
                .putExtra("userId", SPUtils.getString("userId", ""))
                .putExtra("authSealSNSet", (Serializable) SPUtils.getSet("authSealSN"))
                .putExtra("userType", SPUtils.getString("isCompany", "")));
    }
}
