/*
 * Fills CompanyDataAuthActivity's form for the MONEY config and follows it to the agent's ID card
 * screen. The test waits for the city spinner to get items from the service. It picks a bank by
 * building BankListActivity from the form's intent, filters that list with a search word, and
 * feeds the list's result back by hand. It then types the text fields and checks the CorpInfoModel
 * passed on.
 */
package com.tellafen.identity.wk.activity;

import static com.tellafen.identity.IdentityTestSupport.nextStarted;
import static com.tellafen.identity.IdentityTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.tellafen.identity.IdentityTestSupport;
import com.tellafen.identity.R;
import com.tellafen.identity.model.CorpInfoModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompanyDataAuthActivityTest {

    @Before
    public void setUp() throws Exception {
        IdentityTestSupport.setUp();
    }

    /** Company account form: the service's banks (picked in the bank list) and areas, then the agent's ID card screen. */
    @Test
    public void companyAccountFormLeadsToTheAgent() throws Exception {
        Intent start = new Intent().putExtra("identity_company_config", "MONEY").putExtra("agreementUrl", "")
                .putExtra("isNeedLicensePhoto", "0").putExtra("idcardPic", "1");
        CompanyDataAuthActivity activity = Robolectric.buildActivity(CompanyDataAuthActivity.class, start).setup().get();
        Spinner city = activity.findViewById(R.id.spinner_city);
        // The spinner's adapter is filled only after the area data arrives, so the test waits for
        // a non-empty adapter before checking the open-area row.
        waitUntil(() -> city.getAdapter() != null && city.getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_com_open_area).getVisibility());

        activity.findViewById(R.id.corp_banktype_tv).performClick();
        Intent pick = nextStarted(activity);
        // Robolectric only records the started intent, so the bank list is built from it here.
        BankListActivity banks = Robolectric.buildActivity(BankListActivity.class, pick).setup().get();
        ((EditText) banks.findViewById(R.id.et_bank)).setText("建设");
        ListView list = banks.findViewById(R.id.lv_bank);
        // The search word leaves exactly one bank, so item 0 below is that bank.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        // Handing the list's result intent back with RESULT_OK is how the chosen bank reaches the
        // form.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(banks).getResultIntent());

        set(activity, R.id.corp_corpname_et, "示例科技有限公司");
        set(activity, R.id.corp_uscc_et, "91110000MA01ABCD1X");
        set(activity, R.id.corp_bankaccount_et, "110060149018000123456");
        set(activity, R.id.corp_accountname_et, "示例科技有限公司");
        set(activity, R.id.corp_faren_name_et, "张三");
        activity.findViewById(R.id.corp_auth_tv).performClick();
        Intent next = nextStarted(activity);
        assertEquals(TakeIDCardPhotoActivity.class.getName(), next.getComponent().getClassName());
        CorpInfoModel corp = (CorpInfoModel) next.getSerializableExtra("ITT_MODEL");
        // The bank type comes from the picked list item, not from any field the test typed.
        assertEquals("105", corp.getBanktype());
        // The test picks no area, so province and city are whatever the spinners hold after
        // loading.
        assertEquals("北京市", corp.getBankProvince());
        assertEquals("北京市", corp.getBankCity());
    }

    private static void set(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
