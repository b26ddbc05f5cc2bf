/*
 * Holds one pen-width option for LineSelAdapter, which shows the bitmap and a label built from
 * name and width; width is kept as text.
 */
package com.pelverix.pdf.reader.beans;

import android.graphics.Bitmap;

/**
 * 笔粗细选项：名称、示意图与宽度。
 */
public class LineSelBean {
    private String name;
    private Bitmap bitmap;
    private String width;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }
}
