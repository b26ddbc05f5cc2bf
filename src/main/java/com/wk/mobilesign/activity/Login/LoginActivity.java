/*
 * A login screen that reads an account and password, lets the user toggle an auto-login choice and
 * runs the login call on a background task. initView binds the views, hides registration, password
 * recovery and WeChat login according to Setting values, and reads a shared file path from the
 * launching intent. initData publishes the static instance and shows the version name. On success
 * the returned user fields are written to SPUtils, the application is marked logged in, and
 * MainActivity is started with the shared path if there is one. WeChat login passes the same path
 * to the application before the auth request is sent.
 */
package com.wk.mobilesign.activity.Login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.R;
import com.tellafen.identity.asynctask.IDoInBackground;
import com.tellafen.identity.asynctask.IIsViewActive;
import com.tellafen.identity.asynctask.IPostExecute;
import com.tellafen.identity.asynctask.IPreExecute;
import com.tellafen.identity.asynctask.IPublishProgress;
import com.tellafen.identity.asynctask.MyAsyncTask;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.wk.mobilesign.activity.MainActivity;
import com.wk.mobilesign.activity.Mine.AgreementActivity;
import com.wk.mobilesign.activity.Mine.CertAgreementActivity;
import com.wk.mobilesign.activity.Mine.PrivateActivity;
import com.wk.mobilesign.application.MyApplication;
import com.wk.mobilesign.baseUI.BaseActivity;
import com.wk.mobilesign.utils.SPUtils;
import com.wk.mobilesign.utils.WKUtils;
import com.wk.mobilesignaar.bean.LoginBean;
import com.wk.mobilesignaar.i.Setting;
import com.wk.mobilesignaar.utils.check.SyncUtils;

// 这里是登录
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivLogo, ivSelect, ivWXLogin;
    private EditText etUsername, etPassword;
    private TextView tvFindPassword, tvLogin, tvRegister, tvVersion;
    private LinearLayout llWX;

    /**
     * Both are re-read from the text fields on every click, and the background task reads username
     * to choose the phone or email key.
     */
    private String username = "";
    private String password = "";

    /**
     * 1 means selected and 0 means unselected. It starts at 1 to match the selected image set in
     * initView, and it is saved as isAutoLogin only after a successful login.
     */
    private int isSelect = 1;

    /**
     * Stays empty unless the intent carries ShareActivity equal to 1. A null extra is also treated
     * as no path, because TextUtils.isEmpty accepts null.
     */
    private String srcFilePath = "";

    /**
     * Set in onDestroy and read by the login task's view-active check.
     */
    private boolean isDestroyed = false;

    /**
     * This is assigned in initData and holds the most recently initialised instance until it is
     * destroyed.
     */
    public static LoginActivity loginActivity;

    @Override
    public void setStatusBar() {
        super.setStatusBar();
        // setStatusBarColor exists only from API 21, so older devices keep the base status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.transparent)); //设置状态栏颜色
            getWindow().getDecorView().setSystemUiVisibility(
                   View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    @Override
    public int intiLayout() {
        // The layout and ids come from the app's own R class, while setStatusBar takes its colour
        // from the imported zxing R.
        return com.mobilesign.zzq.R.layout.activity_login;
    }

    @Override
    public void initView() {
        ivLogo = findViewById(com.mobilesign.zzq.R.id.iv_login_logo);
        etUsername = findViewById(com.mobilesign.zzq.R.id.et_login_username);
        etPassword = findViewById(com.mobilesign.zzq.R.id.et_login_password);
        ivSelect = findViewById(com.mobilesign.zzq.R.id.iv_login_select);
        tvFindPassword = findViewById(com.mobilesign.zzq.R.id.tv_login_find_password);
        tvLogin = findViewById(com.mobilesign.zzq.R.id.tv_login_login);
        tvRegister = findViewById(com.mobilesign.zzq.R.id.tv_login_register);
        llWX = findViewById(com.mobilesign.zzq.R.id.ll_login_wx);
        ivWXLogin = findViewById(com.mobilesign.zzq.R.id.iv_login_wx_login);
        tvVersion = findViewById(com.mobilesign.zzq.R.id.tv_login_version);

        ivSelect.setOnClickListener(this);
        tvFindPassword.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        ivWXLogin.setOnClickListener(this);
        findViewById(com.mobilesign.zzq.R.id.tv_login_beian).setOnClickListener(this);

        // Shows the selected image from the start so that it agrees with the initial isSelect of
        // 1.
        ivSelect.setImageResource(com.mobilesign.zzq.R.mipmap.img_login_select);

        // Any value other than "1" hides both the password recovery entry and the register entry.
        if (!Setting.getSetting(getApplicationContext(), "showReg").equals("1")){
            tvFindPassword.setVisibility(View.GONE);
            tvRegister.setVisibility(View.GONE);
        }
        if (!Setting.getSetting(getApplicationContext(), "showWX").equals("1")){
            ivWXLogin.setVisibility(View.GONE);
        }

        // A missing extra defaults to 0, so the path is read only when the extra is explicitly 1.
        int shareActivity = getIntent().getIntExtra("ShareActivity", 0);
        if (shareActivity == 1){
            srcFilePath = getIntent().getStringExtra("srcFilePath");
        }
    }

    @Override
    public void initData() {
        // onDestroy clears this only when it still points at the same instance, so destroying an
        // older screen does not clear a newer one.
        loginActivity = this;

        String appVersionName = "";
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packInfo = null;
            // If the lookup throws, the version label is left as an empty string.
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            appVersionName = "版本号：" + packInfo.versionName;
        }catch (Exception e){
            Log.e("wkException", e.toString());
        }
        tvVersion.setText(appVersionName);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onClick(View view) {
        // These fields are read before the view is dispatched, so the select toggle also refreshes
        // them.
        username = etUsername.getText().toString().trim();
        password = etPassword.getText().toString().trim();

        int viewId = view.getId();
        if (viewId == com.mobilesign.zzq.R.id.iv_login_select) {
            // Flips between the two states and swaps the image to match.
            if (isSelect == 0) {
                ivSelect.setImageResource(com.mobilesign.zzq.R.mipmap.img_login_select);
                isSelect = 1;
            } else {
                ivSelect.setImageResource(com.mobilesign.zzq.R.mipmap.img_login_unselect);
                isSelect = 0;
            }
        } else if (viewId == com.mobilesign.zzq.R.id.tv_login_find_password) {
            startActivity(new Intent(this, FindPasswordActivity.class));
        } else if (viewId == com.mobilesign.zzq.R.id.tv_login_login) {
            // Any failure while hiding the keyboard is ignored, so validation and login still run.
            try {
                // 隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
            }catch (Exception e){
            }
            // The account is checked before the password, and only the first empty field produces
            // a toast.
            if (TextUtils.isEmpty(username)) {
                Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
                return;
            }
            if (TextUtils.isEmpty(password)) {
                Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
                return;
            }
            // The id is stored and then read back from SPUtils. If either step throws, login goes
            // on with the value deviceId held at that point, which is empty at first.
            String deviceId = "";
            try {
                deviceId = WKUtils.GetDeviceId(this);
                SPUtils.setString("deviceId", deviceId);
                deviceId = SPUtils.getString("deviceId", "");
            }catch (Exception e){
                e.printStackTrace();
            }

            loginSync(username, password, deviceId);
        } else if (viewId == com.mobilesign.zzq.R.id.tv_login_register) {
            // Opens registration with fromType 0 and an empty wxid.
            startActivity(new Intent(this, Register3Activity.class).putExtra("fromType", 0).putExtra("wxid", ""));
        } else if (viewId == com.mobilesign.zzq.R.id.iv_login_wx_login) {
            // The shared path is put on the application object before the request is sent. Without
            // the WeChat client, only a toast is shown.
            if (MyApplication.iwxapi.isWXAppInstalled()) {
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "ms_微信登录";
                ((MyApplication) getApplication()).setSrcFilePath(srcFilePath);
                MyApplication.iwxapi.sendReq(req);
            } else {
                // A duration of 1 is the value of Toast.LENGTH_LONG.
                Toast.makeText(mContext,"请先安装微信客户端",1).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Flagging destruction lets a login still running drop its result instead of touching this
        // screen.
        isDestroyed = true;
        if (loginActivity == this) {
            loginActivity = null;
        }
    }

    /**
     * Shows a non-cancelable dialog linking to the privacy, agreement and certificate agreement
     * screens. Disagree finishes this activity, and agree stores isShowPrivateAndAgreement as 1
     * and closes the dialog.
     */
    private void showTipsDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = LayoutInflater.from(this).inflate(com.mobilesign.zzq.R.layout.item_private_agreement, null);
        builder.setView(v);
        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setCancelable(false);
        TextView tvPrivate, tvAgreement, tvCertAgreement, tvDisagree, tvAgree;
        tvPrivate = v.findViewById(com.mobilesign.zzq.R.id.tv_item_private_agreement_private);
        tvAgreement = v.findViewById(com.mobilesign.zzq.R.id.tv_item_private_agreement_agreement);
        tvCertAgreement = v.findViewById(com.mobilesign.zzq.R.id.tv_item_private_agreement_cert_agreement);
        tvDisagree = v.findViewById(com.mobilesign.zzq.R.id.tv_item_private_agreement_disagree);
        tvAgree = v.findViewById(com.mobilesign.zzq.R.id.tv_item_private_agreement_agree);

        tvPrivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, PrivateActivity.class));
            }
        });
        tvAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, AgreementActivity.class));
            }
        });
        tvCertAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, CertAgreementActivity.class));
            }
        });
        tvDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SPUtils.setInt("isShowPrivateAndAgreement", 1);
                dialog.cancel();
            }
        });
    }

    /**
     * The pre-execute step shows a progress dialog. The background step returns "success" or an
     * error text, and the post-execute step hides the dialog and then either navigates or shows a
     * toast.
     */
    private void loginSync(String pnoraccount, String userPwd, String deviceId) {
        MyAsyncTask.newBuilder().setPreExecute(new IPreExecute() {
            @Override
            public void onPreExecute() {
                createMyDialog("请稍候···");
                showMyDialog();
            }
        }).setDoInBackground(new IDoInBackground<String, Integer, String>() {
            @Override
            public String doInBackground(IPublishProgress<Integer> iPublishProgress, String... strings) {
                try {
                    // userType is fixed at "1", so whenever appmark is set the ternary below
                    // always appends it.
                    String userType = "1";

                    String appid = getString(com.mobilesign.zzq.R.string.ms_appid);

                    String appmark = Setting.getSetting(getApplicationContext(), "appmark");

                    String pnoraccountNew = pnoraccount;
                    // With appmark "ab" and account "user", the value sent is "user" + "ab" + "1"
                    // = "userab1". An empty appmark sends the account unchanged.
                    if (!TextUtils.isEmpty(appmark)) {
                        pnoraccountNew = pnoraccount + appmark + (TextUtils.isEmpty(userType) ? "" : userType);
                    }

                    LoginBean loginBean = SyncUtils.login(getApplicationContext(),pnoraccountNew, userPwd, deviceId, appid);

                    // Status 0 is the only success case; any other status returns a message for
                    // the toast.
                    if (loginBean.getStatus() == 0) {
                        // 缓存用户名
                        if (WKUtils.isPhone(username)) {
                            SPUtils.setString("phoneNumber", username);
                        } else {
                            SPUtils.setString("Email", username);
                        }

                        SPUtils.setString("userIdentity", loginBean.getData().getUserIdentity());

                        SPUtils.setString("userId", loginBean.getData().getUserId());

                        SPUtils.setString("passCode", loginBean.getData().getPassCode());

                        SPUtils.setString("idCardName", loginBean.getData().getName());
                        SPUtils.setString("idCardNumber", loginBean.getData().getIdCard());

                        // A null or empty company flag is stored as "0", so later reads always
                        // find a value.
                        if (loginBean.getData().getIscompany() != null && !loginBean.getData().getIscompany().equals("")) {
                            SPUtils.setString("isCompany", loginBean.getData().getIscompany());
                        }else {
                            SPUtils.setString("isCompany", "0");
                        }

                        SPUtils.setString("companyName", loginBean.getData().getCompanyName());

                        SPUtils.setString("wxid", loginBean.getData().getWxid());

                        // This exact string is what onPostExecute compares against to decide
                        // success.
                        return "success";
                    } else {
                        // Falls back to a generic error text when the server message is null or
                        // empty.
                        if (loginBean.getMsg() != null && !TextUtils.isEmpty(loginBean.getMsg())) {
                            return loginBean.getMsg();
                        } else {
                            return "错误";
                        }
                    }
                }catch (Exception e){
                    // Exceptions from the setting lookup, the login call or reading the response
                    // all end here, and their message becomes the toast text.
                    return e.getMessage();
                }
            }
        }).setViewActive(new IIsViewActive() {
            @Override
            public boolean isViewActive() {
                // The task checks this to decide whether the screen is still alive before
                // delivering its result.
                return !isDestroyed;
            }
        }).setPostExecute(new IPostExecute<String>() {
            @Override
            public void onPostExecute(String result) {
                hideMyDialog();
                if ("success".equals(result)){
                    // The auto-login choice is saved only after a successful login, not when it is
                    // toggled.
                    SPUtils.setInt("isAutoLogin", isSelect);

                    ((MyApplication) getApplication()).setLogin(true);

                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    // Forwards the shared file so MainActivity receives the same ShareActivity
                    // extras this screen got.
                    if (!TextUtils.isEmpty(srcFilePath)){
                        intent.putExtra("ShareActivity", 1).putExtra("srcFilePath",srcFilePath);
                    }
                    startActivity(intent);
                    // Finishing removes the login screen from the back stack after navigation.
                    finish();
                }else {
                    // Shows the server message, the fallback text or the exception message with a
                    // long duration.
                    Toast.makeText(getApplicationContext(),result,1).show();
                }
            }
        }).start();
    }
}
