/*
 * Shown right after registration, this screen closes the login screen, signs the new account in in
 * the background to store its passCode and the auto-login choice, and offers two buttons. The
 * identify button starts person or company verification, chosen by the type extra, but first
 * checks storage, camera and phone-state permissions. If any is missing, it shows a dialog that
 * cannot be dismissed, whose single button starts the same verification. The other button returns
 * to LoginActivity, and both paths finish this activity.
 */
package com.wk.mobilesign.activity.Login;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.mobilesign.zzq.R;
import com.wk.mobilesign.baseUI.BaseActivity;
import com.wk.mobilesign.http.MOkCallBack;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesign.utils.IdentityUtils;
import com.wk.mobilesign.utils.SPUtils;
import com.wk.mobilesign.utils.WKUtils;
import com.wk.mobilesignaar.bean.LoginBean;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 描述：注册成功后跳转
 */
public class RegisterSuccessActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvIdentify;
    private TextView tvLookLook;

    /**
     * Comes from the isSelect extra, defaulting to 1, and is written to SPUtils under isAutoLogin
     * only after the background login reports status 0.
     */
    private int isSelect; // 是否自动登录
    /**
     * Read from the type extra in initView. Only 0 selects person verification; every other value,
     * including the -1 default when the extra is absent, selects company verification for both the
     * label and the action.
     */
    private int type = -1; // 0:实名认证  其他:单位认证

    @Override
    public int intiLayout() {
        return R.layout.activity_register_success;
    }

    @Override
    public void initView() {
        tvIdentify = findViewById(R.id.tv_register_success_identify);
        tvLookLook = findViewById(R.id.tv_register_success_look_look);

        tvIdentify.setOnClickListener(this);
        tvLookLook.setOnClickListener(this);

        isSelect = getIntent().getIntExtra("isSelect", 1);
        type = getIntent().getIntExtra("type", -1);
        if (type == 0) {
            tvIdentify.setText("实名认证");
        } else {
            tvIdentify.setText("单位认证");
        }
    }

    @Override
    public void initData() {
        //关闭登录页
        if (LoginActivity.loginActivity != null) {
            // LoginActivity keeps a static reference to its running instance, and the null check
            // means nothing happens when none is registered.
            LoginActivity.loginActivity.finish();
        }

        String pnoraccount = getIntent().getStringExtra("pnoraccount");
        String userPwd = getIntent().getStringExtra("userPwd");

        // Uses whatever earlier code stored under deviceId, or an empty string if nothing was
        // stored.
        String deviceCode = SPUtils.getString("deviceId", "");
        String appid = getString(R.string.ms_appid);
        //注册成功后登录（获取信息）
        SendRequest.Login(pnoraccount, userPwd, deviceCode, appid, new MOkCallBack() {
            @Override
            public void onSuccess(String result) {

                Log.e("wkSuccess", "login response received");

                // A reply containing html> is treated as an error page, not JSON, so it is only
                // logged, nothing is saved and the user sees no message.
                if (result.contains("html>")) {
                    Log.e("wk", "无法从后台拿到数据，请尝试重新打开");
                    return;

                } else {

                    LoginBean mBean = JSON.parseObject(result, LoginBean.class);

                    // Only status 0 saves anything; any other status leaves isAutoLogin and
                    // passCode with their earlier values, which ModifyPwdActivity and
                    // SafetyActivity later read.
                    if (mBean.getStatus() == 0) {
                        //保存是否选择自动登录到本地
                        SPUtils.setInt("isAutoLogin", isSelect);
                        //保存passCode
                        SPUtils.setString("passCode", mBean.getData().getPassCode());
                    }
                }
            }

            @Override
            public void onFailure(Throwable ex) {

                Log.e("wkFailure", ex.toString());
                // On network failure only a toast appears; the screen stays usable, but no
                // passCode is stored.
                Toast.makeText(RegisterSuccessActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * The identify button checks all three at once, and verification starts directly only when
     * every one is granted.
     */
    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE};

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_register_success_identify) {

            boolean isHave = EasyPermissions.hasPermissions(RegisterSuccessActivity.this, permissions);
            if (isHave) {
                if (type == 0) {
                    IdentityUtils.identityPerson(RegisterSuccessActivity.this);
                } else {
                    IdentityUtils.identityCompany(RegisterSuccessActivity.this);
                }
                // Finishing after starting verification removes this screen from the back stack.
                finish();
            } else {
                // This dialog does not itself request the permissions; its button goes straight on
                // to verification.
                showRequestDialog();
            }
        } else if (id == R.id.tv_register_success_look_look) {
            startActivity(new Intent(RegisterSuccessActivity.this, LoginActivity.class));
            finish();
        }
    }

    private void showRequestDialog() {

        final String content = "证照签需要你授予以下权限：相机权限、存储权限、手机权限；" +
                "用于身份证识别以及人脸生物特征识别，确保实名认证的真实性";
        //使用AlertDialog加载这个Dialog视图
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.item_request, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // Neither back nor an outside touch closes it, so the next-step button is the only way
        // out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        //弹窗宽度设为屏幕宽度的80%
        int width = WKUtils.getScreenWidth(this);
        if (width != 0) {
            // The window attributes are changed after show(), once the dialog's window exists.
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // Integer arithmetic: a 1080-pixel screen gives 1080 * 8 / 10 = 864 pixels. A reported
            // width of 0 skips this block and keeps the default width.
            params.width = width * 8 / 10;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(params);
        }

        // 显示的标题
        TextView tvCheckNotice = view.findViewById(R.id.tvCheckNotice);
        tvCheckNotice.setText("提示");

        //取消
        TextView tvLeft = view.findViewById(R.id.tvLeft);
        //中间的分割线
        TextView tvDivider = view.findViewById(R.id.tvDivider);
        //提示内容
        TextView tvContent = view.findViewById(R.id.tvContent);
        tvContent.setText(content);

        //提交按钮
        TextView tvRight = view.findViewById(R.id.tvRight);

        // Hiding the left button and the divider leaves a single button.
        tvLeft.setVisibility(View.GONE);
        tvDivider.setVisibility(View.GONE);
        tvRight.setText("下一步");
        view.findViewById(R.id.tvRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is cancelled before verification starts, and then the activity
                // finishes just as on the direct path.
                dialog.cancel();
                if (type == 0) {
                    IdentityUtils.identityPerson(RegisterSuccessActivity.this);
                } else {
                    IdentityUtils.identityCompany(RegisterSuccessActivity.this);
                }
                finish();
            }
        });
    }
}
