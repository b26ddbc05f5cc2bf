/*
 * Tests of the Mine tab. A user verified through updateUser after logging in is shown as verified
 * when the tab opens, with userIdentity "1" and the name saved in SPUtils. An unverified user sees
 * the phone number and the not-verified text and is sent to RegisterSuccess3Activity with fromType
 * 1. On logout the passCode is cleared, isAutoLogin is set to 0, the log-in flag is turned off and
 * MainActivity finishes.
 */
package com.wk.mobilesign.fragment.Mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.mobilesign.zzq.R;
import com.wk.mobilesign.Backstage;
import com.wk.mobilesign.activity.Login.RegisterSuccess3Activity;
import com.wk.mobilesign.activity.MainActivity;
import com.wk.mobilesign.application.MyApplication;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesign.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.security.Permission;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineFragmentTest {

    @Test
    public void aUserVerifiedSinceTheLastLogInIsShownVerified() throws Exception {
        String passCode = Backstage.loggedIn("13900001802");
        // The identity details reach the server after the saved log-in, so the tab has to fetch
        // them to show the verified state.
        Backstage.reply(cb -> SendRequest.updateUser(passCode, "13900001802", "110101199003071234", "张三", "1", "", "", "0", "", "", "", cb));
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.ll_main_3).performClick();
        TextView state = main.findViewById(R.id.tv_mine_is_identity);
        Backstage.await(() -> "已认证".equals(state.getText().toString()));
        assertEquals("1", SPUtils.getString("userIdentity", ""));
        assertEquals("张三", SPUtils.getString("idCardName", ""));
    }

    @Test
    public void anUnverifiedUserIsSentToVerifyAndLogsOut() throws Exception {
        Backstage.loggedIn("13900001801");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((MyApplication) main.getApplication()).setLogin(true);
        main.findViewById(R.id.ll_main_3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("13900001801", ((TextView) main.findViewById(R.id.tv_mine_phone)).getText().toString());
        TextView state = main.findViewById(R.id.tv_identity_description);
        Backstage.await(() -> state.getText().toString().startsWith("您尚未完成实名认证"));
        // Another 100 ms of looper time passes before the phone view is checked for a non-zero
        // laid-out width.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(main.findViewById(R.id.tv_mine_phone).isShown());
        assertTrue(main.findViewById(R.id.tv_mine_phone).getWidth() > 0);

        main.findViewById(R.id.ll_mine_identity).performClick();
        assertEquals(1, Backstage.started(RegisterSuccess3Activity.class).getIntExtra("fromType", 0));

        // logout ends the process; here the exit is refused, which the app's own catch takes
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
                if (perm.getName().startsWith("exitVM")) {
                    throw new SecurityException("exit");
                }
            }
        });
        try {
            main.findViewById(R.id.tv_mine_logout).performClick();
        } finally {
            System.setSecurityManager(null);
        }
        assertEquals("", SPUtils.getString("passCode", "x"));
        assertEquals(0, SPUtils.getInt("isAutoLogin", 1));
        assertFalse(((MyApplication) main.getApplication()).isLogin());
        assertTrue(main.isFinishing());
    }
}
