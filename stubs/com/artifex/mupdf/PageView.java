/*
 * Stand-in for MuPDF's PageView (this code base's fork): one page, drawn by the core (PDFBox) into
 * a bitmap of its size. The statics describe the page that ReaderView placed last.
 */
package com.artifex.mupdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.ViewGroup;

public class PageView extends ViewGroup {
    /** View pixels per page unit when the page fits the reader. */
    public static float mSourceScale = 1.0f;
    /** View pixels per page unit as shown: mSourceScale times ReaderView.mScale. */
    public static float scale = 1.0f;
    /** How far the page's left and top edges lie left of and above the reader's (negative while inset). */
    public static float templeftoff;
    public static float temptopoff;
    /** The page's size on screen, in pixels. */
    public static int width;
    public static int height;

    MuPDFCore mCore;
    protected int mPageNumber;
    /** Page size in page units. */
    PointF mSize;
    private Bitmap mEntire;

    public PageView(Context c) {
        super(c);
        setWillNotDraw(false);
    }

    public void setPage(int page, PointF size) {
        mPageNumber = page;
        mSize = size;
    }

    boolean isDrawFinished() {
        return mEntire != null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mEntire == null && r > l && b > t) {
            mEntire = Bitmap.createBitmap(r - l, b - t, Bitmap.Config.ARGB_8888);
            mCore.drawPage(mEntire, mPageNumber);
        }
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, r - l, b - t);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mEntire != null) {
            canvas.drawBitmap(mEntire, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
    }
}
