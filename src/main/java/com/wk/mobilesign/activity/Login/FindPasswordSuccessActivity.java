/*
 * Success screen whose single login button finishes it, revealing whatever activity lies beneath;
 * initData has nothing to load.
 */
package com.wk.mobilesign.activity.Login;

import android.view.View;

import com.mobilesign.zzq.R;
import com.wk.mobilesign.baseUI.BaseActivity;

/**
 * 找回密码成功：返回登录页（找回密码的各页已关闭，登录页在其下）
 */
public class FindPasswordSuccessActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public int intiLayout() {
        return R.layout.activity_find_password_success;
    }

    @Override
    public void initView() {
        findViewById(R.id.tv_find_password_success_login).setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View view) {
        finish();
    }
}
