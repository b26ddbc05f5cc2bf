/*
 * Covers NewCertActivity from two entries: the sdk_end intent carrying a passed identity-check
 * result, and a direct start with a name and an empty ID number. In the first, the test follows
 * the flow to MainActivity and then checks the stored state from several sides. These are the user
 * identity in SPUtils, the single signing certificate whose subject matches the kept commonCert,
 * the personal seal the server lists, and the server's user info. The second expects only the
 * failure toast and no certificate.
 */
package com.wk.mobilesign.activity.IDReceive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.mobilesign.zzq.R;
import com.tellafen.crypto.ProviderManager;
import com.wk.mobilesign.Backstage;
import com.wk.mobilesign.activity.MainActivity;
import com.wk.mobilesign.utils.CertUtil;
import com.wk.mobilesign.utils.SPUtils;
import com.wk.mobilesignaar.Stage;
import com.wk.mobilesignaar.http.SendRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewCertActivityTest {

    @Test
    public void aPassedIdentityCheckGetsACertificateBoundAndAPersonalSeal() throws Exception {
        String passCode = Backstage.loggedIn("13900001401");
        Application app = RuntimeEnvironment.getApplication();
        // jbResult is a JSON string whose dataPlainText is itself a JSON string with name and
        // idcard; returnCode "0000" is used here as the passed result.
        Intent result = new Intent(app.getString(R.string.sdk_end)).putExtra("jbResult", new JSONObject()
                .put("returnCode", "0000").put("dataResult", "signed-result")
                .put("dataPlainText", new JSONObject().put("name", "张三").put("idcard", "110101199001011234").toString()).toString());
        // Confirms the manifest resolves this action to NewCertActivity before the test builds
        // that class directly, so filter and class stay in step.
        assertEquals(NewCertActivity.class.getName(), app.getPackageManager().resolveActivity(result, 0).activityInfo.name);
        Robolectric.buildActivity(NewCertActivity.class, result).setup();

        Backstage.started(MainActivity.class);
        // commonCert is read only after MainActivity has started, once the flow has had time to
        // store it.
        String commonCert = SPUtils.getString("commonCert", "");
        assertEquals("1", SPUtils.getString("userIdentity", ""));
        ProviderManager certs = CertUtil.getProviderManager(app);
        assertEquals(1, certs.getSignCertCount());
        // Field getSubjectItem(7, 0) of the first signing certificate is expected to equal the
        // stored commonCert.
        assertEquals(commonCert, certs.getSignCert(0).getSubjectItem(7, 0));
        // The seal lookup goes through the other module's SendRequest with the stored commonCert;
        // the first seal's name is expected to be the person's name followed by 的个人签章.
        String seals = Stage.reply(cb -> SendRequest.getSealDetailByUser(app, passCode, commonCert, cb));
        assertEquals("张三的个人签章", JSON.parseObject(seals).getJSONObject("data").getJSONArray("sealDetailList")
                .getJSONObject(0).getString("sealName"));
        // userIdentity 1 is checked in the server's user info as well as in SPUtils, so local and
        // server values must agree.
        assertTrue(Backstage.reply(cb -> com.wk.mobilesign.http.SendRequest.getUserInfo(
                com.wk.mobilesign.http.MyUrl.GETUSERINFO + "?passCode=" + passCode, cb)).contains("\"userIdentity\":1"));
    }

    @Test
    public void aRefusedCertificateRequestIsReported() throws Exception {
        Backstage.loggedIn("13900001402");
        // without an ID number the CA refuses the request
        Robolectric.buildActivity(NewCertActivity.class, new Intent().putExtra("fromType", 1)
                .putExtra("fullName", "张三").putExtra("cardNumber", "")).setup();

        // After the toast, no signing certificate may have been stored.
        Backstage.await(() -> "证书申请失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, CertUtil.getProviderManager(RuntimeEnvironment.getApplication()).getSignCertCount());
    }
}
