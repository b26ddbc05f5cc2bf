/*
 * Application subclass that creates and registers the WeChat open SDK client once at process
 * start. It also keeps a static self reference, plus in-memory login state and a pending shared-in
 * file path that reset when the process restarts.
 */
package com.wk.mobilesign.application;

import android.app.Application;
import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.wk.mobilesign.utils.PublicStaticFinalData;

public class MyApplication extends Application {
    //微信 api
    public static IWXAPI iwxapi;

    /**
     * Set in onCreate, so getContext returns null before the Application has been created.
     */
    private static MyApplication instance;

    //是否已登录
    private boolean isLogin = false;

    //分享进来、等待登录后打开的文件
    private String srcFilePath = "";

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Created before registerApp is called and kept static, so other classes can reach it
        // without a Context.
        iwxapi = WXAPIFactory.createWXAPI(this, PublicStaticFinalData.WX_APP_ID, true);
        iwxapi.registerApp(PublicStaticFinalData.WX_APP_ID);
    }

    public static Context getContext() {
        return instance;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public String getSrcFilePath() {
        return srcFilePath;
    }

    public void setSrcFilePath(String srcFilePath) {
        this.srcFilePath = srcFilePath;
    }
}
