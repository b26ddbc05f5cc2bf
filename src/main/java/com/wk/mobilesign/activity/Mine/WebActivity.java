/*
 * Loads the address in the ms_beian_url string resource into a JavaScript-enabled WebView and
 * shows a progress bar while pages load. Every link stays inside the same view, so system back
 * steps through the page history before leaving the screen.
 */
package com.wk.mobilesign.activity.Mine;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.mobilesign.zzq.R;
import com.wk.mobilesign.baseUI.BaseActivity;

/**
 * 备案查询页：在本页打开备案信息查询网站（ms_beian_url）
 */
public class WebActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private ProgressBar progressBar;
    private WebView webView;

    @Override
    public int intiLayout() {
        return R.layout.activity_web;
    }

    @Override
    public void initView() {
        ivBack = findViewById(R.id.iv_web_back);
        progressBar = findViewById(R.id.pb_web);
        webView = findViewById(R.id.wv_web);

        ivBack.setOnClickListener(this);
    }

    @Override
    public void initData() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden. Any lower value shows it with that percentage, so the
                // bar reappears for each new page.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
        //链接在本页打开
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation inside this WebView
                // rather than handing the URL to another app.
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(getString(R.string.ms_beian_url));
    }

    @Override
    public void onBackPressed() {
        // System back steps through the page history first, whereas the back icon closes the
        // screen at once.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_web_back) {
            finish();
        }
    }
}
