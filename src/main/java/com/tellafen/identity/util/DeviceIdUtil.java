/*
 * Gives one identifier per device: the system value when it can be read, otherwise an id generated
 * once and read back through SPUtils afterwards.
 */
package com.tellafen.identity.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备标识：ANDROID_ID，取不到时用首次生成并保存的 UUID
 */
public class DeviceIdUtil {

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        // The stored id is read before any new one is made, so once saved, every later call
        // returns the same value.
        id = SPUtils.getValue(context, "deviceId");
        if (TextUtils.isEmpty(id)) {
            // A random UUID without dashes is 32 hex characters.
            id = UUID.randomUUID().toString().replace("-", "");
            SPUtils.setValue(context, "deviceId", id);
        }
        return id;
    }
}
