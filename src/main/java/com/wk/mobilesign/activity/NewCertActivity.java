/*
 * Finishes a personal registration after identity verification. It derives the verification result
 * from the launching intent and reports it through updateUser. Only for a verified user
 * (userIdentity "1") does it enroll a signing certificate on a worker thread. That thread signals
 * success with a package-limited "com.NewCert.success" broadcast, and the receiver registered in
 * initData then calls bindingCertCn to bind the certificate to the phone number. Fields carry
 * state between steps: userIdentity and fromType steer each reply handler, while cert, signCertB64
 * and deviceType pass from enrollment to binding.
 */
package com.wk.mobilesign.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.tellafen.crypto.Cert;
import com.tellafen.crypto.Device;
import com.tellafen.crypto.FileType;
import com.tellafen.crypto.ProviderManager;
import com.tellafen.crypto.enroll.OnlineEnroll;
import com.tellafen.crypto.enroll.server.request.RequestForm;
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

import org.json.JSONObject;

/**
 * 个人绑定，接收页面
 */
public class NewCertActivity extends BaseActivity {
    private String passCode = "";  //来自服务器的唯一标识
    /**
     * Loaded from preferences in updateUser, then reused as the enrollment OperatorPhone item and
     * as the key for certificate binding.
     */
    private String phoneNumber = "";  //手机号
    private String idCardName = "";
    private String idCardNumber = "";
    /**
     * Raw JSON result from the "jbResult" extra; only its returnCode and secondVerifyCode fields
     * are read.
     */
    private String smrzJson = "";
    private String returnCode = "";
    private String checkRealId = "";
    /**
     * "1" marks a verified user and is the only value that makes updateUser start enrollment;
     * every other path sets "0".
     */
    private String userIdentity = "";
    /**
     * Launch source from the "fromType" extra, defaulting to 0. Value 0 parses a JSON result, 1
     * means already verified, and 2 and 3 mean unverified and choose the toast; only 0 opens
     * MainActivity on exit.
     */
    private int fromType = 0;
    private String signCertB64 = "";
    /**
     * Written by newCert on the worker thread and read by bindingCertCn once the success broadcast
     * arrives.
     */
    private String deviceType = "";

    private OnlineEnroll onlineEnroll;
    private Device device;
    /**
     * Kept after enrollment so that bindingCertCn can read a subject item from it.
     */
    private Cert cert;

    @Override
    public void initView() {
        createMyDialog("请稍候···");
        // The dialog stays up across the asynchronous steps; only network failures and the binding
        // reply hide it.
        showMyDialog();
    }

    @Override
    public void initData() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.NewCert.success");
        // Registered before any request is sent, so the broadcast from newCert has a listener;
        // onDestroy unregisters it.
        SyncUtils.registerOwnReceiver(this, broadcastReceiver, mFilter);

        Intent intent = getIntent();
        if (intent != null) {
            // Closes the activities tracked by ActivityCollector before the result is handled.
            ActivityCollector.finishAll();
            fromType = intent.getIntExtra("fromType", 0);
            if (fromType == 0) {
                smrzJson = intent.getStringExtra("jbResult");
                Log.e("wk ", "smrzJson==" + smrzJson);
                // An empty or missing JSON string makes no request, leaving the dialog shown and
                // the activity open.
                if (!TextUtils.isEmpty(smrzJson)) {
                    try {
                        JSONObject jsonObject = new JSONObject(smrzJson);
                        returnCode = jsonObject.getString("returnCode");
                        // For example, returnCode "0000" takes the name and number from the
                        // fullName and cardNumber extras, not from the JSON, and sends
                        // userIdentity "1".
                        if (returnCode.equals("0000")) {
                            idCardName = intent.getStringExtra("fullName");
                            idCardNumber = intent.getStringExtra("cardNumber");
                            Log.e("wk", "实名认证通过");
                            SPUtils.setString("idCardName", idCardName);
                            SPUtils.setString("idCardNumber", idCardNumber);
                            checkRealId = "";
                            userIdentity = "1";
                            updateUser();
                        } else if (returnCode.equals("1001")) {
                            // getString throws if secondVerifyCode is absent, which lands in the
                            // catch below and sends an unverified update with an empty code.
                            checkRealId = jsonObject.getString("secondVerifyCode");
                            Log.e("wk", "checkRealId==" + checkRealId);
                            userIdentity = "0";
                            updateUser();
                        } else {
                            checkRealId = "";
                            userIdentity = "0";
                            updateUser();
                        }
                    } catch (Exception e) {
                        Log.e("wkException", e.toString());
                        checkRealId = "";
                        userIdentity = "0";
                        updateUser();
                    }
                }
            } else if (fromType == 1) {
                // fromType 1 takes the extras as verified, so once the server accepts the update
                // it always leads to enrollment.
                idCardName = intent.getStringExtra("fullName");
                idCardNumber = intent.getStringExtra("cardNumber");
                Log.e("wk", "实名认证通过");
                SPUtils.setString("idCardName", idCardName);
                SPUtils.setString("idCardNumber", idCardNumber);
                checkRealId = "";
                userIdentity = "1";
                updateUser();
            } else if (fromType == 2 || fromType == 3) {
                checkRealId = "";
                userIdentity = "0";
                updateUser();
            }
        }
    }


    /**
     * Reads the passcode and phone number from preferences, sends them with the identity fields,
     * an empty email and the flag "0", and branches on the reply. Verified users go on to
     * enrollment; the others exit.
     */
    private void updateUser() {
        passCode = SPUtils.getString("passCode", "");
        phoneNumber = SPUtils.getString("phoneNumber", "");
        SendRequest.updateUser(passCode, phoneNumber, idCardNumber, idCardName, userIdentity, checkRealId, "", "0", new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                Log.e("wkSuccess", response);
                // An HTML body counts as an unusable reply: only a toast appears and the activity
                // stays open.
                if (response.contains("<html>")) {
                    Toast.makeText(NewCertActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_SHORT).show();
                } else {
                    MainBean bean = JSON.parseObject(response, MainBean.class);
                    if (bean.getStatus() == 0) {
                        SPUtils.setString("userIdentity", userIdentity);
                        // Stores the reported identity before branching, with isCompany "0" for
                        // this personal flow.
                        SPUtils.setString("isCompany", "0");
                        if (userIdentity.equals("1")) {
                            newCert();
                        } else {
                            // fromType 1 never reaches this branch, because it always sets
                            // userIdentity "1".
                            if (fromType == 0) {
                                Intent intent = new Intent(NewCertActivity.this, MainActivity.class);
                                startActivity(intent);
                            } else if (fromType == 2) {
                                Toast.makeText(NewCertActivity.this, "实名认证人工审核未通过，请重新认证", Toast.LENGTH_SHORT).show();
                            } else if (fromType == 3) {
                                Toast.makeText(NewCertActivity.this, "实名认证人工审核未通过，可点击“我的-实名认证”重新认证", Toast.LENGTH_SHORT).show();
                            }
                            finish();
                        }
                    } else {
                        // Unlike the company flow, a non-zero status still opens MainActivity when
                        // fromType is 0.
                        Toast.makeText(NewCertActivity.this, "" + bean.getMsg(), Toast.LENGTH_SHORT).show();
                        if (fromType == 0) {
                            Intent intent = new Intent(NewCertActivity.this, MainActivity.class);
                            startActivity(intent);
                        }
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(Throwable e) {
                // Only the dialog is hidden; the activity is not finished.
                hideMyDialog();
                Log.e("wkFailure", e.toString());
                Toast.makeText(NewCertActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs the device and enrollment calls on a new thread rather than the main one; results reach
     * the UI only through the broadcast or the failure toast.
     */
    private void newCert() {
        new Thread(new Runnable() {
            @SuppressLint("MissingPermission")
            @Override
            public void run() {
                try {
                    String stringDateOnlyNumber = WKUtils.GetStringDateOnlyNumber();
                    // Creates an in-memory BKS file device named by the card holder name followed
                    // by the digits-only date string.
                    device = CertUtil.getProviderManager(NewCertActivity.this).createFileDevice(idCardName + stringDateOnlyNumber, FileType.BKS, ProviderManager.FileDevicePosition.Memory);
                    device.open();
                    device.login("123456");
                    onlineEnroll = new OnlineEnroll(NewCertActivity.this, MyUrl.ONLINE_URL);
                    RequestForm requestForm = new RequestForm();
                    requestForm.SetStringItem("ProjectID", "YOUR_PROJECT_ID");
                    requestForm.SetStringItem("DivID", "个人");
                    requestForm.SetStringItem("UserName", idCardName);
                    requestForm.SetStringItem("OperatorName", idCardName);
                    requestForm.SetStringItem("IdentityCard", idCardNumber);
                    requestForm.SetStringItem("OperatorPhone", phoneNumber);
                    requestForm.SetStringItem("appopenmoney", "0");
                    requestForm.SetStringItem("TOKENTYPE", "1");
                    // The string from requestNew is passed to doNew with the opened device, and
                    // the certificate is read from that device afterwards.
                    String s = onlineEnroll.requestNew(requestForm);
                    String universalCode = WKUtils.GetUniversalCodeUtils();
                    onlineEnroll.doNew(s, device, universalCode, idCardName, false);
                    // The provider manager for the application context is reset after doNew; the
                    // certificate is then read from the device object already held in the field.
                    CertUtil.getProviderManager(getApplicationContext()).reset();
                    cert = device.getSignCert(0);
                    signCertB64 = cert.getCertB64();
                    deviceType = device.getDeviceInfo().getDeviceName();
                    // The inner try keeps a failure in this sync step from aborting enrollment, so
                    // the success broadcast still goes out.
                    try {
                        TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(TELEPHONY_SERVICE);
                        SyncUtils.example(getApplicationContext(), passCode, tm.getDeviceId(), cert, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.e("wk", "doNewSuccess");
                    Intent intent = new Intent();
                    intent.setAction("com.NewCert.success");
                    // setPackage limits delivery to this app, where the receiver from initData
                    // handles it.
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                } catch (Exception e) {
                    Log.e("wkException", e.toString());
                    // The toast is posted to the UI thread because this catch runs on the worker
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(NewCertActivity.this, "证书申请失败，请稍后重试", Toast.LENGTH_LONG).show();
                        }
                    });
                    if (fromType == 0) {
                        Intent intent = new Intent(NewCertActivity.this, MainActivity.class);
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
     * Binds the new certificate to the phone number with an empty email, sending the Base64
     * certificate, the device name and the stored device id, then exits. It relies on fields set
     * by newCert before the broadcast.
     */
    private void bindingCertCn() {
        Log.e("wkBindingCertCn", phoneNumber + "||||" + signCertB64 + "||||" + deviceType);
        String deviceId = SPUtils.getString("deviceId", "");
        SendRequest.bindingCertCn(phoneNumber, "", signCertB64, deviceType, "0", deviceId, new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                hideMyDialog();
                Log.e("wkSuccess", response);
                if (response.contains("<html>")) {
                    Toast.makeText(NewCertActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_SHORT).show();
                } else {
                    BindCertBean bean = JSON.parseObject(response, BindCertBean.class);
                    // Only a zero status saves this subject item as commonCert; in either case the
                    // flow then goes on to exit.
                    if (bean.getStatus() == 0) {
                        String commonCert = cert.getSubjectItem(7, 0);
                        Log.e("wk", "commonCert==" + commonCert);
                        SPUtils.setString("commonCert", commonCert);
                    } else {
                        Toast.makeText(NewCertActivity.this, "" + bean.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                    if (fromType == 0) {
                        Intent intent = new Intent(NewCertActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                    finish();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                hideMyDialog();
                Log.e("wkFailure", e.toString());
                Toast.makeText(NewCertActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int intiLayout() {
        return R.layout.activity_new_cert;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData.
        unregisterReceiver(broadcastReceiver);
    }
}
