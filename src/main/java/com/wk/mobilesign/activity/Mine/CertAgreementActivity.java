/*
 * Reuses the privacy policy screen, including its layout, its hidden progress bar and web view and
 * its back handling. It overrides only initData, to show the certificate agreement title and text.
 */
package com.wk.mobilesign.activity.Mine;

import android.widget.TextView;

import com.mobilesign.zzq.R;

/**
 * 数字证书服务协议：与隐私政策同一个页面，只显示本地文本
 */
public class CertAgreementActivity extends PrivateActivity {

    @Override
    public void initData() {
        ((TextView) findViewById(R.id.tv_agreement_title)).setText(R.string.ms_cert_agreement_title);
        ((TextView) findViewById(R.id.tv_agreement_text)).setText(R.string.ms_cert_agreement_text);
    }
}
