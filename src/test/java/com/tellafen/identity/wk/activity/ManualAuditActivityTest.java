/*
 * Tests the manual review. ManualAuditActivity shows 11 digits from the service, and record holds
 * the CircleProgressBar down for RECORD_TIME to record. It then writes those digits into the file
 * named by the next intent. submit pushes that intent through CheckVideoActivity and
 * ManualAuditMsgActivity. A person review ends by the sdk_end action with 1001 and the review id
 * as its order code. A company review returns to CompanyDataAuthActivity with person code 1002 and
 * an RC order code.
 */
package com.tellafen.identity.wk.activity;

import static com.tellafen.identity.IdentityTestSupport.ZHANG;
import static com.tellafen.identity.IdentityTestSupport.nextStarted;
import static com.tellafen.identity.IdentityTestSupport.picture;
import static com.tellafen.identity.IdentityTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.widget.TextView;

import com.tellafen.identity.IdentityTestSupport;
import com.tellafen.identity.R;
import com.tellafen.identity.model.CorpInfoModel;
import com.tellafen.identity.wk.utils.PublicStaticData;
import com.tellafen.identity.wk.utils.view.CircleProgressBar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ManualAuditActivityTest {

    @Before
    public void setUp() throws Exception {
        IdentityTestSupport.setUp();
        PublicStaticData.idcardName = "张三";
        PublicStaticData.idcardNumber = ZHANG;
        // The ID card front is built by picture from a JSON payload holding ZHANG's number, then
        // stored as Base64 text in PublicStaticData.
        PublicStaticData.idcardFront = Base64.encodeToString(picture("{\"idNumber\":\"" + ZHANG + "\"}"), Base64.DEFAULT);
        PublicStaticData.livingPhoto = Base64.encodeToString(picture("{}"), Base64.DEFAULT);
        // Camera 0 is marked front-facing; camera 1 keeps CameraInfo's default facing, which is
        // the back camera.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        Camera.CameraInfo back = new Camera.CameraInfo();
        ShadowCamera.addCameraInfo(0, front);
        ShadowCamera.addCameraInfo(1, back);
        // Registers a low-quality profile for camera 1 (640 by 480 at 30 frames per second and
        // 2000000 bits per second, with 44100 Hz two-channel audio) so the recorder can be
        // configured.
        ShadowCamcorderProfile.addProfile(1, CamcorderProfile.QUALITY_LOW,
                ShadowCamcorderProfile.createProfile(10, CamcorderProfile.QUALITY_LOW, 2, 2, 2000000, 30, 640, 480, 3, 96000, 44100, 2));
    }

    /** Reads the service's digits into a recorded video; returns the check screen's intent, its video written. */
    private Intent record(Intent start) throws Exception {
        ManualAuditActivity activity = Robolectric.buildActivity(ManualAuditActivity.class, start.putExtra("mobile", "13800138000"))
                .setup().get();
        // Idling 600 ms lets the screen's delayed start run before the test waits for the digits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TextView digits = activity.findViewById(R.id.tv_manual_audit_random);
        // Recording must not start until all 11 digits have arrived.
        waitUntil(() -> digits.getText().length() == 11);
        // The video folder is made up front here; theFirstRecordingMakesTheVideoFolder covers the
        // case where it is missing.
        new File(activity.getExternalFilesDir("identity"), "quasadex/identity").mkdirs();
        CircleProgressBar button = activity.findViewById(R.id.cpb_manual_audit);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN starts recording; no ACTION_UP is sent, because time passing
        // RECORD_TIME ends it.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // RECORD_TIME plus 100 ms gives the recording time to finish and the check screen time to
        // start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CircleProgressBar.RECORD_TIME + 100));
        Intent check = nextStarted(activity);
        // Overwrites the file at videoFilePath with the shown digits, and that file is what the
        // check screen then submits.
        Files.write(new File(check.getStringExtra("videoFilePath")).toPath(), digits.getText().toString().getBytes());
        return check;
    }

    private Intent submit(Intent check) throws Exception {
        CheckVideoActivity activity = Robolectric.buildActivity(CheckVideoActivity.class, check).setup().get();
        activity.findViewById(R.id.btn_check_video_submit).performClick();
        // Each screen is built from the intent its predecessor started, since Robolectric only
        // records started intents.
        ManualAuditMsgActivity msg = Robolectric.buildActivity(ManualAuditMsgActivity.class, nextStarted(activity)).setup().get();
        msg.findViewById(R.id.btn_manual_audit_msg_confirm).performClick();
        return nextStarted(msg);
    }

    /** On a fresh install the video's folder is not there yet: the first recording makes it and goes on. */
    @Test
    public void theFirstRecordingMakesTheVideoFolder() throws Exception {
        ManualAuditActivity activity = Robolectric.buildActivity(ManualAuditActivity.class, new Intent().putExtra("mobile", "13800138000"))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TextView digits = activity.findViewById(R.id.tv_manual_audit_random);
        waitUntil(() -> digits.getText().length() == 11);
        long now = SystemClock.uptimeMillis();
        // Without record's mkdirs step, this touch has to create the folder itself; the test
        // passes when a.mp4 exists and the screen stays open.
        activity.findViewById(R.id.cpb_manual_audit).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertFalse(activity.isFinishing());
        assertTrue(new File(activity.getExternalFilesDir("identity"), "quasadex/identity/a.mp4").exists());
    }

    /** A person's review video goes up; the app gets 1001 with the review's code. */
    @Test
    public void personReviewGoesToTheApp() throws Exception {
        Intent check = record(new Intent());
        Intent end = submit(check);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sdk_end), end.getAction());
        JSONObject jbResult = new JSONObject(end.getStringExtra("jbResult"));
        assertEquals("1001", jbResult.getString("returnCode"));
        // The order code the app gets equals the id extra that the recording screen put on the
        // check screen's intent.
        assertEquals(check.getStringExtra("id"), jbResult.getString("secondVerifyCode"));
    }

    /** A company review is also filed as an interfaceCode message (DES data, HMAC mac both ways) and keeps the company. */
    @Test
    public void companyReviewIsFiledAndKeepsTheCompany() throws Exception {
        CorpInfoModel corp = new CorpInfoModel();
        corp.setCorpname("示例科技有限公司");
        corp.setUscc("91110000MA01ABCD1X");
        Intent end = submit(record(new Intent().putExtra("ITT_TYPE", 2).putExtra("ITT_MODEL", corp)));
        assertEquals(CompanyDataAuthActivity.class.getName(), end.getComponent().getClassName());
        CorpInfoModel model = (CorpInfoModel) end.getSerializableExtra("ITT_MODEL");
        // The company keeps its name from the start, while the person code becomes 1002 and the
        // order code comes from the filed review.
        assertEquals("1002", model.getPersonReturnCode());
        assertEquals("示例科技有限公司", model.getCorpname());
        assertTrue(model.getSecondVerifyCode().startsWith("RC"));
    }
}
