/*
 * A centred vertical placeholder with a spinner and a text line, both built in code. setErrorType
 * drives both: HIDE_LAYOUT hides the whole view, NETWORK_LOADING shows only the spinner, and every
 * other type shows the text.
 */
package com.pelverix.pdf.reader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 列表的占位：0 网络错误，1 显示文字，2 加载中，3 没有数据，4 隐藏。
 */
public class EmptyLayout extends LinearLayout {
    public static final int NETWORK_ERROR = 0;
    public static final int SHOW_TEXT = 1;
    public static final int NETWORK_LOADING = 2;
    public static final int NODATA = 3;
    public static final int HIDE_LAYOUT = 4;

    private final ProgressBar mLoading;
    private final TextView mText;
    private String mNoDataContent = "暂无数据";

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mLoading = new ProgressBar(context);
        mText = new TextView(context);
        mText.setGravity(Gravity.CENTER);
        addView(mLoading);
        addView(mText);
    }

    public void setNoDataContent(String content) {
        mNoDataContent = content;
    }

    public void setErrorType(int type) {
        setVisibility(type == HIDE_LAYOUT ? View.GONE : View.VISIBLE);
        mLoading.setVisibility(type == NETWORK_LOADING ? View.VISIBLE : View.GONE);
        mText.setVisibility(type == NETWORK_LOADING ? View.GONE : View.VISIBLE);
        // SHOW_TEXT and NODATA both use mNoDataContent, so setNoDataContent must be called before
        // setErrorType for new text to appear. A type outside 0 to 4 keeps whatever text is
        // already shown.
        if (type == NETWORK_ERROR) {
            mText.setText("网络异常，请检查网络后重试");
        } else if (type == SHOW_TEXT || type == NODATA) {
            mText.setText(mNoDataContent);
        }
    }
}
