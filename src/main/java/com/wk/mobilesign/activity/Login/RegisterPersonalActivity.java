/*
 * Runs the personal sign-up form: it checks the phone, SMS code, password and agreement box, asks
 * the server for a code and then submits the registration. Every click first copies the four
 * trimmed input fields into member strings, and getCode and register read those strings rather
 * than the views, so they only ever see what was typed at the moment of the click. A successful
 * registration saves the phone number and opens RegisterSuccessActivity with the credentials, then
 * closes this screen.
 */
package com.wk.mobilesign.activity.Login;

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
import com.wk.mobilesign.activity.Mine.AgreementActivity;
import com.wk.mobilesign.baseUI.BaseActivity;
import com.wk.mobilesign.http.MOkCallBack;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesign.utils.CountDownTimerUtils;
import com.wk.mobilesign.utils.SPUtils;
import com.wk.mobilesign.utils.WKUtils;
import com.wk.mobilesignaar.bean.MainBean;
import com.wk.mobilesignaar.i.Setting;

/**
 * 个人注册
 */
public class RegisterPersonalActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Agreement box state: 0 means unchecked, 1 means checked; the select image toggles it, and
     * registration is refused while it is 0.
     */
    private int isSelect = 0;//是否同意协议

    private TextView tvToCompany;
    private EditText etPhone;
    private EditText etCode;
    private TextView tvCode;
    private EditText etPassword;
    private EditText etPasswordConfirm;
    private ImageView ivSelect;
    private TextView tvAgreement;
    private TextView tvNext;

    /**
     * Overwritten at the start of every onClick, so they hold the values from the most recent
     * click, not the current contents of the views.
     */
    private String phone = "";
    private String code = "";
    private String password = "";
    private String passwordConfirm = "";
    /**
     * A new timer is created on each accepted code request; only the latest one is kept and
     * cancelled in onDestroy.
     */
    private CountDownTimerUtils timerUtils;

    /**
     * Taken from the "isSelect" extra, defaulting to 1; this screen only forwards it to
     * RegisterSuccessActivity.
     */
    private int isSelect0;//上一个界面传过来的值

    @Override
    public int intiLayout() {
        return R.layout.activity_register_personal;
    }

    @Override
    public void initView() {
        tvToCompany = findViewById(R.id.tv_register_personal_to_company);
        etPhone = findViewById(R.id.et_register_personal_phone);
        etCode = findViewById(R.id.et_register_personal_code);
        tvCode = findViewById(R.id.tv_register_personal_get_code);
        etPassword = findViewById(R.id.et_register_personal_password);
        etPasswordConfirm = findViewById(R.id.et_register_personal_password_confirm);
        ivSelect = findViewById(R.id.iv_register_personal_select);
        tvAgreement = findViewById(R.id.tv_register_personal_agreement);
        tvNext = findViewById(R.id.tv_register_personal_next);
        tvToCompany.setOnClickListener(this);
        tvCode.setOnClickListener(this);
        ivSelect.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
        tvNext.setOnClickListener(this);

        //allowRealName为1或0时不显示企业注册的入口
        if (Setting.getSetting(getApplicationContext(), "allowRealName").equals("1") || Setting.getSetting(getApplicationContext(), "allowRealName").equals("0")) {
            // The company entry stays visible for any allowRealName value other than "1" or "0".
            tvToCompany.setVisibility(View.GONE);
        }

        // The dialog is created once here; register is preceded by showMyDialog, and both of its
        // callbacks call hideMyDialog.
        createMyDialog("请稍候···");
        isSelect0 = getIntent().getIntExtra("isSelect", 1);
    }

    @Override
    public void initData() {
    }

    @Override
    protected void onDestroy() {
        // Null when no code was ever requested.
        if (timerUtils != null) {
            timerUtils.cancel();
        }
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        // Trimming means input made only of spaces counts as empty in the checks below.
        phone = etPhone.getText().toString().trim();
        code = etCode.getText().toString().trim();
        password = etPassword.getText().toString().trim();
        passwordConfirm = etPasswordConfirm.getText().toString().trim();

        switch (v.getId()) {
            case R.id.tv_register_personal_to_company:
                startActivity(new Intent(this, RegisterCompanylActivity.class));
                // Finishing makes company registration replace this screen instead of stacking on
                // top of it.
                finish();
                break;
            case R.id.tv_register_personal_get_code:
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
                    return;
                }
                if (!WKUtils.isPhone(phone)) {
                    Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_LONG).show();
                    return;
                }
                // The countdown starts as soon as the request is sent, not when it succeeds, so a
                // failed send still starts it: 60000 ms total with 1000 ms ticks gives 60 ticks.
                getCode();
                timerUtils = new CountDownTimerUtils(tvCode, 60000, 1000);
                timerUtils.start();
                break;
            case R.id.iv_register_personal_select:
                if (isSelect == 0) {
                    ivSelect.setImageResource(R.mipmap.img_checked);
                    isSelect = 1;
                } else {
                    ivSelect.setImageResource(R.mipmap.img_unchecked);
                    isSelect = 0;
                }
                break;
            case R.id.tv_register_personal_agreement:
                startActivity(new Intent(this, AgreementActivity.class));
                break;
            case R.id.tv_register_personal_next:
                // Any exception while hiding the keyboard, for example when no view has focus, is
                // swallowed so the validation below still runs.
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }
                } catch (Exception e) {

                }
                // The checks run in order and stop at the first failure with a single toast; for
                // example, passwords "a" and "b" with the box unchecked show the mismatch message,
                // not the agreement message.
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
                    return;
                }
                if (!WKUtils.isPhone(phone)) {
                    Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(passwordConfirm)) {
                    Toast.makeText(this, "请输入确认密码", Toast.LENGTH_LONG).show();
                    return;
                }
                // The comparison uses the trimmed values, so "abc " and "abc" count as equal.
                if (!password.equals(passwordConfirm)) {
                    Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_LONG).show();
                    return;
                }
                if (isSelect == 0) {
                    Toast.makeText(this, "请先同意《用户协议》", Toast.LENGTH_LONG).show();
                    return;
                }
                showMyDialog();
                register();
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        // An empty string is sent when no deviceId is stored; type is always "1" here.
        String DeviceCode = SPUtils.getString("deviceId", "");
        String appid = getString(R.string.ms_appid);
        String type = "1";
        SendRequest.CODES(phone, DeviceCode, appid, type, new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                Log.e("wkSuccess", response);
                // A body containing "html>" is treated as an error page and is not parsed as JSON.
                if (response.contains("html>")) {
                    Toast.makeText(RegisterPersonalActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                MainBean mBean = JSON.parseObject(response, MainBean.class);
                if (mBean.getStatus() == 0) {
                    Toast.makeText(RegisterPersonalActivity.this, "发送成功", Toast.LENGTH_LONG).show();
                } else {
                    // The "" prefix turns a null message into the text "null" instead of failing.
                    Toast.makeText(RegisterPersonalActivity.this, "" + mBean.getMsg(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e("wkFailure", t.toString());
                Toast.makeText(RegisterPersonalActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 注册
     */
    private void register() {
        SendRequest.Register(phone, code, password, new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                hideMyDialog();
                Log.e("wkSuccess", response);
                if (response.contains("html>")) {
                    Toast.makeText(RegisterPersonalActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                MainBean mBean = JSON.parseObject(response, MainBean.class);
                if (mBean.getStatus() == 0) {
                    // Only status 0 gets here; the phone, password, type 0 and the forwarded
                    // isSelect0 go to the next screen as extras.
                    SPUtils.setString("phoneNumber", phone);
                    startActivity(new Intent(RegisterPersonalActivity.this, RegisterSuccessActivity.class)
                            .putExtra("isSelect", isSelect0).putExtra("type", 0).putExtra("pnoraccount", phone).putExtra("userPwd", password));
                    finish();
                } else {
                    Toast.makeText(RegisterPersonalActivity.this, "" + mBean.getMsg(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                hideMyDialog();
                Log.e("wkFailure", t.toString());
                Toast.makeText(RegisterPersonalActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

}
