/*
 * Tests changing the password on ModifyPwdActivity for a user whose passCode is in SPUtils, with
 * the server started once for the class. A wrong old password brings a toast and keeps the screen
 * open. The right one closes it, after which only the new password logs in. Mismatched new and
 * confirm fields are stopped on the screen without any waiting.
 */
package com.wk.mobilesign.activity.Mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.mobilesign.zzq.R;
import com.wk.mobilesign.Backstage;
import com.wk.mobilesign.utils.SPUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ModifyPwdActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        Backstage.start();
    }

    /**
     * change types the new password into both the new and confirm fields, so only the old password
     * can be wrong, and taps confirm without waiting for a reply.
     */
    private ModifyPwdActivity change(String oldPwd, String newPwd) {
        ModifyPwdActivity activity = Robolectric.setupActivity(ModifyPwdActivity.class);
        ((EditText) activity.findViewById(R.id.et_modify_pwd_old)).setText(oldPwd);
        ((EditText) activity.findViewById(R.id.et_modify_pwd_new)).setText(newPwd);
        ((EditText) activity.findViewById(R.id.et_modify_pwd_confirm)).setText(newPwd);
        activity.findViewById(R.id.tv_modify_password_confirm).performClick();
        return activity;
    }

    @Test
    public void changesThePasswordOfTheLoggedInUser() throws Exception {
        Backstage.register("13900000001", "first");
        // The passCode from a real log-in is kept in SPUtils before any screen opens, as the
        // log-in screen keeps it.
        SPUtils.setString("passCode", Backstage.login("13900000001", "first").getData().getPassCode());

        ModifyPwdActivity wrong = change("not-first", "second");
        // Waits for the 原密码错误 (old password wrong) toast; the screen must still be open
        // afterwards.
        Backstage.await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(wrong.isFinishing());

        ModifyPwdActivity right = change("first", "second");
        // The screen finishing is the sign of success; the logins then expect status 0 for
        // "second" and 1 for "first".
        Backstage.await(right::isFinishing);
        assertEquals(0, Backstage.login("13900000001", "second").getStatus());
        assertEquals(1, Backstage.login("13900000001", "first").getStatus());
    }

    @Test
    public void mismatchedPasswordsAreNotSent() {
        ModifyPwdActivity activity = Robolectric.setupActivity(ModifyPwdActivity.class);
        ((EditText) activity.findViewById(R.id.et_modify_pwd_old)).setText("a");
        ((EditText) activity.findViewById(R.id.et_modify_pwd_new)).setText("b");
        ((EditText) activity.findViewById(R.id.et_modify_pwd_confirm)).setText("c");
        activity.findViewById(R.id.tv_modify_password_confirm).performClick();
        // The mismatch toast is read straight after the click with no await, so the check is
        // expected to happen at once, before any request.
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
    }
}
