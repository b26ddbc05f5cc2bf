/*
 * Draws finger strokes into an off-screen ARGB bitmap and paints that bitmap in onDraw, so strokes
 * persist between frames. Touches draw onto mCanvas with one shared paint, whose color and
 * transfer mode switch between pen and eraser. Listeners hear start, move, end and clear. The
 * result can be copied whole or cropped to its non-transparent bounds.
 */
package com.pelverix.pdf.reader.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 手写板：在透明画布上书写，橡皮擦回透明。
 */
public class SignaturePad extends View {

    public interface OnSignedListener {
        void onStartSigning(float x, float y);

        void onSigning(float x, float y);

        void onSigned();

        void onClear();
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private float mLastX;
    private float mLastY;
    /**
     * Becomes false when any stroke ends, eraser strokes included, and only clear() sets it back
     * to true, so it does not reflect pixel content.
     */
    private boolean mIsEmpty = true;
    private OnSignedListener mListener;

    public SignaturePad(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setColor(Color.BLACK);
        mPaint.setStrokeWidth(3);
    }

    public void setPenColor(int color) {
        mPaint.setXfermode(null);
        mPaint.setColor(color);
    }

    /** 橡皮：以 color 覆盖（透明色即擦除） */
    public void setEraColor(int color) {
        // SRC writes the paint color with its alpha instead of blending, so Color.TRANSPARENT
        // clears pixels. setPenColor removes the mode again to restore normal drawing.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        mPaint.setColor(color);
    }

    public void setWidth(float width) {
        mPaint.setStrokeWidth(width);
    }

    public void setOnSignedListener(OnSignedListener listener) {
        mListener = listener;
    }

    public boolean isEmpty() {
        return mIsEmpty;
    }

    public void clear() {
        if (mBitmap != null) {
            mBitmap.eraseColor(Color.TRANSPARENT);
        }
        mIsEmpty = true;
        invalidate();
        if (mListener != null) {
            mListener.onClear();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new bitmap is made at the new size and the old one is drawn into it at the origin, so
        // strokes are kept and shrinking cuts off the rest. A zero size keeps the old bitmap.
        if (w > 0 && h > 0) {
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(bitmap);
            if (mBitmap != null) {
                mCanvas.drawBitmap(mBitmap, 0, 0, null);
            }
            mBitmap = bitmap;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before the first non-zero size there is nothing to draw on, so touches are not consumed.
        if (mCanvas == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = x;
                mLastY = y;
                // Drawing a point on down makes a plain tap leave a dot.
                mCanvas.drawPoint(x, y, mPaint);
                if (mListener != null) {
                    mListener.onStartSigning(x, y);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                mCanvas.drawLine(mLastX, mLastY, x, y, mPaint);
                mLastX = x;
                mLastY = y;
                if (mListener != null) {
                    mListener.onSigning(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                mIsEmpty = false;
                if (mListener != null) {
                    mListener.onSigned();
                }
                break;
            // Other actions, such as cancel or extra pointers, are not consumed and skip the
            // redraw.
            default:
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }
    }

    /** 整个手写板的图片（透明背景） */
    public Bitmap getTransparentSignatureBitmap() {
        // Returns an immutable copy, so later strokes or clear() do not change it; null before the
        // view has a size.
        return mBitmap == null ? null : mBitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    /** 裁去图片四周的透明部分；全透明时返回 null */
    public Bitmap getTransparentSignatureBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int left = w;
        int top = h;
        int right = -1;
        int bottom = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Tracks the bounding box of every pixel with non-zero alpha. Pixels at (2,3) and
                // (5,7) give left 2, top 3, right 5 and bottom 7, which is a 4 by 5 crop.
                if (Color.alpha(pixels[y * w + x]) != 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        // right stays -1 only when no pixel had any alpha.
        if (right < 0) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
    }
}
