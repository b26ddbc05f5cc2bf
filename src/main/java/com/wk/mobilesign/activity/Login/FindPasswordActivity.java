/*
 * First step of phone-based password recovery. The user enters a phone number, asks for an SMS
 * code through getCode, then submits the code through checkCode. On status 0 the phone, mail and
 * code are passed as extras to ConfirmPasswordActivity and this screen finishes. The mail field is
 * never assigned here, so it is sent and forwarded as an empty string. Both requests run only
 * after the phone passes the empty and WKUtils.isPhone checks, and the countdown started after a
 * successful send is cancelled in onDestroy.
 */
package com.wk.mobilesign.activity.Login;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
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

public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivBack;
    private EditText etPhone, etCode;
    private TextView tvCode, tvNext, tvToCompany;

    private String phone = "";
    private String mail = "";
    private String code = "";
    /**
     * Created only after a code is sent successfully and null until then, which is why onDestroy
     * checks it.
     */
    private CountDownTimerUtils timerUtils;

    @Override
    public int intiLayout() {
        return R.layout.activity_find_password;
    }

    @Override
    public void initView() {
        ivBack = findViewById(R.id.iv_find_password_back);
        etPhone = findViewById(R.id.et_find_password_phone);
        etCode = findViewById(R.id.et_find_password_code);
        tvCode = findViewById(R.id.tv_find_password_get_code);
        tvNext = findViewById(R.id.tv_find_password_next);
        tvToCompany = findViewById(R.id.tv_find_password_to_company);

        ivBack.setOnClickListener(this);
        tvCode.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        tvToCompany.setOnClickListener(this);

        // The link to the mailbox flow keeps its listener but is set to GONE, so users cannot tap
        // it while it stays hidden.
        tvToCompany.setVisibility(View.GONE);

        // Built once here; only the verification request shows it, while the code request relies
        // on the disabled button instead.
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
        // Both inputs are refreshed on every click before dispatch by view id, so getCode and
        // checkCode see the text current at the tap.
        phone = etPhone.getText().toString().trim();
        code = etCode.getText().toString().trim();
        if (view.getId() == R.id.iv_find_password_back) {
            finish();
        } else if (view.getId() == R.id.tv_find_password_get_code) {
            // Hiding the keyboard can throw when nothing has focus; the exception is ignored so
            // the checks below still run.
            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0); //隐藏键盘
                }
            } catch (Exception e) {
            }
            if (TextUtils.isEmpty(phone)) {
                Toast.makeText(FindPasswordActivity.this, "请输入手机号", Toast.LENGTH_LONG).show();
                return;
            }
            if (!WKUtils.isPhone(phone)) {
                Toast.makeText(FindPasswordActivity.this, "手机号格式不正确", Toast.LENGTH_LONG).show();
                return;
            }
            // The button is made unclickable while the request is in flight and re-enabled in both
            // callbacks, so repeated taps cannot send several SMS requests at once.
            tvCode.setClickable(false);
            getCode();
        } else if (view.getId() == R.id.tv_find_password_next) {
            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0); //隐藏键盘
                }
            } catch (Exception e) {
            }
            if (TextUtils.isEmpty(phone)) {
                Toast.makeText(FindPasswordActivity.this, "请输入手机号", Toast.LENGTH_LONG).show();
                return;
            }
            if (!WKUtils.isPhone(phone)) {
                Toast.makeText(FindPasswordActivity.this, "手机号格式不正确", Toast.LENGTH_LONG).show();
                return;
            }
            if (TextUtils.isEmpty(code)) {
                Toast.makeText(FindPasswordActivity.this, "请输入验证码", Toast.LENGTH_LONG).show();
                return;
            }
            // Unlike the code request, verification shows the modal dialog, which is hidden again
            // in both checkCode callbacks.
            showMyDialog();
            checkCode();
        } else if (view.getId() == R.id.tv_find_password_to_company) {
            startActivity(new Intent(FindPasswordActivity.this, FindPasswordCompanyActivity.class));
            finish();
        }
    }

    private void getCode() {
        String deviceId = SPUtils.getString("deviceId", "");
        String appid = getString(R.string.ms_appid);
        String validate = "0";
        SendRequest.CODES(phone, deviceId, appid, validate, new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                tvCode.setClickable(true);
                Log.e("wkSuccess", response);
                // An HTML body means the server returned a page instead of JSON, so parsing is
                // skipped.
                if (response.contains("html>")) {
                    Toast.makeText(FindPasswordActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                MainBean mBean = JSON.parseObject(response, MainBean.class);
                if (mBean.getStatus() == 0) {
                    // 60 * 1000 ms in total with 1000 ms steps gives 60 one-second ticks; the
                    // countdown starts only when the server reports status 0, so a rejected number
                    // leaves the button usable at once.
                    timerUtils = new CountDownTimerUtils(tvCode, 1000 * 60, 1000);
                    timerUtils.start();
                    Toast.makeText(FindPasswordActivity.this, "发送成功", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(FindPasswordActivity.this, mBean.getMsg() + "", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                tvCode.setClickable(true);
                Log.e("wkFailure", e.toString());
                Toast.makeText(FindPasswordActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void checkCode() {
        // mail is still its empty initial value, so only phone and code identify the account in
        // this call.
        SendRequest.verifyCode(phone, code, mail, new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                hideMyDialog();
                Log.e("wkSuccess", response);
                if (response.contains("html>")) {
                    Toast.makeText(FindPasswordActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                MainBean mBean = JSON.parseObject(response, MainBean.class);
                if (mBean.getStatus() == 0) {
                    // The extras carry exactly what was verified; ConfirmPasswordActivity reads
                    // them back by these keys, so the key names must match on both sides.
                    startActivity(new Intent(FindPasswordActivity.this, ConfirmPasswordActivity.class)
                            .putExtra("phone", phone)
                            .putExtra("mail", mail)
                            .putExtra("verifyCode", code));
                    // Finishing removes this screen from the back stack, so going back from the
                    // next step does not return here.
                    finish();
                } else {
                    Toast.makeText(FindPasswordActivity.this, mBean.getMsg() + "", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                hideMyDialog();
                Log.e("wkFailure", e.toString());
                Toast.makeText(FindPasswordActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }
}
