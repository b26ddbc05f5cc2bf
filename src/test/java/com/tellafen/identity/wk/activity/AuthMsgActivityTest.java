/*
 * Shows AuthMsgActivity with a given jbResult string and presses its confirm button. A 0000 result
 * leaves by the sdk_end action with the name, the number and the unchanged jbResult, and clears
 * PublicStaticData.idcardName. A 0111 result with identityTimes at 1 opens CollectPhoneActivity
 * and keeps the name.
 */
package com.tellafen.identity.wk.activity;

import static com.tellafen.identity.IdentityTestSupport.ZHANG;
import static com.tellafen.identity.IdentityTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.tellafen.identity.IdentityTestSupport;
import com.tellafen.identity.R;
import com.tellafen.identity.wk.utils.PublicStaticData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthMsgActivityTest {

    @Before
    public void setUp() throws Exception {
        IdentityTestSupport.setUp();
        PublicStaticData.idcardName = "张三";
        PublicStaticData.idcardNumber = ZHANG;
    }

    /**
     * The result string goes in unchanged as the jbResult extra, as confirmLivingPhoto hands it on
     * in the other tests.
     */
    private AuthMsgActivity show(String jbResult) {
        return Robolectric.buildActivity(AuthMsgActivity.class, new Intent().putExtra("jbResult", jbResult)).setup().get();
    }

    /** A passed check goes back to the app by the sdk_end action with the person's name and number. */
    @Test
    public void successGoesToTheApp() throws Exception {
        String jbResult = "{\"returnCode\":\"0000\",\"returnMessage\":\"认证成功\",\"secondVerifyCode\":\"o1\"}";
        AuthMsgActivity activity = show(jbResult);
        activity.findViewById(R.id.btn_auth_msg_confirm).performClick();
        Intent end = nextStarted(activity);
        assertEquals(activity.getString(R.string.sdk_end), end.getAction());
        assertEquals("张三", end.getStringExtra("fullName"));
        assertEquals(ZHANG, end.getStringExtra("cardNumber"));
        assertEquals(jbResult, end.getStringExtra("jbResult"));
        // The name is cleared once the result has gone to the app.
        assertNull(PublicStaticData.idcardName);
    }

    /** A second failure offers manual review, which still has this attempt's data. */
    @Test
    public void secondFailureGoesToManualReviewKeepingTheData() throws Exception {
        // Setting identityTimes to 1 makes this failure the second attempt, which is what leads to
        // the manual review route.
        PublicStaticData.identityTimes = 1;
        AuthMsgActivity activity = show("{\"returnCode\":\"0111\",\"returnMessage\":\"人脸比对不一致\",\"secondVerifyCode\":\"o2\"}");
        activity.findViewById(R.id.btn_auth_msg_confirm).performClick();
        assertEquals(CollectPhoneActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // Unlike the success path, the name stays in PublicStaticData, so the review screen can
        // still use it.
        assertEquals("张三", PublicStaticData.idcardName);
    }
}
