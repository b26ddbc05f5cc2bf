/*
 * Drives one seal grant end to end through the real screens: a company account saves a seal and
 * grants it to a second phone number in SealAddActivity, then checks that the grant is listed as
 * in effect in SealAuthorizeFragment and reaches the holder's BeAuthorizedSealFragment. Switching
 * the grant off from the owner's row must then empty the holder's list after a sync. Both accounts
 * share the single "passCode" preference, so the test rewrites it before each side acts.
 */
package com.wk.mobilesignaar.fragment.SignatureManage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wk.mobilesign.Backstage;
import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.Stage;
import com.wk.mobilesignaar.activity.SignatureManage.SealAddActivity;
import com.wk.mobilesignaar.http.SendRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SealAuthorizeFragmentTest {

    /**
     * Hosts the fragment in a bare FragmentActivity under android.R.id.content; commitNow attaches
     * it synchronously, so getView is non-null as soon as this returns.
     */
    private static <T extends Fragment> T show(T fragment) {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void aSealAuthorisedToAPhoneReachesItsHolderUntilSwitchedOff() throws Exception {
        // The returned pass code is reused for the seal request and later put back into SPUtils.
        String passCode = Stage.login("13900000201", "1");
        Stage.reply(cb -> SendRequest.saveSeal(RuntimeEnvironment.getApplication(), passCode, "甲公司用章", "pic", "", "SN-201",
                "sealB64", "device-1", "CERT-201", "", cb));

        SealAddActivity add = Robolectric.setupActivity(SealAddActivity.class);
        // The spinner fills asynchronously; waiting for exactly one entry makes sure the seal
        // saved above can be chosen before confirming.
        Backstage.await(() -> add.<android.widget.Spinner>findViewById(R.id.sp_seal_add_seal).getCount() == 1);
        ((EditText) add.findViewById(R.id.et_seal_add_name)).setText("王五");
        ((EditText) add.findViewById(R.id.et_seal_add_phone)).setText("13900000202");
        ((EditText) add.findViewById(R.id.et_seal_add_code)).setText("8888");
        add.findViewById(R.id.tv_seal_add_confirm).performClick();
        // The screen finishing is the signal that the grant was accepted, so the list below can be
        // expected to include it.
        Backstage.await(add::isFinishing);

        SealAuthorizeFragment mine = show(new SealAuthorizeFragment());
        RecyclerView list = mine.getView().findViewById(R.id.rv_seal_authorize);
        Backstage.await(() -> list.getAdapter().getItemCount() == 2);
        // Idling the main looper lets the RecyclerView lay out its rows; findViewByPosition gives
        // null for a row that has not been laid out yet.
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getLayoutManager().findViewByPosition(0);
        assertEquals("授权给 王五", ((TextView) row.findViewById(R.id.tv_item_seal_authorize_to_user)).getText().toString());
        assertEquals("生效中", ((TextView) row.findViewById(R.id.tv_item_seal_authorize_state)).getText().toString());

        // Logging in as the holder replaces the stored pass code, but row still belongs to the
        // owner's fragment and is used again below.
        String holder = Stage.login("13900000202", "0");
        BeAuthorizedSealFragment toMe = show(new BeAuthorizedSealFragment());
        ListView seals = toMe.getView().findViewById(R.id.lv_be_authorized_seal);
        Backstage.await(() -> seals.getAdapter().getCount() == 1);

        // The switch request runs under whatever passCode SPUtils holds, so the owner's code is
        // restored before the click and the holder's afterwards, so that sync reloads the list as
        // the holder.
        com.wk.mobilesign.utils.SPUtils.setString("passCode", passCode);
        row.findViewById(R.id.iv_item_seal_authorize_switch).performClick();
        Backstage.await(() -> "授权已关闭".equals(ShadowToast.getTextOfLatestToast()));
        com.wk.mobilesign.utils.SPUtils.setString("passCode", holder);
        toMe.sync();
        Backstage.await(() -> seals.getAdapter().getCount() == 0);
    }
}
