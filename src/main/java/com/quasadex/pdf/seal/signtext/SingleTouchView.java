/*
 * Draws a signature bitmap scaled about a centre point, with a frame, a resize handle at the
 * bottom-right corner, and red Cancel and green OK buttons under the image. Touches drag the
 * image, resize it from the corner, or tap a button. A tap reports the current scale to the
 * listener. Nothing is drawn or handled until a bitmap is set.
 */
package com.quasadex.pdf.seal.signtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 可单指拖动、拖右下角缩放的签名图片，下方有“取消”“确定”两个按钮。
 */
public class SingleTouchView extends View {

    public interface OntapSignCancleListener {
        boolean tapOnSign(float scale);

        boolean tapOnCanle(float scale);
    }

    /**
     * The button size and corner zone are in pixels and do not scale with screen density.
     */
    private static final int BUTTON_W = 120;
    private static final int BUTTON_H = 60;
    private static final int CORNER = 48;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap mBitmap;
    /**
     * The centre is in view pixels. getCenterPoint returns this same object, which dragging moves
     * in place, while setCenterPoint stores a copy.
     */
    private PointF mCenter = new PointF();
    private float mScale = 1f;
    private OntapSignCancleListener mListener;
    /**
     * 0 means the touch started outside the image, 1 means dragging and 2 means resizing from the
     * corner. It is set on ACTION_DOWN.
     */
    private int mMode;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private float mLastY;

    public SingleTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(32);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setImageBitamp(Bitmap bitmap) {
        mBitmap = bitmap;
        mScale = 1f;
        invalidate();
    }

    public void setCenterPoint(PointF center) {
        mCenter = new PointF(center.x, center.y);
        invalidate();
    }

    public PointF getCenterPoint() {
        return mCenter;
    }

    public void onSingleClick(OntapSignCancleListener listener) {
        mListener = listener;
    }

    private RectF imageRect() {
        // These are half sizes. For example, a 200×100 bitmap at scale 1.5 centred at (300, 300)
        // spans (150, 225) to (450, 375).
        float w = mBitmap.getWidth() * mScale / 2;
        float h = mBitmap.getHeight() * mScale / 2;
        return new RectF(mCenter.x - w, mCenter.y - h, mCenter.x + w, mCenter.y + h);
    }

    private RectF buttonRect(boolean ok) {
        RectF image = imageRect();
        // OK sits 10 px right of the centre and Cancel 10 px left of it, both 10 px below the
        // image. They therefore follow the image as it is dragged or resized.
        float left = ok ? mCenter.x + 10 : mCenter.x - 10 - BUTTON_W;
        return new RectF(left, image.bottom + 10, left + BUTTON_W, image.bottom + 10 + BUTTON_H);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }
        RectF image = imageRect();
        canvas.drawBitmap(mBitmap, null, image, null);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.GRAY);
        canvas.drawRect(image, mPaint);
        // The drawn handle is a CORNER/2 square inside the corner, but the touch zone reaches
        // CORNER pixels around the corner on every side.
        canvas.drawRect(image.right - CORNER / 2f, image.bottom - CORNER / 2f, image.right, image.bottom, mPaint);
        for (boolean ok : new boolean[]{false, true}) {
            RectF r = buttonRect(ok);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(ok ? Color.rgb(46, 125, 50) : Color.rgb(198, 40, 40));
            canvas.drawRect(r, mPaint);
            mPaint.setColor(Color.WHITE);
            canvas.drawText(ok ? "确定" : "取消", r.centerX(), r.centerY() + 11, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                RectF image = imageRect();
                // The corner test runs before the containment test, so a touch near the corner
                // resizes instead of dragging, and a touch on a button gives mode 0. Every down
                // returns true, so the following move and up events still arrive.
                mMode = Math.abs(x - image.right) < CORNER && Math.abs(y - image.bottom) < CORNER ? 2
                        : image.contains(x, y) ? 1 : 0;
                mDownX = mLastX = x;
                mDownY = mLastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mMode == 1) {
                    mCenter.offset(x - mLastX, y - mLastY);
                } else if (mMode == 2) {
                    // Resizing follows only the finger's horizontal distance from the centre, with
                    // a 10 px floor. Both axes share mScale, so the aspect ratio holds. For
                    // example, with bitmap width 200 and the finger 150 px right of centre, the
                    // scale is 300 / 200 = 1.5.
                    float half = Math.max(x - mCenter.x, 10);
                    mScale = half * 2 / mBitmap.getWidth();
                }
                mLastX = x;
                mLastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // A tap must end within 10 px of its start on both axes, and buttons are
                // hit-tested at the release point.
                if (mListener != null && Math.abs(x - mDownX) < 10 && Math.abs(y - mDownY) < 10) {
                    if (buttonRect(true).contains(x, y)) {
                        return mListener.tapOnSign(mScale);
                    } else if (buttonRect(false).contains(x, y)) {
                        return mListener.tapOnCanle(mScale);
                    }
                }
                return true;
            default:
                return false;
        }
    }
}
