/*
 * Turns a WeChat login authorization into an app login. initData and onNewIntent pass the
 * launching intent to the shared iwxapi, which calls back onReq or onResp. Any intent it cannot
 * handle, and any response that is not an auth result, closes the activity. An accepted auth code
 * goes to the server through wxLogin. The server's reply either stores the user's fields and opens
 * MainActivity, sends an unbound account to phone binding, or shows the server message. Every path
 * ends in finish(), so the page never stays on screen.
 */
package com.mobilesign.zzq.wxapi;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mobilesign.zzq.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.wk.mobilesign.activity.Login.LoginActivity;
import com.wk.mobilesign.activity.Login.Register3Activity;
import com.wk.mobilesign.activity.MainActivity;
import com.wk.mobilesign.application.MyApplication;
import com.wk.mobilesign.baseUI.BaseActivity;
import com.wk.mobilesign.http.MOkCallBack;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesign.utils.SPUtils;
import com.wk.mobilesignaar.bean.LoginBean;

/**
 * 微信回调页：微信按约定调起 <包名>.wxapi.WXEntryActivity，交回登录授权（SendAuth）的结果。
 * 授权成功后用 code 调微信登录接口：已绑定手机号的用户像 LoginActivity 一样登录进入首页，
 * 未绑定的用户到 Register3Activity 绑定手机号（fromType 1）。
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    //微信号还没有绑定手机号
    private static final int STATUS_UNBOUND = 2;

    @Override
    public int intiLayout() {
        return R.layout.activity_wx_entry;
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
        // handleIntent returns false when the intent is not a WeChat callback, and then there is
        // nothing for this page to do.
        if (!MyApplication.iwxapi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() pointing at the newest callback when the existing instance
        // is reused.
        setIntent(intent);
        if (!MyApplication.iwxapi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests started from the WeChat side are not served here; the page just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only SendAuth responses carry a login code; any other response type closes the page.
        if (baseResp.getType() != ConstantsAPI.COMMAND_SENDAUTH) {
            finish();
            return;
        }
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // The cast relies on the type check above.
                wxLogin(((SendAuth.Resp) baseResp).code);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Toast.makeText(this, "已取消微信登录", Toast.LENGTH_LONG).show();
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Toast.makeText(this, "微信授权被拒绝", Toast.LENGTH_LONG).show();
                finish();
                break;
            default:
                Toast.makeText(this, "微信登录失败", Toast.LENGTH_LONG).show();
                finish();
                break;
        }
    }

    private void wxLogin(String code) {
        // The dialog stays up until one of the two callbacks hides it.
        createMyDialog("请稍候···");
        showMyDialog();
        SendRequest.wxLogin(code, getString(R.string.ms_appid), new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                hideMyDialog();
                // A body containing an HTML tag is treated as an error page rather than JSON, so
                // it is never parsed.
                if (response.contains("html>")) {
                    Toast.makeText(WXEntryActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                // Status 0 is a logged-in user, STATUS_UNBOUND an account with no phone yet, and
                // anything else shows the server's msg.
                LoginBean loginBean = JSON.parseObject(response, LoginBean.class);
                if (loginBean.getStatus() == 0) {
                    // The body is parsed a second time as a raw object because phoneNumber is read
                    // from the data object directly, not from the bean.
                    login(loginBean, JSON.parseObject(response).getJSONObject("data"));
                } else if (loginBean.getStatus() == STATUS_UNBOUND) {
                    //绑定手机号，绑定后重新调起微信登录
                    startActivity(new Intent(WXEntryActivity.this, Register3Activity.class)
                            .putExtra("fromType", 1)
                            .putExtra("wxid", loginBean.getData().getWxid()));
                } else {
                    // Concatenating with "" shows "null" instead of throwing when msg is missing.
                    Toast.makeText(WXEntryActivity.this, "" + loginBean.getMsg(), Toast.LENGTH_LONG).show();
                }
                // Reached for all three statuses, so the page closes after starting the next
                // screen or showing the message.
                finish();
            }

            @Override
            public void onFailure(Throwable e) {
                hideMyDialog();
                // The failure is only logged and toasted; no retry is attempted.
                Log.e("wkFailure", e.toString());
                Toast.makeText(WXEntryActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    /**
     * 与 LoginActivity 登录成功时保存同样的用户信息，再进入首页
     */
    private void login(LoginBean loginBean, JSONObject data) {
        SPUtils.setString("phoneNumber", data.getString("phoneNumber"));
        SPUtils.setString("userIdentity", loginBean.getData().getUserIdentity());
        SPUtils.setString("userId", loginBean.getData().getUserId());
        SPUtils.setString("passCode", loginBean.getData().getPassCode());
        SPUtils.setString("idCardName", loginBean.getData().getName());
        SPUtils.setString("idCardNumber", loginBean.getData().getIdCard());
        // An empty or missing iscompany is stored as "0", so readers of isCompany always find a
        // value.
        if (!TextUtils.isEmpty(loginBean.getData().getIscompany())) {
            SPUtils.setString("isCompany", loginBean.getData().getIscompany());
        } else {
            SPUtils.setString("isCompany", "0");
        }
        SPUtils.setString("companyName", loginBean.getData().getCompanyName());
        SPUtils.setString("wxid", loginBean.getData().getWxid());
        SPUtils.setInt("isAutoLogin", 1);

        MyApplication application = (MyApplication) getApplication();
        // The application-wide login flag is set before MainActivity starts.
        application.setLogin(true);

        //登录页上分享进来、等待打开的文件
        Intent intent = new Intent(this, MainActivity.class);
        if (!TextUtils.isEmpty(application.getSrcFilePath())) {
            // The pending path is passed on but not cleared from the application here.
            intent.putExtra("ShareActivity", 1).putExtra("srcFilePath", application.getSrcFilePath());
        }
        startActivity(intent);
        // LoginActivity exposes a static reference to itself; finishing it when set keeps the
        // login page from sitting under MainActivity in the back stack.
        if (LoginActivity.loginActivity != null) {
            LoginActivity.loginActivity.finish();
        }
    }
}
