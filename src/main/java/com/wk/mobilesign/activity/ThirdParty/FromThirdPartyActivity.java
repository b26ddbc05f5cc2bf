/*
 * Entry point for calls from other apps: it reads the "msJson" string extra, checks that it parses
 * as a JSON object, and only then opens the scan flow through AppUtils.toScan.
 */
package com.wk.mobilesign.activity.ThirdParty;

import android.util.Log;

import com.mobilesign.zzq.R;
import com.wk.mobilesign.baseUI.BaseActivity;
import com.wk.mobilesignaar.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方调用入口：校验第三方传入的Json后调用AppUtils的toScan方法
 */

public class FromThirdPartyActivity extends BaseActivity {

    private String msJson = "";

    @Override
    public int intiLayout() {
        return R.layout.activity_from_third_party;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

        try {
            msJson = getIntent().getStringExtra("msJson");
            //校验接收到的Json格式
            if (msJson == null) throw new JSONException("msJson==null");
            // The parsed object is discarded. A missing or malformed extra is only logged, and the
            // scan does not start.
            new JSONObject(msJson);
            AppUtils.toScan(this, "");
        } catch (JSONException e) {
            Log.e("wkException", e.toString());
        }
    }
}
