/*
 * Signs a digest with a seal through GetSealResult.SignResult and checks the outcome. sign() loads
 * the seals, builds the request and waits until the listener has filled answer: the success branch
 * stores the JSON, the failure branch an error string. One test verifies the returned signature
 * against the document; the other expects the failure message for an expired seal.
 */
package com.pelverix.pdf.reader.util;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.pelverix.pdf.reader.interf.ISealResultListener;
import com.quasadex.base.ConfigManager;
import com.quasadex.pdf.seal.PDFApplication;
import com.quasadex.pdf.seal.SealKit;
import com.quasadex.seseal.verify.signature.SignatureVerifyFactory;
import com.tellafen.crypto.Cert;

import org.bouncycastle.util.encoders.Base64;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GetSealResultTest {
    /**
     * A one-slot holder lets the anonymous listener pass its result out. JUnit builds a new
     * instance for each test, so it starts null every time.
     */
    private final Object[] answer = new Object[1];

    /** The seals are loaded (as after a sync), then the digest is signed with the seal sealSN. */
    private void sign(Activity activity, String sealSN, byte[] digest) throws Exception {
        // Seals are loaded first, so the serial number created just before is among them.
        PDFApplication.loadSeals();
        JSONObject request = new JSONObject();
        request.put("fileName", "扫码文件.pdf");
        request.put("sealSN", sealSN);
        // The digest goes into the org.json request as a raw byte array, not encoded.
        request.put("digest", digest);
        new GetSealResult(activity).SignResult(request, new ISealResultListener() {
            @Override
            public void onSealResultSuccess(JSONObject json) {
                answer[0] = json;
            }

            @Override
            public void onSealResultFailed(String error) {
                // A failure fills the slot only while it is empty, so a success or an earlier
                // error is never replaced by a later failure call.
                answer[0] = answer[0] == null ? error : answer[0];
            }
        });
        SealKit.await(() -> answer[0] != null);
    }

    @Test
    public void aDigestIsSignedWithTheSealAndTheSignatureVerifies() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Cert cert = SealKit.enroll(activity);
        String sealSN = JSON.parseObject(SealKit.createSeal(activity, cert).substring(3)).getString("sealSerialNumber");
        byte[] document = "扫码盖章的文件".getBytes(StandardCharsets.UTF_8);
        // The digest is SM3 from the BouncyCastle provider, while the verifier below is given the
        // document itself. Its result must be 0.
        sign(activity, sealSN, MessageDigest.getInstance("SM3", Cert.BC).digest(document));
        byte[] signature = (byte[]) ((JSONObject) answer[0]).get("signature");
        assertEquals(0, SignatureVerifyFactory.getInstance(2, activity, ConfigManager.getSealServerNetUrl())
                .verify(Base64.toBase64String(signature), Base64.toBase64String(document), 2).getResult());
    }

    @Test
    public void aSealOutOfItsTermSignsNothing() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Cert cert = SealKit.enroll(activity);
        long now = System.currentTimeMillis();
        String sealSN = JSON.parseObject(SealKit.createSeal(activity, cert, now - 2 * 86400000L, now - 86400000L).substring(3))
                .getString("sealSerialNumber");
        // The digest content does not matter here: the expected answer is the failure message, not
        // a signature.
        sign(activity, sealSN, new byte[32]);
        assertEquals("印章状态未知", answer[0]);
    }
}
