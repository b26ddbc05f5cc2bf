/*
 * Shows the step after registration where the user picks personal or unit real-name verification,
 * starts the matching identity flow, or moves on to activation, the main screen or login. The
 * "fromType" extra sets the mode: 0 means the user has just registered, so initData closes the old
 * login screen, logs in with the passed credentials, stores the session values and generates an
 * example PDF in the background; any other value just hides the success icon. initView clicks the
 * personal option itself, so userType is already 0 before the user touches anything. Starting
 * verification needs the storage, camera and phone permissions; if any is missing, an explanation
 * dialog runs the same flow from its button.
 */
package com.wk.mobilesign.activity.Login;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.tellafen.identity.asynctask.IDoInBackground;
import com.tellafen.identity.asynctask.IPostExecute;
import com.tellafen.identity.asynctask.IPreExecute;
import com.tellafen.identity.asynctask.IPublishProgress;
import com.tellafen.identity.asynctask.MyAsyncTask;
import com.mobilesign.zzq.R;
import com.wk.mobilesign.activity.MainActivity;
import com.wk.mobilesign.baseUI.BaseActivity;
import com.wk.mobilesign.http.MOkCallBack;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesign.utils.IdentityUtils;
import com.wk.mobilesign.utils.SPUtils;
import com.wk.mobilesign.utils.WKUtils;
import com.wk.mobilesignaar.bean.LoginBean;
import com.wk.mobilesignaar.utils.check.SyncUtils;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 注册成功后的第三步，包括激活、个人实名、单位实名
 */
public class RegisterSuccess3Activity extends BaseActivity implements View.OnClickListener {

    private ImageView ivTopSuccess;

    private TextView tvTopMsg;
    private TextView tvTypeMsg;

    private LinearLayout llPer;
    private LinearLayout llCom;
    private ImageView ivPer;
    private ImageView ivCom;

    private TextView tvIdentify;
    private TextView tvActivation;
    private TextView tvLookLook;

    private TextView tvBottomTips;

    /**
     * Read from the intent in initData and defaults to 0 when the extra is absent; it decides the
     * login, activation and "look" behaviour.
     */
    private int fromType = 0;//0为注册成功后进入，需先登录

    /**
     * Starts at -1 but is set to 0 by the performClick in initView; only the two selection areas
     * change it afterwards.
     */
    private int userType = -1;//0个人，1单位

    @Override
    public int intiLayout() {
        return R.layout.activity_register_success3;
    }

    @Override
    public void initView() {
        ivTopSuccess = findViewById(R.id.iv_register_success3_top_success);
        tvTopMsg = findViewById(R.id.tv_register_success3_top_msg);
        tvTypeMsg = findViewById(R.id.tv_register_success3_type_msg);

        llPer = findViewById(R.id.ll_register_success3_per);
        llCom = findViewById(R.id.ll_register_success3_com);
        ivPer = findViewById(R.id.iv_register_success3_per);
        ivCom = findViewById(R.id.iv_register_success3_com);

        tvIdentify = findViewById(R.id.tv_register_success3_identify);
        tvActivation = findViewById(R.id.tv_register_success3_activation);
        tvLookLook = findViewById(R.id.tv_register_success3_look_look);

        tvBottomTips = findViewById(R.id.tv_register_success3_bottom_tips);

        tvIdentify.setOnClickListener(this);
        llPer.setOnClickListener(this);
        llCom.setOnClickListener(this);
        tvActivation.setOnClickListener(this);
        tvLookLook.setOnClickListener(this);

        //默认选中个人
        llPer.performClick();
    }

    @Override
    public void initData() {
        // The wording of the bottom tip depends on the app's package name.
        if (getPackageName().equals("com.pelverix.mingzheng")) {
            tvBottomTips.setText("未实名认证,不能正常使用铭证");
        } else {
            tvBottomTips.setText("未实名认证,不能正常使用证照签");
        }

        fromType = getIntent().getIntExtra("fromType", 0);

        if (fromType == 0) {
            if (LoginActivity.loginActivity != null) {
                // The static login screen reference is finished so that Back cannot return to it
                // after this automatic login.
                LoginActivity.loginActivity.finish();
            }
            //注册成功后用户登录
            String pnoraccount = getIntent().getStringExtra("pnoraccount");
            // Missing extras come through as null and are sent as they are.
            String userPwd = getIntent().getStringExtra("userPwd");

            String DeviceCode = SPUtils.getString("deviceId", "");
            String appid = getString(R.string.ms_appid);
            SendRequest.Login(pnoraccount, userPwd, DeviceCode, appid, new MOkCallBack() {
                @Override
                public void onSuccess(String response) {
                    Log.e("wkSuccess", "login response received");
                    // An HTML error page is only logged; unlike onFailure, the user sees no
                    // message.
                    if (response.contains("html>")) {
                        Log.e("wk", "无法从后台拿到数据，请尝试重新打开");
                        return;
                    }
                    LoginBean mBean = JSON.parseObject(response, LoginBean.class);
                    // Only status 0 stores passCode, userId, userIdentity and isCompany. Any other
                    // status is ignored without a message.
                    if (mBean.getStatus() == 0) {
                        SPUtils.setString("passCode", mBean.getData().getPassCode());
                        SPUtils.setString("userId", mBean.getData().getUserId());
                        SPUtils.setString("userIdentity", mBean.getData().getUserIdentity());
                        // "1".equals also handles a null value, so anything other than exactly "1"
                        // is stored as "0".
                        SPUtils.setString("isCompany", "1".equals(mBean.getData().getIscompany()) ? "1" : "0");
                        //生成示例文件
                        MyAsyncTask.newBuilder()
                                .setPreExecute(new IPreExecute() {
                                    @Override
                                    public void onPreExecute() {

                                    }
                                })
                                .setDoInBackground(new IDoInBackground<String, Integer, String>() {
                                    @Override
                                    public String doInBackground(IPublishProgress<Integer> publishProgress, String... strings) {
                                        try {
                                            //生成示例文件
                                            SyncUtils.examplePDF(RegisterSuccess3Activity.this);
                                            // The task result is either "success" or the exception
                                            // text; onPostExecute only logs it, and the user is
                                            // never told.
                                            return "success";
                                        } catch (Exception e) {
                                            return e.toString();
                                        }
                                    }
                                })
                                .setPostExecute(new IPostExecute<String>() {
                                    @Override
                                    public void onPostExecute(String result) {
                                        Log.e("wk", "注册成功后生成示例文件==" + result);
                                    }
                                })
                                .start();
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    // On a network failure only a toast is shown; no session values are stored.
                    Log.e("wkFailure", t.toString());
                    Toast.makeText(RegisterSuccess3Activity.this, "请检查网络", Toast.LENGTH_LONG).show();
                }
            });

        } else {
            // fromType other than 0 skips the login and only changes the header.
            ivTopSuccess.setVisibility(View.GONE);
            tvTopMsg.setText("尊敬的用户");
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_register_success3_per:
                // The two selection cases mirror each other: the chosen area gets the yellow
                // background and a white icon, the other the outline and a black icon.
                llPer.setBackgroundResource(R.mipmap.img_circle_rec_all_yellow);
                llCom.setBackgroundResource(R.mipmap.img_circle_rec_line);
                ivPer.setImageResource(R.mipmap.img_head_person_white);
                ivCom.setImageResource(R.mipmap.img_head_company_black);
                tvTypeMsg.setText("您选择的实名类型为 个人版");
                userType = 0;
                break;
            case R.id.ll_register_success3_com:
                llPer.setBackgroundResource(R.mipmap.img_circle_rec_line);
                llCom.setBackgroundResource(R.mipmap.img_circle_rec_all_yellow);
                ivPer.setImageResource(R.mipmap.img_head_person_black);
                ivCom.setImageResource(R.mipmap.img_head_company_white);
                tvTypeMsg.setText("您选择的实名类型为 单位版");
                userType = 1;
                break;
            case R.id.tv_register_success3_identify:
                if (userType == -1) {
                    Toast.makeText(this, "请选择用户类型", Toast.LENGTH_LONG).show();
                    return;
                }
                //检查存储、相机和手机权限
                if (userType == 0) {
                    // Both user types check the same permission array; if every permission is
                    // granted, the flow starts and this screen closes right away.
                    boolean isHave = EasyPermissions.hasPermissions(this, permissions);
                    if (isHave) {
                        IdentityUtils.identityPerson(this);
                        finish();
                    } else {
                        // The dialog does not request permissions itself; its button calls the
                        // same IdentityUtils method as the granted branch.
                        showRequestDialog();
                    }
                } else if (userType == 1) {
                    boolean isHave = EasyPermissions.hasPermissions(this, permissions);
                    if (isHave) {
                        IdentityUtils.identityCompany(this);
                        finish();
                    } else {
                        showRequestDialog();
                    }
                }
                break;
            case R.id.tv_register_success3_activation:
                //去激活
                if (fromType == 0) {
                    // For a fresh registration, isShowRS3 is set to 1 before opening MainActivity;
                    // otherwise ActivationActivity opens. Either way this screen finishes.
                    SPUtils.setInt("isShowRS3", 1);
                    startActivity(new Intent(this, MainActivity.class));
                } else {
                    startActivity(new Intent(this, ActivationActivity.class));
                }
                finish();
                break;
            case R.id.tv_register_success3_look_look:
                if (fromType == 0) {
                    // LoginActivity is reopened only for fromType 0, because that mode finished it
                    // in initData; other modes just close this screen.
                    startActivity(new Intent(this, LoginActivity.class));
                }
                finish();
                break;
        }
    }

    /**
     * 权限提示弹窗
     */
    private void showRequestDialog() {
        String content = "证照签需要你授予以下权限：相机权限、存储权限、手机权限；用于身份证识别以及人脸生物特征识别，确保实名认证的真实性";
        //先弹出提示框
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialog);
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.item_request, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // Both cancel paths are turned off, so only the right-hand button dismisses the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        final int dialogWidth = WKUtils.getScreenWidth(this);
        if (dialogWidth != 0) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // The dialog takes 80% of the screen width, for example 1080 * 8 / 10 = 864 pixels;
            // the multiplication runs first so integer division keeps precision. A width of 0
            // leaves the default size.
            params.width = dialogWidth * 8 / 10;
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(params);
        }

        //标题
        TextView tvCheckNotice = dialogView.findViewById(R.id.tvCheckNotice);
        tvCheckNotice.setText("提示");
        //内容
        TextView tvContent = dialogView.findViewById(R.id.tvContent);
        tvContent.setText(content);
        //左侧按钮
        TextView tvLeft = dialogView.findViewById(R.id.tvLeft);
        // Hiding the left button and the divider leaves a single-button dialog.
        tvLeft.setVisibility(View.GONE);

        //分割线
        TextView tvDivider = dialogView.findViewById(R.id.tvDivider);
        tvDivider.setVisibility(View.GONE);

        TextView tvRight = dialogView.findViewById(R.id.tvRight);
        tvRight.setText("下一步");
        dialogView.findViewById(R.id.tvRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flow started depends on userType at the moment of the tap; with any value
                // other than 0 or 1, the screen just finishes.
                dialog.cancel();
                if (userType == 0) {
                    IdentityUtils.identityPerson(RegisterSuccess3Activity.this);
                } else if (userType == 1) {
                    IdentityUtils.identityCompany(RegisterSuccess3Activity.this);
                }
                finish();
            }
        });
    }

    /**
     * EasyPermissions.hasPermissions returns true only when all three permissions are granted; one
     * missing permission leads to the dialog.
     */
    private String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,//存储权限
            Manifest.permission.CAMERA,//相机权限
            Manifest.permission.READ_PHONE_STATE,//手机权限
    };
}
