/*
 * Lets a signed-in user change the password. The confirm button hides the keyboard, validates the
 * three fields locally, then sends the old and new passwords with the stored passCode and app id.
 * The progress dialog, created once in initData, is shown just before the request and hidden in
 * both callbacks. A parsed server message is shown as a toast, and the screen closes only when the
 * reply status is 0.
 */
package com.wk.mobilesign.activity.Mine;

import android.content.Context;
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
import com.wk.mobilesign.utils.SPUtils;
import com.wk.mobilesignaar.bean.MainBean;

/**
 * ---------------------修改密码类-----------------------
 */
public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private EditText etOldPwd;
    private EditText etNewPwd;
    private EditText etNewPwd2;
    private TextView tvConfirm;


    @Override
    public int intiLayout() {
        return R.layout.activity_modify_pwd;
    }

    @Override
    public void initView() {

        ivBack = findViewById(R.id.iv_modify_pwd_back);
        etOldPwd = findViewById(R.id.et_modify_pwd_old);
        etNewPwd = findViewById(R.id.et_modify_pwd_new);
        etNewPwd2 = findViewById(R.id.et_modify_pwd_confirm);
        tvConfirm = findViewById(R.id.tv_modify_password_confirm);

        ivBack.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Created once here so that each attempt in modifyPwd shows and hides the same dialog.
        createMyDialog("请稍候···");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_modify_pwd_back) {
            finish();

        } else if (id == R.id.tv_modify_password_confirm) {
            modifyPwd();
        }
    }

    // 修改密码
    private void modifyPwd() {

        //点击按钮后，关闭键盘
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                // getCurrentFocus can return null when no view has focus. The catch swallows any
                // resulting exception so that validation still runs.
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception ignored) {
        }

        // The fields are trimmed, so input made only of spaces counts as empty and surrounding
        // spaces are never sent.
        String oldPwd = etOldPwd.getText().toString().trim();
        String newPwd = etNewPwd.getText().toString().trim();
        String newPwd2 = etNewPwd2.getText().toString().trim();
        // The passCode saved after login, or an empty string if none was stored; it is sent as is.
        String passCode = SPUtils.getString("passCode", "");

        // Checks run in order and stop at the first failure with a single toast; for example old
        // "a", new "b" and confirm "c" passes the empty checks and reports the mismatch.
        if (TextUtils.isEmpty(oldPwd)) {
            Toast.makeText(ModifyPwdActivity.this, "请输入原密码", Toast.LENGTH_LONG).show();
            return;
        }

        if (TextUtils.isEmpty(newPwd)) {
            Toast.makeText(ModifyPwdActivity.this, "请输入新密码", Toast.LENGTH_LONG).show();
            return;
        }

        if (TextUtils.isEmpty(newPwd2)) {
            Toast.makeText(ModifyPwdActivity.this, "请输入确认密码", Toast.LENGTH_LONG).show();
            return;
        }

        // Compared after trimming, so "abc " and "abc" count as equal.
        if (!newPwd.equals(newPwd2)) {
            Toast.makeText(ModifyPwdActivity.this, "两次密码输入不一致", Toast.LENGTH_LONG).show();
            return;
        }


        // Shown only after every check passes, so a failed check never leaves the dialog visible.
        showMyDialog();

        // The two empty strings fill changePwd's remaining arguments.
        String appid = getString(R.string.ms_appid);
        //提交修改密码请求并根据返回结果提示
        SendRequest.changePwd(oldPwd, newPwd, passCode, "", "", appid, new MOkCallBack() {
            @Override
            public void onSuccess(String result) {

                // Hidden first so that every reply, valid or not, clears the progress dialog.
                hideMyDialog();

                Log.e("wkSuccess", result);

                if (result.contains("html>")) {
                    Toast.makeText(ModifyPwdActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();

                } else {

                    MainBean mBean = JSON.parseObject(result, MainBean.class);
                    if (mBean == null) {
                        Toast.makeText(ModifyPwdActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Shown for success and failure alike. Prefixing the empty string turns a null
                    // msg into the text "null" instead of throwing.
                    Toast.makeText(ModifyPwdActivity.this, ""+mBean.getMsg(), Toast.LENGTH_LONG).show();
                    // Only status 0 closes the screen; otherwise the fields keep their input for
                    // another try.
                    if (mBean.getStatus() == 0){
                        finish();
                    }
                }

            }

            @Override
            public void onFailure(Throwable ex) {

                // The dialog is also hidden on failure, so the button can be pressed again.
                hideMyDialog();
                Log.e("wkFailure", ex.toString());
                Toast.makeText(ModifyPwdActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }
}
