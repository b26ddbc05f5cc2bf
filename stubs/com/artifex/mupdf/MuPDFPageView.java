/*
 * Stand-in for MuPDF's MuPDFPageView (this code base's fork): a page of the document, mapping
 * the reader's view pixels to page units from the page's lower left. addWritePad lays a
 * handwriting pad over the page.
 */
package com.artifex.mupdf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

public class MuPDFPageView extends PageView implements MuPDFView {

    public MuPDFPageView(Context c) {
        super(c);
    }

    /** The page point under (x, y) of the reader. */
    PointF toPage(float x, float y) {
        float s = getWidth() / mSize.x;
        return new PointF((x - getLeft()) / s, mSize.y - (y - getTop()) / s);
    }

    @Override
    public Point getPageSize() {
        return new Point(getWidth(), getHeight());
    }

    @Override
    public int getCurrentPage() {
        return mPageNumber;
    }

    @Override
    public RectF getRealRect(RectF rect) {
        PointF a = toPage(rect.left, rect.top);
        PointF b = toPage(rect.right, rect.bottom);
        return new RectF(a.x, a.y, b.x, b.y);
    }

    @Override
    public RectF getRealRectTemp(RectF rect) {
        PointF c = toPage(rect.centerX(), rect.centerY());
        return new RectF(c.x - rect.width() / 2, c.y + rect.height() / 2,
                c.x + rect.width() / 2, c.y - rect.height() / 2);
    }

    @Override
    public void addWritePad(Context context) {
        addView(new WritePad(context));
    }

    /** Draws the strokes the finger makes on the page. */
    private static class WritePad extends View {
        private final Path mPath = new Path();
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        WritePad(Context context) {
            super(context);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(4);
            mPaint.setColor(Color.BLACK);
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mPath.moveTo(e.getX(), e.getY());
            } else {
                mPath.lineTo(e.getX(), e.getY());
            }
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(mPath, mPaint);
        }
    }
}
