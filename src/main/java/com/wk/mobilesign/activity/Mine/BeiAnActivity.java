/*
 * Screen with a back image that finishes it and a tv_beian view that opens WebActivity, leaving
 * this screen on the back stack.
 */
package com.wk.mobilesign.activity.Mine;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.mobilesign.zzq.R;
import com.wk.mobilesign.baseUI.BaseActivity;

/**
 * 描述：备案信息页
 */
public class BeiAnActivity extends BaseActivity implements View.OnClickListener{

    private ImageView ivBack;
    private WebView webView;
    private ProgressBar progressBar;


    @Override
    public int intiLayout() {
        return R.layout.activity_beian;
    }

    @Override
    public void initView() {

        ivBack = findViewById(R.id.iv_about_us_back);
        ivBack.setOnClickListener(this);

        findViewById(R.id.tv_beian).setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_about_us_back) {
            finish();

        } else if (id == R.id.tv_beian) {
            // No extras are put on the intent, and this screen stays open underneath.
            startActivity(new Intent(BeiAnActivity.this, WebActivity.class));
        }
    }
}
