package com.wk.mobilesign.activity.Guide;

import android.view.View;
import android.widget.TextView;

import com.mobilesign.zzq.R;
import com.wk.mobilesign.baseUI.BaseActivity;

/**
 * 单位印章引导：还没有印章时，说明到“签章”页制作印章
 */
public class ComSealGuideActivity extends BaseActivity implements View.OnClickListener {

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
        ((TextView) findViewById(R.id.tv_tips_title)).setText(R.string.ms_seal_guide_title);
        ((TextView) findViewById(R.id.tv_tips_content)).setText(R.string.ms_com_seal_guide_text);
    }

    @Override
    public void onClick(View view) {
        finish();
    }
}
