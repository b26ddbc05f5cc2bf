/*
 * Finishes a company-account registration after identity verification. It reads the verification
 * outcome from the launching intent and reports it to the server through updateUser. Only when the
 * user counts as verified (userIdentity "1") does it enroll a new signing certificate on a worker
 * thread. The worker announces success with a package-limited "com.NewCert.success" broadcast,
 * which this activity's own receiver turns into a bindingCertCn call that ties the certificate to
 * the account by email. Fields such as userIdentity, fromType, cert and signCertB64 carry state
 * along this chain, so each step reads what the previous one wrote.
 */
package com.wk.mobilesign.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.tellafen.crypto.Cert;
import com.tellafen.crypto.Device;
import com.tellafen.crypto.FileType;
import com.tellafen.crypto.ProviderManager;
import com.tellafen.crypto.enroll.OnlineEnroll;
import com.tellafen.crypto.enroll.server.request.RequestForm;
import com.tellafen.identity.model.CorpInfoModel;
import com.tellafen.identity.util.ActivityCollector;
import com.mobilesign.zzq.R;
import com.wk.mobilesign.baseUI.BaseActivity;
import com.wk.mobilesign.bean.BindCertBean;
import com.wk.mobilesign.bean.MainBean;
import com.wk.mobilesign.http.MOkCallBack;
import com.wk.mobilesign.http.MyUrl;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesign.utils.CertUtil;
import com.wk.mobilesign.utils.SPUtils;
import com.wk.mobilesign.utils.WKUtils;
import com.wk.mobilesign.utils.check.SyncUtils;
import com.wk.mobilesignaar.utils.check.SyncUtils;

/**
 * 机构绑定手机类手接收页面
 */
public class IdentityReceiveActivity extends BaseActivity {
    private String passCode = "";  //来自服务器的唯一标识
    /**
     * Never assigned in this class, so updateUser always sends it as an empty string.
     */
    private String phoneNumber = "";  //手机号
    private String companyName = "";
    private String Email = "";
    private String idCardName = "";
    private String idCardNumber = "";
    /**
     * Holds the second-verification code from the model when the return code is "1001" and is
     * empty otherwise; updateUser sends it to the server.
     */
    private String checkRealId = "";
    /**
     * "1" marks a verified user and is the only value that makes updateUser go on to certificate
     * enrollment; every other path sets "0".
     */
    private String userIdentity = "";
    /**
     * Launch source from the "fromType" extra, defaulting to 0. Value 0 carries a verification
     * model, 1 and 2 go straight to an unverified update and choose the toast shown, and only 0
     * opens MainActivity on exit.
     */
    private int fromType = 0;
    /**
     * signCertB64 and deviceType are written by newCert on the worker thread and read by
     * bindingCertCn after the success broadcast.
     */
    private String signCertB64 = "";
    private String deviceType = "";
    private OnlineEnroll onlineEnroll;
    private Device device;
    /**
     * Kept after enrollment so that bindingCertCn can read a subject item from the certificate
     * once binding succeeds.
     */
    private Cert cert;

    @Override
    public void initView() {
        // The dialog stays up across the asynchronous update, enrollment and binding steps; only
        // the network failure handlers and the binding reply hide it.
        createMyDialog("请稍候···");
        showMyDialog();
    }

    @Override
    public void initData() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.NewCert.success");
        // Registered before any request starts, so the broadcast sent later by newCert has a
        // listener; onDestroy unregisters it.
        SyncUtils.registerOwnReceiver(this, broadcastReceiver, mFilter);

        Intent intent = getIntent();
        if (intent != null) {
            // Closes the activities tracked by ActivityCollector before the result is handled.
            ActivityCollector.finishAll();
            fromType = intent.getIntExtra("fromType", 0);
            if (fromType == 0) {
                CorpInfoModel corpInfoModel = (CorpInfoModel) intent.getSerializableExtra("ITT_MODEL");
                // A null return code finishes the activity at once without contacting the server.
                if (corpInfoModel.getReturnCode() != null) {
                    // For example, "0000" stores the verified name and card number in preferences
                    // and sends userIdentity "1", which later leads to enrollment.
                    if (corpInfoModel.getReturnCode().equals("0000")) {
                        idCardName = corpInfoModel.getFullName();
                        idCardNumber = corpInfoModel.getCardNumber();
                        Log.e("wk", "实名认证通过");
                        SPUtils.setString("idCardName", idCardName);
                        SPUtils.setString("idCardNumber", idCardNumber);
                        checkRealId = "";
                        userIdentity = "1";
                        updateUser();
                    } else if (corpInfoModel.getReturnCode().equals("1001")) {
                        checkRealId = corpInfoModel.getSecondVerifyCode();
                        Log.e("wk", "checkRealId==" + checkRealId);
                        userIdentity = "0";
                        updateUser();
                    } else if (corpInfoModel.getReturnCode().equals("0002")) {
                        finish();
                    } else {
                        checkRealId = "";
                        userIdentity = "0";
                        updateUser();
                    }
                } else {
                    Log.e("wk", "null==corpInfoModel.getReturnCode()");
                    finish();
                }
            } else if (fromType == 1 || fromType == 2) {
                checkRealId = "";
                userIdentity = "0";
                updateUser();
            }
        }
    }


    /**
     * Reads passcode, company name and email from preferences at call time, sends them with the
     * identity fields, and branches on the reply. Verified users go on to enrollment; the others
     * exit with a message chosen by fromType.
     */
    private void updateUser() {
        passCode = SPUtils.getString("passCode", "");
        companyName = SPUtils.getString("companyName", "");
        Email = SPUtils.getString("Email", "");
        SendRequest.updateUser(passCode, phoneNumber, idCardNumber, idCardName, userIdentity, checkRealId, Email, "1", new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                Log.e("wkSuccess", response);
                // An HTML body counts as an unusable reply: only a toast appears, and the activity
                // is neither finished nor freed of its dialog.
                if (response.contains("<html>")) {
                    Toast.makeText(IdentityReceiveActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_SHORT).show();
                } else {
                    MainBean bean = JSON.parseObject(response, MainBean.class);
                    if (bean.getStatus() == 0) {
                        // Stored before branching, so later screens see the reported identity and
                        // the company flag "1".
                        SPUtils.setString("userIdentity", userIdentity);
                        SPUtils.setString("isCompany", "1");
                        if (userIdentity.equals("1")) {
                            newCert();
                        } else {
                            if (fromType == 0) {
                                Intent intent = new Intent(IdentityReceiveActivity.this, MainActivity.class);
                                startActivity(intent);
                            } else if (fromType == 1) {
                                Toast.makeText(IdentityReceiveActivity.this, "实名认证人工审核未通过，请重新认证", Toast.LENGTH_SHORT).show();
                            } else if (fromType == 2) {
                                Toast.makeText(IdentityReceiveActivity.this, "实名认证人工审核未通过，可点击“我的-实名认证”重新认证", Toast.LENGTH_SHORT).show();
                            }
                            finish();
                        }
                    } else {
                        // A non-zero status shows the server message and finishes without opening
                        // MainActivity, whatever fromType is.
                        Toast.makeText(IdentityReceiveActivity.this, "" + bean.getMsg(), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(Throwable e) {
                // Only the dialog is hidden here; the activity is not finished.
                hideMyDialog();
                Log.e("wkFailure", e.toString());
                Toast.makeText(IdentityReceiveActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs the device and enrollment calls on a new thread rather than the main one. The outcome
     * reaches the UI only through the success broadcast or the failure toast.
     */
    private void newCert() {
        new Thread(new Runnable() {
            @SuppressLint("MissingPermission")
            @Override
            public void run() {
                try {
                    String stringDateOnlyNumber = WKUtils.GetStringDateOnlyNumber();
                    // Creates an in-memory BKS file device whose name is the company name followed
                    // by the digits-only date string.
                    device = CertUtil.getProviderManager(IdentityReceiveActivity.this).createFileDevice(companyName + stringDateOnlyNumber, FileType.BKS, ProviderManager.FileDevicePosition.Memory);
                    device.open();
                    device.login("123456");
                    onlineEnroll = new OnlineEnroll(IdentityReceiveActivity.this, MyUrl.ONLINE_URL);
                    RequestForm requestForm = new RequestForm();
                    requestForm.SetStringItem("ProjectID", "YOUR_PROJECT_ID");
                    requestForm.SetStringItem("DivID", "个人");
                    requestForm.SetStringItem("UserName", companyName);
                    requestForm.SetStringItem("OperatorName", companyName);
                    requestForm.SetStringItem("IdentityCard", idCardNumber);
                    // In this company flow the OperatorPhone item carries the email address.
                    requestForm.SetStringItem("OperatorPhone", Email);
                    requestForm.SetStringItem("appopenmoney", "0");
                    requestForm.SetStringItem("TOKENTYPE", "1");
                    // The string returned by requestNew is passed to doNew together with the
                    // opened device, and the signing certificate is read from that device
                    // afterwards.
                    String s = onlineEnroll.requestNew(requestForm);
                    String universalCode = WKUtils.GetUniversalCodeUtils();
                    onlineEnroll.doNew(s, device, universalCode, idCardName, false);
                    cert = device.getSignCert(0);
                    signCertB64 = cert.getCertB64();
                    deviceType = device.getDeviceInfo().getDeviceName();
                    // The inner try keeps a failure in this sync step from counting as a failed
                    // enrollment, so the success broadcast is still sent.
                    try {
                        TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(TELEPHONY_SERVICE);
                        SyncUtils.example(getApplicationContext(), passCode, tm.getDeviceId(), cert, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.e("wk", "doNewSuccess");
                    Intent intent = new Intent();
                    intent.setAction("com.NewCert.success");
                    // setPackage limits delivery to this app, where the receiver registered in
                    // initData picks the broadcast up.
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                } catch (Exception e) {
                    Log.e("wkException", e.toString());
                    // The toast is posted to the UI thread because this catch runs on the worker
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(IdentityReceiveActivity.this, "证书申请失败，请稍后重试", Toast.LENGTH_LONG).show();
                        }
                    });
                    if (fromType == 0) {
                        Intent intent = new Intent(IdentityReceiveActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                    finish();
                }
            }
        }).start();
    }

    /**
     * Maps the success action to bindingCertCn and ignores any other action.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.NewCert.success":
                    bindingCertCn();
                    break;
            }
        }
    };

    /**
     * Binds the new certificate to the account by email. It sends the Base64 certificate, the
     * device name and the stored device id, then exits. It depends on cert, signCertB64 and
     * deviceType having been set by newCert before the broadcast.
     */
    private void bindingCertCn() {
        Log.e("wkBindingCertCn", Email + "||||" + signCertB64 + "||||" + deviceType);
        String deviceId = SPUtils.getString("deviceId", "");
        SendRequest.bindingCertCn("", Email, signCertB64, deviceType, "0", deviceId, new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                hideMyDialog();
                Log.e("wkSuccess", response);
                if (response.contains("<html>")) {
                    Toast.makeText(IdentityReceiveActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_SHORT).show();
                } else {
                    BindCertBean bean = JSON.parseObject(response, BindCertBean.class);
                    if (bean.getStatus() == 0) {
                        // Only a zero status saves this certificate subject item as commonCert; in
                        // either case the flow then goes on to exit.
                        String commonCert = cert.getSubjectItem(7, 0);
                        Log.e("wk", "commonCert==" + commonCert);
                        SPUtils.setString("commonCert", commonCert);
                    } else {
                        Toast.makeText(IdentityReceiveActivity.this, "" + bean.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                    if (fromType == 0) {
                        Intent intent = new Intent(IdentityReceiveActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                    finish();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                hideMyDialog();
                Log.e("wkFailure", e.toString());
                Toast.makeText(IdentityReceiveActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int intiLayout() {
        return R.layout.activity_identity_receive;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData.
        unregisterReceiver(broadcastReceiver);
    }
}
