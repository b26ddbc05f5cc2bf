package com.wk.mobilesign;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.wk.mobilesign.http.MOkCallBack;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesign.utils.SPUtils;
import com.wk.mobilesignaar.bean.LoginBean;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;
import standin.Servers;

/** Test help: the servers' stand-in, waiting for replies on the main looper, a registered user. */
public final class Backstage {
    private Backstage() {
    }

    public static void start() throws Exception {
        Servers.start();
    }

    /** Runs the main looper until the condition holds (replies arrive on it), for at most 10 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The server's reply to one request made through SendRequest. */
    public static String reply(java.util.function.Consumer<MOkCallBack> request) throws Exception {
        final String[] reply = new String[1];
        request.accept(new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                reply[0] = response;
            }

            @Override
            public void onFailure(Throwable e) {
                reply[0] = "failure " + e;
            }
        });
        await(() -> reply[0] != null);
        return reply[0];
    }

    /** Registers the phone number with the SMS code sent to it. */
    public static void register(String phone, String password) throws Exception {
        reply(cb -> SendRequest.CODES(phone, "", "", "0", cb));
        reply(cb -> SendRequest.Register(phone, Backend.codeSentTo(phone), password, cb));
    }

    public static LoginBean login(String phone, String password) throws Exception {
        return JSON.parseObject(reply(cb -> SendRequest.Login(phone, password, "", "", cb)), LoginBean.class);
    }

    /** Registers the phone number (password "pwd") and keeps its log-in as LoginActivity does. Returns the passCode. */
    public static String loggedIn(String phone) throws Exception {
        start();
        register(phone, "pwd");
        LoginBean.DataBean data = login(phone, "pwd").getData();
        SPUtils.setString("phoneNumber", phone);
        SPUtils.setString("userId", data.getUserId());
        SPUtils.setString("passCode", data.getPassCode());
        SPUtils.setString("userIdentity", data.getUserIdentity());
        SPUtils.setString("isCompany", "0");
        SPUtils.setInt("isAutoLogin", 1);
        return data.getPassCode();
    }

    /** Waits for the app to start the activity class and returns that intent (earlier ones are passed over). */
    public static Intent started(Class<?> cls) throws Exception {
        final Intent[] found = new Intent[1];
        await(() -> {
            Intent i;
            while (found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                found[0] = i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()) ? i : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Opens the activity that the app has started, with the intent it was started with. */
    public static <T extends Activity> T follow(Class<T> cls) throws Exception {
        return Robolectric.buildActivity(cls, started(cls)).setup().get();
    }
}
