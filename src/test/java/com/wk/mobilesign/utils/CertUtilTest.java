/*
 * Verifies that a sign certificate enrolled online into a new in-memory BKS file device then shows
 * up in the provider manager obtained from CertUtil. After Servers.start, the device is opened and
 * logged in with a PIN. A request form carries a user name and an identity number, and requestNew
 * followed by doNew enrols the certificate into that device against MyUrl.ONLINE_URL.
 */
package com.wk.mobilesign.utils;

import android.content.Context;

import com.tellafen.crypto.Cert;
import com.tellafen.crypto.Device;
import com.tellafen.crypto.FileType;
import com.tellafen.crypto.ProviderManager;
import com.tellafen.crypto.enroll.OnlineEnroll;
import com.tellafen.crypto.enroll.server.request.RequestForm;
import com.wk.mobilesign.http.MyUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Servers;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CertUtilTest {

    @Test
    public void listsTheSignCertificateEnrolledIntoANewDevice() throws Exception {
        Servers.start();
        Context context = RuntimeEnvironment.getApplication();
        Device device = CertUtil.getProviderManager(context).createFileDevice("张三20240101", FileType.BKS,
                ProviderManager.FileDevicePosition.Memory);
        device.open();
        device.login("123456");
        OnlineEnroll enroll = new OnlineEnroll(context, MyUrl.ONLINE_URL);
        RequestForm rf = new RequestForm();
        rf.SetStringItem("UserName", "张三");
        rf.SetStringItem("IdentityCard", "110101199001011234");
        enroll.doNew(enroll.requestNew(rf), device, "20240101", "张三", false);

        ProviderManager manager = CertUtil.getProviderManager(context);
        // The count and lookup run only after reset, on a manager fetched once the enrolment has
        // finished; exactly one sign certificate is expected.
        manager.reset();
        assertEquals(1, manager.getSignCertCount());
        Cert cert = CertUtil.getProviderManager(context).getSignCert(0);
        assertEquals("张三", cert.getSubjectItem(0, 0));
        // Equal serial numbers tie the listed certificate to the one the device itself holds, not
        // just to a matching name.
        assertEquals(device.getSignCert(0).getSerialNumber(), cert.getSerialNumber());
    }
}
