/*
 * Thin static wrappers over one private SharedPreferences file, fetched through the application
 * context on each call so a passed Activity is never held. Writes use apply(), so they reach disk
 * asynchronously, but reads in the same process see the new value at once.
 */
package com.wk.mobilesign.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.wk.mobilesign.application.MyApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * 本地保存的数据（SharedPreferences "MobileSign_APP"）
 */
public class SPUtils {

    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(PublicStaticFinalData.SPName, Context.MODE_PRIVATE);
    }

    private static SharedPreferences sp() {
        return sp(MyApplication.getContext());
    }

    public static String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public static String getString(Context context, String key) {
        // Missing keys read as an empty string, unlike the overload above that takes a caller
        // default.
        return sp(context).getString(key, "");
    }

    public static void setString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public static void setInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public static Set<String> getSet(String key) {
        // Returns a copy because the set SharedPreferences hands back must not be modified;
        // editing the copy changes nothing stored until setSet is called.
        return new HashSet<>(sp().getStringSet(key, new HashSet<String>()));
    }

    public static void setSet(String key, Set<String> value) {
        sp().edit().putStringSet(key, value).apply();
    }
}
