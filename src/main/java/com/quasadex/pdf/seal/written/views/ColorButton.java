/*
 * Round colour swatch for a pen colour. A click reports its colour to the listener, and prass
 * draws or removes a gray ring that marks the selection.
 */
package com.quasadex.pdf.seal.written.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 手写笔颜色按钮：一个实心圆，按下（选中）时加外圈。
 */
public class ColorButton extends View {

    public interface ClickListener {
        void onClick(int color);
    }

    private final int mColor;
    private final int mSize;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mPressed = false;
    private ClickListener mListener;

    /** size 为直径（dp） */
    public ColorButton(Context context, int color, int size) {
        super(context);
        mColor = color;
        mSize = (int) (size * context.getResources().getDisplayMetrics().density);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick(mColor);
                }
            }
        });
    }

    public void setListener(ClickListener listener) {
        mListener = listener;
    }

    public void prass(boolean pressed) {
        mPressed = pressed;
        invalidate();
    }

    public int getColor() {
        return mColor;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view is 1.5 times the circle diameter so the ring fits, and the parent's constraints
        // are ignored. For example, 20 dp at density 2 gives a 40 px circle in a 60 px view. The
        // ring's 27.2 radius plus half its 5 px stroke reaches 29.7, inside the 30 px half-width.
        setMeasuredDimension(mSize * 3 / 2, mSize * 3 / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float c = getWidth() / 2f;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mColor);
        canvas.drawCircle(c, c, mSize / 2f, mPaint);
        if (mPressed) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mSize / 8f);
            mPaint.setColor(Color.GRAY);
            canvas.drawCircle(c, c, mSize * 0.68f, mPaint);
        }
    }
}
