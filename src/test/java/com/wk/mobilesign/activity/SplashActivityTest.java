/*
 * Launch tests for SplashActivity, started with the package's own launch intent. With no saved
 * log-in it opens LoginActivity, with the register link visible and the WeChat log-in icon gone. A
 * saved passCode that the server still knows leads to MainActivity with the application marked
 * logged in. An unknown passCode leads to LoginActivity.
 */
package com.wk.mobilesign.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.mobilesign.zzq.R;
import com.wk.mobilesign.Backstage;
import com.wk.mobilesign.activity.Login.LoginActivity;
import com.wk.mobilesign.application.MyApplication;
import com.wk.mobilesign.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Checks first that the launch intent names SplashActivity, then builds the splash from that
     * same intent, so a change of launcher activity fails here.
     */
    private void launch() throws Exception {
        Backstage.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        Robolectric.buildActivity(SplashActivity.class, launcher).setup();
    }

    @Test
    public void theLauncherFetchesTheSettingsAndOpensTheLogIn() throws Exception {
        launch();
        LoginActivity login = Backstage.follow(LoginActivity.class);
        assertEquals(View.VISIBLE, login.findViewById(R.id.tv_login_register).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.iv_login_wx_login).getVisibility());
    }

    @Test
    public void aSavedLogInStillGoodOpensTheMainScreen() throws Exception {
        Backstage.loggedIn("13900001001");
        launch();
        Backstage.started(MainActivity.class);
        assertTrue(((MyApplication) RuntimeEnvironment.getApplication()).isLogin());
    }

    @Test
    public void anExpiredLogInGoesToTheLogInScreen() throws Exception {
        Backstage.loggedIn("13900001002");
        // Overwrites the saved passCode with one the server never issued.
        SPUtils.setString("passCode", "no-longer-known");
        launch();
        Backstage.started(LoginActivity.class);
    }
}
