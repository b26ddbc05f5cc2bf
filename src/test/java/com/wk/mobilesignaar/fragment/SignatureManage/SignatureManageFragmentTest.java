/*
 * Exercises SignatureManageFragment's two modes inside a bare FragmentActivity. In company mode it
 * lists seals with their use counts and opens the record and add screens. In personal mode it
 * lists the seals of the enrolled certificate or an uploaded signature image. A drawn signature
 * goes from the pad to the list, is stamped on a PDF, and is deleted. One test also destroys the
 * host while the list is still loading. Each test logs in first, creates its data through the same
 * request layer the screens read, and then waits on the adapters instead of assuming when the
 * loads finish.
 */
package com.wk.mobilesignaar.fragment.SignatureManage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelverix.pdf.reader.ui.CreatePicActivity;
import com.pelverix.pdf.reader.ui.PDFViewActivity;
import com.quasadex.pdf.seal.SealKit;
import com.tellafen.crypto.Cert;
import com.wk.mobilesign.Backstage;
import com.wk.mobilesign.activity.SignatureManage.AuthorizationUseActivity;
import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.Stage;
import com.wk.mobilesignaar.activity.SignatureManage.NewSealActivity;
import com.wk.mobilesignaar.activity.SignatureManage.SealAddActivity;
import com.wk.mobilesignaar.http.SendRequest;
import com.wk.mobilesignaar.utils.check.SyncUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

/**
 * NATIVE graphics make Robolectric draw and encode bitmaps for real, which the PNG compression and
 * the signature pad below rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignatureManageFragmentTest {

    @Test
    public void theCompanyTabCountsEachSealsUsesAndOpensItsRecord() throws Exception {
        // The second login argument decides the tab's mode: with "1" the company title is asserted
        // below, with "0" (the other tests) the personal one.
        String passCode = Stage.login("13900000601", "1");
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        Cert cert = Stage.enrol("甲公司");
        // The string createSeal returns has three characters in front of its JSON object;
        // substring(3) drops them so sealSerialNumber can be parsed.
        String sealSN = JSON.parseObject(SealKit.createSeal(activity, cert).substring(3)).getString("sealSerialNumber");
        // Two use records for the same seal, which is why the row's file count is expected to read
        // "2".
        for (String file : new String[]{"合同一.pdf", "合同二.pdf"}) {
            Stage.reply(cb -> SendRequest.saveSealAuthLog(activity, passCode, "1", sealSN, file, cb));
        }

        SignatureManageFragment tab = new SignatureManageFragment();
        tab.setArguments(new android.os.Bundle());
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        assertEquals("单位印章管理", ((TextView) activity.findViewById(R.id.tv_signature_manage_title)).getText().toString());
        ListView seals = activity.findViewById(R.id.lv_seal_manage_manage);
        // The adapter is only set once loading ends, so the null check must come first or getCount
        // would throw.
        Backstage.await(() -> seals.getAdapter() != null && seals.getAdapter().getCount() == 1);
        // getView with a null convertView builds a fresh row from the adapter, so the assertion
        // does not depend on a layout pass.
        View row = seals.getAdapter().getView(0, null, seals);
        assertEquals("2", ((TextView) row.findViewById(R.id.tv_item_seal_manage_file_number)).getText().toString());

        row.findViewById(R.id.iv_item_seal_manage_next).performClick();
        // Robolectric only records the started intent, so the record screen is checked through its
        // component name and sealSN extra rather than opened.
        Intent record = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthorizationUseActivity.class.getName(), record.getComponent().getClassName());
        assertEquals(sealSN, record.getStringExtra("sealSN"));

        activity.findViewById(R.id.tv_signature_manage_right).performClick();
        activity.findViewById(R.id.iv_signature_manage_add).performClick();
        assertEquals(SealAddActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePersonalTabListsTheSealsOfMyCertificate() throws Exception {
        Stage.login("13900000602", "0");
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        SealKit.createSeal(activity, Stage.enrol("张三"));

        SignatureManageFragment tab = new SignatureManageFragment();
        tab.setArguments(new android.os.Bundle());
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        assertEquals("个人签章管理", ((TextView) activity.findViewById(R.id.tv_signature_manage_title)).getText().toString());
        ListView seals = activity.findViewById(R.id.lv_signature);
        // Personal mode shows its list in lv_signature, not in the company list used above.
        Backstage.await(() -> seals.getAdapter() != null && seals.getAdapter().getCount() == 1);
        View row = seals.getAdapter().getView(0, null, seals);
        assertEquals("张三的签章", ((TextView) row.findViewById(R.id.tv_item_signature_name)).getText().toString());
        assertEquals("生效中", ((TextView) row.findViewById(R.id.tv_item_signature_state)).getText().toString());
    }

    @Test
    public void aSavedSignatureIsListedOnAPhoneWithoutACertificate() throws Exception {
        // No certificate is enrolled here, so the single row can only come from the image uploaded
        // through addImage.
        String passCode = Stage.login("13900000604", "0");
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 120×60 ARGB bitmap encoded as PNG (the quality of 100 does not matter for PNG)
        // is the signature picture; NO_WRAP keeps the Base64 on one line.
        Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Stage.reply(cb -> SendRequest.addImage(activity, passCode, Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP), "张三手签", cb));

        SignatureManageFragment tab = new SignatureManageFragment();
        tab.setArguments(new android.os.Bundle());
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        ListView seals = activity.findViewById(R.id.lv_signature);
        Backstage.await(() -> seals.getAdapter() != null && seals.getAdapter().getCount() == 1);
        View row = seals.getAdapter().getView(0, null, seals);
        assertEquals("张三手签", ((TextView) row.findViewById(R.id.tv_item_signature_name)).getText().toString());
    }

    @Test
    public void leavingWhileTheSealsAreStillLoadingIsHarmless() throws Exception {
        Stage.login("13900000605", "0");
        // Keeping the ActivityController, unlike setupActivity, lets the test pause and destroy
        // the host later.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = host.get();
        SealKit.createSeal(activity, Stage.enrol("张三"));
        SignatureManageFragment tab = new SignatureManageFragment();
        tab.setArguments(new android.os.Bundle());
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();

        // The host is torn down right after the commit, before the seal list can come back.
        host.pause().stop().destroy();
        // the seal server's answer comes in after the screen is gone, and is dropped
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            // Idling for about three seconds in 10 ms steps lets any late reply be delivered; the
            // test passes as long as nothing throws.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aDrawnSignatureIsSavedListedStampedAndDeleted() throws Exception {
        Stage.login("13900000603", "0");
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = host.get();
        // A certificate is enrolled but no seal is made, so the personal list starts empty until
        // the drawn signature is saved.
        Stage.enrol("张三");
        SignatureManageFragment tab = new SignatureManageFragment();
        tab.setArguments(new android.os.Bundle());
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();

        // 添加 → 手写签名: the pad, an empty name refused, then saved
        activity.findViewById(R.id.iv_signature_manage_add).performClick();
        // Robolectric records the shown PopupWindow, so its entry can be clicked through its
        // content view.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_new_seal_album_tv).performClick();
        // follow is called in launch order: first NewSealActivity, then the CreatePicActivity it
        // starts.
        NewSealActivity newSeal = Backstage.follow(NewSealActivity.class);
        CreatePicActivity pad = Backstage.follow(CreatePicActivity.class);
        View board = pad.findViewById(R.id.signature_pad);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // x is 40 + 30 × action: DOWN (0) gives 40, MOVE (2) gives 100 and UP (1) gives 70,
            // all at y 60, so the pad receives a short stroke.
            board.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 40 + 30 * action, 60, 0));
        }
        pad.findViewById(R.id.iv_sign_build).performClick();
        // The first build has no name yet, so it is refused with this toast and the pad stays
        // open.
        assertEquals("请输入印章名称", ShadowToast.getTextOfLatestToast());
        ((EditText) pad.findViewById(R.id.et_sign_name)).setText("张三手签");
        pad.findViewById(R.id.iv_sign_build).performClick();
        Backstage.await(pad::isFinishing);
        // Robolectric does not pass a finished activity's result to its caller, so the pad's
        // result code and intent are handed to NewSealActivity by hand; it is then expected to
        // finish.
        shadowOf(newSeal).receiveResult(new Intent(newSeal, CreatePicActivity.class), shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        assertTrue(newSeal.isFinishing());

        // Pausing and resuming the host gives the fragment its resume callback, after which the
        // list is expected to show the new signature.
        host.pause().resume();
        ListView seals = activity.findViewById(R.id.lv_signature);
        Backstage.await(() -> seals.getAdapter() != null && seals.getAdapter().getCount() == 1);
        View row = seals.getAdapter().getView(0, null, seals);
        assertEquals("张三手签", ((TextView) row.findViewById(R.id.tv_item_signature_name)).getText().toString());

        // the PDF screen's 手写签名 tab offers it and stamps it
        PDFViewActivity screen = Robolectric.buildActivity(PDFViewActivity.class, new Intent(activity, PDFViewActivity.class)
                .putExtra("json", SyncUtils.signPdf(activity, SealKit.pdf(activity, "合同.pdf").getPath(), "合同.pdf"))).setup().get();
        screen.findViewById(R.id.btn_pdf_seal).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rb_per_write).performClick();
        RecyclerView pictures = dialog.findViewById(R.id.gv_quick_option_list);
        // Exactly one picture is expected, the signature saved above.
        Backstage.await(() -> pictures.getChildCount() == 1);
        pictures.getChildAt(0).performClick();
        View ok = screen.findViewById(R.id.btn_sign_ok);
        // The OK button is waited on until it is shown after the picture is picked, and only then
        // clicked.
        Backstage.await(ok::isShown);
        ok.performClick();
        Backstage.await(() -> "盖章成功".equals(ShadowToast.getTextOfLatestToast()));

        // row is the view built by getView before stamping; its delete button still goes through
        // the fragment's confirm dialog.
        row.findViewById(R.id.tv_item_signature_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_item_seal_delete_confirm).performClick();
        TextView none = activity.findViewById(R.id.tv_signature_no_data);
        // Once the only signature is deleted the list is empty and the empty-state text is shown
        // instead.
        Backstage.await(() -> none.getVisibility() == View.VISIBLE);
        assertEquals("您还未办理个人签名", none.getText().toString());
    }
}
