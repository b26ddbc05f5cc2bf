/*
 * Shows a web page whose title and address come from the "title" and "url" Intent extras. The back
 * key walks back through the page history before leaving the Activity. Windows the page asks to
 * open are redirected into the one visible WebView instead of being shown separately. The screen
 * does no click or message handling of its own.
 */
package com.tellafen.identity.v1.context;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.tellafen.identity.R;

public class IdentityActiWeb extends ActiBase {
    //===============================================================================================
    //
    // View
    //
    //===============================================================================================

    private TextView identity_acti_web_title_tv;

    private WebView identity_acti_web_webview;

    //===============================================================================================
    //
    // Var
    //
    //===============================================================================================

    private String title;
    private String url;

    //===============================================================================================
    //
    // 初始化默认方法
    //
    //===============================================================================================

    @Override
    protected int setContentViewId() {
        return R.layout.identity_acti_web;
    }

    @Override
    protected void initView(Intent intent, Bundle savedInstanceState) {
        // Either extra may be absent, in which case getStringExtra returns null.
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");

        identity_acti_web_title_tv = findViewById(R.id.identity_acti_web_title_tv);

        identity_acti_web_webview = findViewById(R.id.identity_acti_web_webview);
        // Settings and clients are installed before loadUrl so the first load already uses them.
        initWebView();

        identity_acti_web_title_tv.setText(title);
        identity_acti_web_webview.loadUrl(url);
    }

    @Override
    protected void onClicked(View v) {

    }

    @Override
    protected void handleMessage(ActiBase act, Message msg) {

    }
    //===============================================================================================
    //
    // 方法
    //
    //===============================================================================================

    /**
     * 重写返回键，通过拦截返回键，使webview 后退
     **/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen only when the WebView has no history left; otherwise it returns
        // true to consume the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && identity_acti_web_webview.canGoBack()) {
            identity_acti_web_webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * webview初始化
     **/
    private void initWebView() {
        WebSettings webSettings = identity_acti_web_webview.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportMultipleWindows(false) ;
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        // For a new-window request, an off-screen WebView is handed back through the transport
        // message. Its first navigation is intercepted and loaded into the main WebView, and
        // returning true stops the new view from loading it itself.
        identity_acti_web_webview.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                WebView newWebView = new WebView(IdentityActiWeb.this);
                newWebView.setWebViewClient(new WebViewClient(){
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url)
                    {
                        identity_acti_web_webview.loadUrl(url);
                        return true;
                    }
                });
                WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
                transport.setWebView(newWebView);
                // The transport must be sent back to its target so the page's new window receives
                // the substitute WebView.
                resultMsg.sendToTarget();
                return true;
            }
        });
        // With a plain WebViewClient, links load inside this WebView rather than being handed to
        // another app.
        identity_acti_web_webview.setWebViewClient(new WebViewClient());
    }
}
