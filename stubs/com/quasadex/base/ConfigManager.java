/*
 * Stand-in for the seal SDK's ConfigManager: the seal settings that the app ships in assets/seal.properties,
 * and the seal server's address from the BaseSEALURL resource (key android.seal.net.server.url).
 */
package com.quasadex.base;

import android.content.Context;

import com.pelverix.pdf.reader.R;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class ConfigManager {
    public static final String SERVER_URL = "android.seal.net.server.url";
    private static final Properties settings = new Properties();
    private static Context context;

    public ConfigManager(Context context) {
        ConfigManager.context = context.getApplicationContext();
        loadServerConfig();
    }

    /** Reads the settings again (the stand-in's server settings are the ones the app ships). */
    public static synchronized void loadServerConfig() {
        try (Reader in = new InputStreamReader(context.getAssets().open("seal.properties"), StandardCharsets.UTF_8)) {
            settings.clear();
            settings.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("seal.properties 读取失败", e);
        }
        settings.setProperty(SERVER_URL, context.getString(R.string.BaseSEALURL).replaceAll("/+$", ""));
    }

    public String getLocalKeyValue(String key) {
        return settings.getProperty(key);
    }

    private static boolean flag(String key) {
        return Boolean.parseBoolean(settings.getProperty(key));
    }

    private static int number(String key) {
        return Integer.parseInt(settings.getProperty(key).trim());
    }

    public static int getSealEdition() {
        return number("android.seal.edition");
    }

    public static String getBaseSealAppName() {
        return settings.getProperty("android.seal.app.name");
    }

    public static String getBaseSealAppVersion() {
        return settings.getProperty("android.seal.app.version");
    }

    public static String getBaseSealVersion() {
        return settings.getProperty("android.seal.version");
    }

    public static boolean getSealTimestampEnable() {
        return flag("android.seal.timestamp.enable");
    }

    public static String getSealTimestampUrl() {
        return settings.getProperty("android.seal.timestamp.url");
    }

    /** true: the time stamp imprint is SM3, false: SHA1. */
    public static boolean getSealTimestampAlg() {
        return flag("android.seal.timestamp.sm3");
    }

    public static String getSealServerNetUrl() {
        return settings.getProperty(SERVER_URL);
    }

    public static boolean getShowTime() {
        return flag("android.seal.time.show");
    }

    public static int getSealTimeFormat() {
        return number("android.seal.time.format");
    }

    public static String getSealTimeFontName() {
        return settings.getProperty("android.seal.time.font.name");
    }

    public static int getSealTimeFontSize() {
        return number("android.seal.time.font.size");
    }

    public static int getSealTimeFontColor() {
        return number("android.seal.time.font.color");
    }

    public static String getSealTimePosition() {
        return settings.getProperty("android.seal.time.position");
    }

    public static boolean getSealTimeFontEnable() {
        return flag("android.seal.time.font.enable");
    }
}
