/*
 * Takes a login request through the scanner's album path. AppUtils.toScan starts ToScanActivity,
 * and the album button asks for a picture. The answer is a PNG of a QR code whose content is a
 * JSON holding the serviceNo. ToScanActivity then finishes and starts SignActivity, whose confirm
 * signs the opType 0 original with the certificate from Stage.enrol, and Backend records the
 * result.
 */
package com.wk.mobilesignaar.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tellafen.crypto.Cert;
import com.wk.mobilesign.Backstage;
import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.Stage;
import com.wk.mobilesignaar.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToScanActivityTest {

    /** A photo of the QR code the web side shows, saved as the album would hold it. */
    private static Uri qrPicture(String content) throws Exception {
        // QRCodeWriter yields a 300 by 300 BitMatrix, the same size as the bitmap, so each matrix
        // cell maps to exactly one pixel.
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                // A set cell becomes black and a clear one white, giving a plain two-colour image
                // for the scanner to decode.
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void aScannedLoginCodeIsConfirmedWithTheLocalCertificate() throws Exception {
        Stage.login("13900000301", "0");
        Cert cert = Stage.enrol("赵六");
        // The original is Base64 with NO_WRAP, so it stays a single line.
        String original = Base64.encodeToString("登录随机数".getBytes(), Base64.NO_WRAP);
        String serviceNo = Backend.openService(new JSONObject().fluentPut("opType", 0).fluentPut("appName", "OA")
                .fluentPut("originalB64", original));

        Activity tab = Robolectric.setupActivity(Activity.class);
        // An empty second argument is passed; the intent that toScan starts is read back from the
        // tab's shadow.
        AppUtils.toScan(tab, "");
        ToScanActivity scan = Robolectric.buildActivity(ToScanActivity.class, shadowOf(tab).getNextStartedActivity()).setup().get();
        scan.findViewById(R.id.tv_to_scan_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(scan).getNextStartedActivityForResult();
        // The pick is answered with RESULT_OK and the Uri of a QR picture whose content is the
        // JSON string with serviceNo.
        shadowOf(scan).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(qrPicture(new JSONObject().fluentPut("serviceNo", serviceNo).toJSONString())));
        // Awaiting the finish makes sure the picture has been handled and the next screen started
        // before it is read.
        Backstage.await(scan::isFinishing);

        Intent sign = shadowOf(scan).getNextStartedActivity();
        assertEquals(SignActivity.class.getName(), sign.getComponent().getClassName());
        SignActivity confirm = Robolectric.buildActivity(SignActivity.class, sign).setup().get();
        confirm.findViewById(R.id.tv_sign_confirm).performClick();
        // The recorded result is checked only after the confirm screen finishes.
        Backstage.await(confirm::isFinishing);
        // The text after "signed " is the subject item Stage.enrol stored as commonCert.
        assertEquals("signed " + cert.getSubjectItem(7, 0), Backend.service(serviceNo).result);
    }
}
