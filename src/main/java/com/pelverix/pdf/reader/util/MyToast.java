/*
 * Shows a short toast; like any Toast, call it from a thread with a Looper.
 */
package com.pelverix.pdf.reader.util;

import android.content.Context;
import android.widget.Toast;

public class MyToast {

    public static void shortToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
