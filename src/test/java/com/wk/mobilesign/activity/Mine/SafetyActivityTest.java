/*
 * Robolectric tests of the safety screen. Each test builds a registered, logged-in user through
 * Backstage and SendRequest, then opens MainActivity and SafetyActivity and clicks through a
 * confirm dialog. Unbinding the bound wxid must hide the unbind entry and change the status of a
 * repeat WeChat log-in from 0 to 2. Deleting the account must finish the screen, clear the saved
 * passCode and make a later log-in with the same password report status 1.
 */
package com.wk.mobilesign.activity.Mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.mobilesign.zzq.R;
import com.wk.mobilesign.Backstage;
import com.wk.mobilesign.activity.Login.LoginActivity;
import com.wk.mobilesign.activity.MainActivity;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesign.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class SafetyActivityTest {

    /**
     * Requests a code and then registers or binds with the code Backend holds for that phone, so
     * the account exists before the log-in. The passCode and wxid are written to SPUtils before
     * any activity is set up, so they are already in place when the screens start.
     */
    private SafetyActivity open(String phone, String wxid) throws Exception {
        Backstage.start();
        Backstage.reply(cb -> SendRequest.CODES(phone, "", "", "0", cb));
        Backstage.reply(cb -> SendRequest.regOrBind(phone, Backend.codeSentTo(phone), "pwd", wxid, "", cb));
        SPUtils.setString("passCode", Backstage.login(phone, "pwd").getData().getPassCode());
        SPUtils.setString("wxid", wxid);
        Robolectric.setupActivity(MainActivity.class);
        return Robolectric.setupActivity(SafetyActivity.class);
    }

    /**
     * Returns the raw JSON text of a WeChat log-in made with the code Backend holds for wxid; the
     * tests read its integer status field.
     */
    private String weChatLogIn(String wxid) throws Exception {
        return Backstage.reply(cb -> SendRequest.wxLogin(Backend.wxCode(wxid), "", cb));
    }

    @Test
    public void unbindingWeChatEndsItsLogIn() throws Exception {
        SafetyActivity safety = open("13900001901", "wx-1901");
        assertEquals(0, JSON.parseObject(weChatLogIn("wx-1901")).getIntValue("status"));
        safety.findViewById(R.id.tv_safety_unbind_wx).performClick();
        // Unbinding waits on a confirm dialog, so the tap goes to the latest dialog's confirm
        // view.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_item_unbind_wx_confirm).performClick();
        Backstage.await(() -> "解绑成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, safety.findViewById(R.id.tv_safety_unbind_wx).getVisibility());
        // The same wxid log-in that answered 0 before the unbind must now answer 2.
        assertEquals(2, JSON.parseObject(weChatLogIn("wx-1901")).getIntValue("status"));
    }

    @Test
    public void aDeletedAccountCannotLogInAgain() throws Exception {
        SafetyActivity safety = open("13900001902", "");
        safety.findViewById(R.id.tv_safety_logoff).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_item_logoff_confirm).performClick();
        Backstage.started(LoginActivity.class);
        assertTrue(safety.isFinishing());
        assertEquals("", SPUtils.getString("passCode", "x"));
        assertEquals(1, Backstage.login("13900001902", "pwd").getStatus());
    }
}
