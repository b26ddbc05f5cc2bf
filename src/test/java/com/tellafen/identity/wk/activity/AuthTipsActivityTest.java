/*
 * Covers the two start screens. For the person start, AuthTipsActivity answers the confirm button
 * with a toast until the agreement box is checked. It then opens TakeIDCardPhotoActivity with
 * idcardPic passed on and the optConfig values copied into PublicStaticData.configData. For the
 * company start, AuthTipsComActivity with ck_money checked opens CompanyDataAuthActivity with
 * identity_company_config set to MONEY.
 */
package com.tellafen.identity.wk.activity;

import static com.tellafen.identity.IdentityTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.tellafen.identity.IdentityTestSupport;
import com.tellafen.identity.R;
import com.tellafen.identity.wk.utils.PublicStaticData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AuthTipsActivityTest {

    @Before
    public void setUp() throws Exception {
        IdentityTestSupport.setUp();
    }

    /** The app's person start: its options are kept, the agreement must be accepted, then the ID card screen. */
    @Test
    public void personStartNeedsTheAgreement() throws Exception {
        // options is a JSON string whose optConfig object becomes configData, which the test
        // checks through liveCaptureType at the end.
        Intent start = new Intent().putExtra("idcardPic", "1").putExtra("agreementUrl", "http://www.tellafen.com/public/html/002.html")
                .putExtra("options", "{\"optConfig\":{\"liveCaptureType\":\"1\",\"haiXinKey\":\"YOUR_HAIXIN_KEY\",\"isUseOcr\":\"1\"}}");
        AuthTipsActivity activity = Robolectric.buildActivity(AuthTipsActivity.class, start).setup().get();
        activity.findViewById(R.id.btn_auth_tips_confirm).performClick();
        // This first press comes before the box is checked, so only the toast appears and no
        // screen is started.
        assertEquals("请先阅读并同意协议", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((CheckBox) activity.findViewById(R.id.cb_auth_tips_i_agree)).setChecked(true);
        activity.findViewById(R.id.btn_auth_tips_confirm).performClick();
        Intent next = nextStarted(activity);
        assertEquals(TakeIDCardPhotoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("idcardPic"));
        // configData is read after the second screen starts, showing that the options outlive the
        // start screen.
        assertEquals("1", PublicStaticData.configData.getString("liveCaptureType"));
    }

    /** The app's company start has no options; the chosen way goes on to the company form. */
    @Test
    public void companyStartWithoutOptions() throws Exception {
        // An empty agreementUrl and no options extra are enough for the company start to reach its
        // form.
        Intent start = new Intent().putExtra("idcardPic", "1").putExtra("agreementUrl", "");
        AuthTipsComActivity activity = Robolectric.buildActivity(AuthTipsComActivity.class, start).setup().get();
        ((CheckBox) activity.findViewById(R.id.ck_money)).setChecked(true);
        activity.findViewById(R.id.btn_auth_tips_confirm).performClick();
        Intent next = nextStarted(activity);
        assertEquals(CompanyDataAuthActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("MONEY", next.getStringExtra("identity_company_config"));
    }
}
