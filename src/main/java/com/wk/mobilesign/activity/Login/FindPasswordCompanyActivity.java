/*
 * Mailbox variant of password recovery. The user enters an email address, which must pass the
 * empty and WKUtils.isEmail checks, asks for a code with getCode (SendRequest.getMailCodes), then
 * submits it with checkCode. On status 0 the mail and code are passed to ConfirmPasswordActivity
 * and this screen finishes. The phone field is never assigned, so the shared verifyCode request
 * and the forwarded extras carry an empty phone. The progress dialog covers only verification, and
 * the countdown is cancelled in onDestroy.
 */
package com.wk.mobilesign.activity.Login;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.mobilesign.zzq.R;
import com.wk.mobilesign.baseUI.BaseActivity;
import com.wk.mobilesign.http.MOkCallBack;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesign.utils.CountDownTimerUtils;
import com.wk.mobilesign.utils.SPUtils;
import com.wk.mobilesign.utils.WKUtils;
import com.wk.mobilesignaar.bean.MainBean;

public class FindPasswordCompanyActivity extends BaseActivity implements View.OnClickListener {
    private EditText etMail, etCode;
    private TextView tvCode, tvNext;

    private String phone = "";
    private String mail = "";
    private String code = "";
    /**
     * Reassigned each time a code request passes local validation, and null until the first one,
     * hence the check in onDestroy.
     */
    private CountDownTimerUtils timerUtils;

    @Override
    public int intiLayout() {
        return R.layout.activity_find_password_company;
    }

    @Override
    public void initView() {
        etMail = findViewById(R.id.et_find_password_company_mail);
        etCode = findViewById(R.id.et_find_password_company_code);
        tvCode = findViewById(R.id.tv_find_password_company_get_code);
        tvNext = findViewById(R.id.tv_find_password_company_next);

        tvCode.setOnClickListener(this);
        tvNext.setOnClickListener(this);

        createMyDialog("请稍候···");
    }

    @Override
    public void initData() {
    }

    @Override
    protected void onDestroy() {
        if (timerUtils != null) {
            timerUtils.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Both inputs are read on every click before the id is checked, so each request uses the
        // text current at the tap.
        mail = etMail.getText().toString().trim();
        code = etCode.getText().toString().trim();
        if (view.getId() == R.id.tv_find_password_company_get_code) {
            if (TextUtils.isEmpty(mail)) {
                Toast.makeText(FindPasswordCompanyActivity.this, "请输入邮箱", Toast.LENGTH_LONG).show();
                return;
            }
            if (!WKUtils.isEmail(mail)) {
                Toast.makeText(FindPasswordCompanyActivity.this, "邮箱格式不正确", Toast.LENGTH_LONG).show();
                return;
            }
            // The countdown starts as soon as the request is dispatched, without waiting for the
            // reply, and the button is not disabled here; a failed send still starts the 60 second
            // wait (60 ticks of 1000 ms).
            getCode();
            timerUtils = new CountDownTimerUtils(tvCode, 1000 * 60, 1000);
            timerUtils.start();
        } else if (view.getId() == R.id.tv_find_password_company_next) {
            if (TextUtils.isEmpty(mail)) {
                Toast.makeText(FindPasswordCompanyActivity.this, "请输入邮箱", Toast.LENGTH_LONG).show();
                return;
            }
            if (!WKUtils.isEmail(mail)) {
                Toast.makeText(FindPasswordCompanyActivity.this, "邮箱格式不正确", Toast.LENGTH_LONG).show();
                return;
            }
            if (TextUtils.isEmpty(code)) {
                Toast.makeText(FindPasswordCompanyActivity.this, "请输入验证码", Toast.LENGTH_LONG).show();
                return;
            }
            // Verification is the only request that shows the modal dialog; both checkCode
            // callbacks hide it.
            showMyDialog();
            checkCode();
        }
    }

    private void getCode() {
        String deviceId = SPUtils.getString("deviceId", "");
        // Neither callback touches the dialog, since the code request never showed it.
        SendRequest.getMailCodes(mail, deviceId, new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                Log.e("wkSuccess", response);
                // An HTML body is a page rather than JSON, so it is reported and not parsed.
                if (response.contains("html>")) {
                    Toast.makeText(FindPasswordCompanyActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                MainBean mBean = JSON.parseObject(response, MainBean.class);
                if (mBean.getStatus() == 0) {
                    Toast.makeText(FindPasswordCompanyActivity.this, "验证码发送成功，请到邮箱查看", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(FindPasswordCompanyActivity.this, mBean.getMsg() + "", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                Log.e("wkFailure", e.toString());
                Toast.makeText(FindPasswordCompanyActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void checkCode() {
        // phone is still its empty initial value, so mail and code identify the account here.
        SendRequest.verifyCode(phone, code, mail, new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                hideMyDialog();
                Log.e("wkSuccess", response);
                if (response.contains("html>")) {
                    Toast.makeText(FindPasswordCompanyActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                MainBean mBean = JSON.parseObject(response, MainBean.class);
                if (mBean.getStatus() == 0) {
                    // The same extra keys as the phone flow are used, so ConfirmPasswordActivity
                    // handles both routes; here phone is empty and mail is filled.
                    startActivity(new Intent(FindPasswordCompanyActivity.this, ConfirmPasswordActivity.class)
                            .putExtra("phone", phone)
                            .putExtra("mail", mail)
                            .putExtra("verifyCode", code));
                    finish();
                } else {
                    Toast.makeText(FindPasswordCompanyActivity.this, mBean.getMsg() + "", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                hideMyDialog();
                Log.e("wkFailure", e.toString());
                Toast.makeText(FindPasswordCompanyActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }
}
