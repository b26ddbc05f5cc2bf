/*
 * Exercises the authorised-seal tab on Seal2Activity's right side. The first test plays both sides
 * through SendRequest: a company account saves a seal, reads back its id, authorises it to a
 * second user and reads back the authorisation id. The holder then enrols the company certificate,
 * creates a seal on it and saves that seal with the authorisation id. Finally the holder enrols an
 * own certificate and seals a pushed file with the single authorised seal. The second test only
 * opens the tab and destroys the screen while the seals may still be loading.
 */
package com.wk.mobilesignaar.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quasadex.pdf.seal.PDFApplication;
import com.quasadex.pdf.seal.SealKit;
import com.tellafen.crypto.Cert;
import com.wk.mobilesign.utils.SPUtils;
import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.Stage;
import com.wk.mobilesignaar.activity.Seal2Activity;
import com.wk.mobilesignaar.http.SendRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.Serializable;
import java.util.Collections;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SealRightFragmentTest {

    @Test
    public void aSealAuthorisedToMeSealsThePushedFileAfterAFreshStart() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        PDFApplication.loadSeals(); // what a fresh process holds after the sync below: nothing loaded
        String company = Stage.login("13900000901", "1");
        // Each Stage.reply waits until its callback has fired, so these server calls run strictly
        // in order and later ones can use ids read from earlier replies.
        Stage.reply(cb -> SendRequest.saveSeal(activity, company, "甲公司用章", "pic", "", "SN-901", "seal", "d", "CERT-901", "", cb));
        // The company's seals are listed with an empty certificate argument, and the first entry's
        // id is taken as the seal just saved.
        String sealId = JSON.parseObject(Stage.reply(cb -> SendRequest.getSealDetailByUser(activity, company, "", cb)))
                .getJSONObject("data").getJSONArray("sealDetailList").getJSONObject(0).getString("id");
        // sealId is passed in both the second and fourth places; the 1234 here is the same value
        // that later ends the authSealSNSet entry.
        Stage.reply(cb -> SendRequest.sealAuth(activity, sealId, company, sealId, "李四", "13900000902", "1234", "2020-01-01", "2099-12-31", cb));
        // The reply's data array holds the authorisations; the first entry's id is kept as authId.
        String authId = JSON.parseObject(Stage.reply(cb -> SendRequest.getMySealAuth(activity, company, "1", "10", cb)))
                .getJSONArray("data").getJSONObject(0).getString("id");

        // what the holder's sync made of it: the company's certificate in this device, a seal bound to it, the record
        String holder = Stage.login("13900000902", "0");
        Cert companyCert = Stage.enrol("甲公司");
        // The string createSeal returns holds JSON from index 3 on, and its sealSerialNumber names
        // the new seal.
        String sealSN = JSON.parseObject(SealKit.createSeal(activity, companyCert).substring(3)).getString("sealSerialNumber");
        // The holder's copy is saved with the company certificate's value and authId, which links
        // it to the authorisation read above.
        Stage.reply(cb -> SendRequest.saveSeal(activity, holder, "甲公司用章", "pic", "", sealSN, "seal", "d",
                companyCert.getSubjectItem(7, 0), authId, cb));
        // Enrolled last, so Stage.enrol leaves commonCert naming this certificate; the intent
        // passes the same value.
        Cert own = Stage.enrol("李四");

        String serviceNo = Backend.openService(new JSONObject().fluentPut("opType", 2), "授权盖章的文件".getBytes());
        // authSealSNSet holds one entry that joins the company certificate's value, the seal
        // serial and 1234 with "--".
        Seal2Activity seal = Robolectric.buildActivity(Seal2Activity.class, new Intent(activity, Seal2Activity.class)
                .putExtra("passCode", holder).putExtra("commonCert", own.getSubjectItem(7, 0)).putExtra("serviceNo", serviceNo)
                .putExtra("authSealSNSet", (Serializable) Collections.singleton(companyCert.getSubjectItem(7, 0) + "--" + sealSN + "--1234"))
                .putExtra("userId", SPUtils.getString("userId", "")).putExtra("opType", 2).putExtra("userType", "0")).setup().get();
        seal.findViewById(R.id.tv_seal_right).performClick();
        // The right grid is looked up afresh on each poll, and the wait ends only once it exists
        // and has an adapter.
        SealKit.await(() -> seal.findViewById(R.id.gv_seal_right) != null
                && seal.<GridView>findViewById(R.id.gv_seal_right).getAdapter() != null);
        GridView grid = seal.findViewById(R.id.gv_seal_right);
        // One entry, matching the single authSealSNSet entry.
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        seal.findViewById(R.id.tv_seal_right_confirm).performClick();
        SealKit.await(() -> Backend.service(serviceNo).result != null);
        // The result names the holder's own certificate, not the company's, although the seal
        // chosen is the company's.
        assertEquals("sealed " + own.getSubjectItem(7, 0), Backend.service(serviceNo).result);
    }

    @Test
    public void leavingRightAfterOpeningTheTabIsHarmless() throws Exception {
        PDFApplication.loadSeals(); // a fresh process: nothing loaded, so the tab loads the seals first
        String passCode = Stage.login("13900000903", "0");
        Cert own = Stage.enrol("李四");
        String serviceNo = Backend.openService(new JSONObject().fluentPut("opType", 2), "授权盖章的文件".getBytes());
        ActivityController<Seal2Activity> controller = Robolectric.buildActivity(Seal2Activity.class, new Intent(RuntimeEnvironment.getApplication(), Seal2Activity.class)
                .putExtra("passCode", passCode).putExtra("commonCert", own.getSubjectItem(7, 0)).putExtra("serviceNo", serviceNo)
                .putExtra("userId", SPUtils.getString("userId", "")).putExtra("opType", 2).putExtra("userType", "0")).setup();
        // Clicking the tab starts the seal loading that the next line cuts short.
        controller.get().findViewById(R.id.tv_seal_right).performClick();

        // There is no assertion; the test fails only if something thrown while the late loading
        // completes during the loop below reaches it.
        controller.pause().stop().destroy();
        // the seals finish loading after the screen is gone, and are dropped
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
