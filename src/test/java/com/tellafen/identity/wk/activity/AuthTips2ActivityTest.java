package com.tellafen.identity.wk.activity;

import static com.tellafen.identity.IdentityTestSupport.ZHANG;
import static com.tellafen.identity.IdentityTestSupport.nextStarted;
import static com.tellafen.identity.IdentityTestSupport.picture;
import static com.tellafen.identity.IdentityTestSupport.runForResult;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.baidu.idl.face.platform.ui.FaceLivenessActivity;
import com.hisign.ivs.easy.app.LiveDetectActivity;
import com.tellafen.identity.IdentityTestSupport;
import com.tellafen.identity.R;
import com.tellafen.identity.wk.utils.PublicStaticData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthTips2ActivityTest {

    private byte[] face;

    @Before
    public void setUp() throws Exception {
        IdentityTestSupport.setUp();
        face = picture("{\"face\":\"" + ZHANG + "\"}");
    }

    /** The person flow's options pick HaiXin: its live image becomes the photo to confirm. */
    @Test
    public void haiXinLivenessLeadsToConfirmation() throws Exception {
        PublicStaticData.configData = new JSONObject().put("liveCaptureType", "1").put("haiXinKey", "YOUR_HAIXIN_KEY");
        AuthTips2Activity activity = Robolectric.buildActivity(AuthTips2Activity.class).setup().get();
        LiveDetectActivity.picture = face;
        activity.findViewById(R.id.btn_auth_tips2_confirm).performClick();
        runForResult(activity, LiveDetectActivity.class);

        assertEquals(ConfirmLivingPhotoActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertArrayEquals(face, Base64.decode(PublicStaticData.livingPhoto, Base64.DEFAULT));
        assertTrue(activity.isFinishing());
    }

    /** Without options the shipped config picks Baidu liveness, which hands the company model on. */
    @Test
    public void baiduLivenessLeadsToConfirmation() throws Exception {
        Intent start = new Intent().putExtra("ITT_TYPE", 2).putExtra("identity_company_config", "FAREN");
        AuthTips2Activity activity = Robolectric.buildActivity(AuthTips2Activity.class, start).setup().get();
        activity.findViewById(R.id.btn_auth_tips2_confirm).performClick();
        Intent liveness = nextStarted(activity);
        assertEquals(FaceLivenessExpActivity.class.getName(), liveness.getComponent().getClassName());

        FaceLivenessActivity.picture = face;
        FaceLivenessExpActivity exp = Robolectric.buildActivity(FaceLivenessExpActivity.class, liveness).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent confirm = nextStarted(exp);
        assertEquals(ConfirmLivingPhotoActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals("FAREN", confirm.getStringExtra("identity_company_config"));
        assertArrayEquals(face, Base64.decode(PublicStaticData.livingPhoto, Base64.DEFAULT));
    }
}
