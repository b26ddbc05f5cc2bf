/*
 * Runs the phone-number screen for two flows chosen by the fromType intent extra: registering a
 * new account (0) or binding a phone to the wxid passed in (any other value). initData sets the
 * visible fields and the validate flag once. onClick re-reads every input on each tap and then
 * sends, toggles or submits. Submitting checks the fields, then calls register() or wxBind(). Both
 * send the same SendRequest.regOrBind request and differ only in what they do on success. The SMS
 * countdown lives in timerUtils, which onDestroy cancels.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mobilesign.zzq.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.wk.mobilesign.activity.Mine.AgreementActivity;
import com.wk.mobilesign.activity.Mine.CertAgreementActivity;
import com.wk.mobilesign.activity.Mine.PrivateActivity;
import com.wk.mobilesign.application.MyApplication;
import com.wk.mobilesign.baseUI.BaseActivity;
import com.wk.mobilesign.http.MOkCallBack;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesign.utils.CountDownTimerUtils;
import com.wk.mobilesign.utils.SPUtils;
import com.wk.mobilesign.utils.WKUtils;
import com.wk.mobilesignaar.bean.MainBean;

public class Register3Activity extends BaseActivity implements View.OnClickListener {
    private EditText etPicCode,etPhone, etCode, etPassword, etPasswordConfirm;//图片验证码
    private ImageView ivPicCode,ivSelect;
    private TextView tvType, tvCode, tvAgreement, tvPrivate, tvCertAgreement, tvNext;
    private LinearLayout llAgreement;
    private View vLine3, vLine4;

    /**
     * Only the value 0 counts as registration; initData and onClick test fromType == 0, so any
     * other value, not just 1, takes the binding path.
     */
    private int fromType = 0;//0注册   1绑定
    /**
     * getStringExtra gives null when the extra is absent, and that value goes unchanged into
     * regOrBind in both modes.
     */
    private String wxid = "";
    /**
     * Agreement checkbox state: 0 is unchecked and 1 is checked, toggled by ivSelect; it is
     * enforced only in registration mode.
     */
    private int isSelect = 0;

    /**
     * Refreshed at the start of every onClick; the network callbacks read these fields when the
     * response arrives, not when the request was sent.
     */
    private String phone = "", code = "", password = "", passwordConfirm = "";
    /**
     * Set in initData and used by register and wxBind; getCode and getPicCode read the same
     * resource into a local variable instead.
     */
    private String appid = "";
    /**
     * Created only after a code request reports status 0, and replaced on each later success; kept
     * as a field so onDestroy can cancel it.
     */
    private CountDownTimerUtils timerUtils;
    /**
     * Sent with every SMS code request: initData sets it to "1" in registration mode and "0" in
     * binding mode.
     */
    private String validate ="0";//短信验证码开关
    @Override
    public int intiLayout() {
        return R.layout.activity_register3;
    }

    @Override
    public void initView() {
        etPicCode = findViewById(R.id.et_register3_piccode);
        ivPicCode = findViewById(R.id.iv_register3_get_piccode);
        tvType = findViewById(R.id.tv_register3_type);
        etPhone = findViewById(R.id.et_register3_phone);
        etCode = findViewById(R.id.et_register3_code);
        tvCode = findViewById(R.id.tv_register3_get_code);
        etPassword = findViewById(R.id.et_register3_password);
        etPasswordConfirm = findViewById(R.id.et_register3_password_confirm);
        llAgreement = findViewById(R.id.ll_register3_agreement);
        ivSelect = findViewById(R.id.iv_register3_select);
        tvAgreement = findViewById(R.id.tv_register3_agreement);
        tvPrivate = findViewById(R.id.tv_register3_private);
        tvCertAgreement = findViewById(R.id.tv_register3_cert_agreement);
        tvNext = findViewById(R.id.tv_register3_next);

        vLine3 = findViewById(R.id.v_register3_line3);
        vLine4 = findViewById(R.id.v_register3_line4);

        tvCode.setOnClickListener(Register3Activity.this);
        ivSelect.setOnClickListener(Register3Activity.this);
        tvAgreement.setOnClickListener(Register3Activity.this);
        tvPrivate.setOnClickListener(Register3Activity.this);
        tvCertAgreement.setOnClickListener(Register3Activity.this);
        tvNext.setOnClickListener(Register3Activity.this);
    }

    @Override
    public void initData() {
        // A missing extra defaults to 0, so the screen opens in registration mode.
        fromType = getIntent().getIntExtra("fromType", 0);
        wxid = getIntent().getStringExtra("wxid");
        appid = getString(R.string.ms_appid);

        if (fromType == 0) {
            tvType.setText("用户注册");

            etPassword.setVisibility(View.VISIBLE);
            vLine3.setVisibility(View.VISIBLE);
            etPasswordConfirm.setVisibility(View.VISIBLE);
            vLine4.setVisibility(View.VISIBLE);
            llAgreement.setVisibility(View.VISIBLE);
            tvCertAgreement.setVisibility(View.VISIBLE);

            // Registration code requests carry "1", so the code request differs from the one sent
            // while binding.
            validate="1";

        } else {
            tvType.setText("用户绑定");

            etPassword.setVisibility(View.GONE);
            vLine3.setVisibility(View.GONE);
            etPasswordConfirm.setVisibility(View.GONE);
            vLine4.setVisibility(View.GONE);
            llAgreement.setVisibility(View.GONE);
            tvCertAgreement.setVisibility(View.GONE);
            validate="0";
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so it no longer updates tvCode after the screen is destroyed; it is
        // null if no code was ever sent.
        if (timerUtils != null) {
            timerUtils.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Read before the switch so each branch sees the current text. In binding mode the
        // password fields are hidden but still read, normally as empty strings.
        phone = etPhone.getText().toString().trim();
        code = etCode.getText().toString().trim();
        password = etPassword.getText().toString().trim();
        passwordConfirm = etPasswordConfirm.getText().toString().trim();

        switch (v.getId()) {
            case R.id.tv_register3_get_code://短信验证码
                try {
                    // getCurrentFocus() can be null when no view has focus; the catch swallows the
                    // resulting exception, so hiding the keyboard is best effort and never stops
                    // the checks below.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }
                } catch (Exception e) {
                }

                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(Register3Activity.this, "请输入手机号", Toast.LENGTH_LONG).show();
                    return;
                }
                if (!WKUtils.isPhone(phone)) {
                    Toast.makeText(Register3Activity.this, "手机号格式不正确", Toast.LENGTH_LONG).show();
                    return;
                }

                // Disabled here and re-enabled in both getCode callbacks, so a second request
                // cannot be sent while one is pending.
                tvCode.setClickable(false);
                //向后台发送请求
                getCode();
                break;
            case R.id.iv_register3_select://用户协议
                // Flips between 0 and 1 and swaps the checkbox image to match.
                if(isSelect==0){
                    ivSelect.setImageResource(R.mipmap.img_checked);
                    isSelect=1;
                }else{
                    ivSelect.setImageResource(R.mipmap.img_unchecked);
                    isSelect=0;
                }
                break;
            case R.id.tv_register3_agreement://用户协议
                startActivity(new Intent(Register3Activity.this,AgreementActivity.class));
                break;
            case R.id.tv_register3_private://隐私协议
                startActivity(new Intent(Register3Activity.this,PrivateActivity.class));
                break;
            case R.id.tv_register3_cert_agreement://数字证书服务协议
                startActivity(new Intent(Register3Activity.this,CertAgreementActivity.class));
                break;
            case R.id.tv_register3_next:
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }
                } catch (Exception e) {
                }

                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(Register3Activity.this, "请输入手机号", Toast.LENGTH_LONG).show();
                    return;
                }
                if (!WKUtils.isPhone(phone)) {
                    Toast.makeText(Register3Activity.this, "手机号格式不正确", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(Register3Activity.this, "请输入验证码", Toast.LENGTH_LONG).show();
                    return;
                }

                // Only registration needs a password, a matching confirmation and accepted
                // agreements; binding goes ahead with just a valid phone and a code.
                if (fromType == 0) {
                    if (TextUtils.isEmpty(password)) {
                        Toast.makeText(Register3Activity.this, "请输入密码", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (TextUtils.isEmpty(passwordConfirm)) {
                        Toast.makeText(Register3Activity.this, "请输入确认密码", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!password.equals(passwordConfirm)) {
                        Toast.makeText(Register3Activity.this, "两次输入密码不一致", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if(isSelect==0){
                        Toast.makeText(Register3Activity.this, "请先同意《用户协议》《隐私协议》《数字证书服务协议》", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                if (fromType == 0) {
                    register();
                } else {
                    wxBind();
                }
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        // Falls back to an empty string when no deviceId has been stored.
        String deviceId = SPUtils.getString("deviceId", "");
        String appid = getString(R.string.ms_appid);
        SendRequest.CODES(phone, deviceId, appid,validate,new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                // Re-enabled before the response is inspected, so the button becomes tappable
                // again on an HTML page, an error status or a success.
                tvCode.setClickable(true);
                // An HTML body is reported as "no data" and returns before JSON parsing, so such a
                // page never reaches the parser.
                if(response.contains("html>")){
                    Toast.makeText(Register3Activity.this,"无法从后台拿到数据，请尝试重新打开",Toast.LENGTH_LONG).show();
                    return;
                }
                MainBean mBean = JSON.parseObject(response, MainBean.class);
                // Status 0 is success. Only then does the countdown start; an error status leaves
                // the button free for an immediate retry.
                if (mBean.getStatus() == 0) {
                    //验证码倒数
                    timerUtils = new CountDownTimerUtils(tvCode, 60000, 1000);
                    timerUtils.start();
                    Toast.makeText(Register3Activity.this, "发送成功", Toast.LENGTH_LONG).show();
                } else {
                    // Concatenating with "" always gives a String, so a null msg is shown as the
                    // text "null".
                    Toast.makeText(Register3Activity.this, "" + mBean.getMsg(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                tvCode.setClickable(true);
                Log.e("wkFailure", e.toString());
                Toast.makeText(Register3Activity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 获取图片验证码
     */
    private void getPicCode() {
        String deviceId = SPUtils.getString("deviceId", "");
        String appid = getString(R.string.ms_appid);
        SendRequest.getPicCODES(phone, deviceId, appid,validate,new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                Log.e("wkSuccess",response);
                if(response.contains("html>")){
                    Toast.makeText(Register3Activity.this,"无法从后台拿到数据，请尝试重新打开",Toast.LENGTH_LONG).show();
                    return;
                }
            }

            @Override
            public void onFailure(Throwable e) {
                Toast.makeText(Register3Activity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 注册
     */
    private void register() {
        // The registration request sends phone, code, password, wxid and appid; wxBind sends the
        // same arguments.
        SendRequest.regOrBind(phone, code, password, wxid, appid, new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                Log.e("wkSuccess", response);
                // The same HTML guard as in getCode, applied before parsing into a JSONObject.
                if(response.contains("html>")){
                    Toast.makeText(Register3Activity.this,"无法从后台拿到数据，请尝试重新打开",Toast.LENGTH_LONG).show();
                    return;
                }
                JSONObject jsonObject = JSON.parseObject(response);
                if (jsonObject.getIntValue("status") == 0) {
                    // The phone number is stored under "phoneNumber" before leaving, in this
                    // success branch and in wxBind's.
                    SPUtils.setString("phoneNumber", phone);
                    // Passes the phone as the account and the password to the success screen with
                    // fromType 0, then finish() removes this screen from the back stack.
                    startActivity(new Intent(Register3Activity.this, RegisterSuccess3Activity.class)
                            .putExtra("fromType", 0)
                            .putExtra("pnoraccount", phone)//手机号
                            .putExtra("userPwd", password));//密码
                    finish();
                } else {
                    Log.e("wk", "注册失败msg==" + jsonObject.getString("msg"));
                    Toast.makeText(Register3Activity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                Log.e("wkFailure", e.toString());
                Toast.makeText(Register3Activity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 绑定
     */
    private void wxBind() {
        // The binding request uses the same call as register; password comes from the hidden field
        // and is normally empty here.
        SendRequest.regOrBind(phone, code, password, wxid, appid, new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                Log.e("wkSuccess", response);
                if(response.contains("html>")){
                    Toast.makeText(Register3Activity.this,"无法从后台拿到数据，请尝试重新打开",Toast.LENGTH_LONG).show();
                    return;
                }
                JSONObject jsonObject = JSON.parseObject(response);
                if (jsonObject.getIntValue("status") == 0) {
                    SPUtils.setString("phoneNumber", phone);
                    Toast.makeText(Register3Activity.this, "绑定成功", Toast.LENGTH_LONG).show();

                    //重新调起微信登录
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "ms_微信登录";
                    MyApplication.iwxapi.sendReq(req);

                    // The screen closes right after the authorization request is sent, without
                    // waiting for its result.
                    finish();
                } else {
                    Log.e("wk", "绑定失败msg==" + jsonObject.getString("msg"));
                    Toast.makeText(Register3Activity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                Log.e("wkFailure", e.toString());
                Toast.makeText(Register3Activity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }
}
