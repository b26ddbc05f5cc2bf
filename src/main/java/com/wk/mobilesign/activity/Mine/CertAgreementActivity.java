package com.wk.mobilesign.activity.Mine;

import android.view.View;
import android.widget.TextView;

import com.mobilesign.zzq.R;
import com.wk.mobilesign.baseUI.BaseActivity;

/**
 * 数字证书服务协议：与用户协议同一个页面布局，只显示本地文本
 */
public class CertAgreementActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public int intiLayout() {
        return R.layout.activity_agreement;
    }

    @Override
    public void initView() {
        findViewById(R.id.iv_agreement_back).setOnClickListener(this);
        // 没有网页，只留下文本
        findViewById(R.id.pb_agreement).setVisibility(View.GONE);
        findViewById(R.id.wv_agreement).setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        ((TextView) findViewById(R.id.tv_agreement_title)).setText(R.string.ms_cert_agreement_title);
        ((TextView) findViewById(R.id.tv_agreement_text)).setText(R.string.ms_cert_agreement_text);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_agreement_back) {
            finish();
        }
    }
}
