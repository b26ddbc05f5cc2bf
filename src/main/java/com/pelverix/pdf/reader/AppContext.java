/*
 * Shows long or short toasts from code that holds no Activity, using the application context so
 * callers pass only the message.
 */
package com.pelverix.pdf.reader;

import android.widget.Toast;

import com.wk.mobilesign.application.MyApplication;

/**
 * 阅读器的全局提示。
 */
public class AppContext {

    public static void showToast(String msg) {
        Toast.makeText(MyApplication.getContext(), msg, Toast.LENGTH_LONG).show();
    }

    public static void showToastShort(String msg) {
        Toast.makeText(MyApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
