/*
 * Press-and-hold recording button drawn as a ring. ACTION_DOWN starts a run: it records the start
 * time, calls the down listener and schedules the tick runnable at 50 ms intervals. Each tick
 * recomputes progress from the elapsed uptime and redraws. The run ends as up(true) when progress
 * reaches 1 after RECORD_TIME, or as up(false) when the finger lifts or the gesture is cancelled
 * first. finish clears the recording flag and removes pending ticks, so each run reports once.
 */
package com.tellafen.identity.wk.utils.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 按住录制的圆形按钮：按下开始，圆环随时间走满（RECORD_TIME）即结束；
 * 走满前松开为未结束
 */
public class CircleProgressBar extends View {
    public static final long RECORD_TIME = 8000;
    private static final long TICK = 50;

    public interface DownListener {
        void down();
    }

    public interface UpListener {
        void up(boolean isEnd);
    }

    private DownListener downListener;
    private UpListener upListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private long downTime;
    private boolean recording;
    private float progress;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Progress comes from elapsed time, not from the number of ticks, so late ticks don't
            // slow the ring. For example, 2000 ms after the press gives 2000 / 8000 = 0.25.
            progress = Math.min(1f, (SystemClock.uptimeMillis() - downTime) / (float) RECORD_TIME);
            invalidate();
            if (progress >= 1f) {
                finish(true);
            } else {
                postDelayed(this, TICK);
            }
        }
    };

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDownListener(DownListener downListener) {
        this.downListener = downListener;
    }

    public void setUpListener(UpListener upListener) {
        this.upListener = upListener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // The recording check ignores a new press while a run is still active.
        if (action == MotionEvent.ACTION_DOWN && !recording) {
            recording = true;
            downTime = SystemClock.uptimeMillis();
            progress = 0;
            if (downListener != null) {
                downListener.down();
            }
            postDelayed(tick, TICK);
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && recording) {
            finish(false);
        }
        // Returns true for every event, so this view keeps receiving the rest of the gesture,
        // including the release.
        return true;
    }

    private void finish(boolean isEnd) {
        recording = false;
        // Removing the runnable stops a pending tick from firing after an early release.
        removeCallbacks(tick);
        if (upListener != null) {
            upListener.up(isEnd);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is one twelfth of the width, and the oval is inset by the same amount. For
        // example, a 120-pixel view gets a 10-pixel stroke.
        float stroke = getWidth() / 12f;
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.RED);
        // Starts at -90 degrees, the top, and sweeps clockwise through 360 × progress degrees, for
        // example 90 degrees at 0.25.
        canvas.drawArc(oval, -90, 360 * progress, false, paint);
    }
}
