/*
 * Handles the result of an identity check and, when the user is verified, enrolls a signing
 * certificate for them. initData reads the outcome from the launching intent and calls updateUser,
 * which reports it to the server. On success, and when the ms_is_use_server_cert resource is not
 * "0", newCert enrolls a certificate on a worker thread and broadcasts "com.NewCert.success". This
 * activity's own receiver then runs bindingCertCn, which uploads the certificate and leaves. The
 * fields are shared state that each step fills for the next, so the order initData, updateUser,
 * newCert, bindingCertCn matters, and fromType decides whether MainActivity is opened on exit.
 */
package com.wk.mobilesign.activity.IDReceive;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.tellafen.crypto.Cert;
import com.tellafen.crypto.Device;
import com.tellafen.crypto.FileType;
import com.tellafen.crypto.ProviderManager;
import com.tellafen.crypto.enroll.OnlineEnroll;
import com.tellafen.crypto.enroll.server.request.RequestForm;
import com.tellafen.crypto.enroll.server.response.CertResponseInstallException;
import com.tellafen.identity.util.ActivityCollector;
import com.mobilesign.zzq.R;
import com.wk.mobilesign.activity.MainActivity;
import com.wk.mobilesign.baseUI.BaseActivity;
import com.wk.mobilesign.http.MOkCallBack;
import com.wk.mobilesign.http.MyUrl;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesign.utils.CertUtil;
import com.wk.mobilesign.utils.SPUtils;
import com.wk.mobilesign.utils.WKUtils;
import com.wk.mobilesignaar.bean.BindCertBean;
import com.wk.mobilesignaar.bean.MainBean;
import com.wk.mobilesignaar.i.Setting;
import com.wk.mobilesignaar.utils.check.SyncUtils;

import org.json.JSONObject;

public class NewCertActivity extends BaseActivity {

    /**
     * Created in newCert and used there only to request and install the certificate.
     */
    private OnlineEnroll onlineEnroll;
    /**
     * File-backed key store created per enrollment; the recovery branch reads the certificate back
     * from it, so it is a field rather than a local.
     */
    private Device device;
    /**
     * Signing certificate read from the device in newCert; bindingCertCn reads its subject after
     * the server accepts the binding.
     */
    private Cert cert;
    /**
     * passCode and phoneNumber are reloaded from SPUtils on each updateUser call; the ID name and
     * number come from the intent and stay empty when it lacks them.
     */
    private String passCode = "", phoneNumber = "", idCardName = "", idCardNumber = "", smrzJson = "", returnCode = "";
    /**
     * checkRealId is non-empty only on the returnCode "1001" path; userIdentity is "1" for a
     * verified user and "0" otherwise, and both are sent to the server.
     */
    private String checkRealId = "", userIdentity = "";
    /**
     * Selects how the intent is read and whether MainActivity is started on exit; it defaults to 0
     * when the extra is missing.
     */
    private int fromType = 0;
    /**
     * The dataResult string from the fromType 0 JSON, passed unchanged to updateUser; it stays
     * empty for every other fromType.
     */
    private String dataOriginal = "";
    /**
     * Written by the newCert worker and read by bindingCertCn after the success broadcast.
     */
    private String signCertB64 = "";
    private String deviceType = "";

    @Override
    public int intiLayout() {
        return R.layout.activity_new_cert;
    }

    @Override
    public void initView() {
        createMyDialog("正在核验身份信息，请稍候···");
        showMyDialog();
    }

    @Override
    public void initData() {
        // Registered before updateUser can start enrollment, so the worker's success broadcast
        // always has a listener; onDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.NewCert.success");
        SyncUtils.registerOwnReceiver(this, broadcastReceiver, intentFilter);
        Intent intent = getIntent();
        if (intent != null) {
            ActivityCollector.finishAll();
            fromType = intent.getIntExtra("fromType", 0);
            // fromType 0 expects a JSON string in "jbResult"; when that extra is empty, no request
            // is sent at all.
            if (fromType == 0) {
                smrzJson = intent.getStringExtra("jbResult");
                if (!TextUtils.isEmpty(smrzJson)) {
                    try {
                        JSONObject jsonObject = new JSONObject(smrzJson);
                        // getString throws when returnCode is absent, which lands in the catch
                        // below and is reported as unverified.
                        returnCode = jsonObject.getString("returnCode");
                        // Example:
                        // {"returnCode":"0000","dataResult":"x","dataPlainText":"{\"name\":\"A\",\"idcard\":\"B\"}"}
                        // stores A and B and sends userIdentity "1". If name or idcard is blank,
                        // the user still counts as verified but the empty ID fields are sent.
                        if (returnCode.equals("0000")) {
                            dataOriginal = jsonObject.optString("dataResult");
                            if (!TextUtils.isEmpty(dataOriginal)) {
                                String dataPlainText = jsonObject.optString("dataPlainText");//返回结果明文
                                if (!TextUtils.isEmpty(dataPlainText)) {
                                    JSONObject dataPlainTextJson = new JSONObject(dataPlainText);
                                    String name = dataPlainTextJson.optString("name");
                                    String idcard = dataPlainTextJson.optString("idcard");
                                    if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(idcard)) {
                                        idCardName = name;
                                        idCardNumber = idcard;
                                        SPUtils.setString("idCardName", idCardName);
                                        SPUtils.setString("idCardNumber", idCardNumber);
                                    }
                                    checkRealId = "";
                                    userIdentity = "1";
                                    updateUser();
                                } else {
                                    // A "0000" result without plain text is rejected locally: "0"
                                    // is saved and the activity closes without contacting the
                                    // server.
                                    hideMyDialog();
                                    checkRealId = "";
                                    userIdentity = "0";
                                    SPUtils.setString("userIdentity", userIdentity);
                                    Toast.makeText(NewCertActivity.this, "认证失败：身份信息校验失败！", Toast.LENGTH_LONG).show();
                                    finish();
                                }
                            } else {
                                hideMyDialog();
                                userIdentity = "0";
                                SPUtils.setString("userIdentity", userIdentity);
                                Toast.makeText(NewCertActivity.this, "认证失败：身份信息校验失败！", Toast.LENGTH_LONG).show();
                                finish();
                            }
                        } else if (returnCode.equals("1001")) {
                            // This code is forwarded as checkRealId. If the key is missing,
                            // getString throws and the catch clears it.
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
                // fromType 1 trusts the name and number passed in the intent and treats the user
                // as verified.
                idCardName = intent.getStringExtra("fullName");
                idCardNumber = intent.getStringExtra("cardNumber");
                Log.e("wk", "实名认证通过");
                SPUtils.setString("idCardName", idCardName);
                SPUtils.setString("idCardNumber", idCardNumber);
                checkRealId = "";
                userIdentity = "1";
                updateUser();
            } else if (fromType == 2 || fromType == 3) {
                // fromType 2 and 3 carry no ID data and always report unverified; any other value
                // sends nothing.
                checkRealId = "";
                userIdentity = "0";
                updateUser();
            }
        }
    }

    /**
     * Sends the collected identity state and reacts to the server's MainBean status. Status 0
     * persists userIdentity and either finishes or, for verified users, moves on to newCert. Any
     * other status shows the server message and leaves after a delay.
     */
    private void updateUser() {
        passCode = SPUtils.getString("passCode", "");
        phoneNumber = SPUtils.getString("phoneNumber", "");
        String appid = getString(R.string.ms_appid);
        SendRequest.updateUser(passCode, phoneNumber, idCardNumber, idCardName, userIdentity, checkRealId, "", "0", "", appid, dataOriginal, new MOkCallBack() {
            @Override
            public void onSuccess(String s) {
                // A response containing an HTML tag is treated as unusable; the activity stays
                // open and the dialog stays up.
                if (s.contains("html>")) {
                    Toast.makeText(NewCertActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                MainBean mBean = JSON.parseObject(s, MainBean.class);
                if (mBean.getStatus() == 0) {
                    // userIdentity is saved locally only after the server accepts it.
                    SPUtils.setString("userIdentity", userIdentity);
                    SPUtils.setString("isCompany", "0");
                    if (userIdentity.equals("1")) {//实名认证通过，按配置申请证书
                        // A resource value of "0" skips enrollment, so verification alone
                        // completes the flow.
                        if (getString(R.string.ms_is_use_server_cert).equals("0")) {
                            hideMyDialog();
                            Toast.makeText(NewCertActivity.this, "认证成功！", Toast.LENGTH_LONG).show();
                            if (fromType == 0) {
                                startActivity(new Intent(NewCertActivity.this, MainActivity.class));
                            }
                            finish();
                        } else {
                            newCert();
                        }
                    } else {
                        if (fromType == 0) {
                            // The re-verify hint is skipped on the "1001" path, where checkRealId
                            // is set.
                            if (TextUtils.isEmpty(checkRealId)) {
                                Toast.makeText(NewCertActivity.this, "实名认证未通过，可点击“我的-实名认证”重新认证", Toast.LENGTH_LONG).show();
                            }
                            startActivity(new Intent(NewCertActivity.this, MainActivity.class));
                        } else if (fromType == 2) {
                            Toast.makeText(NewCertActivity.this, "实名认证人工审核未通过，请重新认证", Toast.LENGTH_LONG).show();
                        } else if (fromType == 3) {
                            Toast.makeText(NewCertActivity.this, "实名认证人工审核未通过，可点击“我的-实名认证”重新认证", Toast.LENGTH_LONG).show();
                        }
                        finish();
                    }
                } else {
                    Toast.makeText(NewCertActivity.this, mBean.getMsg() + "", Toast.LENGTH_LONG).show();
                    // The 2000 ms delay keeps the server message on screen before the activity
                    // closes.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (fromType == 0) {
                                startActivity(new Intent(NewCertActivity.this, MainActivity.class));
                            }
                            finish();
                        }
                    }, 2000);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // On network failure the dialog is hidden but the activity stays open, so the user
                // can retry by reopening it.
                hideMyDialog();
                Log.e("wkFailure", throwable.toString());
                Toast.makeText(NewCertActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Runs the whole enrollment off the main thread. It creates the device, requests and installs
     * the certificate, reads it back, syncs it, and broadcasts success. On a
     * CertResponseInstallException it still tries to read an installed certificate before giving
     * up.
     */
    private void newCert() {
        new Thread(new Runnable() {
            @SuppressLint("MissingPermission")
            @Override
            public void run() {
                // Gives the worker thread its own message queue so code that needs a Looper on the
                // current thread can run here.
                Looper.prepare();
                try {
                    String stringDate = WKUtils.GetStringDateOnlyNumber();
                    // The store is named from idCardName plus a numeric date string. The
                    // ms_certLocation resource "0" selects memory, and any other value selects the
                    // SD card.
                    device = CertUtil.getProviderManager(NewCertActivity.this).createFileDevice(idCardName + stringDate, FileType.BKS, "0".equals(getApplicationContext().getString(R.string.ms_certLocation)) ? ProviderManager.FileDevicePosition.Memory : ProviderManager.FileDevicePosition.SDCard);
                    device.open();
                    device.login("123456");
                    onlineEnroll = new OnlineEnroll(NewCertActivity.this, MyUrl.ONLINE_URL);
                    RequestForm rf = new RequestForm();
                    rf.SetStringItem("ProjectID", Setting.getSetting(NewCertActivity.this, "projectid"));
                    rf.SetStringItem("DivID", "个人");
                    rf.SetStringItem("UserName", idCardName);
                    rf.SetStringItem("OperatorName", idCardName);
                    rf.SetStringItem("IdentityCard", idCardNumber);
                    rf.SetStringItem("OperatorPhone", phoneNumber);
                    rf.SetStringItem("appopenmoney", "0");
                    rf.SetStringItem("TOKENTYPE", "1");
                    // requestNew returns an acceptance number, and doNew uses it to install the
                    // issued certificate into the device opened above.
                    String acceptNo = onlineEnroll.requestNew(rf);
                    String timeCode = WKUtils.GetUniversalCodeUtils();
                    onlineEnroll.doNew(acceptNo, device, timeCode, idCardName, false);
                    ProviderManager providerManager = CertUtil.getProviderManager(getApplicationContext());
                    // The provider manager is reset before the certificate is read back; the
                    // recovery branch repeats the same order.
                    providerManager.reset();
                    cert = device.getSignCert(0);
                    // NO_WRAP produces a single-line Base64 string, which bindingCertCn uploads.
                    signCertB64 = Base64.encodeToString(cert.getX509Certificate().getEncoded(), Base64.NO_WRAP);
                    deviceType = device.getDeviceInfo().getDeviceName();
                    String deviceId = "";
                    try {
                        deviceId = WKUtils.GetDeviceId(NewCertActivity.this);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    try {
                        // Failures here are swallowed so the success broadcast is still sent.
                        SyncUtils.example(getApplicationContext(), passCode, deviceId, cert, false);
                    } catch (Exception e2) {
                    }
                    Log.e("wk", "doNewSuccess");
                    Intent intent = new Intent();
                    intent.setAction("com.NewCert.success");
                    sendBroadcast(intent);
                } catch (CertResponseInstallException e) {
                    e.printStackTrace();
                    // 安装响应异常时，仍尝试读取已写入设备的签名证书
                    try {
                        ProviderManager providerManager = CertUtil.getProviderManager(getApplicationContext());
                        providerManager.reset();
                        cert = device.getSignCert(0);
                        signCertB64 = Base64.encodeToString(cert.getX509Certificate().getEncoded(), Base64.NO_WRAP);
                        deviceType = device.getDeviceInfo().getDeviceName();
                        String deviceId = "";
                        try {
                            TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
                            // When the telephony lookup throws, the code falls back to
                            // WKUtils.getID and then to WKUtils.getUUId.
                            deviceId = tm.getDeviceId();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            try {
                                deviceId = WKUtils.getID();
                            } catch (Exception e2) {
                                deviceId = WKUtils.getUUId();
                            }
                        }
                        try {
                            SyncUtils.example(getApplicationContext(), passCode, deviceId, cert, false);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        Log.e("wk", "doNewSignCertSuccess");
                        Intent intent = new Intent();
                        intent.setAction("com.NewCert.success");
                        sendBroadcast(intent);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        // Only when the read-back itself fails is enrollment treated as failed.
                        leaveAfterCertFailure();
                    }
                } catch (Exception e) {
                    leaveAfterCertFailure();
                }
                // quitSafely comes before loop, so loop handles messages already due and then
                // returns, letting the thread end.
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }).start();
    }

    /** 证书申请或签发失败：告知用户后离开（首次认证时回到首页），可在签章管理中再次申请 */
    private void leaveAfterCertFailure() {
        // The toast is posted to the UI thread because this method is called from the worker;
        // startActivity and finish run on the calling thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(NewCertActivity.this, "证书申请失败，请稍后重试", Toast.LENGTH_LONG).show();
            }
        });
        if (fromType == 0) {
            startActivity(new Intent(NewCertActivity.this, MainActivity.class));
        }
        finish();
    }

    /**
     * Only the "com.NewCert.success" action triggers work; other actions are ignored.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.NewCert.success":
                    bindingCertCn();
                    break;
                default:
            }
        }
    };

    /**
     * Uploads the Base64 certificate and deviceType with the device id saved in SPUtils, not the
     * id computed in newCert. On any parsed response it broadcasts "com.to.sealGuide" and
     * finishes; commonCert is stored only when the status is 0.
     */
    private void bindingCertCn() {
        String phoneDeviceSN = SPUtils.getString("deviceId", "");
        SendRequest.bindingCertCnByPassCode(passCode, signCertB64, deviceType, "0", phoneDeviceSN, new MOkCallBack() {
            @Override
            public void onSuccess(String s) {
                hideMyDialog();
                Log.e("wkSuccess", s);
                // As in updateUser, an HTML body ends processing, though here the dialog is
                // already hidden.
                if (s.contains("html>")) {
                    Toast.makeText(NewCertActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                BindCertBean mBean = JSON.parseObject(s, BindCertBean.class);
                if (mBean.getStatus() == 0) {
                    // Reads one subject item of the certificate from the worker and saves it as
                    // commonCert.
                    String commonCert = cert.getSubjectItem(7, 0);
                    Log.e("wk", "commonCert==" + commonCert);
                    SPUtils.setString("commonCert", commonCert);
                } else {
                    Toast.makeText(NewCertActivity.this, mBean.getMsg() + "", Toast.LENGTH_LONG).show();
                }
                if (fromType == 0) {
                    startActivity(new Intent(NewCertActivity.this, MainActivity.class));
                }
                Intent intent = new Intent();
                intent.setAction("com.to.sealGuide");
                sendBroadcast(intent);
                finish();
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Like updateUser's failure path, this leaves the activity open with only a toast.
                hideMyDialog();
                Log.e("wkFailure", throwable.toString());
                Toast.makeText(NewCertActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData, so the receiver does not outlive the activity.
        unregisterReceiver(broadcastReceiver);
    }
}
