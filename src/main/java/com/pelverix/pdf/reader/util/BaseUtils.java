/*
 * Turns a bitmap or a file's bytes into Base64 text; NO_WRAP keeps the result on one line.
 */
package com.pelverix.pdf.reader.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class BaseUtils {

    /** 图片的 PNG 编码（Base64） */
    public static String Bitmap2base64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static String encodeBase64File(String path) throws IOException {
        // The whole file is read into memory at once, and an unreadable path throws IOException.
        return Base64.encodeToString(Files.readAllBytes(new File(path).toPath()), Base64.NO_WRAP);
    }
}
