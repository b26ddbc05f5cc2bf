/*
 * Takes the result of an identity check passed in by intent, reports it to the server and, when
 * the identity matched, enrolls a signing certificate and binds it to the user. Control runs from
 * initData to updateUser's request, then to newCert on a worker thread, which broadcasts an action
 * that this activity's own receiver turns into bindingCertCn. The fields filled in initData and
 * updateUser feed both requests and the enrollment form, and newCert fills cert, signCertB64 and
 * deviceType for the bind step. The volatile certIssued flag lets only a broadcast that follows a
 * finished enrollment start binding.
 */
package com.wk.mobilesign.activity.IDReceive;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.tellafen.identity.model.CorpInfoModel;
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

public class IdentityReceiveActivity extends BaseActivity{
    /**
     * Signing certificate read from the file device in newCert; bindingCertCn reads a subject item
     * from it, so binding relies on newCert having set it.
     */
    private Cert cert;
    private Device device;
    private OnlineEnroll onlineEnroll;
    /**
     * passCode, phoneNumber and Email are reloaded from SPUtils each time updateUser runs, with an
     * empty string when a key is missing.
     */
    private String passCode = "";
    private String phoneNumber = "";
    private String companyName = "";
    private String Email = "";
    private String idCardName = "";
    private String idCardNumber = "";
    private String checkRealId= ""; //人工审核验证id
    private String userIdentity="";//用户身份信息是否信息相符（0-不相符,1-相符）
    private int fromType = 0; //0-客户端认证 1、2-人工审核
    private String signCertB64 = "";
    private String  deviceType = "";
    private volatile boolean certIssued = false; //newCert()已完成证书申请

    @Override
    public int intiLayout() {
        return R.layout.activity_identity_receive;
    }

    @Override
    public void initView() {
        createMyDialog("请稍候···");
        showMyDialog();
    }

    @Override
    public void initData() {
        //注册一个广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.NewCert.success");//newCert()方法调用成功后的广播
        // Registered here and unregistered in onDestroy, so the success broadcast from newCert is
        // only handled while this activity exists.
        SyncUtils.registerOwnReceiver(this, broadcastReceiver, intentFilter);
        Intent intent = getIntent();
        if (intent != null) {
            ActivityCollector.finishAll();
            fromType = intent.getIntExtra("fromType", 0);
            if (fromType == 0) {
                CorpInfoModel corpInfoModel = (CorpInfoModel) intent.getSerializableExtra("ITT_MODEL");
                // A null return code finishes the activity without contacting the server.
                if (corpInfoModel.getReturnCode() != null) {
                    // Code 0000 is the only branch that sets userIdentity to 1, and so the only
                    // one whose successful update leads on to newCert.
                    if (corpInfoModel.getReturnCode().equals("0000")) {
                        companyName = corpInfoModel.getCorpname();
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
                        // Any other code reports a mismatch with an empty checkRealId, which shows
                        // the "not passed" toast for fromType 0.
                        checkRealId = "";
                        userIdentity = "0";
                        updateUser();
                    }
                }else {
                    Log.e("wk", "null==corpInfoModel.getReturnCode()");
                    finish();
                }
            }else if (fromType == 1||fromType == 2) {
                checkRealId = "";
                userIdentity = "0";
                updateUser();
            }
        }
    }

    /**
     * 更新用户信息
     */
    private void updateUser() {
        passCode = SPUtils.getString("passCode", "");
        phoneNumber = SPUtils.getString("phoneNumber", "");
        Email = SPUtils.getString("Email", "");
        String appid= this.getString(R.string.ms_appid);
        // The literal "1" and the empty argument are passed through as given; the callback runs on
        // whatever thread MOkCallBack uses and touches UI with Toast.
        SendRequest.updateUser(passCode,phoneNumber,idCardNumber,idCardName,userIdentity,checkRealId,Email,"1",companyName,appid,"",new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                Log.e("wkSuccess", response);
                // A body containing "html>" is treated as an error page rather than JSON; the
                // method returns early, leaving the activity open.
                if (response.contains("html>")){
                    Toast.makeText(IdentityReceiveActivity.this,"无法从后台拿到数据，" +
                            "请尝试重新打开",Toast.LENGTH_LONG).show();
                    return;
                }
                MainBean mBean = JSON.parseObject(response, MainBean.class);
                // On status 0 the identity flag and isCompany "1" are saved whether the identity
                // matched or not.
                if (mBean.getStatus() == 0){
                    SPUtils.setString("userIdentity",userIdentity);//保存用户信息，1：已完成实名认证
                    SPUtils.setString("isCompany","1");
                    if (userIdentity.equals("1")) {
                        // The progress dialog stays up through enrollment; only bindingCertCn's
                        // callbacks or a failure path end the screen.
                        newCert();
                    }else {
                        if (fromType == 0){
                            if (TextUtils.isEmpty(checkRealId)){
                                Toast.makeText(IdentityReceiveActivity.this,"实名认证未通过，可" +
                                        "点击“我的-实名认证”重新认证",Toast.LENGTH_LONG).show();
                            }
                            startActivity(new Intent(IdentityReceiveActivity.this, MainActivity.class));
                        }else if (fromType ==1){
                            Toast.makeText(IdentityReceiveActivity.this,"实名认证人工审核未通过，" +
                                    "请重新认证",Toast.LENGTH_LONG).show();
                        }else if (fromType ==2){
                            Toast.makeText(IdentityReceiveActivity.this,"实名认证人工审核未通过，可" +
                                    "点击“我的-实名认证”重新认证",Toast.LENGTH_LONG).show();
                        }
                        finish();
                    }
                }else {
                    // String concatenation turns a null message into the text "null" instead of
                    // throwing.
                    Toast.makeText(IdentityReceiveActivity.this,""+ mBean.getMsg(),Toast.LENGTH_LONG).show();
                    finish();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                // A network failure hides the dialog but keeps the activity open with no retry.
                hideMyDialog();
                Log.e("wkFailure", e.toString());
                Toast.makeText(IdentityReceiveActivity.this,"请检查网络",Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 申请证书
     */
    private void newCert() {
        // Enrollment, device I/O and the sync call run off the main thread; results come back
        // through the broadcast.
        new Thread(new Runnable() {
            @SuppressLint("MissingPermission")
            @Override
            public void run() {
                // Gives this worker thread a Looper so that code running on it can create a
                // Handler or Toast without throwing.
                Looper.prepare();
                try {
                    String time = WKUtils.GetStringDateOnlyNumber();
                    // The device file name is companyName plus a digits-only timestamp, so each
                    // run creates a new file; ms_certLocation "0" selects memory storage, and any
                    // other value selects the SD card.
                    device = CertUtil.getProviderManager(IdentityReceiveActivity.this).
                            createFileDevice(companyName+time, FileType.BKS, "0".equals(
                            getApplicationContext().getString(R.string.ms_certLocation)
                            )?ProviderManager.FileDevicePosition.Memory:ProviderManager.FileDevicePosition.SDCard);
                    // The device is opened and logged in before doNew is given it, and later reads
                    // of its certificate depend on this session.
                    device.open();
                    device.login("123456");
                    onlineEnroll = new OnlineEnroll(IdentityReceiveActivity.this, MyUrl.ONLINE_URL);
                    RequestForm rf = new RequestForm();
                    rf.SetStringItem("ProjectID", Setting.getSetting(IdentityReceiveActivity.this, "projectid"));
                    rf.SetStringItem("DivID", "个人");
                    rf.SetStringItem("UserName", companyName);
                    rf.SetStringItem("OperatorName", companyName);
                    rf.SetStringItem("IdentityCard", idCardNumber);
                    rf.SetStringItem("OperatorPhone",phoneNumber);
                    rf.SetStringItem("appopenmoney","0");
                    rf.SetStringItem("TOKENTYPE","1");
                    // requestNew submits the form and returns an acceptance number; doNew needs
                    // it, so the two calls must stay in this order.
                    String acceptNo = onlineEnroll.requestNew(rf);
                    String timeCode = WKUtils.GetUniversalCodeUtils();
                    onlineEnroll.doNew(acceptNo, device, timeCode, idCardName,false);
                    ProviderManager manager = CertUtil.getProviderManager(getApplicationContext());
                    manager.reset();
                    // Index 0 takes the first signing certificate; its DER encoding is Base64
                    // encoded with NO_WRAP, so the result is one line with no breaks for the bind
                    // request.
                    cert = device.getSignCert(0);
                    //证书base64字符串及设备类型
                    signCertB64 = android.util.Base64.encodeToString(cert.getX509Certificate().getEncoded(), Base64.NO_WRAP);
                    deviceType = device.getDeviceInfo().getDeviceName();
                    String deviceId ;
                    try {
                        // Device ID falls back in turn: telephony ID, then WKUtils.getID, then
                        // WKUtils.getUUId if that also throws.
                        TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
                        deviceId = tm.getDeviceId();
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            deviceId =  WKUtils.getID();
                        } catch (Exception e1) {
                            deviceId =  WKUtils.getUUId();
                        }
                    }
                    try {
                        //同步证书
                        SyncUtils.example(getApplicationContext(),passCode,deviceId,cert,true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.e("wk", "doNewSuccess");
                    //发广播
                    certIssued = true;
                    Intent intent = new Intent();
                    intent.setAction("com.NewCert.success");
                    IdentityReceiveActivity.this.sendBroadcast(intent);
                }catch (CertResponseInstallException e) {
                    e.printStackTrace();
                    try {
                        ProviderManager manager = CertUtil.getProviderManager(getApplicationContext());
                        manager.reset();
                        cert = device.getSignCert(0);
                        //签名证书
                        signCertB64 = android.util.Base64.encodeToString(cert.getX509Certificate().getEncoded(), Base64.NO_WRAP);
                        deviceType = device.getDeviceInfo().getDeviceName();
                        String deviceId = "";
                        try {
                            // This path gets the device ID only from WKUtils.GetDeviceId, and
                            // keeps an empty string if that throws.
                            deviceId = WKUtils.GetDeviceId(IdentityReceiveActivity.this);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        try {
                            //同步证书
                            SyncUtils.example(getApplicationContext(),passCode,deviceId,cert,true);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        Log.e("wk", "doNewSignCertSuccess");
                        //发广播
                        certIssued = true;
                        Intent intent = new Intent();
                        intent.setAction("com.NewCert.success");
                        IdentityReceiveActivity.this.sendBroadcast(intent);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        // Reached when no certificate can be read from the device after the
                        // install exception.
                        leaveAfterCertFailure();
                    }
                }catch (Exception e) {
                    Log.e("wkException", e.toString());
                    // Covers every other failure, from creating the device through the enrollment
                    // calls.
                    leaveAfterCertFailure();
                }
                // Looper.loop runs any pending messages, then returns because the looper is
                // already quitting, so the thread ends after enrollment.
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }).start();
    }

    /** 证书申请或签发失败：告知用户后离开（首次认证时回到首页），可在签章管理中再次申请 */
    private void leaveAfterCertFailure() {
        // Called from the worker thread, so the toast is posted to the UI thread, while
        // startActivity and finish are called directly.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(IdentityReceiveActivity.this, "证书申请失败，请稍后重试", Toast.LENGTH_LONG).show();
            }
        });
        // Only the client verification flow (fromType 0) returns to MainActivity; manual review
        // flows just close.
        if (fromType == 0){
            startActivity(new Intent(IdentityReceiveActivity.this, MainActivity.class));
        }
        finish();
    }

    /**
     * 绑定证书对应的用户
     */
    private void bindingCertCn() {
        // Uses the device ID stored under "deviceId", not the one computed in newCert.
        String phoneDeviceSN = SPUtils.getString("deviceId","");//当前手机设备号
        SendRequest.bindingCertCnByPassCode(passCode,signCertB64,deviceType,"0",phoneDeviceSN,new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                hideMyDialog();
                Log.e("wkSuccess", response);
                if (response.contains("html>")){
                    Toast.makeText(IdentityReceiveActivity.this,"无法从后台拿到数据，" +
                            "请尝试重新打开",Toast.LENGTH_LONG).show();
                    return;
                }
                BindCertBean mBean = JSON.parseObject(response, BindCertBean.class);
                // Only status 0 saves the certificate subject item and company name; other
                // statuses show the server message but still go on to navigation and the broadcast
                // below.
                if (mBean.getStatus() == 0){
                    String commonCert = cert.getSubjectItem(7, 0);
                    Log.e("wk", "commonCert==" + commonCert);
                    SPUtils.setString("commonCert",commonCert);//保存证书主题项到SP
                    SPUtils.setString("companyName",companyName);//证书申请人
                }else {
                    Toast.makeText(IdentityReceiveActivity.this,""+ mBean.getMsg(),Toast.LENGTH_LONG).show();
                }
                if (fromType == 0){
                    startActivity(new Intent(IdentityReceiveActivity.this, MainActivity.class));
                }
                //证书申请成功后，发广播到印章引导页
                Intent intent = new Intent();
                // The seal guide broadcast is sent whatever the bind status was, once a non-HTML
                // response arrives.
                intent.setAction("com.to.sealGuide");
                IdentityReceiveActivity.this.sendBroadcast(intent);
                finish();
            }

            @Override
            public void onFailure(Throwable e) {
                // The dialog is hidden and the activity stays open; the certificate already on the
                // device is not bound again.
                hideMyDialog();
                Log.e("wkFailure", e.toString());
                Toast.makeText(IdentityReceiveActivity.this,"请检查网络",Toast.LENGTH_LONG).show();
            }
        });
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.NewCert.success":
                    // Resetting the flag makes duplicate broadcasts bind only once, and a
                    // broadcast with this action that arrives before enrollment finishes is
                    // ignored.
                    if (certIssued) {
                        certIssued = false;
                        bindingCertCn();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }
}
