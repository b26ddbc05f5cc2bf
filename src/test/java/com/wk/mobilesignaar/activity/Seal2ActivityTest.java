/*
 * Drives a pushed sealing request end to end. A notification-opened push carrying a serviceNo goes
 * through JPushReceiver to ToScanActivity, which hands the service on to Seal2Activity. The test
 * logs in, enrols a certificate, creates a seal for it, loads the seals and opens a Backend
 * service with one PDF file. It then picks the first seal in the left grid and confirms, and
 * passes when Backend records the service as sealed with that certificate.
 */
package com.wk.mobilesignaar.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.quasadex.pdf.seal.PDFApplication;
import com.quasadex.pdf.seal.SealKit;
import com.tellafen.crypto.Cert;
import com.wk.mobilesign.Backstage;
import com.wk.mobilesign.receiver.JPushReceiver;
import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.Stage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import cn.jpush.android.api.JPushInterface;
import standin.Backend;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Seal2ActivityTest {

    /** The push for the service opens the scan entry, which hands the service to its screen. */
    private static Intent pushed(String serviceNo) throws Exception {
        // Any plain activity serves as the Context handed to the receiver.
        Activity any = Robolectric.setupActivity(Activity.class);
        // The push is a notification-opened intent whose EXTRA_EXTRA is a JSON string holding only
        // serviceNo.
        new JPushReceiver().onReceive(any, new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_EXTRA, new JSONObject().fluentPut("serviceNo", serviceNo).toJSONString()));
        // The activity the receiver started is read from the application's shadow and then set up
        // as the scan screen.
        ToScanActivity scan = Robolectric.buildActivity(ToScanActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The scan screen's own next started activity is read only after it is finishing, so the
        // forward has already happened.
        Backstage.await(scan::isFinishing);
        return shadowOf(scan).getNextStartedActivity();
    }

    @Test
    public void aPushedFileIsSealedWithTheChosenSeal() throws Exception {
        Stage.login("13900000401", "0");
        Activity activity = Robolectric.setupActivity(Activity.class);
        Cert cert = Stage.enrol("张三");
        SealKit.createSeal(activity, cert);
        PDFApplication.loadSeals();
        String serviceNo = Backend.openService(new JSONObject().fluentPut("opType", 2).fluentPut("pdfJson", "{}"),
                "合同正文".getBytes("UTF-8"));

        Intent intent = pushed(serviceNo);
        assertEquals(Seal2Activity.class.getName(), intent.getComponent().getClassName());
        Seal2Activity seal = Robolectric.buildActivity(Seal2Activity.class, intent).setup().get();
        GridView grid = seal.findViewById(R.id.gv_seal_left);
        // The grid fills asynchronously; two entries are awaited, with the seal created above at
        // position 0 and a second entry at position 1.
        Backstage.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        seal.findViewById(R.id.tv_seal_left_confirm).performClick();
        SealKit.await(seal::isFinishing);

        // The text after "sealed " is the same subject item that Stage.enrol stored as commonCert
        // for this certificate.
        assertEquals("sealed " + cert.getSubjectItem(7, 0), Backend.service(serviceNo).result);
    }
}
