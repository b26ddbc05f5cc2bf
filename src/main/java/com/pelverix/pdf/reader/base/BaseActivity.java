/*
 * onCreate runs a fixed order. onBeforeSetContentLayout runs before setContentView, so window
 * setup belongs there. initView may look up views because the layout is already set, and initData
 * runs after it. One non-cancelable progress dialog is created on first use and reused, with its
 * message replaced on each show.
 */
package com.pelverix.pdf.reader.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;

/**
 * 阅读器界面的基类：onBeforeSetContentLayout，设置布局 getLayoutId，然后 initView、initData。
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected LayoutInflater mInflater;
    private ProgressDialog mWaitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onBeforeSetContentLayout();
        mInflater = getLayoutInflater();
        setContentView(getLayoutId());
        initView();
        initData();
    }

    protected abstract int getLayoutId();

    protected void onBeforeSetContentLayout() {
    }

    protected abstract void initView();

    protected abstract void initData();

    public void showWaitDialog(String message) {
        if (mWaitDialog == null) {
            mWaitDialog = new ProgressDialog(this);
            mWaitDialog.setCancelable(false);
        }
        mWaitDialog.setMessage(message);
        mWaitDialog.show();
    }

    public void hideWaitDialog() {
        // Hiding does nothing when the dialog was never created or is not showing.
        if (mWaitDialog != null && mWaitDialog.isShowing()) {
            mWaitDialog.dismiss();
        }
    }
}
