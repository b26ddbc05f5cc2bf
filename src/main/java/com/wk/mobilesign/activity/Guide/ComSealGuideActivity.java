/*
 * Reuses the personal seal guide screen and replaces only the body text, after the parent's
 * initData has filled the title and content.
 */
package com.wk.mobilesign.activity.Guide;

import android.widget.TextView;

import com.mobilesign.zzq.R;

/**
 * 单位印章引导：还没有印章时，说明到“签章”页制作印章
 */
public class ComSealGuideActivity extends PerSealGuideActivity {

    @Override
    public void initData() {
        super.initData();
        ((TextView) findViewById(R.id.tv_tips_content)).setText(R.string.ms_com_seal_guide_text);
    }
}
