/*
 * Reads and writes string settings in the private SharedPreferences file MobileSign_Setting
 * through the application context. An absent key reads as an empty string, and apply() saves a
 * write in the background.
 */
package com.wk.mobilesignaar.i;

import android.content.Context;

/**
 * 服务器 sys/settings/getSettings 下发的配置，保存在本机：
 * showReg、showWX、appmark、allowRealName、d2pUrl、projectid、writingRec
 */
public class Setting {
    private static final String SP_NAME = "MobileSign_Setting";

    public static String getSetting(Context context, String key) {
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setSetting(Context context, String key, String value) {
        context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
