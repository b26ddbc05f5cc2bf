/*
 * Drives the ID-card photo screen under Robolectric. Each test puts a canned picture in
 * CameraActivity's static picture field, taps a capture control and returns the camera result to
 * the activity with runForResult. It then checks what the screen did with the recognized fields.
 * setUp calls the shared support's setUp and sets isUseOcr to "1" in the static PublicStaticData
 * configuration before the activity is built, so each test starts from the same static state. The
 * three cases are a front photo whose name and number lead to the next step, a photo with no
 * fields that is refused, and a bank-card photo whose number is filled in.
 */
package com.tellafen.identity.wk.activity;

import static com.tellafen.identity.IdentityTestSupport.ZHANG;
import static com.tellafen.identity.IdentityTestSupport.confirmDialog;
import static com.tellafen.identity.IdentityTestSupport.nextStarted;
import static com.tellafen.identity.IdentityTestSupport.picture;
import static com.tellafen.identity.IdentityTestSupport.runForResult;
import static com.tellafen.identity.IdentityTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.baidu.ocr.ui.camera.CameraActivity;
import com.tellafen.identity.IdentityTestSupport;
import com.tellafen.identity.R;
import com.tellafen.identity.wk.utils.PublicStaticData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TakeIDCardPhotoActivityTest {

    private TakeIDCardPhotoActivity activity;

    @Before
    public void setUp() throws Exception {
        IdentityTestSupport.setUp();
        // Set before buildActivity, so the value is already in place when the activity is created;
        // the idcardPic extra likewise goes in the launch intent rather than after setup.
        PublicStaticData.configData = new JSONObject().put("isUseOcr", "1");
        activity = Robolectric.buildActivity(TakeIDCardPhotoActivity.class,
                new Intent().putExtra("idcardPic", "1")).setup().get();
    }

    /** The ID card photo goes to the service's OCR (MD5-signed, DES reply); the confirmed fields lead to liveness. */
    @Test
    public void idCardPhotoIsReadAndLeadsToLiveness() throws Exception {
        // CameraActivity.picture is static, so each test sets its own before the click; the name
        // and number in this JSON are what the later assertions expect on screen and in
        // PublicStaticData.idcardNumber.
        CameraActivity.picture = picture("{\"name\":\"张三\",\"idNumber\":\"" + ZHANG + "\"}");
        activity.findViewById(R.id.ll_take_idcard_photo_front).performClick();
        runForResult(activity, CameraActivity.class);
        // The name field and idcardNumber are checked only after confirmDialog, so the values are
        // expected once the dialog has been accepted.
        confirmDialog();
        assertEquals("张三", ((EditText) activity.findViewById(R.id.et_take_idcard_photo_name)).getText().toString());
        assertEquals(ZHANG, PublicStaticData.idcardNumber);

        activity.findViewById(R.id.btn_take_idcard_photo_next).performClick();
        // Only the started intent and its PERSON_IDENTITY_TYPE extra are checked; the next screen
        // itself is never built.
        Intent next = nextStarted(activity);
        assertEquals(AuthTips2Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("BAIDU", next.getStringExtra("PERSON_IDENTITY_TYPE"));
    }

    @Test
    public void photoWithoutPrintedFieldsIsRefused() throws Exception {
        // An empty JSON object carries neither name nor number, which the screen is expected to
        // answer with a toast asking for a new photo instead of filling fields.
        CameraActivity.picture = picture("{}");
        activity.findViewById(R.id.ll_take_idcard_photo_front).performClick();
        runForResult(activity, CameraActivity.class);
        // The toast is waited for, not read right away, because it may arrive later on the main
        // looper.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("未识别到证件信息，请重新拍摄", ShadowToast.getTextOfLatestToast());
    }

    /** The bank card number is read from its photo by the Baidu OCR. */
    @Test
    public void bankCardNumberIsRead() throws Exception {
        // The number comes in grouped with spaces, "6222 0202 0001 2345 678", and the field is
        // expected to hold it with the spaces removed, "6222020200012345678".
        CameraActivity.picture = picture("{\"bankCardNumber\":\"6222 0202 0001 2345 678\"}");
        activity.findViewById(R.id.iv_scan_bank).performClick();
        runForResult(activity, CameraActivity.class);
        EditText bank = activity.findViewById(R.id.et_identity_bank);
        waitUntil(() -> bank.getText().length() > 0);
        assertEquals("6222020200012345678", bank.getText().toString());
    }
}
