/*
 * Shows the activation title and text from string resources on the shared tips layout. It closes
 * when the back icon or the OK button is tapped.
 */
package com.wk.mobilesign.activity.Login;

import android.view.View;
import android.widget.TextView;

import com.mobilesign.zzq.R;
import com.wk.mobilesign.baseUI.BaseActivity;

/**
 * 激活说明：尚未实名认证的用户选择“去激活”后看到，说明如何通过实名认证激活账号
 */
public class ActivationActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public int intiLayout() {
        return R.layout.activity_tips;
    }

    @Override
    public void initView() {
        findViewById(R.id.iv_tips_back).setOnClickListener(this);
        findViewById(R.id.tv_tips_ok).setOnClickListener(this);
    }

    @Override
    public void initData() {
        ((TextView) findViewById(R.id.tv_tips_title)).setText(R.string.ms_activation_title);
        ((TextView) findViewById(R.id.tv_tips_content)).setText(R.string.ms_activation_text);
    }

    @Override
    public void onClick(View view) {
        // Both registered views lead here, so any click finishes the screen without checking which
        // view was tapped.
        finish();
    }
}
