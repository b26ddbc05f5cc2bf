/*
 * Opens the identity-receive screen with a company record as if verification had passed, for a
 * user logged in through Backstage, and checks the certificate request that follows. With an ID
 * number, the flow reaches MainActivity, leaves one signing certificate and keeps the agent's
 * number out of every log line. With an empty number, only a failure toast appears and no
 * certificate is stored.
 */
package com.wk.mobilesign.activity.IDReceive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.tellafen.identity.model.CorpInfoModel;
import com.wk.mobilesign.Backstage;
import com.wk.mobilesign.activity.MainActivity;
import com.wk.mobilesign.utils.CertUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IdentityReceiveActivityTest {

    /** Opens the screen with a company verified for the agent with this ID number. */
    private void verified(String cardNumber) {
        // The model goes whole into the ITT_MODEL extra; returnCode "0000" stands for the passed
        // verification, and only cardNumber differs between the two tests.
        CorpInfoModel corp = new CorpInfoModel();
        corp.setReturnCode("0000");
        corp.setCorpname("示例科技有限公司");
        corp.setFullName("张三");
        corp.setCardNumber(cardNumber);
        Robolectric.buildActivity(IdentityReceiveActivity.class, new Intent().putExtra("ITT_MODEL", corp)).setup();
    }

    @Test
    public void aVerifiedCompanyGetsACertificateAndTheAgentsIdNumberStaysOutOfTheLog() throws Exception {
        // loggedIn registers this number with password "pwd", logs in and keeps userId, passCode
        // and the rest in SPUtils before the screen is opened.
        Backstage.loggedIn("13900001501");
        verified("110101199001011234");

        // The start of MainActivity marks the end of the flow; only then are the certificate count
        // and every collected log line, including those from log-in, checked.
        Backstage.started(MainActivity.class);
        assertEquals(1, CertUtil.getProviderManager(RuntimeEnvironment.getApplication()).getSignCertCount());
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("110101199001011234"));
        }
    }

    @Test
    public void aRefusedCertificateRequestIsReported() throws Exception {
        Backstage.loggedIn("13900001502");
        verified("");  // without an ID number the CA refuses the request

        // The failure shows as this toast (certificate request failed, try again later), so the
        // test waits on its text and then expects no stored signing certificate.
        Backstage.await(() -> "证书申请失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, CertUtil.getProviderManager(RuntimeEnvironment.getApplication()).getSignCertCount());
    }
}
