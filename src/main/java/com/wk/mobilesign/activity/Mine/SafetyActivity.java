/*
 * Security settings screen. initData reads passCode and wxid from SPUtils and hides the unbind
 * entry when wxid is empty; clicks open ModifyPwdActivity or one of two confirmation dialogs.
 * Confirming unbind or logoff sends the cached passCode. A status 0 reply clears wxid, or for
 * logoff wipes stored account data, opens LoginActivity and finishes MainActivity and this screen.
 * A fingerprint path generates an AES/CBC key in the Android keystore, initializes a cipher with
 * it for FingerprintDialogFragment, and the callbacks sync the switch with FingerprintUtil's
 * stored flag.
 */
package com.wk.mobilesign.activity.Mine;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mobilesign.zzq.R;
import com.wk.mobilesign.activity.Login.LoginActivity;
import com.wk.mobilesign.activity.MainActivity;
import com.wk.mobilesign.application.MyApplication;
import com.wk.mobilesign.baseUI.BaseActivity;
import com.wk.mobilesign.fragment.Fingerprint.FingerprintDialogFragment;
import com.wk.mobilesign.fragment.Fingerprint.FingerprintUtil;
import com.wk.mobilesign.http.MOkCallBack;
import com.wk.mobilesign.http.MyUrl;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesign.utils.SPUtils;
import com.wk.mobilesign.utils.view.SwitchView;

import java.security.KeyStore;
import java.util.HashSet;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * ---------------------安全设置类-----------------------
 */
public class SafetyActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivBack;
    private TextView tvModifyPwd;
    private TextView tvUnbindWX;
    private TextView tvLogoff;
    private SwitchView fingerPrintLogin;
    /**
     * Cached once in initData; the unbind and logoff requests use this copy rather than reading
     * SPUtils again.
     */
    private String passCode = "";
    /**
     * Only whether it is empty matters here: it decides whether the unbind entry is visible.
     */
    private String wxid = "";

    @Override
    public int intiLayout() {
        return R.layout.activity_safety;
    }

    @Override
    public void initView() {

        ivBack = findViewById(R.id.iv_safety_back);
        tvModifyPwd = findViewById(R.id.tv_safety_modify_pwd);
        tvUnbindWX = findViewById(R.id.tv_safety_unbind_wx);
        tvLogoff = findViewById(R.id.tv_safety_logoff);

        ivBack.setOnClickListener(this);
        tvModifyPwd.setOnClickListener(this);
        tvUnbindWX.setOnClickListener(this);
        tvLogoff.setOnClickListener(this);
    }

    @Override
    public void initData() {

        passCode = SPUtils.getString("passCode", "");
        wxid = SPUtils.getString("wxid", "");
        if (TextUtils.isEmpty(wxid)) {
            tvUnbindWX.setVisibility(View.GONE);
        } else {
            tvUnbindWX.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_safety_back) {
            finish();

        } else if (id == R.id.tv_safety_modify_pwd) {
            startActivity(new Intent(SafetyActivity.this, ModifyPwdActivity.class));

        } else if (id == R.id.tv_safety_unbind_wx) {
            showUnbindDialog();

        } else if (id == R.id.tv_safety_logoff) {
            showLogoffDialog();
        }
    }

    private void showUnbindDialog() {


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View renameView = LayoutInflater.from(SafetyActivity.this).inflate(R.layout.item_unbind_wx, null);
        builder.setView(renameView);

        final AlertDialog dialog = builder.create();
        dialog.show();
        // Only outside touches are ignored; back still cancels, since setCancelable is not called.
        dialog.setCanceledOnTouchOutside(false);

        TextView tvCancel = renameView.findViewById(R.id.tv_item_unbind_wx_cancel);
        TextView tvConfirm = renameView.findViewById(R.id.tv_item_unbind_wx_confirm);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This only starts the request; the dialog closes at once and the result arrives
                // later as a toast.
                unBindWX();
                dialog.cancel();
            }
        });
    }

    private void showLogoffDialog() {


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View renameView = LayoutInflater.from(SafetyActivity.this).inflate(R.layout.item_logoff, null);
        builder.setView(renameView);

        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);

        TextView tvCancel = renameView.findViewById(R.id.tv_item_logoff_cancel);
        TextView tvConfirm = renameView.findViewById(R.id.tv_item_logoff_confirm);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with unbinding, the dialog closes before the reply, and clear runs later only
                // on success.
                logoff();
                dialog.cancel();
            }
        });
    }

    private void unBindWX() {

        SendRequest.unBindWx(passCode, new MOkCallBack() {
            @Override
            public void onSuccess(String result) {

                Log.e("wkSuccess", result);
                // An html> page or an empty body counts as an error; anything else is parsed as a
                // JSON object and its status and msg fields are read.
                if (result.contains("html>") || TextUtils.isEmpty(result)) {
                    Toast.makeText(SafetyActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();

                } else {

                    JSONObject jsonObject = JSON.parseObject(result);
                    int status = jsonObject.getIntValue("status");
                    if (status == 0) {

                        Toast.makeText(SafetyActivity.this, "解绑成功", Toast.LENGTH_LONG).show();
                        // Hiding the entry and clearing wxid together keeps it hidden the next
                        // time initData runs.
                        tvUnbindWX.setVisibility(View.GONE);
                        SPUtils.setString("wxid", "");
                    } else {

                        Log.e("wk", "解绑失败msg==" + jsonObject.getString("msg"));
                        Toast.makeText(SafetyActivity.this, "" + jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Throwable ex) {

                Log.e("wkFailure", ex.toString());
                Toast.makeText(SafetyActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void logoff() {

        // passCode is appended as a query parameter, producing for example LOGOFF?passCode=abc.
        String url = MyUrl.LOGOFF + "?passCode=" + passCode;

        SendRequest.logoff(url, new MOkCallBack() {
            @Override
            public void onSuccess(String result) {

                hideMyDialog();
                Log.e("wkSuccess", result);

                if (result.contains("html>") || TextUtils.isEmpty(result)) {
                    Toast.makeText(SafetyActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }

                JSONObject jsonObject = JSON.parseObject(result);
                int status = jsonObject.getIntValue("status");
                if (status == 0) {

                    Toast.makeText(SafetyActivity.this, "注销成功", Toast.LENGTH_LONG).show();
                    // clear runs only on status 0; any other status shows the server msg and
                    // leaves stored data as it was.
                    clear();
                } else {
                    Log.e("wk", "注销失败msg==" + jsonObject.getString("msg"));
                    Toast.makeText(SafetyActivity.this, "" + jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable ex) {
                Log.e("wkFailure", ex.toString());
                Toast.makeText(SafetyActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    //清空存储
    private void clear() {

        //清空用户数据
        SPUtils.setInt("isAutoLogin", 0);
        // Account values are overwritten with empty values rather than removed. isAutoLogin set to
        // 0 above disables automatic login, and the emptied passCode is what ModifyPwdActivity and
        // this screen will read next.
        SPUtils.setString("deviceId", "");
        SPUtils.setString("phoneNumber", "");
        SPUtils.setString("Email", "");
        SPUtils.setString("userId", "");
        SPUtils.setString("passCode", "");
        //初始化实名认证或单位认证数据
        SPUtils.setString("userIdentity", "");
        SPUtils.setString("isCompany", "");
        SPUtils.setString("companyName", "");
        SPUtils.setString("idCardName", "");
        SPUtils.setString("idCardNumber", "");
        SPUtils.setString("commonCert", "");
        // authSealSN is stored as a string set, so it is reset with an empty HashSet instead of an
        // empty string.
        SPUtils.setSet("authSealSN", new HashSet<String>());

        ((MyApplication) getApplication()).setLogin(false);
        // The login screen is started before MainActivity and this activity are finished.
        startActivity(new Intent(SafetyActivity.this, LoginActivity.class));

        // Finishing the main screen through its static reference removes it from the back stack,
        // so pressing back on the login screen cannot return to it.
        MainActivity.mainActivity.finish();
        finish();
    }

    // 调用指纹验证框
    private void showFingerPrintDialog(Cipher cipher) {

        // The cipher is set before show() so that the fragment has it when it starts.
        FingerprintDialogFragment fragment = new FingerprintDialogFragment();
        fragment.setCipher(cipher);
        fragment.show(getFragmentManager(), "fingerprint");
    }

    //密钥库
    KeyStore keyStore;
    //密钥的名字
    private static final String DEFAULT_KEY_NAME = "default_key";

    @Override
    public void onAuthenticated() {
        // Fingerprint success turns the switch on through three calls (checked state, appearance
        // and text color) and stores flag 1 through FingerprintUtil.
        Toast.makeText(SafetyActivity.this, "认证成功,指纹登录已开启", Toast.LENGTH_SHORT).show();

        fingerPrintLogin.setChecked(true);
        fingerPrintLogin.changeCheckedNew(true);
        fingerPrintLogin.changeTextColorNew(true);
        FingerprintUtil.setFingerPrintFlag(SafetyActivity.this, 1);
    }

    @Override
    public void onAuthCancel() {
        // Cancel mirrors success with false and flag 0, so the switch and the stored flag agree.
        fingerPrintLogin.setChecked(false);
        fingerPrintLogin.changeCheckedNew(false);
        fingerPrintLogin.changeTextColorNew(false);
        FingerprintUtil.setFingerPrintFlag(SafetyActivity.this, 0);
    }

    /**
     * Targets API 23 because KeyGenParameterSpec requires it. It loads AndroidKeyStore into the
     * keyStore field and generates AES key default_key for encryption and decryption with CBC and
     * PKCS7 padding. Because user authentication is required, the key is usable only after the
     * user authenticates. Any failure is rethrown as a RuntimeException.
     */
    @TargetApi(23)
    private void initKey() {

        try {
            //到达Android keystore容器
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            //初始化。
            keyStore.load(null);
            //创建密钥的实例。
            KeyGenerator keyGenerator = KeyGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            //设置密钥的属性
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(
                    DEFAULT_KEY_NAME, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);
            keyGenerator.init(builder.build());
            // Generation stores the key in the keystore under DEFAULT_KEY_NAME, where initCipher
            // looks it up.
            keyGenerator.generateKey();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * keyStore is assigned only in initKey, so initKey must run first. The transformation string
     * matches the key's CBC mode and PKCS7 padding, and any exception is rethrown as a
     * RuntimeException before the dialog is shown.
     */
    @TargetApi(23)
    private void initCipher() {
        try {
            //获取密钥
            SecretKey key = (SecretKey) keyStore.getKey(DEFAULT_KEY_NAME, null);
            Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            // Encrypt mode is initialized without an IV, so the provider chooses one. Only after
            // this succeeds does the fingerprint dialog open.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            showFingerPrintDialog(cipher);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
