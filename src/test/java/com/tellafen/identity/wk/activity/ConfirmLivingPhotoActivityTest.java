/*
 * Runs confirmLivingPhoto, which returns the intent that follows the check, and reads the jbResult
 * JSON from it. ZHANG's name, number and face give 0000, with dataPlainText naming the person and
 * dataResult holding dataSignature; the same stored data with LI's face gives 0111. Company starts
 * use ITT_TYPE 2 with a CorpInfoModel and a config. MONEY pays into the account and gives 1001
 * with an order code, while FAREN with LI's data gives 0111.
 */
package com.tellafen.identity.wk.activity;

import static com.tellafen.identity.IdentityTestSupport.LI;
import static com.tellafen.identity.IdentityTestSupport.ZHANG;
import static com.tellafen.identity.IdentityTestSupport.confirmLivingPhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tellafen.identity.IdentityTestSupport;
import com.tellafen.identity.model.CorpInfoModel;
import com.tellafen.identity.wk.utils.PublicStaticData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.IdentityService;

@RunWith(RobolectricTestRunner.class)
public class ConfirmLivingPhotoActivityTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts from ZHANG's name and number; the FAREN test overwrites both.
        IdentityTestSupport.setUp();
        PublicStaticData.idcardName = "张三";
        PublicStaticData.idcardNumber = ZHANG;
    }

    /** ID number, name and live photo of one registered person pass; the result carries the signed data the app needs. */
    @Test
    public void matchingFacePasses() throws Exception {
        Intent result = confirmLivingPhoto(ZHANG, new Intent());
        // The next screen is AuthMsgActivity, which shows this result before anything goes back to
        // the app.
        assertEquals(AuthMsgActivity.class.getName(), result.getComponent().getClassName());
        JSONObject jbResult = new JSONObject(result.getStringExtra("jbResult"));
        assertEquals("0000", jbResult.getString("returnCode"));
        // dataPlainText and dataResult are JSON strings nested inside jbResult, so each one is
        // parsed again.
        assertEquals("张三", new JSONObject(jbResult.getString("dataPlainText")).getString("name"));
        assertTrue(new JSONObject(jbResult.getString("dataResult")).has("dataSignature"));
    }

    @Test
    public void someoneElsesFaceFails() throws Exception {
        // Only the face argument changes; the stored name and number are still ZHANG's, so the
        // comparison fails with 0111.
        JSONObject jbResult = new JSONObject(confirmLivingPhoto(LI, new Intent()).getStringExtra("jbResult"));
        assertEquals("0111", jbResult.getString("returnCode"));
        assertEquals("人脸比对不一致", jbResult.getString("returnMessage"));
    }

    /** A company's agent passes, then the service pays into the company account: 1001, the payment order to check. */
    @Test
    public void companyAccountIsPaidAfterTheAgentPasses() throws Exception {
        CorpInfoModel corp = new CorpInfoModel();
        corp.setCorpname("示例科技有限公司");
        corp.setUscc("91110000MA01ABCD1X");
        corp.setAccountname("示例科技有限公司");
        corp.setBankaccount("110060149018000123456");
        corp.setBanktype("102");
        corp.setBankListType("2");
        corp.setBankProvince("北京市");
        corp.setBankCity("北京市");
        // A MONEY start carries the bank fields set above, which the service needs in order to
        // pay.
        Intent start = new Intent().putExtra("ITT_TYPE", 2).putExtra("ITT_MODEL", corp).putExtra("identity_company_config", "MONEY");
        JSONObject jbResult = new JSONObject(confirmLivingPhoto(ZHANG, start).getStringExtra("jbResult"));
        assertEquals("1001", jbResult.getString("returnCode"));
        assertFalse(jbResult.getString("secondVerifyCode").isEmpty());
        // paidTo is non-null once the service has paid into this account; the 1001 code tells the
        // app that this payment is still to be checked.
        assertNotNull(IdentityService.paidTo("110060149018000123456"));
    }

    @Test
    public void onlyTheLegalPersonPassesForTheCompany() throws Exception {
        PublicStaticData.idcardName = "李四";
        PublicStaticData.idcardNumber = LI;
        CorpInfoModel corp = new CorpInfoModel();
        corp.setCorpname("示例科技有限公司");
        corp.setUscc("91110000MA01ABCD1X");
        // The FAREN model carries only the company name and code, with no bank fields, and the
        // result depends on the person passed in.
        Intent start = new Intent().putExtra("ITT_TYPE", 2).putExtra("ITT_MODEL", corp).putExtra("identity_company_config", "FAREN");
        JSONObject jbResult = new JSONObject(confirmLivingPhoto(LI, start).getStringExtra("jbResult"));
        assertEquals("0111", jbResult.getString("returnCode"));
        assertEquals("认证人不是企业的法定代表人", jbResult.getString("returnMessage"));
    }
}
