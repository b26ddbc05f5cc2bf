/*
 * Startup screen that fetches server settings and then chooses between the home and login screens.
 * initData requests the keys in SETTING_KEYS and saves each returned entry through Setting.
 * Whether that request succeeds or fails, it goes on to autoLogin, so an offline start keeps the
 * values saved earlier. autoLogin needs isAutoLogin equal to 1 and a saved passCode. It then calls
 * SyncUtils.autoLogin in a background task, saves the refreshed user fields to SPUtils, marks the
 * application as logged in and opens MainActivity; otherwise it opens LoginActivity. next passes
 * on any shared file path and finishes the splash screen.
 */
package com.wk.mobilesign.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mobilesign.zzq.R;
import com.tellafen.identity.asynctask.IDoInBackground;
import com.tellafen.identity.asynctask.IIsViewActive;
import com.tellafen.identity.asynctask.IPostExecute;
import com.tellafen.identity.asynctask.IPreExecute;
import com.tellafen.identity.asynctask.IPublishProgress;
import com.tellafen.identity.asynctask.MyAsyncTask;
import com.wk.mobilesign.activity.Login.LoginActivity;
import com.wk.mobilesign.application.MyApplication;
import com.wk.mobilesign.baseUI.BaseActivity;
import com.wk.mobilesign.utils.SPUtils;
import com.wk.mobilesignaar.bean.LoginBean;
import com.wk.mobilesignaar.http.MOkCallBack;
import com.wk.mobilesignaar.http.SendRequest;
import com.wk.mobilesignaar.i.Setting;
import com.wk.mobilesignaar.utils.check.SyncUtils;

/**
 * 启动页：先取服务器下发的配置，保存的登录仍有效（自动登录）时进入首页，否则到登录页；
 * 分享进来、等待打开的文件（srcFilePath）交给下一页。
 */
public class SplashActivity extends BaseActivity {
    //服务器下发的配置项
    private static final String SETTING_KEYS = "showReg,showWX,appmark,allowRealName,d2pUrl,projectid,writingRec";

    /**
     * Empty unless the launching intent carries srcFilePath; next passes it on only when it is
     * non-empty.
     */
    private String srcFilePath = "";
    /**
     * Set in onDestroy and reported to MyAsyncTask through isViewActive.
     */
    private boolean isDestroyed = false;

    @Override
    public int intiLayout() {
        return R.layout.activity_splash;
    }

    @Override
    public void initView() {
        if (getIntent().getStringExtra("srcFilePath") != null) {
            srcFilePath = getIntent().getStringExtra("srcFilePath");
        }
    }

    @Override
    public void initData() {
        SendRequest.getSettings(this, getString(R.string.ms_appid), SETTING_KEYS, new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Every key in the data object is saved as a string, including keys beyond
                    // those requested. A missing data object or invalid JSON throws, and the
                    // exception is only logged.
                    JSONObject data = JSON.parseObject(response).getJSONObject("data");
                    for (String key : data.keySet()) {
                        Setting.setSetting(getApplicationContext(), key, data.getString(key));
                    }
                } catch (Exception e) {
                    Log.e("wkException", e.toString());
                }
                // Called after the try block, so a parse error still leads on to the login step.
                autoLogin();
            }

            @Override
            public void onFailure(Throwable e) {
                //沿用上次保存的配置
                Log.e("wkFailure", e.toString());
                autoLogin();
            }
        });
    }

    private void autoLogin() {
        final String passCode = SPUtils.getString("passCode", "");
        // Either an auto-login flag other than 1 (the default is 0) or an empty saved passCode
        // goes straight to the login screen with no network call.
        if (SPUtils.getInt("isAutoLogin", 0) != 1 || TextUtils.isEmpty(passCode)) {
            next(LoginActivity.class);
            return;
        }
        MyAsyncTask.newBuilder().setPreExecute(new IPreExecute() {
            @Override
            public void onPreExecute() {
            }
        }).setDoInBackground(new IDoInBackground<String, Integer, String>() {
            @Override
            public String doInBackground(IPublishProgress<Integer> iPublishProgress, String... strings) {
                try {
                    // A status other than 0 returns the server's message, which onPostExecute
                    // treats as a failure.
                    LoginBean loginBean = SyncUtils.autoLogin(passCode);
                    if (loginBean.getStatus() != 0) {
                        return loginBean.getMsg();
                    }
                    // The returned passCode replaces the saved one, so the next start logs in with
                    // it; the profile fields are overwritten in the same step.
                    SPUtils.setString("passCode", loginBean.getData().getPassCode());
                    SPUtils.setString("userIdentity", loginBean.getData().getUserIdentity());
                    SPUtils.setString("idCardName", loginBean.getData().getName());
                    SPUtils.setString("idCardNumber", loginBean.getData().getIdCard());
                    SPUtils.setString("companyName", loginBean.getData().getCompanyName());
                    SPUtils.setString("wxid", loginBean.getData().getWxid());
                    return "success";
                } catch (Exception e) {
                    return e.getMessage();
                }
            }
        }).setViewActive(new IIsViewActive() {
            @Override
            public boolean isViewActive() {
                return !isDestroyed;
            }
        }).setPostExecute(new IPostExecute<String>() {
            @Override
            public void onPostExecute(String result) {
                // Only the literal success opens the home screen. An exception returns its
                // message, which may be null, and with the literal on the left that comparison is
                // simply false.
                if ("success".equals(result)) {
                    ((MyApplication) getApplication()).setLogin(true);
                    next(MainActivity.class);
                } else {
                    next(LoginActivity.class);
                }
            }
        }).start();
    }

    //分享进来的文件按 LoginActivity、MainActivity 读取的方式交给下一页
    private void next(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        // Both extras are added only for a non-empty path, so a normal launch sends neither.
        if (!TextUtils.isEmpty(srcFilePath)) {
            intent.putExtra("ShareActivity", 1).putExtra("srcFilePath", srcFilePath);
        }
        startActivity(intent);
        // The splash screen finishes after starting the next screen, so pressing back there does
        // not return here.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
    }
}
