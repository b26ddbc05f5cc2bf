/*
 * Registers a company account by email: unit name, email, emailed code, password twice and
 * agreement acceptance. Tapping the code button checks the address, calls getCode() and starts the
 * countdown at once. Tapping next runs the checks in order, shows the waiting dialog and calls
 * register(). Its callbacks hide the dialog. On success they store the company name and email and
 * open RegisterSuccessActivity with the credentials.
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
import com.wk.mobilesign.activity.Mine.AgreementActivity;
import com.wk.mobilesign.baseUI.BaseActivity;
import com.wk.mobilesign.http.MOkCallBack;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesign.utils.CountDownTimerUtils;
import com.wk.mobilesign.utils.SPUtils;
import com.wk.mobilesign.utils.WKUtils;
import com.wk.mobilesignaar.bean.MainBean;

public class RegisterCompanylActivity extends BaseActivity implements View.OnClickListener {
    private EditText etName,etMail,etPassword,etPasswordConfirm,etCode;
    private TextView tvCode,tvAgreement,tvNext;
    private ImageView ivSelect;

    /**
     * Refreshed from the inputs at the start of every onClick; register's callback reads name,
     * mail and password from here when the response arrives.
     */
    private String name="",mail="",password="",passwordConfirm="",code="";
    /**
     * Agreement checkbox state: 0 is unchecked and 1 is checked, toggled by ivSelect and required
     * before submitting.
     */
    private int isSelect=0;
    /**
     * Replaced on every code tap that passes the email checks; kept as a field so onDestroy can
     * cancel the latest one.
     */
    private CountDownTimerUtils timerUtils;
    @Override
    public int intiLayout() {
        return R.layout.activity_register_companyl;
    }

    @Override
    public void initView() {
        etName=findViewById(R.id.et_register_company_name);
        etMail=findViewById(R.id.et_register_company_mail);
        etPassword=findViewById(R.id.et_register_company_password);
        etPasswordConfirm=findViewById(R.id.et_register_company_password_confirm);
        etCode=findViewById(R.id.et_register_company_code);
        tvCode=findViewById(R.id.tv_register_company_get_code);
        ivSelect=findViewById(R.id.iv_register_company_select);
        tvAgreement=findViewById(R.id.tv_register_company_agreement);
        tvNext=findViewById(R.id.tv_register_company_next);

        tvCode.setOnClickListener(this);
        ivSelect.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
        tvNext.setOnClickListener(this);

        // The waiting dialog is prepared once here; submit shows it and both register callbacks
        // hide it.
        createMyDialog("请稍候···");

    }

    @Override
    public void initData() {


    }

    @Override
    protected void onDestroy() {
        // Stops the running countdown when the screen is destroyed; null if the code button was
        // never used successfully.
        if (timerUtils != null) {
            timerUtils.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        name=etName.getText().toString().trim();
        mail=etMail.getText().toString().trim();
        password=etPassword.getText().toString().trim();
        passwordConfirm=etPasswordConfirm.getText().toString().trim();
        code=etCode.getText().toString().trim();
        switch (v.getId()){
            case R.id.tv_register_company_get_code://获取验证码
                // The code can be requested only once the email is non-empty and passes
                // WKUtils.isEmail.
                if(TextUtils.isEmpty(mail)){
                    Toast.makeText(RegisterCompanylActivity.this,"请输入邮箱",Toast.LENGTH_LONG).show();
                    return;
                }
                if(!WKUtils.isEmail(mail)){
                    Toast.makeText(RegisterCompanylActivity.this,"邮箱格式不正确",Toast.LENGTH_LONG).show();
                    return;
                }
                getCode();

                //验证码倒数
                timerUtils = new CountDownTimerUtils(tvCode, 60000, 1000);
                timerUtils.start();

                break;
            case R.id.iv_register_company_select://用户协议
                if(isSelect==0){
                    ivSelect.setImageResource(R.mipmap.img_checked);
                    isSelect=1;
                }else{
                    ivSelect.setImageResource(R.mipmap.img_unchecked);
                    isSelect=0;
                }
                break;
            case R.id.tv_register_company_agreement://用户协议
                startActivity(new Intent(RegisterCompanylActivity.this,AgreementActivity.class));
                break;
            case R.id.tv_register_company_next:
                // getCurrentFocus() may be null; the exception is swallowed so hiding the keyboard
                // never blocks the checks.
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }
                } catch (Exception e) {
                }

                // The checks run as name, email, email format, code, password, confirmation, match
                // and agreement; the first failure shows a toast and returns without sending
                // anything.
                if(TextUtils.isEmpty(name)){
                    Toast.makeText(RegisterCompanylActivity.this,"请输入单位名称",Toast.LENGTH_LONG).show();
                    return;
                }
                if(TextUtils.isEmpty(mail)){
                    Toast.makeText(RegisterCompanylActivity.this,"请输入邮箱",Toast.LENGTH_LONG).show();
                    return;
                }
                if(!WKUtils.isEmail(mail)){
                    Toast.makeText(RegisterCompanylActivity.this, "邮箱格式不正确", Toast.LENGTH_LONG).show();
                    return;
                }
                if(TextUtils.isEmpty(code)){
                    Toast.makeText(RegisterCompanylActivity.this,"请输入验证码",Toast.LENGTH_LONG).show();
                    return;
                }
                if(TextUtils.isEmpty(password)){
                    Toast.makeText(RegisterCompanylActivity.this,"请输入密码",Toast.LENGTH_LONG).show();
                    return;
                }
                if(TextUtils.isEmpty(passwordConfirm)){
                    Toast.makeText(RegisterCompanylActivity.this,"请输入确认密码",Toast.LENGTH_LONG).show();
                    return;
                }
                if(!password.equals(passwordConfirm)){
                    Toast.makeText(RegisterCompanylActivity.this,"两次输入密码不一致",Toast.LENGTH_LONG).show();
                    return;
                }
                if(isSelect==0){
                    Toast.makeText(RegisterCompanylActivity.this,"请先同意《用户协议》",Toast.LENGTH_LONG).show();
                    return;
                }
                // The dialog is shown before the request, so the user sees it while regCompany is
                // pending.
                showMyDialog();
                register();
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void getCode(){
        // Falls back to an empty string when no deviceId has been stored.
        String deviceId= SPUtils.getString("deviceId","");
        SendRequest.getMailCodes(mail, deviceId, new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                Log.e("wkSuccess",response);
                // An HTML body is reported as "no data" before parsing into MainBean; the
                // countdown already started keeps running.
                if(response.contains("html>")){
                    Toast.makeText(RegisterCompanylActivity.this,"无法从后台拿到数据，请尝试重新打开",Toast.LENGTH_LONG).show();
                    return;
                }
                MainBean mBean = JSON.parseObject(response,MainBean.class);
                // Status 0 means the email was sent; otherwise the server's msg is shown, as
                // "null" if absent.
                if(mBean.getStatus()==0){
                    Toast.makeText(RegisterCompanylActivity.this,"验证码发送成功，请到邮箱查看",Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(RegisterCompanylActivity.this,""+mBean.getMsg(),Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                Log.e("wkFailure",e.toString());
                Toast.makeText(RegisterCompanylActivity.this,"请检查网络",Toast.LENGTH_LONG).show();
            }
        });
    }

    private void register(){
        // The order of arguments matters: email, code, password, then company name.
        SendRequest.regCompany(mail,code,password,name, new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                // Hidden first, so the dialog closes on every outcome, including the HTML early
                // return.
                hideMyDialog();
                Log.e("wkSuccess",response);
                if(response.contains("html>")){
                    Toast.makeText(RegisterCompanylActivity.this,"无法从后台拿到数据，请尝试重新打开",Toast.LENGTH_LONG).show();
                    return;
                }
                MainBean mBean = JSON.parseObject(response,MainBean.class);
                if(mBean.getStatus()==0){
                    // Company name and email are stored only after the server confirms the
                    // registration.
                    SPUtils.setString("companyName",name);
                    SPUtils.setString("Email",mail);
                    // type 1 and the email as the account tell RegisterSuccessActivity what was
                    // registered; finish() then removes this form from the back stack.
                    startActivity(new Intent(RegisterCompanylActivity.this,RegisterSuccessActivity.class)
                            .putExtra("type",1)
                            .putExtra("pnoraccount",mail)//邮箱
                            .putExtra("userPwd",password));//密码
                    finish();

                }else{
                    Toast.makeText(RegisterCompanylActivity.this,""+mBean.getMsg(),Toast.LENGTH_LONG).show();

                }
            }

            @Override
            public void onFailure(Throwable e) {
                // The dialog is hidden on a network failure too, so the form can be resubmitted.
                hideMyDialog();
                Log.e("wkFailure",e.toString());
                Toast.makeText(RegisterCompanylActivity.this,"请检查网络",Toast.LENGTH_LONG).show();
            }
        });
    }
}
