/*
 * Prints the page view as it currently looks by drawing it onto a white ARGB bitmap of the view's
 * size. The bitmap goes to PrintHelper with a job name that uses the 1-based page number.
 */
package com.quasadex.pdf.seal.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.print.PrintHelper;
import android.view.View;

import com.artifex.mupdf.MuPDFPageView;

/**
 * 打印当前页：把页面视图画成图片交给系统打印。fill 为 true 时铺满纸张，否则完整显示。
 */
public class PrintUtil {

    public void shotViewAsImage(View parent, MuPDFPageView pageView, boolean fill) {
        // A view not yet laid out has zero size, and a bitmap cannot be created with zero size, so
        // nothing happens.
        if (pageView == null || pageView.getWidth() == 0 || pageView.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(pageView.getWidth(), pageView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        pageView.draw(canvas);
        // Without system print support the bitmap is still built but not printed.
        if (PrintHelper.systemSupportsPrint()) {
            PrintHelper helper = new PrintHelper(parent.getContext());
            helper.setScaleMode(fill ? PrintHelper.SCALE_MODE_FILL : PrintHelper.SCALE_MODE_FIT);
            helper.printBitmap("PDF第" + (pageView.getCurrentPage() + 1) + "页", bitmap);
        }
    }
}
