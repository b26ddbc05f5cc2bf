/*
 * Last step of password recovery: takes the phone, mail and verification code passed in as intent
 * extras, asks for the new password twice, and submits it with SendRequest.findBackPwd and the app
 * id string. Input is checked in order (first field filled, second filled, both equal), and the
 * first check that fails shows a toast and stops. The progress dialog built in initView is shown
 * just before the request and hidden in both callbacks. Status 0 opens FindPasswordSuccessActivity
 * and finishes; any other status shows the server message.
 */
package com.wk.mobilesign.activity.Login;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.mobilesign.zzq.R;
import com.wk.mobilesign.baseUI.BaseActivity;
import com.wk.mobilesign.http.MOkCallBack;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesignaar.bean.MainBean;

public class ConfirmPasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText etPassword1, etPassword2;
    private TextView tvNext;
    /**
     * Filled from intent extras in initData and sent unchanged along with the new password.
     */
    private String phone = "";
    private String mail = "";
    private String verifyCode = "";
    private String password1 = "";
    private String password2 = "";

    @Override
    public int intiLayout() {
        return R.layout.activity_confirm_password;
    }

    @Override
    public void initView() {
        etPassword1 = findViewById(R.id.et_confirm_password_1);
        etPassword2 = findViewById(R.id.et_confirm_password_2);
        tvNext = findViewById(R.id.tv_confirm_password_next);

        tvNext.setOnClickListener(this);
        createMyDialog("请稍候···");
    }

    @Override
    public void initData() {
        // getStringExtra returns null when an extra is missing, which replaces the empty default.
        phone = getIntent().getStringExtra("phone");
        mail = getIntent().getStringExtra("mail");
        verifyCode = getIntent().getStringExtra("verifyCode");
    }

    @Override
    public void onClick(View view) {
        // Both fields are read before the view id is checked, so each click works on the current
        // text; trim makes a password of only spaces count as empty.
        password1 = etPassword1.getText().toString().trim();
        password2 = etPassword2.getText().toString().trim();
        if (view.getId() == R.id.tv_confirm_password_next) {
            // Any exception while hiding the keyboard, for example when no view has focus, is
            // swallowed so validation still runs.
            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0); //隐藏键盘
                }
            } catch (Exception e) {
            }
            if (TextUtils.isEmpty(password1)) {
                Toast.makeText(ConfirmPasswordActivity.this, "请输入新密码", Toast.LENGTH_LONG).show();
                return;
            }
            if (TextUtils.isEmpty(password2)) {
                Toast.makeText(ConfirmPasswordActivity.this, "请输入重复密码", Toast.LENGTH_LONG).show();
                return;
            }
            if (!password1.equals(password2)) {
                Toast.makeText(ConfirmPasswordActivity.this, "两次密码输入不一致", Toast.LENGTH_LONG).show();
                return;
            }
            showMyDialog();
            String appid = getString(R.string.ms_appid);
            SendRequest.findBackPwd(phone, verifyCode, password1, mail, appid, new MOkCallBack() {
                @Override
                public void onSuccess(String response) {
                    hideMyDialog();
                    Log.e("wkSuccess", response);
                    // A body containing an HTML tag is treated as a page rather than JSON and is
                    // not parsed.
                    if (response.contains("html>")) {
                        Toast.makeText(ConfirmPasswordActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                        return;
                    }
                    MainBean mBean = JSON.parseObject(response, MainBean.class);
                    if (mBean.getStatus() == 0) {
                        startActivity(new Intent(ConfirmPasswordActivity.this, FindPasswordSuccessActivity.class));
                        finish();
                    } else {
                        // Concatenating with an empty string shows "null" instead of failing when
                        // the message is null.
                        Toast.makeText(ConfirmPasswordActivity.this, mBean.getMsg() + "", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Throwable e) {
                    hideMyDialog();
                    Log.e("wkFailure", e.toString());
                    Toast.makeText(ConfirmPasswordActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
