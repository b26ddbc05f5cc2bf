/*
 * Tests SealFactory, which loads seals, signs text with one and offers a chooser. Before each test
 * a certificate is enrolled, a seal is made on the server, and its serial number and the manager's
 * first sign certificate are kept in fields. Each test then loads the seals and either signs, logs
 * in with a wrong PIN, or shows the list.
 */
package com.quasadex.seal.app;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.quasadex.base.ConfigManager;
import com.quasadex.pdf.seal.SealKit;
import com.quasadex.seseal.SESignatureParseFactory;
import com.quasadex.seseal.tx.seal.parse.TXSealParse;
import com.quasadex.seseal.verify.signature.SignatureVerifyFactory;
import com.tellafen.crypto.Cert;
import com.tellafen.crypto.ProviderManager;
import com.tellafen.crypto.exception.LoginException;
import com.wk.mobilesign.utils.CertUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SealFactoryTest {
    private Activity activity;
    private String sealSN;
    private Cert cert;

    @Before
    public void aSealOnTheServer() throws Exception {
        activity = Robolectric.setupActivity(Activity.class);
        String answer = SealKit.createSeal(activity, SealKit.enroll(activity));
        sealSN = JSON.parseObject(answer.substring(3)).getString("sealSerialNumber");
        ProviderManager manager = CertUtil.getProviderManager(activity);
        // After reset the certificate is read again from the manager; the tests use this one and
        // its device, not the one enroll returned.
        manager.reset();
        cert = manager.getSignCert(0);
    }

    @Test
    public void aTextIsSealedAndTheSealedValueVerifies() throws Exception {
        // enroll left the device logged out, so signing needs a login with the PIN first.
        cert.getContainer().getDevice().login("123456");
        SealFactory factory = new SealFactory(activity);
        factory.loadSeals();
        String signed = factory.SignSeal(sealSN, "合同正文");
        // The signed value is parsed back to its seal, whose serial number must be the one used.
        // The verifier must then accept it against the original text with result 0.
        assertEquals(sealSN, new TXSealParse(SESignatureParseFactory.getInstance(signed, 0).getSeal()).getSerialNumber());
        assertEquals(0, SignatureVerifyFactory.getInstance(2, activity, ConfigManager.getSealServerNetUrl())
                .verify(signed, "合同正文", 1).getResult());
    }

    @Test
    public void anUnknownSealSignsNothing() throws Exception {
        SealFactory factory = new SealFactory(activity);
        factory.loadSeals();
        // A serial number not among the loaded seals yields the string "-1" instead of an
        // exception.
        assertEquals("-1", factory.SignSeal("0000", "合同正文"));
    }

    @Test
    public void aWrongPinIsRefused() throws Exception {
        SealFactory factory = new SealFactory(activity);
        factory.loadSeals();
        try {
            // Logging in by certificate serial number with a wrong PIN must throw LoginException,
            // and fail() catches a silent success.
            factory.Login(cert.getSerialNumber().toString(), "654321");
            fail();
        } catch (LoginException e) {
            // the device stays logged out: nothing can be sealed
        }
        try {
            factory.SignSeal(sealSN, "合同正文");
            fail();
        } catch (Exception e) {
            // SignSeal must then throw, with the device still not logged in.
            assertEquals(false, cert.getContainer().getDevice().isLogined());
        }
    }

    @Test
    public void loadingTheSealsAgainOffersEachSealOnce() throws Exception {
        // A second seal for the same certificate puts two seals on the server.
        SealKit.createSeal(activity, cert);
        SealFactory factory = new SealFactory(activity);
        factory.loadSeals();
        // Loading twice must not duplicate entries: the chooser's adapter counts 2, one for each
        // seal.
        factory.loadSeals();
        factory.showSeals("合同正文", new FrameLayout(activity));
        ListView seals = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(2, seals.getAdapter().getCount());
    }
}
