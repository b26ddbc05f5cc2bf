/*
 * Walks the password-reset flow through its screens against the server started once for the class.
 * The test asks for an SMS code and types in the code the server recorded. It then sets a new
 * password on ConfirmPasswordActivity and finally logs in with both passwords to show that only
 * the new one works. A second test expects a wrong code to give an error toast and no next screen.
 */
package com.wk.mobilesign.activity.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.mobilesign.zzq.R;
import com.wk.mobilesign.Backstage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class FindPasswordActivityTest {

    /**
     * Runs once for the class; each test then registers a phone number of its own.
     */
    @BeforeClass
    public static void server() throws Exception {
        Backstage.start();
    }

    @Test
    public void resetsThePasswordWithTheSmsCode() throws Exception {
        // register has already requested and used one code; the tap below requests another, and
        // codeSentTo is read only after the 发送成功 (sent) toast, once that request was answered.
        Backstage.register("13800000001", "old-pass");
        FindPasswordActivity find = Robolectric.setupActivity(FindPasswordActivity.class);
        ((EditText) find.findViewById(R.id.et_find_password_phone)).setText("13800000001");
        find.findViewById(R.id.tv_find_password_get_code).performClick();
        Backstage.await(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) find.findViewById(R.id.et_find_password_code)).setText(Backend.codeSentTo("13800000001"));
        find.findViewById(R.id.tv_find_password_next).performClick();
        // peek leaves the intent queued, so getNextStartedActivity on the next line can take it.
        Backstage.await(() -> shadowOf(find).peekNextStartedActivity() != null);
        Intent next = shadowOf(find).getNextStartedActivity();
        assertEquals(ConfirmPasswordActivity.class.getName(), next.getComponent().getClassName());

        // The intent is used exactly as FindPasswordActivity started it, so anything it carries
        // reaches ConfirmPasswordActivity.
        ConfirmPasswordActivity confirm = Robolectric.buildActivity(ConfirmPasswordActivity.class, next).setup().get();
        ((EditText) confirm.findViewById(R.id.et_confirm_password_1)).setText("new-pass");
        ((EditText) confirm.findViewById(R.id.et_confirm_password_2)).setText("new-pass");
        confirm.findViewById(R.id.tv_confirm_password_next).performClick();
        Backstage.await(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        assertEquals(FindPasswordSuccessActivity.class.getName(),
                shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());

        // Status 0 with the new password and 1 with the old one show the old password no longer
        // works.
        assertEquals(0, Backstage.login("13800000001", "new-pass").getStatus());
        assertEquals(1, Backstage.login("13800000001", "old-pass").getStatus());
    }

    @Test
    public void aWrongCodeStaysOnTheScreen() throws Exception {
        Backstage.register("13800000002", "pass");
        FindPasswordActivity find = Robolectric.setupActivity(FindPasswordActivity.class);
        ((EditText) find.findViewById(R.id.et_find_password_phone)).setText("13800000002");
        ((EditText) find.findViewById(R.id.et_find_password_code)).setText("wrong");
        find.findViewById(R.id.tv_find_password_next).performClick();
        // Waits for the 验证码错误 (wrong code) toast, after which no activity may have been started.
        Backstage.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(find).getNextStartedActivity());
    }
}
