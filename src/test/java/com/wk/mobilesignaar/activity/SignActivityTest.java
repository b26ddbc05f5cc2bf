/*
 * Signs two Base64 originals, joined by a comma, in SignActivity for an opType 10 service, using
 * the certificate from Stage.enrol named through the commonCert extra. The title must be the
 * appName followed by the confirm suffix. After confirm, Backend must mark the service signed by
 * that certificate with two signatures, one for each original.
 */
package com.wk.mobilesignaar.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.util.Base64;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tellafen.crypto.Cert;
import com.wk.mobilesign.Backstage;
import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.Stage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class SignActivityTest {

    /**
     * NO_WRAP keeps each encoding on one line, so the comma-joined list contains no line breaks.
     */
    private static String b64(String text) {
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    @Test
    public void signsEachOriginalWithTheLocalCertificate() throws Exception {
        String passCode = Stage.login("13900000101", "0");
        Cert cert = Stage.enrol("李四");
        String originals = b64("第一份") + "," + b64("第二份");
        // The same comma-joined originals go both to the Backend service and to the activity's
        // originalB64 extra.
        String serviceNo = Backend.openService(new JSONObject().fluentPut("opType", 10).fluentPut("originalB64", originals));

        SignActivity activity = Robolectric.buildActivity(SignActivity.class, new Intent(RuntimeEnvironment.getApplication(), SignActivity.class)
                .putExtra("passCode", passCode).putExtra("commonCert", cert.getSubjectItem(7, 0)).putExtra("serviceNo", serviceNo)
                .putExtra("opType", 10).putExtra("appName", "OA").putExtra("originalB64", originals)).setup().get();
        // The title is built from the appName extra "OA" followed by the fixed confirm suffix.
        assertEquals("OA签名确认", ((TextView) activity.findViewById(R.id.tv_sign_app_name)).getText().toString());
        activity.findViewById(R.id.tv_sign_confirm).performClick();
        // Backend is read only after the screen finishes, by which time the signing round trip is
        // done.
        Backstage.await(activity::isFinishing);

        assertEquals("signed " + cert.getSubjectItem(7, 0), Backend.service(serviceNo).result);
        // Two signatures, one for each entry in the comma-joined list.
        assertEquals(2, Backend.service(serviceNo).signatures.size());
    }
}
