/*
 * Tests that AuthorizationUseActivity lists the files signed with a given seal serial number. A
 * log entry is posted straight to MyUrl.SAVESEALAUTHLOG, and the screen for SN-1 must then show
 * that one file. The screen for SN-2, which has no entries, hides the list and shows the no-data
 * text.
 */
package com.wk.mobilesign.activity.SignatureManage;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mobilesign.zzq.R;
import com.wk.mobilesign.Backstage;
import com.wk.mobilesign.bean.AuthorizationUseBean;
import com.wk.mobilesign.http.MyUrl;
import com.wk.mobilesign.utils.SPUtils;
import com.wk.mobilesign.utils.check.http.HttpUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AuthorizationUseActivityTest {

    /**
     * Runs once for the class, before any test.
     */
    @BeforeClass
    public static void server() throws Exception {
        Backstage.start();
    }

    /**
     * Only sealSN carries a value; the other three extras are put as empty strings, so each key is
     * present in the intent.
     */
    private AuthorizationUseActivity open(String sealSN) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthorizationUseActivity.class)
                .putExtra("sealSN", sealSN).putExtra("sealId", "").putExtra("toUserId", "").putExtra("sealAuthId", "");
        return Robolectric.buildActivity(AuthorizationUseActivity.class, intent).setup().get();
    }

    @Test
    public void listsTheFilesSignedWithTheSeal() throws Exception {
        Backstage.register("13700000001", "pass");
        String passCode = Backstage.login("13700000001", "pass").getData().getPassCode();
        SPUtils.setString("passCode", passCode);
        // as FileFragment.saveSealAuthLog records a signing
        Map<String, String> log = new HashMap<>();
        log.put("passCode", passCode);
        log.put("sealSN", "SN-1");
        log.put("sealFileName", "借款协议.pdf");
        HttpUtil.httpClientPost(MyUrl.SAVESEALAUTHLOG, log);

        // The list fills only after the server answers, so the test waits for an adapter before
        // reading the count and the first item.
        ListView used = open("SN-1").findViewById(R.id.lv_authorization_use);
        Backstage.await(() -> used.getAdapter() != null);
        assertEquals(1, used.getAdapter().getCount());
        assertEquals("借款协议.pdf", ((AuthorizationUseBean.DataBean) used.getAdapter().getItem(0)).getSealFileName());

        AuthorizationUseActivity unused = open("SN-2");
        TextView noData = unused.findViewById(R.id.tv_authorization_use_no_data);
        Backstage.await(() -> "未使用".equals(noData.getText().toString()));
        // With no entries, the list itself is set to GONE rather than left empty.
        assertEquals(View.GONE, unused.findViewById(R.id.lv_authorization_use).getVisibility());
    }
}
