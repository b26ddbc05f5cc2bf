/*
 * Robolectric tests of how WXEntryActivity handles a WeChat log-in reply. weChatReplies() builds a
 * successful SendAuth.Resp for a given wxid and sends it through MMessageActV2 to this app. It
 * then launches WXEntryActivity with the resulting intent. One test first registers a phone number
 * bound to a wxid and expects MainActivity with that phone and wxid stored. The other uses an
 * unbound wxid and expects Register3Activity with fromType 1 and the wxid.
 */
package com.mobilesign.zzq.wxapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.mobilesign.zzq.R;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.wk.mobilesign.Backstage;
import com.wk.mobilesign.activity.Login.Register3Activity;
import com.wk.mobilesign.activity.MainActivity;
import com.wk.mobilesign.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /** WeChat answers the log-in request of the WeChat user wxid, as it calls the app back. */
    private void weChatReplies(String wxid) throws Exception {
        Backstage.start();
        Application app = RuntimeEnvironment.getApplication();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = Backend.wxCode(wxid);
        resp.state = "ms_微信登录";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=" + app.getString(R.string.ms_appid);
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        // MMessageActV2.send starts an activity instead of calling WXEntryActivity directly, so
        // the intent is taken from the shadow application and the activity is built from it.
        Intent reply = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(WXEntryActivity.class, reply).setup();
    }

    @Test
    public void aBoundWeChatUserIsLoggedIn() throws Exception {
        Backstage.start();
        // The account is set up through CODES and then regOrBind, using the code sent to that
        // number, so the wxid is bound before WeChat replies.
        Backstage.reply(cb -> com.wk.mobilesign.http.SendRequest.CODES("13900001302", "", "", "0", cb));
        Backstage.reply(cb -> com.wk.mobilesign.http.SendRequest.regOrBind("13900001302",
                Backend.codeSentTo("13900001302"), "pwd", "wx-bound", "", cb));
        weChatReplies("wx-bound");
        Backstage.started(MainActivity.class);
        assertEquals("13900001302", SPUtils.getString("phoneNumber", ""));
        assertEquals("wx-bound", SPUtils.getString("wxid", ""));
    }

    @Test
    public void anUnboundWeChatUserBindsAPhoneNumber() throws Exception {
        weChatReplies("wx-new");
        Intent bind = Backstage.started(Register3Activity.class);
        assertEquals(1, bind.getIntExtra("fromType", 0));
        assertEquals("wx-new", bind.getStringExtra("wxid"));
    }
}
