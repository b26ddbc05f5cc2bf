/*
 * Stand-in for MuPDF's ReaderView (this code base's fork): shows the adapter's pages one at a
 * time, fitted to the view and zoomed by mScale, centred while smaller than the view and moved
 * between its edges when larger. Dragging and flinging move the page, pinching zooms it, a
 * sideways fling of a page that fits the width turns the page. Each placement leaves the
 * displayed page's geometry in the PageView statics.
 */
package com.artifex.mupdf;

import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Scroller;

public class ReaderView extends ViewGroup implements Runnable, GestureDetector.OnGestureListener,
        ScaleGestureDetector.OnScaleGestureListener {
    private static final float MIN_SCALE = 1.0f;
    private static final float MAX_SCALE = 5.0f;

    public static boolean mReflow = false;
    /** Zoom of the displayed page over its fitted size. */
    public static float mScale = 1.0f;

    private Adapter mAdapter;
    private int mCurrent;
    /**
     * This stub has only the displayed page as a child, where MuPDF's ReaderView also lays out the
     * pages before and after it beside the current one.
     */
    private View mView;
    private int mXScroll;
    private int mYScroll;
    private final Scroller mScroller;
    private int mScrollerLastX;
    private int mScrollerLastY;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleGestureDetector;

    public ReaderView(Context context) {
        super(context);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, this);
        mScaleGestureDetector = new ScaleGestureDetector(context, this);
    }

    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        removeAllViewsInLayout();
        mView = null;
        requestLayout();
    }

    public View getDisplayedView() {
        return mView;
    }

    public int getDisplayedViewIndex() {
        return mCurrent;
    }

    public void setDisplayedViewIndex(int i) {
        if (mAdapter != null && 0 <= i && i < mAdapter.getCount()) {
            mCurrent = i;
            mXScroll = mYScroll = 0;
            if (mView != null) {
                // This stub drops the old page view at once and keeps no cache of views for reuse,
                // unlike MuPDF's ReaderView.
                removeViewInLayout(mView);
                mView = null;
            }
            onMoveToChild(i);
            layoutPage();
        }
    }

    public void moveToNext() {
        setDisplayedViewIndex(mCurrent + 1);
    }

    public void moveToPrevious() {
        setDisplayedViewIndex(mCurrent - 1);
    }

    protected void onMoveToChild(int i) {
    }

    public float getCurrentScale() {
        return mScale;
    }

    /** Where the displayed page lies in this view, or null when none is shown. */
    public Rect getCurrentView() {
        return mView == null ? null
                : new Rect(mView.getLeft(), mView.getTop(), mView.getRight(), mView.getBottom());
    }

    /** Zooms back to scale and puts the page where getCurrentView saw it. */
    public void restoreView(float scale, Rect rect) {
        mScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        if (rect != null) {
            mXScroll = rect.left - (getWidth() - rect.width()) / 2;
            mYScroll = rect.top - (getHeight() - rect.height()) / 2;
        }
        layoutPage();
    }

    /** Back to the fitted, centred page. */
    public void resumePageScale() {
        mScale = 1.0f;
        mXScroll = mYScroll = 0;
        layoutPage();
    }

    public Scroller getmScroller() {
        return mScroller;
    }

    public void clearReaderView() {
        mScroller.forceFinished(true);
        removeAllViewsInLayout();
        mView = null;
        mAdapter = null;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutPage();
    }

    private void layoutPage() {
        if (mAdapter == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (mView == null) {
            mView = mAdapter.getView(mCurrent, null, this);
            addViewInLayout(mView, 0, generateDefaultLayoutParams(), true);
        }
        PageView page = (PageView) mView;
        PageView.mSourceScale = Math.min(getWidth() / page.mSize.x, getHeight() / page.mSize.y);
        PageView.scale = PageView.mSourceScale * mScale;
        int w = (int) (page.mSize.x * PageView.scale);
        int h = (int) (page.mSize.y * PageView.scale);
        mXScroll = w <= getWidth() ? 0 : Math.max((getWidth() - w) / 2, Math.min((w - getWidth()) / 2, mXScroll));
        mYScroll = h <= getHeight() ? 0 : Math.max((getHeight() - h) / 2, Math.min((h - getHeight()) / 2, mYScroll));
        int left = (getWidth() - w) / 2 + mXScroll;
        int top = (getHeight() - h) / 2 + mYScroll;
        mView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        mView.layout(left, top, left + w, top + h);
        PageView.templeftoff = -left;
        PageView.temptopoff = -top;
        PageView.width = w;
        PageView.height = h;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleGestureDetector.onTouchEvent(event);
        if (!mScaleGestureDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        return true;
    }

    @Override
    public void run() {
        if (mScroller.computeScrollOffset()) {
            mXScroll += mScroller.getCurrX() - mScrollerLastX;
            mYScroll += mScroller.getCurrY() - mScrollerLastY;
            mScrollerLastX = mScroller.getCurrX();
            mScrollerLastY = mScroller.getCurrY();
            layoutPage();
            postOnAnimation(this);
        } else {
            mScrollerLastX = mScrollerLastY = 0;
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        mScroller.forceFinished(true);
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        mXScroll -= (int) distanceX;
        mYScroll -= (int) distanceY;
        layoutPage();
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (mView != null && mView.getWidth() <= getWidth() && Math.abs(velocityX) > Math.abs(velocityY)) {
            if (velocityX < 0) {
                moveToNext();
            } else {
                moveToPrevious();
            }
        } else {
            mScrollerLastX = mScrollerLastY = 0;
            mScroller.fling(0, 0, (int) velocityX, (int) velocityY,
                    -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
            postOnAnimation(this);
        }
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (mView == null) {
            return true;
        }
        float previous = mScale;
        mScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
        float factor = mScale / previous;
        // the point under the fingers stays where it is
        float left = detector.getFocusX() - (detector.getFocusX() - mView.getLeft()) * factor;
        float top = detector.getFocusY() - (detector.getFocusY() - mView.getTop()) * factor;
        mXScroll = (int) (left - (getWidth() - mView.getWidth() * factor) / 2);
        mYScroll = (int) (top - (getHeight() - mView.getHeight() * factor) / 2);
        layoutPage();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}
