package com.wk.mobilesignaar;

import android.content.Context;

import com.tellafen.crypto.Cert;
import com.tellafen.crypto.Device;
import com.tellafen.crypto.FileType;
import com.tellafen.crypto.ProviderManager;
import com.tellafen.crypto.enroll.OnlineEnroll;
import com.tellafen.crypto.enroll.server.request.RequestForm;
import com.wk.mobilesign.Backstage;
import com.wk.mobilesign.http.MyUrl;
import com.wk.mobilesign.utils.CertUtil;
import com.wk.mobilesign.utils.SPUtils;
import com.wk.mobilesignaar.bean.LoginBean;
import com.wk.mobilesignaar.http.MOkCallBack;

import java.util.function.Consumer;

import org.robolectric.RuntimeEnvironment;

/** Test help for the seal module: a logged-in user as the app keeps it, a certificate enrolled into the device. */
public final class Stage {
    private Stage() {
    }

    /** Registers and logs in the phone number; the app's store then holds what LoginActivity keeps. Returns the passCode. */
    public static String login(String phone, String isCompany) throws Exception {
        Backstage.start();
        Backstage.register(phone, "pwd");
        LoginBean.DataBean data = Backstage.login(phone, "pwd").getData();
        SPUtils.setString("passCode", data.getPassCode());
        SPUtils.setString("userId", data.getUserId());
        SPUtils.setString("deviceId", "device-1");
        SPUtils.setString("isCompany", isCompany);
        return data.getPassCode();
    }

    /** The server's reply to one request made through the seal module's SendRequest. */
    public static String reply(Consumer<MOkCallBack> request) throws Exception {
        final String[] reply = new String[1];
        request.accept(new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                reply[0] = response;
            }

            @Override
            public void onFailure(Throwable e) {
                reply[0] = "failure " + e;
            }
        });
        Backstage.await(() -> reply[0] != null);
        return reply[0];
    }

    /** A certificate for the name enrolled with the CA into a new device (PIN 123456), kept as the common certificate. */
    public static Cert enrol(String name) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Device device = CertUtil.getProviderManager(context).createFileDevice(name + System.nanoTime(), FileType.BKS,
                ProviderManager.FileDevicePosition.Memory);
        device.open();
        device.login("123456");
        OnlineEnroll enroll = new OnlineEnroll(context, MyUrl.ONLINE_URL);
        RequestForm rf = new RequestForm();
        rf.SetStringItem("UserName", name);
        rf.SetStringItem("IdentityCard", "110101199001011234");
        enroll.doNew(enroll.requestNew(rf), device, String.valueOf(System.nanoTime()), name, false);
        CertUtil.getProviderManager(context).reset();
        Cert cert = device.getSignCert(0);
        SPUtils.setString("commonCert", cert.getSubjectItem(7, 0));
        return cert;
    }
}
