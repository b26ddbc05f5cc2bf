/*
 * Runs an opType 20 court-file service from ToScanActivity into SignFaYuanActivity, which starts
 * PDFViewFYActivity with a JSON extra placing the seal. A signed PDF is then reported through the
 * com.yizhengqian.qianzhang broadcast with signResult 0. The screen uploads it, finishes, and
 * Backend records the file's length. After the screen is destroyed, no receiver for that action
 * may remain registered.
 */
package com.wk.mobilesignaar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelverix.pdf.reader.ui.PDFViewFYActivity;
import com.quasadex.pdf.seal.SealKit;
import com.wk.mobilesign.Backstage;
import com.wk.mobilesignaar.Stage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class SignFaYuanActivityTest {

    @Test
    public void aCourtFileIsOpenedAtItsSealPlaceAndUploadedOnceSigned() throws Exception {
        String passCode = Stage.login("13900000701", "0");
        String serviceNo = Backend.openService(new JSONObject().fluentPut("opType", 20).fluentPut("pdfUrl", "http://court.example/a.pdf")
                .fluentPut("sealPage", "2").fluentPut("sealPosition", "100,200").fluentPut("sealImgWidth", "80").fluentPut("sealImgHeight", "40"));
        // ToScanActivity is given the passCode and serviceNo directly, without a scanned code.
        ToScanActivity scan = Robolectric.buildActivity(ToScanActivity.class, new Intent().putExtra("passCode", passCode)
                .putExtra("serviceNo", serviceNo)).setup().get();
        Backstage.await(scan::isFinishing);

        // The controller is kept so the screen can be taken through its teardown at the end.
        ActivityController<SignFaYuanActivity> screen = Robolectric.buildActivity(SignFaYuanActivity.class, shadowOf(scan).getNextStartedActivity()).setup();
        SignFaYuanActivity court = screen.get();
        Intent viewer = shadowOf(court).getNextStartedActivity();
        assertEquals(PDFViewFYActivity.class.getName(), viewer.getComponent().getClassName());
        JSONObject json = JSON.parseObject(viewer.getStringExtra("json"));
        // The service gives sealPage "2" while the viewer JSON holds page 1, so the page is passed
        // on one lower.
        assertEquals(1, json.getIntValue("page"));
        // The comma in sealPosition "100,200" becomes a colon in signposition.
        assertEquals("100:200", json.getString("signposition"));

        File signed = SealKit.pdf(court, "signed.pdf");
        court.sendBroadcast(new Intent("com.yizhengqian.qianzhang").putExtra("signResult", "0").putExtra("pdfPath", signed.getPath()));
        Backstage.await(court::isFinishing);
        // The result "pdf " plus the byte length of the file named in pdfPath shows that this very
        // file was uploaded.
        assertEquals("pdf " + signed.length(), Backend.service(serviceNo).result);

        screen.pause().stop().destroy();
        // With the screen paused, stopped and destroyed, an empty receiver list for the action
        // shows its receiver was unregistered along with it.
        assertTrue(shadowOf(court.getApplication()).getReceiversForIntent(new Intent("com.yizhengqian.qianzhang")).isEmpty());
    }
}
