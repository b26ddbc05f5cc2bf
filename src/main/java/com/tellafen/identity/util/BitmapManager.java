/*
 * Image helpers used by the verification screens: conversion between Base64 and Bitmap, scaling,
 * and downsampled decoding. For downsampling, a first bounds-only decode fills outWidth and
 * outHeight, and computeSampleSize turns those into inSampleSize for the real decode.
 */
package com.tellafen.identity.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 图片工具：Base64 转换、缩略图、缩放
 */
public class BitmapManager {

    public static Bitmap base64ToBitmap(String base64) {
        // Malformed Base64 throws IllegalArgumentException, and bytes that are not an image make
        // decodeByteArray return null.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        // The DEFAULT flag inserts line breaks into long output.
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    /**
     * 读取图片文件的缩略图，像素数不超过 480*800
     */
    public static Bitmap createImageThumbnail(String filePath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);
        // A 3264x2448 file gives sqrt(7990272/384000) ≈ 4.56, so lowerBound is 5; that rounds up
        // to 8, and 408x306 is decoded.
        opts.inSampleSize = computeSampleSize(opts, -1, 480 * 800);
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, opts);
    }

    public static Bitmap zoomImage(Bitmap bitmap, double newWidth, double newHeight) {
        Matrix matrix = new Matrix();
        // Width and height scale independently, so the aspect ratio is kept only if the targets
        // share it.
        matrix.postScale((float) newWidth / bitmap.getWidth(), (float) newHeight / bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 解码的采样率：短边不小于 minSideLength、像素数不超过 maxNumOfPixels（-1 表示不限），
     * 不大于 8 时取 2 的幂，否则取 8 的倍数
     */
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        // lowerBound is the smallest factor that keeps the pixel count within the limit;
        // upperBound is the largest factor that keeps both sides at least minSideLength.
        int lowerBound = maxNumOfPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = minSideLength == -1 ? 128
                : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
        int initialSize;
        if (upperBound < lowerBound) {
            initialSize = lowerBound;
        } else if (maxNumOfPixels == -1 && minSideLength == -1) {
            initialSize = 1;
        } else if (minSideLength == -1) {
            initialSize = lowerBound;
        } else {
            initialSize = upperBound;
        }
        if (initialSize > 8) {
            // Above 8, the size rounds up to a multiple of 8: 10 gives 16 and 17 gives 24.
            return (initialSize + 7) / 8 * 8;
        }
        int roundedSize = 1;
        while (roundedSize < initialSize) {
            roundedSize <<= 1;
        }
        return roundedSize;
    }
}
