package com.tellafen.identity.wk.activity;

import static com.tellafen.identity.IdentityTestSupport.nextStarted;
import static com.tellafen.identity.IdentityTestSupport.runForResult;
import static com.tellafen.identity.IdentityTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.hisign.ivs.easy.app.LiveDetectActivity;
import com.tellafen.identity.IdentityTestSupport;
import com.tellafen.identity.R;
import com.tellafen.identity.wk.utils.PublicStaticData;
import com.tellafen.identity.wk.utils.view.CustomDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Liveness needs the vendors' licence, which the app does not hold: both face routes end in the app's failure. */
@RunWith(RobolectricTestRunner.class)
public class AuthTips2ActivityTest {

    @Before
    public void setUp() throws Exception {
        IdentityTestSupport.setUp();
    }

    /** The person flow's options pick HaiXin; its placeholder key is refused and the app reports the SDK's failure. */
    @Test
    public void haiXinRefusesThePlaceholderKey() throws Exception {
        AuthTips2Activity activity = haiXinRefused();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_custom_dialog_cancel).performClick();
        JSONObject jbResult = new JSONObject(nextStarted(activity).getStringExtra("jbResult"));
        assertEquals("-1", jbResult.getString("returnCode"));
        assertEquals("认证失败：SDK初始化失败！", jbResult.getString("returnMessage"));
    }

    /** Confirm on the retry dialog starts the HaiXin capture again. */
    @Test
    public void haiXinRetryStartsTheCaptureAgain() throws Exception {
        AuthTips2Activity activity = haiXinRefused();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_custom_dialog_confirm).performClick();
        assertEquals(LiveDetectActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertFalse(activity.isFinishing());
    }

    /** Without options Baidu liveness is used; with no licence file in the assets it cannot start. */
    @Test
    public void baiduWithoutLicenceFileCannotStart() {
        AuthTips2Activity activity = Robolectric.buildActivity(AuthTips2Activity.class).setup().get();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("采集初始化失败：LICENSE_LOCAL_FILE_ERROR"));
        activity.findViewById(R.id.btn_auth_tips2_confirm).performClick();
        assertEquals("初始化失败,请退出当前页面重试！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The person flow's options pick HaiXin; its placeholder key is refused and the retry dialog shows. */
    private static AuthTips2Activity haiXinRefused() throws Exception {
        PublicStaticData.configData = new JSONObject().put("liveCaptureType", "1").put("haiXinKey", "YOUR_HAIXIN_KEY");
        AuthTips2Activity activity = Robolectric.buildActivity(AuthTips2Activity.class).setup().get();
        activity.findViewById(R.id.btn_auth_tips2_confirm).performClick();
        runForResult(activity, LiveDetectActivity.class);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        return activity;
    }
}
