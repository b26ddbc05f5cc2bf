/*
 * Base for the identity screens. Each instance registers with ActivityCollector from onCreate
 * until onDestroy. Subclasses read API settings through thin delegations to Mthd: base URL,
 * headers, app id and key, liveness type, whether to use the one-API mode and the two OCR
 * switches. This activity is passed as the context wherever Mthd takes one.
 */
package com.tellafen.identity.wk.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.tellafen.identity.util.ActivityCollector;
import com.tellafen.identity.v1.i.Mthd;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.OkHttpClient;

/**
 * 认证页面的基类：登记到 ActivityCollector，并提供接口配置（取自 Mthd）
 */
public class WKBaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    protected boolean isUseOneApi() {
        return Mthd.isUseOneApi(this);
    }

    /**
     * Builds a new client on every call, with a 30-second connect timeout and 60-second read and
     * write timeouts. Nothing is shared between calls.
     */
    protected OkHttpClient createOkHttpClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Passes no context to Mthd, unlike addLocalParams below, which passes this activity. Both
     * return whatever Mthd returns for the given map.
     */
    protected HashMap<String, String> addParams(HashMap<String, String> map) {
        return Mthd.addParams(map);
    }

    protected HashMap<String, String> addLocalParams(HashMap<String, String> map) {
        return Mthd.addLocalParams(this, map);
    }

    protected String getBaseUrl() {
        return Mthd.getBaseUrl(this);
    }

    protected Headers getHeaders() {
        return Mthd.getHeaders();
    }

    protected String getAppId() {
        return Mthd.getAppId(this);
    }

    protected String getAppKey() {
        return Mthd.getAppKey(this);
    }

    protected String getLiveType() {
        return Mthd.getLiveType(this);
    }

    protected boolean isUseOcrIdCard() {
        return Mthd.isUseOcrIdCard(this);
    }

    protected boolean isUseOcrBankCard() {
        return Mthd.isUseOcrBankCard(this);
    }
}
