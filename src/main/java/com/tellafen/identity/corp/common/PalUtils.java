/*
 * Helpers shared by the company-verification screens. The click debounce that BaseActivity relies
 * on and the single Toast keep static state, which every caller in the process shares. The picture
 * helpers work as a pipeline: they locate or copy a picked image, decode it at screen scale,
 * compress it under a byte limit, and expose files through the SDK's FileProvider.
 */
package com.tellafen.identity.corp.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.widget.EditText;
import android.widget.Toast;

import com.tellafen.identity.model.CorpInfoModel;
import com.tellafen.identity.util.BitmapManager;
import com.tellafen.identity.wk.utils.WKUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

/**
 * 企业认证公用方法
 */
public class PalUtils {
    private static final long D_CLICK_TIME = 500;
    /**
     * Starting at minus the interval means the first click is never a double click, even when
     * uptime is under 500 ms: at now 100, the gap is 100 - (-500) = 600.
     */
    private static long lastClickTime = -D_CLICK_TIME;
    /**
     * One Toast is reused so that a new text replaces the visible one; it is built from the
     * application context so it does not hold an Activity.
     */
    private static Toast mToast;

    /**
     * 两次点击间隔不足 500 毫秒视为快速双击
     */
    public static boolean isDClick() {
        long now = SystemClock.uptimeMillis();
        boolean isDClick = now >= lastClickTime && now - lastClickTime < D_CLICK_TIME;
        // The time is updated on every call, so for clicks at 1000, 1300 and 1700 ms, both the
        // second and the third count as double clicks.
        lastClickTime = now;
        return isDClick;
    }

    /**
     * 金额输入：只允许数字，最多两位小数
     */
    public static void filterPrice(EditText editText) {
        // This replaces any filters already set on the field.
        editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Builds the text as it would read after the edit; returning null accepts the edit
                // and "" rejects it. Typing 5 into "12.34" gives "12.345", which fails the
                // pattern, so the key is dropped; "" and "." both pass.
                String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                        + dest.subSequence(dend, dest.length());
                return result.matches("\\d*(\\.\\d{0,2})?") ? null : "";
            }
        }});
    }

    /**
     * 在主线程显示（提交接口的线程也会调用）
     */
    public static void showShortToast(final Context context, final String msg) {
        // The toast is always posted, even from the main thread, so it appears on a later pass of
        // the main loop.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mToast == null) {
                    mToast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
                } else {
                    mToast.setText(msg);
                }
                mToast.show();
            }
        });
    }

    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * 发送带企业认证信息的广播
     */
    public static void sendBrc(Context context, CorpInfoModel corpInfoModel, String action) {
        Intent intent = new Intent(action);
        intent.putExtra("ITT_MODEL", corpInfoModel);
        context.sendBroadcast(intent);
    }

    public static String getCachePath(Context context) {
        // Uses internal cache when external storage is unavailable.
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 按屏幕像素数采样解码图片
     */
    public static Bitmap decodeBitmap(String path, Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        // Caps decoded pixels at the screen's pixel count. A 4000x3000 file on a 1080x1920 screen
        // gives sqrt(12000000/2073600) ≈ 2.4, which rounds up to 3 and then to 4, so 1000x750 is
        // decoded.
        opts.inSampleSize = BitmapManager.computeSampleSize(opts, -1, dm.widthPixels * dm.heightPixels);
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, opts);
    }

    /**
     * JPEG 压缩，质量逐级降低，直到不超过 maxSize 字节
     */
    public static byte[] compressBitmapToBytesBySize(Bitmap bitmap, int maxSize) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality steps down by 10 and stops at 10 even if the output is still above maxSize, so
        // the result can exceed the limit.
        while (out.size() > maxSize && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }

    /**
     * 相册选择的图片路径；非文件 uri 时复制到缓存目录
     */
    public static String getPicPath(Context context, Intent data) {
        Uri uri = data.getData();
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Non-file URIs are copied to a file named by the current time in the cache directory; any
        // failure while reading or writing returns null.
        File file = new File(getCachePath(context), System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            WKUtils.byte2File(out.toByteArray(), file.getAbsolutePath());
        } catch (Exception e) {
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * 文件 uri 转为本 SDK FileProvider 的 content uri
     */
    public static Uri getContentUriFromUri(Context context, Uri uri) {
        // The authority must match the provider declaration; FileProvider rejects files outside
        // its configured paths with IllegalArgumentException.
        String authority = context.getApplicationInfo().processName + ".identity.provider";
        return FileProvider.getUriForFile(context, authority, new File(uri.getPath()));
    }
}
