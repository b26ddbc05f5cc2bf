/*
 * Checks the company account step that follows a passed agent check. setUp runs confirmLivingPhoto
 * for ZHANG with a MONEY company start, so the service pays into ACCOUNT, and the model gets that
 * order code and person code 1001. submit opens MoneyAuthActivity on the model, types each amount
 * and presses next. It then returns the model carried by the sdk_end_corp intent, and the tests
 * check its returnCode: 0000 for the paid amount, 1002 for another.
 */
package com.tellafen.identity.corp.context;

import static com.tellafen.identity.IdentityTestSupport.ZHANG;
import static com.tellafen.identity.IdentityTestSupport.confirmLivingPhoto;
import static com.tellafen.identity.IdentityTestSupport.nextStarted;
import static com.tellafen.identity.IdentityTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.tellafen.identity.IdentityTestSupport;
import com.tellafen.identity.R;
import com.tellafen.identity.corp.common.PalUtils;
import com.tellafen.identity.model.CorpInfoModel;
import com.tellafen.identity.wk.utils.PublicStaticData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.IdentityService;

@RunWith(RobolectricTestRunner.class)
public class MoneyAuthActivityTest {
    /**
     * paidTo(ACCOUNT) later gives the amount the service sent here, so this must be the same
     * string passed to setBankaccount.
     */
    private static final String ACCOUNT = "110060149018000123456";
    /**
     * Rebuilt in setUp for every test, so no test sees another's order code.
     */
    private CorpInfoModel corp;

    /** The agent passes and the service pays a small amount into the company account. */
    @Before
    public void setUp() throws Exception {
        IdentityTestSupport.setUp();
        PublicStaticData.idcardName = "张三";
        PublicStaticData.idcardNumber = ZHANG;
        corp = new CorpInfoModel();
        corp.setCorpname("示例科技有限公司");
        corp.setUscc("91110000MA01ABCD1X");
        corp.setAccountname("示例科技有限公司");
        corp.setBankaccount(ACCOUNT);
        corp.setBanktype("102");
        corp.setBankListType("2");
        corp.setBankProvince("北京市");
        corp.setBankCity("北京市");
        Intent start = new Intent().putExtra("ITT_TYPE", 2).putExtra("ITT_MODEL", corp).putExtra("identity_company_config", "MONEY");
        // The agent's confirmLivingPhoto call both yields the order code and makes the payment
        // into ACCOUNT, so it must run before any amount is submitted.
        corp.setSecondVerifyCode(new JSONObject(confirmLivingPhoto(ZHANG, start).getStringExtra("jbResult")).getString("secondVerifyCode"));
        // 1001 is set by hand to match the code ConfirmLivingPhotoActivityTest gets for a paid
        // company account.
        corp.setPersonReturnCode("1001");
    }

    /** Submits each amount in turn, once the progress dialog of the one before has gone. */
    private CorpInfoModel submit(String... amounts) throws Exception {
        MoneyAuthActivity activity = Robolectric.buildActivity(MoneyAuthActivity.class, new Intent().putExtra("ITT_MODEL", corp))
                .setup().get();
        for (String money : amounts) {
            // Before each amount, waits until there is no dialog or a hidden one, so an amount is
            // not typed while the previous request is still running.
            waitUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
            ((EditText) activity.findViewById(R.id.money_money_et)).setText(money);
            // Same timing setup as in MoneyActivityTest, repeated per amount so each press counts
            // as a fresh click.
            PalUtils.isDClick();
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            activity.findViewById(R.id.money_next_tv).performClick();
        }
        // Only the final outcome is read: nextStarted gives the intent that ends the flow after
        // the last amount.
        Intent end = nextStarted(activity);
        assertEquals(activity.getString(R.string.sdk_end_corp), end.getAction());
        return (CorpInfoModel) end.getSerializableExtra("ITT_MODEL");
    }

    /** The amount on the company's statement proves the account: 0000 with the company and its agent. */
    @Test
    public void amountReceivedProvesTheAccount() throws Exception {
        CorpInfoModel result = submit(IdentityService.paidTo(ACCOUNT));
        assertEquals("0000", result.getReturnCode());
        assertEquals("张三", result.getFullName());
    }

    /** An empty amount shows the code's message and leaves the screen usable for the right amount. */
    @Test
    public void emptyAmountThenRightAmount() throws Exception {
        assertEquals("0000", submit("", IdentityService.paidTo(ACCOUNT)).getReturnCode());
        // This holds only if the successful second submit shows no newer toast, leaving the
        // empty-amount hint as the latest.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.identity_money_money_hint), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongAmountFails() throws Exception {
        // Picks one of two fixed values that differs from whatever was paid: if paidTo gives 0.50
        // the test sends 0.51, otherwise it sends 0.50.
        String wrong = IdentityService.paidTo(ACCOUNT).equals("0.50") ? "0.51" : "0.50";
        assertEquals("1002", submit(wrong).getReturnCode());
    }
}
