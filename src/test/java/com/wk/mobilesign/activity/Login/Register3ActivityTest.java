/*
 * Runs registration to its end. The test types a new phone number, waits for the server to record
 * the SMS code, enters it with a matching password, taps the select control and then next. It
 * follows RegisterSuccess3Activity and waits until a passCode is kept and a PDF appears under
 * yizhengqian on external storage. It then checks the password logs in and goes on to
 * MainActivity, whose third tab should describe a personal account.
 */
package com.wk.mobilesign.activity.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.mobilesign.zzq.R;
import com.wk.mobilesign.Backstage;
import com.wk.mobilesign.activity.MainActivity;
import com.wk.mobilesign.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class Register3ActivityTest {

    @Test
    public void aNewUserRegistersIsLoggedInAndLooksAroundAsAPerson() throws Exception {
        Backstage.start();
        Register3Activity register = Robolectric.buildActivity(Register3Activity.class,
                new Intent().putExtra("fromType", 0).putExtra("wxid", "")).setup().get();
        ((EditText) register.findViewById(R.id.et_register3_phone)).setText("13900001201");
        register.findViewById(R.id.tv_register3_get_code).performClick();
        // The code is typed only once codeSentTo returns a value, that is, after the server has
        // handled the code request.
        Backstage.await(() -> Backend.codeSentTo("13900001201") != null);
        ((EditText) register.findViewById(R.id.et_register3_code)).setText(Backend.codeSentTo("13900001201"));
        ((EditText) register.findViewById(R.id.et_register3_password)).setText("secret");
        ((EditText) register.findViewById(R.id.et_register3_password_confirm)).setText("secret");
        // The select control is tapped before next, in the order a user would go.
        register.findViewById(R.id.iv_register3_select).performClick();
        register.findViewById(R.id.tv_register3_next).performClick();

        RegisterSuccess3Activity success = Backstage.follow(RegisterSuccess3Activity.class);
        // Both conditions must hold within await's 10 s before the login and activation steps run.
        Backstage.await(() -> !SPUtils.getString("passCode", "").isEmpty()
                && new File(Environment.getExternalStorageDirectory(), "yizhengqian/借款协议.pdf").exists());
        assertEquals(0, Backstage.login("13900001201", "secret").getStatus());

        success.findViewById(R.id.tv_register_success3_activation).performClick();
        MainActivity main = Backstage.follow(MainActivity.class);
        main.findViewById(R.id.ll_main_3).performClick();
        // idle runs the work the tab tap posted, so the header text is set before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // 个人版 (personal edition) is expected for an account registered as a person.
        assertEquals("个人版", ((TextView) main.findViewById(R.id.tv_mine_head_description)).getText().toString());
        assertTrue(success.isFinishing());
    }
}
