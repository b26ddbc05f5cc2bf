/*
 * Drives IdentityOkActivity through an SMS check and returns the jbResult of the next started
 * intent. verify asks for a code and waits until IdentityService has recorded an SMS for the
 * mobile and the resend button is disabled. It then types that code and presses confirm. The tests
 * cover PHONE for a person, PHONE for the FAREN company check, and BANK with a card number that
 * does not match.
 */
package com.tellafen.identity.wk.activity;

import static com.tellafen.identity.IdentityTestSupport.ZHANG;
import static com.tellafen.identity.IdentityTestSupport.nextStarted;
import static com.tellafen.identity.IdentityTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.tellafen.identity.IdentityTestSupport;
import com.tellafen.identity.R;
import com.tellafen.identity.model.CorpInfoModel;
import com.tellafen.identity.wk.utils.PublicStaticData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.IdentityService;

@RunWith(RobolectricTestRunner.class)
public class IdentityOkActivityTest {

    @Before
    public void setUp() throws Exception {
        IdentityTestSupport.setUp();
        PublicStaticData.idcardName = "张三";
        PublicStaticData.idcardNumber = ZHANG;
    }

    private JSONObject verify(String type, String mobile, String accountNo) throws Exception {
        // Builds the person start from PERSON_IDENTITY_TYPE and accountNo; accountNo is null for
        // PHONE, so only the phone is checked.
        return verify(new Intent().putExtra("PERSON_IDENTITY_TYPE", type).putExtra("accountNo", accountNo), mobile);
    }

    private JSONObject verify(Intent start, String mobile) throws Exception {
        // The mobile goes in as smsPhoneNumber, the same number whose sent code is read back
        // below.
        start.putExtra("smsPhoneNumber", mobile);
        IdentityOkActivity activity = Robolectric.buildActivity(IdentityOkActivity.class, start).setup().get();
        activity.findViewById(R.id.bt_regetcode).performClick();
        // Both conditions are needed: the code must exist before it can be typed, and the disabled
        // resend button shows the screen has handled the request.
        waitUntil(() -> IdentityService.smsSentTo(mobile) != null && !activity.findViewById(R.id.bt_regetcode).isEnabled());
        ((EditText) activity.findViewById(R.id.et_checkcode)).setText(IdentityService.smsSentTo(mobile));
        activity.findViewById(R.id.identity_ok).performClick();
        return new JSONObject(nextStarted(activity).getStringExtra("jbResult"));
    }

    /** The SMS code sent to the person's registered mobile proves the phone: 0000. */
    @Test
    public void registeredPhonePasses() throws Exception {
        assertEquals("0000", verify("PHONE", "13800138000", null).getString("returnCode"));
    }

    /** The company check without liveness: the legal person proves the phone, then the service checks the company. */
    @Test
    public void legalPersonByPhonePassesForTheCompany() throws Exception {
        CorpInfoModel corp = new CorpInfoModel();
        corp.setCorpname("示例科技有限公司");
        corp.setUscc("91110000MA01ABCD1X");
        Intent start = new Intent().putExtra("PERSON_IDENTITY_TYPE", "PHONE").putExtra("ITT_TYPE", 2).putExtra("ITT_MODEL", corp)
                .putExtra("identity_company_config", "FAREN");
        JSONObject result = verify(start, "13800138000");
        assertEquals("0000", result.getString("returnCode"));
        // For the company check, dataPlainText is a JSON string whose msg field reports the
        // company outcome.
        assertEquals("企业认证成功", new JSONObject(result.getString("dataPlainText")).getString("msg"));
    }

    @Test
    public void someoneElsesBankCardFails() throws Exception {
        // The SMS step still passes here; it is the card number that the service rejects with
        // 0111.
        JSONObject result = verify("BANK", "13800138000", "6217000010012345678");
        assertEquals("0111", result.getString("returnCode"));
        assertEquals("银行卡信息不一致", result.getString("returnMessage"));
    }
}
