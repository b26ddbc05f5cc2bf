/*
 * Static helpers for device ids, random and time-based codes, phone and email checks, date
 * formatting and parsing, first-show flags, a fast-click guard, Uri-to-path lookup and file size,
 * MD5 and Base64 work. Most methods are stateless; the only shared mutable state is the last click
 * time used by isFastClick.
 */
package com.wk.mobilesign.utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

public class WKUtils {
    /**
     * Separate preferences file holding the "file" and "camera" first-show flags, both of which
     * read as true until set.
     */
    private static final String FIRST_SHOW = "WKUtils_firstShow";
    /**
     * Epoch millis of the previous isFastClick call; starting at 0 makes the first call count as
     * slow.
     */
    private static long lastClickTime = 0;

    //设备id：ANDROID_ID，取不到时用 getID()
    @SuppressLint("HardwareIds")
    public static String GetDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(androidId) ? getID() : androidId;
    }

    //由设备硬件信息得出的伪唯一 id
    public static String getID() {
        // Appends to "35" each build field's length modulo 10, so a 5-letter BRAND adds the digit
        // 5; this string and the fingerprint plus hardware string are hashed into the two halves
        // of a UUID, so the result stays the same for the same hardware and build but is not
        // guaranteed unique.
        String devIdShort = "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10
                + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10;
        return new UUID(devIdShort.hashCode(), (Build.FINGERPRINT + Build.HARDWARE).hashCode()).toString().replace("-", "");
    }

    public static String getUUId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    //通用唯一码：时间 + 随机数
    public static String GetUniversalCodeUtils() {
        // 14-digit timestamp to the second plus the first 8 uppercase hex characters of a random
        // UUID, 22 characters in all.
        return GetStringDateOnlyNumber() + UUID.randomUUID().toString().replace("-", "").substring(0, 8).toUpperCase(Locale.US);
    }

    public static boolean isPhone(String phone) {
        // Accepts exactly 11 digits starting with 1 whose second digit is 3 to 9, e.g.
        // 13812345678; null or empty returns false before the regex runs.
        return !TextUtils.isEmpty(phone) && Pattern.matches("^1[3-9]\\d{9}$", phone);
    }

    public static boolean isEmail(String email) {
        return !TextUtils.isEmpty(email) && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
    }

    public static String GetStringDateOnlyNumber() {
        // A new formatter per call, since SimpleDateFormat is not thread-safe; the time is in the
        // device's time zone.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
    }

    public static String GetStringDateOnlyNumber1() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
    }

    public static String GetStringDate(long time) {
        return GetStringDate(new Date(time));
    }

    public static String GetStringDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date);
    }

    public static Date GetDateString(String date) {
        // Tries date plus time first, then date only; text matching neither gives the epoch Date
        // instead of null, so callers cannot tell a parse failure from that instant.
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(date);
        } catch (ParseException e) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date);
            } catch (ParseException e1) {
                return new Date(0);
            }
        }
    }

    public static boolean isFirstShowFile(Context context) {
        return context.getSharedPreferences(FIRST_SHOW, Context.MODE_PRIVATE).getBoolean("file", true);
    }

    public static void setFirstShowFile(Context context, boolean isFirst) {
        context.getSharedPreferences(FIRST_SHOW, Context.MODE_PRIVATE).edit().putBoolean("file", isFirst).apply();
    }

    public static boolean isFirstShowCamera(Context context) {
        return context.getSharedPreferences(FIRST_SHOW, Context.MODE_PRIVATE).getBoolean("camera", true);
    }

    public static void setFirstShowCamera(Context context, boolean isFirst) {
        SharedPreferences sp = context.getSharedPreferences(FIRST_SHOW, Context.MODE_PRIVATE);
        sp.edit().putBoolean("camera", isFirst).apply();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    //两次点击间隔不到 1 秒算快速点击
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        // True when under 1000 ms passed since the previous call, e.g. calls at 5000 and 5800 give
        // true; the time is stored even for a fast click, so taps every 900 ms keep returning
        // true.
        boolean fast = now - lastClickTime < 1000;
        lastClickTime = now;
        return fast;
    }

    //由 file:// 或 content:// 的 Uri 得到文件路径，得不到时抛出异常
    public static String getPathFromUri(Context context, Uri uri) {
        // file Uris carry the path directly; any other scheme is looked up through the DATA column
        // of the content resolver.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            try {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0 && cursor.moveToFirst()) {
                    path = cursor.getString(index);
                }
            } finally {
                cursor.close();
            }
        }
        // A null or empty cursor, a missing column or a path whose file does not exist all end in
        // this exception, never in a null return.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            throw new IllegalArgumentException("no file path for " + uri);
        }
        return path;
    }

    public static String getFileSize(File file) {
        long size = file.length();
        DecimalFormat df = new DecimalFormat("#.00");
        // Units step by 1024, e.g. 1536 bytes gives 1.50KB, while sizes under 1024 print as whole
        // bytes such as 5B.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    public static String getFileMD5(String path) {
        // Hashes in 8 KB chunks so large files are never loaded whole; any failure, including a
        // missing file, returns an empty string.
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String encodeBase64File(String path) throws Exception {
        File file = new File(path);
        // The whole file goes into one array sized from its length; the loop repeats because one
        // read may return fewer bytes than asked.
        byte[] buffer = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int off = 0;
            while (off < buffer.length) {
                int n = in.read(buffer, off, buffer.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
        }
        return Base64.encodeToString(buffer, Base64.NO_WRAP);
    }
}
