/*
 * Logs under one tag. d calls String.format only when arguments are given, so argument-free text
 * containing % is logged as is.
 */
package com.quasadex.pdf.seal.util;

import android.util.Log;

/**
 * 签章模块的日志。
 */
public class FLog {
    private static final String TAG = "PDFSeal";

    public static void d(String format, Object... args) {
        Log.d(TAG, args.length == 0 ? format : String.format(format, args));
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
