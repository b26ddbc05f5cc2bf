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

@RunWith(RobolectricTestRunner.class)
public class IdentityReceiveActivityTest {

    @Test
    public void aVerifiedCompanyGetsACertificateAndTheAgentsIdNumberStaysOutOfTheLog() throws Exception {
        Backstage.loggedIn("13900001501");
        CorpInfoModel corp = new CorpInfoModel();
        corp.setReturnCode("0000");
        corp.setCorpname("示例科技有限公司");
        corp.setFullName("张三");
        corp.setCardNumber("110101199001011234");
        Robolectric.buildActivity(IdentityReceiveActivity.class, new Intent().putExtra("ITT_MODEL", corp)).setup();

        Backstage.started(MainActivity.class);
        assertEquals(1, CertUtil.getProviderManager(RuntimeEnvironment.getApplication()).getSignCertCount());
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("110101199001011234"));
        }
    }
}
