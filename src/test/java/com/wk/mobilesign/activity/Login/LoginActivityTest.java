/*
 * Tests logging in the way a user reaches the screen: from SplashActivity to the LoginActivity it
 * starts, with the account registered first. The right password should finish the log-in screen
 * and start MainActivity. It should also keep the phone number, the auto-login flag and a passCode
 * the server accepts. A wrong password should leave the screen open with a toast and no passCode.
 */
package com.wk.mobilesign.activity.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.mobilesign.zzq.R;
import com.wk.mobilesign.Backstage;
import com.wk.mobilesign.activity.MainActivity;
import com.wk.mobilesign.activity.SplashActivity;
import com.wk.mobilesign.utils.SPUtils;
import com.wk.mobilesignaar.utils.check.SyncUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /** The log-in screen as the launcher opens it, with the account and password typed in and 登录 tapped. */
    private LoginActivity logIn(String phone, String password) throws Exception {
        // logIn starts the server and registers 13900001101 with "right" on every call, whatever
        // phone and password the test then types.
        Backstage.start();
        Backstage.register("13900001101", "right");
        Robolectric.setupActivity(SplashActivity.class);
        // follow waits until the splash has started LoginActivity and builds it from that very
        // intent.
        LoginActivity login = Backstage.follow(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_login_username)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.tv_login_login).performClick();
        return login;
    }

    @Test
    public void theRightPasswordOpensTheMainScreen() throws Exception {
        LoginActivity login = logIn("13900001101", "right");
        Backstage.started(MainActivity.class);
        assertTrue(login.isFinishing());
        assertEquals("13900001101", SPUtils.getString("phoneNumber", ""));
        assertEquals(1, SPUtils.getInt("isAutoLogin", 0));
        // autoLogin with the stored passCode returning status 0 shows the kept passCode is one the
        // server knows.
        assertEquals(0, SyncUtils.autoLogin(SPUtils.getString("passCode", "")).getStatus());
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        LoginActivity login = logIn("13900001101", "wrong");
        Backstage.await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // The empty default coming back shows that no passCode was stored after the refusal.
        assertEquals("", SPUtils.getString("passCode", ""));
    }
}
