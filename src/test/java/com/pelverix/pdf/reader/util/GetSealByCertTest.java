/*
 * Checks seal creation through SealKit.createSeal. A good request must return a seal bound to the
 * enrolled certificate, whose serial number matches the one inside the seal itself. An unreachable
 * server and a term that ends before it begins must both come back as "failed " answers with their
 * messages.
 */
package com.pelverix.pdf.reader.util;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quasadex.pdf.seal.SealKit;
import com.quasadex.seseal.tx.seal.TXSealUtil;
import com.tellafen.crypto.Cert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GetSealByCertTest {

    @Test
    public void theSealServerMakesASealBoundToTheCertificate() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Cert cert = SealKit.enroll(activity);
        String answer = SealKit.createSeal(activity, cert);
        // Passing the answer as the assertion message shows the whole reply whenever the "ok "
        // prefix is missing.
        assertTrue(answer, answer.startsWith("ok "));
        JSONObject json = JSON.parseObject(answer.substring(3));
        assertEquals("0", json.getString("code"));
        assertEquals(cert.getCertB64(), json.getString("cert"));
        // The Base64 seal is parsed on its own with TXSealUtil, so the serial number in the JSON
        // must match the one inside the seal structure.
        assertEquals(json.getString("sealSerialNumber"),
                new TXSealUtil().parseSeal(json.getString("sealBase64")).getSealSerialNumber());
    }

    @Test
    public void aSealServerOutOfReachIsReportedAsAFailure() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Cert cert = SealKit.enroll(activity);
        String port = System.getProperty("http.proxyPort");
        // Binding port 0 takes a free port, and closing the socket at once leaves nothing
        // listening there; pointing http.proxyPort at it makes the HTTP connection fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            assertEquals("failed 连接服务器异常", SealKit.createSeal(activity, cert));
        } finally {
            // The earlier port is put back in finally, even when the assertion fails, so later
            // tests reach the server again.
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void aSealThatEndsBeforeItBeginsIsRefused() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Cert cert = SealKit.enroll(activity);
        long now = System.currentTimeMillis();
        // The end is 1000 ms before the start, an impossible term.
        assertEquals("failed 新办失败", SealKit.createSeal(activity, cert, now, now - 1000));
    }
}
