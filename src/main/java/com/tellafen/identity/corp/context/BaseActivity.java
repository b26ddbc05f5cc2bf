/*
 * Template for the company-verification screens. onCreate sets the layout, then finishes the
 * screen if initData rejects the data, and otherwise sets up the title and views. Clicks pass
 * through a shared debounce before they reach onClicked.
 */
package com.tellafen.identity.corp.context;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;

import com.tellafen.identity.corp.common.PalUtils;
import com.tellafen.identity.wk.activity.WKBaseActivity;

/**
 * 企业认证页面的模板：布局、数据（无效则关闭页面）、标题、控件依次初始化；快速双击不响应
 */
public abstract class BaseActivity extends WKBaseActivity implements View.OnClickListener {

    protected abstract int setContentViewId();

    protected abstract boolean initData(Intent intent, Bundle savedInstanceState);

    protected abstract void initTitle();

    protected abstract void initView(Bundle savedInstanceState);

    protected abstract void onClicked(View v);

    protected abstract void handleMessage(BaseActivity activity, Message msg);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(setContentViewId());
        if (!initData(getIntent(), savedInstanceState)) {
            // Returning here stops initTitle and initView from running on a screen whose data was
            // rejected.
            finish();
            return;
        }
        initTitle();
        initView(savedInstanceState);
    }

    @Override
    public final void onClick(View v) {
        // The debounce time is static in PalUtils, so a click within 500 ms of a click on any
        // screen is ignored.
        if (PalUtils.isDClick()) {
            return;
        }
        onClicked(v);
    }
}
