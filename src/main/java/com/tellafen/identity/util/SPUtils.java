/*
 * Stores and reads string values in one private SharedPreferences file; both methods lock on the
 * class, and commit writes synchronously before setValue returns.
 */
package com.tellafen.identity.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * sharedPreferences工具类
 */
public class SPUtils {

    private static final String SP_NAME = "sdk-identity";

    public static synchronized void setValue(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }
    public static synchronized String getValue(Context context, String key){
        SharedPreferences sp = context.getSharedPreferences(SP_NAME,Context.MODE_PRIVATE);
        // A key that was never set reads as "", not null.
        return sp.getString(key, "");
    }
}
