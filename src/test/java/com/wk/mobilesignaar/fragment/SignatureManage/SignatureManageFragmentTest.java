package com.wk.mobilesignaar.fragment.SignatureManage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quasadex.pdf.seal.SealKit;
import com.tellafen.crypto.Cert;
import com.wk.mobilesign.Backstage;
import com.wk.mobilesign.activity.SignatureManage.AuthorizationUseActivity;
import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.Stage;
import com.wk.mobilesignaar.activity.SignatureManage.SealAddActivity;
import com.wk.mobilesignaar.http.SendRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignatureManageFragmentTest {

    @Test
    public void theCompanyTabCountsEachSealsUsesAndOpensItsRecord() throws Exception {
        String passCode = Stage.login("13900000601", "1");
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        Cert cert = Stage.enrol("甲公司");
        String sealSN = JSON.parseObject(SealKit.createSeal(activity, cert).substring(3)).getString("sealSerialNumber");
        for (String file : new String[]{"合同一.pdf", "合同二.pdf"}) {
            Stage.reply(cb -> SendRequest.saveSealAuthLog(activity, passCode, "1", sealSN, file, cb));
        }

        SignatureManageFragment tab = new SignatureManageFragment();
        tab.setArguments(new android.os.Bundle());
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        assertEquals("单位印章管理", ((TextView) activity.findViewById(R.id.tv_signature_manage_title)).getText().toString());
        ListView seals = activity.findViewById(R.id.lv_seal_manage_manage);
        Backstage.await(() -> seals.getAdapter() != null && seals.getAdapter().getCount() == 1);
        View row = seals.getAdapter().getView(0, null, seals);
        assertEquals("2", ((TextView) row.findViewById(R.id.tv_item_seal_manage_file_number)).getText().toString());

        row.findViewById(R.id.iv_item_seal_manage_next).performClick();
        Intent record = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthorizationUseActivity.class.getName(), record.getComponent().getClassName());
        assertEquals(sealSN, record.getStringExtra("sealSN"));

        activity.findViewById(R.id.tv_signature_manage_right).performClick();
        activity.findViewById(R.id.iv_signature_manage_add).performClick();
        assertEquals(SealAddActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePersonalTabListsTheSealsOfMyCertificate() throws Exception {
        Stage.login("13900000602", "0");
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        SealKit.createSeal(activity, Stage.enrol("张三"));

        SignatureManageFragment tab = new SignatureManageFragment();
        tab.setArguments(new android.os.Bundle());
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        assertEquals("个人签章管理", ((TextView) activity.findViewById(R.id.tv_signature_manage_title)).getText().toString());
        ListView seals = activity.findViewById(R.id.lv_signature);
        Backstage.await(() -> seals.getAdapter() != null && seals.getAdapter().getCount() == 1);
        View row = seals.getAdapter().getView(0, null, seals);
        assertEquals("张三的签章", ((TextView) row.findViewById(R.id.tv_item_signature_name)).getText().toString());
        assertEquals("生效中", ((TextView) row.findViewById(R.id.tv_item_signature_state)).getText().toString());
    }
}
