/*
 * Base for screens that fixes the setup order for subclasses and owns one lazily created progress
 * dialog that outside touches cannot cancel. The dialog is dismissed when the activity is
 * destroyed. It also supplies empty fingerprint hooks, which FingerprintDialogFragment calls on
 * its host.
 */
package com.wk.mobilesign.baseUI;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.mobilesign.zzq.R;

/**
 * 所有页面的基类：onCreate 里依次 setStatusBar、setContentView(intiLayout())、initView、initData，
 * 并提供等待对话框。
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Context mContext;
    private ProgressDialog myDialog;

    public abstract int intiLayout();

    public abstract void initView();

    public abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before the subclass hooks run, so initView and initData can already use it.
        mContext = this;
        // The status bar is styled before the layout is set; below API 23 nothing changes.
        setStatusBar();
        setContentView(intiLayout());
        initView();
        initData();
    }

    public void setStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.background_main));
            // The light flag draws dark status icons over the background_main colour.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public void createMyDialog(String msg) {
        // One dialog is reused, so a later call only replaces the message.
        if (myDialog == null) {
            myDialog = new ProgressDialog(this);
            myDialog.setCanceledOnTouchOutside(false);
        }
        myDialog.setMessage(msg);
    }

    public void showMyDialog() {
        if (myDialog == null) {
            createMyDialog("请稍候···");
        }
        // Skipped while the activity is finishing, so no window is attached to a dying activity.
        // The isShowing check makes repeated calls no-ops.
        if (!isFinishing() && !myDialog.isShowing()) {
            myDialog.show();
        }
    }

    public void hideMyDialog() {
        if (myDialog != null && myDialog.isShowing()) {
            myDialog.dismiss();
        }
    }

    //指纹验证通过
    public void onAuthenticated() {
    }

    //指纹验证取消
    public void onAuthCancel() {
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog window does not outlive the activity.
        hideMyDialog();
        super.onDestroy();
    }
}
