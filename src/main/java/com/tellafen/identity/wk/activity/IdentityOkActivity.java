/*
 * Runs the verification-code step of an identity check. The user requests a code for phoneNumber,
 * types it in, and the screen submits a person verification; for company checks it then submits a
 * company verification. Every network call runs on a new background thread and reports back
 * through SendMessage to a Handler, which shows toasts, starts the resend countdown, or launches
 * the company step. Each request has two variants chosen by isUseOneApi(): a plain form post of
 * URL-encoded JSON to getBaseUrl() with getHeaders(), or a local post whose data is DES-encrypted
 * with the app key and signed with MD5 of ciphertext plus key. The order field links the steps,
 * and outcomes end in GoToResult, which hands a JSON result to AuthMsgActivity and finishes this
 * screen.
 */
package com.tellafen.identity.wk.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.idl.face.platform.utils.MD5Utils;
import com.tellafen.identity.R;
import com.tellafen.identity.model.CorpInfoModel;
import com.tellafen.identity.util.DES;
import com.tellafen.identity.util.LogUtil;
import com.tellafen.identity.wk.utils.CountDownTimerUtils;
import com.tellafen.identity.wk.utils.PublicStaticData;
import com.tellafen.identity.wk.utils.WKUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentityOkActivity extends WKBaseActivity {

    /**
     * Message codes for handler. NEXT_STEP starts the company verification with the person order,
     * TOAST_STEP shows msg.obj as a toast, and COUNT_DOWN_STEP starts the resend countdown; any
     * unknown code falls into the toast case.
     */
    private final static int NEXT_STEP = 11001;
    private final static int TOAST_STEP = 11002;
    private final static int COUNT_DOWN_STEP = 11003;
    private EditText et_checkcode;
    private Button bt_regetcode;
    /**
     * Read from the ITT_TYPE extra, default 0. The value 2 selects the company path: onCreate
     * loads corpInfoModel, and a successful person verification continues through NEXT_STEP
     * instead of finishing.
     */
    private int type;
    /**
     * order starts empty, is set from the code-request response, and is sent back in the person
     * verification; if no code request succeeded it goes out as an empty string.
     * identityComTypeChoose defaults to empty so the equals checks in the handler work when the
     * extra is absent.
     */
    private String phoneNumber, accountNo = "", order = "", identityTypeChoose,identityComTypeChoose="";
    private ProgressDialog progressDialog;
    /**
     * Set only when type is 2; the company verification methods dereference it and are reached
     * only through NEXT_STEP, which is sent only when type is 2.
     */
    private CorpInfoModel corpInfoModel;
    private TextView identity_ok;
    /**
     * Countdown on the resend button, created anew on each COUNT_DOWN_STEP and cancelled in
     * onDestroy.
     */
    private CountDownTimerUtils mCountDownTimerUtilsOk;

    /**
     * Reads the launch extras and wires the two buttons, leaving all network work to background
     * threads started from the click handlers, because every request below uses OkHttp's blocking
     * execute().
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identity_code);
        // Overwritten only when the extra exists, so otherwise identityComTypeChoose keeps its
        // empty default and the handler starts no company step.
        if (getIntent().hasExtra("identity_company_config")) {
            identityComTypeChoose = getIntent().getStringExtra("identity_company_config");
        }
        identityTypeChoose = getIntent().getStringExtra("PERSON_IDENTITY_TYPE");
        phoneNumber = getIntent().getStringExtra("smsPhoneNumber");
        accountNo = getIntent().getStringExtra("accountNo");
        type = getIntent().getIntExtra("ITT_TYPE", 0);
        if (type == 2) {
            corpInfoModel = (CorpInfoModel) getIntent().getSerializableExtra("ITT_MODEL");
        }
        initProgressDialog();
        bt_regetcode = findViewById(R.id.bt_regetcode);
        et_checkcode = findViewById(R.id.et_checkcode);
        identity_ok = findViewById(R.id.identity_ok);
        identity_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty code field stops here with a toast, before the dialog is shown or any
                // request starts.
                if (TextUtils.isEmpty(et_checkcode.getText())) {
                    Toast.makeText(IdentityOkActivity.this, "请输入验证码", Toast.LENGTH_LONG).show();
                    return;
                }
                // The dialog is not cancelable, so it stays up until a request path calls
                // dialogCancel.
                progressDialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Both variants read order, the entered code and PublicStaticData, and
                        // report back only through SendMessage or GoToResult.
                        if (isUseOneApi()) {
                            authPerson(identityTypeChoose);
                        } else {
                            authPersonLocal(identityTypeChoose);
                        }
                    }
                }).start();
            }
        });
        bt_regetcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resending follows the same background-thread pattern; on success the request
                // stores a new order, which the next verification sends.
                progressDialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (isUseOneApi()) {
                            GetCode(identityTypeChoose);
                        } else {
                            GetCodeLocal(identityTypeChoose);
                        }

                    }
                }).start();
            }
        });
    }

    /**
     * The user cannot dismiss this dialog, so request paths close it through dialogCancel.
     */
    private void initProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("请稍候...");
        progressDialog.setCancelable(false);
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so it no longer ticks against bt_regetcode after the activity is
        // gone; the timer exists only once a code has been sent.
        if (mCountDownTimerUtilsOk != null) {
            mCountDownTimerUtilsOk.cancel();
        }
        super.onDestroy();
    }

    /**
     * Built during field initialisation on the thread that creates the activity, so handleMessage
     * runs there and can touch views and show toasts while the request threads post to it through
     * SendMessage.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every sender puts a String in obj, so the cast holds; for COUNT_DOWN_STEP the text
            // is ignored and a fixed toast is shown.
            final String message = (String) msg.obj;
            switch (msg.what) {
                case TOAST_STEP:
                default:
                    Toast.makeText(IdentityOkActivity.this, message, Toast.LENGTH_LONG).show();
                    break;
                case NEXT_STEP:
                    // The company request is itself blocking network work, so it runs on a new
                    // thread rather than on the handler's thread; message carries the order
                    // returned by the person verification.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Only FAREN and MONEY start a request; for any other value, including
                            // the empty default, nothing follows the person verification.
                            if (identityComTypeChoose.equals("FAREN")) {
                                if (isUseOneApi()) {
                                    AuthCompanyByFaRen(message);
                                } else {
                                    AuthCompanyFaRenLocal(message);
                                }
                            } else if (identityComTypeChoose.equals("MONEY")) {
                                if (isUseOneApi()) {
                                    AuthCompanyByPayMoney(message);
                                } else {
                                    AuthCompanyPayMoneyLocal(message);
                                }
                            }

                        }
                    }).start();
                    break;
                case COUNT_DOWN_STEP:
                    Toast.makeText(IdentityOkActivity.this, "验证码已发送！", Toast.LENGTH_LONG).show();
                    // 60 seconds in total with 1-second ticks (1 * 60 * 1000 = 60000 ms), applied
                    // to bt_regetcode.
                    mCountDownTimerUtilsOk = new CountDownTimerUtils(bt_regetcode, 1 * 60 * 1000, 1000);
                    mCountDownTimerUtilsOk.start();
                    break;
            }

        }
    };

    /**
     * Requests a verification code through the remote API. It builds a JSON body, URL-encodes it,
     * and posts it as form field data with api set to prepare. When both the outer and the inner
     * status are 1 and the inner order is non-empty, it stores order and sends COUNT_DOWN_STEP.
     * Failures become TOAST_STEP messages; this method never calls GoToResult, so the user stays
     * on this screen.
     */
    private void GetCode(String type) {
        JSONObject mJsonObject = new JSONObject();
        try {
            // PHONE and BANK pick verifyType 107 or 109; any other value leaves verifyType out of
            // the body.
            if (type.equals("PHONE")) {
                mJsonObject.put("verifyType", "107");
            } else if (type.equals("BANK")) {
                mJsonObject.put("verifyType", "109");
            }
            mJsonObject.put("mobile", phoneNumber);
            // The unique id is generated once and kept in PublicStaticData.UUID, so later
            // requests, including the company money check, send the same value.
            if (TextUtils.isEmpty(PublicStaticData.UUID)) {
                PublicStaticData.UUID = WKUtils.getUUId();
            }
            mJsonObject.put("uniqueId", PublicStaticData.UUID);
            // Each request carries a fresh random nonce and the current time in milliseconds as a
            // decimal string.
            String nonce = java.util.UUID.randomUUID().toString();
            mJsonObject.put("timeStamp", Long.toString(new Date().getTime()));
            mJsonObject.put("nonce", nonce);
            String strings = mJsonObject.toString();
            // The JSON text is URL-encoded before it goes into the form, and the response data
            // field is decoded the same way below. UTF-8 is a required charset, so the catch is
            // not expected to run.
            try {
                strings = URLEncoder.encode(strings, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            HashMap<String, String> paramsHm = new HashMap<String, String>();
            paramsHm.put("data", strings);
            paramsHm.put("api", "prepare");
            // addParams returns the map that is actually posted, which is why it is null-checked
            // before the form is built.
            HashMap<String, String> params = addParams(paramsHm);

            String mBaseUrl = getBaseUrl();
            OkHttpClient mOkHttpClient = createOkHttpClient();
            FormBody.Builder mFormBody = new FormBody.Builder();
            // Null or empty values are left out of the form rather than sent as empty fields;
            // field order follows HashMap iteration and is not fixed.
            if (params != null && params.size() > 0) {
                Set<String> set = params.keySet();
                for (String key : set) {
                    String mNewLineStr = params.get(key);
                    if (!TextUtils.isEmpty(mNewLineStr)) {
                        mFormBody.add(key, params.get(key));
                    }
                }
            }
            RequestBody mRequestBody = mFormBody.build();
            Request mRequest = new Request.Builder().url(mBaseUrl).headers(getHeaders())
                    .post(mRequestBody).build();
            Call mCall = mOkHttpClient.newCall(mRequest);
            try {
                // execute() blocks this background thread until the response arrives; connection
                // and read failures arrive as IOException and are shown as a toast.
                Response mResponse = mCall.execute();
                if (mResponse.isSuccessful()) {
                    // The dialog closes as soon as any HTTP success arrives, before the body is
                    // parsed.
                    dialogCancel();
                    // string() reads the whole body and closes it, which is why only the
                    // unsuccessful branch closes the response explicitly.
                    String strRestult = mResponse.body().string();
                    LogUtil.e("h-个-res", "" + strRestult);
                    if (!TextUtils.isEmpty(strRestult)) {
                        try {
                            JSONObject mJsonObject2 = new JSONObject(strRestult);
                            int statusJson = mJsonObject2.optInt("status");
                            // The response has two layers: an outer status, then data holding
                            // URL-encoded JSON with its own status, order and msg. Example: outer
                            // status 1 with data decoding to status 1 and a non-empty order stores
                            // that order; inner status 0 shows its msg instead.
                            if (statusJson == 1) {
                                // getString throws when data is missing, and the JSONException
                                // handler below only prints it.
                                String dataJson = mJsonObject2.getString("data");
                                try {
                                    dataJson = java.net.URLDecoder.decode(dataJson, "utf-8");
                                    JSONObject ini_data = new JSONObject(dataJson);
                                    int status_ini = ini_data.optInt("status");
                                    if (status_ini == 1) {
                                        String order_ini = ini_data.optString("order");
                                        // An inner success with an empty order shows nothing and
                                        // starts no countdown.
                                        if (!TextUtils.isEmpty(order_ini)) {
                                            order = order_ini;
                                            SendMessage(COUNT_DOWN_STEP, "验证码已发送！");
                                        }

                                    } else {
                                        String msg_ini = ini_data.optString("msg");
                                        SendMessage(TOAST_STEP, msg_ini);
                                    }
                                } catch (Exception e) {
                                    // Failures while decoding or parsing data are only printed;
                                    // the dialog is already closed and no message reaches the
                                    // user.
                                    e.printStackTrace();
                                }
                            } else {
                                String msg = mJsonObject2.optString("msg");
                                SendMessage(TOAST_STEP, msg);
                            }
                        } catch (JSONException e) {
                            // A body that is not JSON is only printed, with no toast.
                            e.printStackTrace();

                        }

                    } else {
                        SendMessage(TOAST_STEP, "请求失败");
                    }
                } else {
                    // For a non-2xx reply the unread response is closed and a generic failure
                    // toast follows.
                    mResponse.close();
                    dialogCancel();
                    SendMessage(TOAST_STEP, "请求失败");
                }
            } catch (IOException e) {
                e.printStackTrace();
                dialogCancel();
                SendMessage(TOAST_STEP, "网络请求异常：" + e.getMessage() + "");
            }
        } catch (JSONException e) {
            // Reached only if building the JSON body fails; it is only printed.
            e.printStackTrace();
        }
    }

    /**
     * Submits the person verification through the remote API, sending the entered code, the order
     * from GetCode and the identity data in PublicStaticData with api verify. A verified result
     * either passes the returned order to the company step when type is 2 or finishes with
     * returnCode 0000 and the order as secondVerifyCode. Server refusals finish with 0111 and the
     * server msg; only transport and body-building failures stay on this screen as toasts.
     */
    public void authPerson(String identityTypeChoose) {
        JSONObject mJsonObject = new JSONObject();
        try {
            // BANK also sends accountNo from the intent; PHONE sends only verifyType.
            if (identityTypeChoose.equals("PHONE")) {
                mJsonObject.put("verifyType", "107");
            } else if (identityTypeChoose.equals("BANK")) {
                mJsonObject.put("verifyType", "109");
                mJsonObject.put("accountNo", accountNo);
            }
            mJsonObject.put("order", order);
            mJsonObject.put("name", PublicStaticData.idcardName);
            mJsonObject.put("idcard", PublicStaticData.idcardNumber);
            mJsonObject.put("verifyCode", et_checkcode.getText());
            // The ID card images are added only when present, so a flow without them sends neither
            // key.
            if (!TextUtils.isEmpty(PublicStaticData.idcardFront)) {
                mJsonObject.put("idcardInfoB64", PublicStaticData.idcardFront);
            }
            if (!TextUtils.isEmpty(PublicStaticData.idcardBack)) {
                mJsonObject.put("idcardEmblemB64", PublicStaticData.idcardBack);
            }
            String nonce = java.util.UUID.randomUUID().toString();
            mJsonObject.put("timeStamp", Long.toString(new Date().getTime()));
            mJsonObject.put("nonce", nonce);
            String strings = mJsonObject.toString();
            LogUtil.e("h-个", strings);
            try {
                strings = URLEncoder.encode(strings, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            LogUtil.e("h-个-en", strings);

            HashMap<String, String> paramsHm = new HashMap<String, String>();
            paramsHm.put("data", strings);
            paramsHm.put("api", "verify");
            HashMap<String, String> params = addParams(paramsHm);

            OkHttpClient mOkHttpClient = createOkHttpClient();
            FormBody.Builder mFormBody = new FormBody.Builder();
            if (params != null && params.size() > 0) {
                Set<String> set = params.keySet();
                for (String key : set) {
                    String mNewLineStr = params.get(key);
                    if (!TextUtils.isEmpty(mNewLineStr)) {
                        mFormBody.add(key, params.get(key));
                    }
                }
            }

            String mBaseUrl = getBaseUrl();
            RequestBody mRequestBody = mFormBody.build();
            Request mRequest = new Request.Builder().url(mBaseUrl).headers(getHeaders())
                    .post(mRequestBody).build();
            Call mCall = mOkHttpClient.newCall(mRequest);
            try {
                Response mResponse = mCall.execute();
                if (mResponse.isSuccessful()) {
                    dialogCancel();
                    String strRestult = mResponse.body().string();
                    LogUtil.e("h-个-res", "" + strRestult);
                    if (!TextUtils.isEmpty(strRestult)) {
                        try {
                            JSONObject mJsonObject2 = new JSONObject(strRestult);
                            int statusJson = mJsonObject2.optInt("status");
                            if (statusJson == 1) {
                                String dataJson = mJsonObject2.getString("data");
                                // sign is read from the outer response and used only when
                                // isBackDataSignature() is true.
                                String sign = mJsonObject2.optString("sign", "");
                                String dataJson_new = "";
                                try {
                                    // A decoding failure ends the method with no message; the
                                    // dialog has already been closed above.
                                    dataJson_new = java.net.URLDecoder.decode(dataJson, "utf-8");

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return;
                                }
                                try {
                                    LogUtil.e("h-个-res", "" + dataJson_new);
                                    JSONObject mJsonObject_authPerson = new JSONObject(dataJson_new);
                                    int status_authPerson = mJsonObject_authPerson.optInt("status");

                                    JSONObject mJsonObject3 = new JSONObject();
                                    // Every branch below needs a non-empty inner order. Without
                                    // one, the result is 0111 with the server msg, or a default
                                    // text about the empty order.
                                    String order_authPerson = mJsonObject_authPerson.optString("order", "");
                                    if (!TextUtils.isEmpty(order_authPerson)) {
                                        mJsonObject3.put("secondVerifyCode", order_authPerson);
                                        if (status_authPerson == 1) {
                                            // For company checks the person order goes to the
                                            // handler as NEXT_STEP instead of finishing, and no
                                            // result is produced here.
                                            if (type == 2) {
                                                SendMessage(NEXT_STEP, order_authPerson);
                                            } else {
                                                // When enabled, the result also carries the outer
                                                // dataSignature, the decoded inner JSON as
                                                // dataPlainText, the outer sign, and the whole raw
                                                // response as dataResult.
                                                if (isBackDataSignature()) {
                                                    String dataSignature = mJsonObject2.optString("dataSignature", "");
                                                    LogUtil.e("h-个-res", "" + dataSignature);

                                                    mJsonObject3.put("dataSignature", dataSignature);
                                                    mJsonObject3.put("dataPlainText", dataJson_new);
                                                    mJsonObject3.put("sign", sign);
                                                    mJsonObject3.put("dataResult", strRestult);
                                                }
                                                mJsonObject3.put("returnCode", "0000");
                                                mJsonObject3.put("returnMessage", "认证成功");
                                                GoToResult(mJsonObject3.toString());
                                            }
                                        } else {
                                            // An inner status other than 1 still has an order, so
                                            // the result keeps secondVerifyCode alongside 0111 and
                                            // the server msg.
                                            String msg_authPerson = mJsonObject_authPerson.optString("msg", "");
                                            mJsonObject3.put("returnCode", "0111");
                                            mJsonObject3.put("returnMessage", msg_authPerson);
                                            GoToResult(mJsonObject3.toString());
                                        }
                                    } else {
                                        String msg_authPerson = mJsonObject_authPerson.optString("msg", "订单号order为空");
                                        GoToResult(GetResultJson("0111", msg_authPerson));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // An outer status other than 1 finishes with 0111 and the outer
                                // msg, which defaults to an empty string.
                                String msg = mJsonObject2.optString("msg", "");
                                GoToResult(GetResultJson("0111", msg));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        // An empty body after HTTP success finishes as 0111 instead of showing a
                        // toast, unlike GetCode.
                        GoToResult(GetResultJson("0111", "请求失败!"));
                    }
                } else {
                    // Non-2xx replies and IO failures stay on this screen with a toast, so the
                    // user can try again.
                    mResponse.close();
                    dialogCancel();
                    SendMessage(TOAST_STEP, "网络请求失败");
                }
            } catch (IOException e) {
                e.printStackTrace();
                dialogCancel();
                SendMessage(TOAST_STEP, "网络请求异常：" + e.getMessage() + "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dialogCancel();
            SendMessage(TOAST_STEP, "网络请求异常：" + e.getMessage() + "");
        }
    }

    /**
     * 法人认证
     */
    public void AuthCompanyByFaRen(String personIdentityOrder) {
        // Runs on the thread started by the NEXT_STEP handler, with the order from the person
        // verification. It sends the company name, uscc and optional licence image with verifyType
        // 300 and api verify to the remote API. A decoded inner response with an order finishes
        // through GoToResult, with 0000 for inner status 1 and 0111 plus the server msg otherwise.
        // The outer catch turns any other failure, such as a null corpInfoModel, into a toast.
        HashMap<String, String> map = new HashMap<>();
        try {
            JSONObject mJsonObject = new JSONObject();
            mJsonObject.put("verifyType", "300");
            mJsonObject.put("coName", corpInfoModel.getCorpname());
            mJsonObject.put("uscc", corpInfoModel.getUscc());
            // personOrder ties this request to the person verification that just succeeded.
            mJsonObject.put("personOrder", personIdentityOrder);
            if (!TextUtils.isEmpty(corpInfoModel.getLicenseSmall())) {
                mJsonObject.put("licenseB64", corpInfoModel.getLicenseSmall());
            }
            String nonce = java.util.UUID.randomUUID().toString();
            mJsonObject.put("timeStamp", Long.toString(new Date().getTime()));
            mJsonObject.put("nonce", nonce);
            String strings = mJsonObject.toString();
            LogUtil.e("h-fa-dt", strings);
            try {
                strings = URLEncoder.encode(strings, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            LogUtil.e("h-fa-dt-en", strings);
            map.put("data", strings);
            map.put("api", "verify");
            // map is replaced by whatever addParams returns, hence the null check before the form
            // is built.
            map = addParams(map);
            OkHttpClient mOkHttpClient = createOkHttpClient();
            FormBody.Builder mFormBody = new FormBody.Builder();
            if (map != null && map.size() > 0) {
                Set<String> set = map.keySet();
                for (String key : set) {
                    String mNewLineStr = map.get(key);
                    if (!TextUtils.isEmpty(mNewLineStr)) {
                        mFormBody.add(key, map.get(key));
                    }
                }
            }
            String mBaseUrl = getBaseUrl();
            RequestBody mRequestBody = mFormBody.build();
            Request mRequest = new Request.Builder().url(mBaseUrl).headers(getHeaders())
                    .post(mRequestBody).build();
            Call mCall = mOkHttpClient.newCall(mRequest);
            try {
                Response mResponse = mCall.execute();
                if (mResponse.isSuccessful()) {
                    dialogCancel();
                    String strRestult = mResponse.body().string();
                    LogUtil.e("h-fa-res", strRestult);
                    // An empty body finishes as 0111, while unreadable JSON further down produces
                    // a toast instead.
                    if (TextUtils.isEmpty(strRestult)) {
                        GoToResult(GetResultJson("0111", "请求失败!"));
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(strRestult);

                            int status = jsonObject.optInt("status");
                            if (status == 1) {
                                String dt = jsonObject.getString("data");
                                String sign = jsonObject.optString("sign", "");
                                try {
                                    // data is URL-decoded here; the inner JSON holds the status,
                                    // order and msg used below.
                                    dt = URLDecoder.decode(dt, "utf-8");
                                    LogUtil.e("h-fa-res", "" + dt);
                                    JSONObject jsd = new JSONObject(dt);
                                    int s = jsd.optInt("status");
                                    JSONObject jsonObject3 = new JSONObject();
                                    String order = jsd.optString("order", "");
                                    if (!TextUtils.isEmpty(order)) {
                                        jsonObject3.put("secondVerifyCode", order);
                                        // No further step follows here: both inner outcomes
                                        // produce a result carrying the order as secondVerifyCode.
                                        if (s == 1) {
                                            jsonObject3.put("returnCode", "0000");
                                            jsonObject3.put("returnMessage", "认证成功");
                                            // The extra signature fields follow the same rule as
                                            // in authPerson: outer dataSignature and sign, the
                                            // decoded data, and the raw response.
                                            if (isBackDataSignature()) {
                                                String dataSignature = jsonObject.optString("dataSignature", "");
                                                jsonObject3.put("dataSignature", dataSignature);
                                                jsonObject3.put("dataPlainText", dt);
                                                jsonObject3.put("sign", sign);
                                                jsonObject3.put("dataResult", strRestult);
                                            }
                                        } else {
                                            String msg = jsd.optString("msg", "");
                                            jsonObject3.put("returnCode", "0111");
                                            jsonObject3.put("returnMessage", msg);
                                        }
                                        GoToResult(jsonObject3.toString());
                                    } else {
                                        String msg = jsd.optString("msg", "订单号order为空");
                                        GoToResult(GetResultJson("0111", msg));
                                    }
                                } catch (Exception e) {
                                    // Decode or parse failures inside data are only printed;
                                    // neither a result nor a toast follows.
                                    e.printStackTrace();
                                }
                            } else {
                                String msg = jsonObject.optString("msg", "");
                                GoToResult(GetResultJson("0111", msg));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            SendMessage(TOAST_STEP, "数据解析失败");
                        }
                    }
                } else {
                    mResponse.close();
                    dialogCancel();
                    SendMessage(TOAST_STEP, "网络请求失败");
                }
            } catch (IOException e) {
                e.printStackTrace();
                SendMessage(TOAST_STEP, "网络请求异常：" + e.getMessage() + "");
            }
        } catch (Exception e) {
            // Catches anything else thrown while building or sending, such as a JSONException from
            // put or a runtime exception, and reports it as a toast.
            SendMessage(TOAST_STEP, "网络请求异常：" + e.getMessage() + "");
        }
    }

    /**
     * 对公账户认证
     */
    public void AuthCompanyByPayMoney(String personIdentityOrder) {
        // Follows the same remote request and response handling as AuthCompanyByFaRen, but uses
        // verifyType 301, adds the shared unique id and the company bank account fields, and turns
        // a successful inner status into returnCode 1001 instead of 0000. No signature fields are
        // added to its results.
        HashMap<String, String> map = new HashMap<>();
        try {
            JSONObject mJsonObject = new JSONObject();
            mJsonObject.put("verifyType", "301");
            mJsonObject.put("personOrder", personIdentityOrder);
            // Reuses, or creates on first use, the same shared unique id that the code request
            // sends.
            if (TextUtils.isEmpty(PublicStaticData.UUID)) {
                PublicStaticData.UUID = WKUtils.getUUId();
            }
            mJsonObject.put("uniqueId", PublicStaticData.UUID);
            mJsonObject.put("coName", corpInfoModel.getCorpname());
            mJsonObject.put("uscc", corpInfoModel.getUscc());
            if (!TextUtils.isEmpty(corpInfoModel.getLicenseSmall())) {
                mJsonObject.put("licenseB64", corpInfoModel.getLicenseSmall());
            }
            mJsonObject.put("accountName", corpInfoModel.getAccountname());
            mJsonObject.put("accountNum", corpInfoModel.getBankaccount());
            mJsonObject.put("bankCreate", corpInfoModel.getBanktype());
            //法定代表人的姓名
            if ("2".equals(corpInfoModel.getBankListType())) {
                // These three fields are added only when getBankListType() is the string 2; for
                // other values the body carries just the account name, number and bank.
                mJsonObject.put("name", corpInfoModel.getFaRenName());
                mJsonObject.put("bankProvince", corpInfoModel.getBankProvince());
                mJsonObject.put("bankCity", corpInfoModel.getBankCity());
            }

            String nonce = UUID.randomUUID().toString();
            mJsonObject.put("timeStamp", Long.toString(new Date().getTime()));
            mJsonObject.put("nonce", nonce);
            String strings = mJsonObject.toString();
            LogUtil.e("h-mo-dt", strings);
            try {
                strings = URLEncoder.encode(strings, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            LogUtil.e("h-mo-dt-en", strings);

            map.put("data", strings);
            map.put("api", "verify");
            map = addParams(map);
            OkHttpClient mOkHttpClient = createOkHttpClient();
            FormBody.Builder mFormBody = new FormBody.Builder();
            if (map != null && map.size() > 0) {
                Set<String> set = map.keySet();
                for (String key : set) {
                    String mNewLineStr = map.get(key);
                    if (!TextUtils.isEmpty(mNewLineStr)) {
                        mFormBody.add(key, map.get(key));
                    }
                }
            }
            String mBaseUrl = getBaseUrl();
            RequestBody mRequestBody = mFormBody.build();
            Request mRequest = new Request.Builder().url(mBaseUrl).headers(getHeaders())
                    .post(mRequestBody).build();
            Call mCall = mOkHttpClient.newCall(mRequest);
            try {
                Response mResponse = mCall.execute();
                if (mResponse.isSuccessful()) {
                    dialogCancel();
                    String strRestult = mResponse.body().string();
                    LogUtil.e("h-mo-res", strRestult);
                    if (TextUtils.isEmpty(strRestult)) {
                        GoToResult(GetResultJson("0111", "请求失败!"));
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(strRestult);

                            int status = jsonObject.optInt("status");
                            if (status == 1) {
                                String dt = jsonObject.getString("data");
                                String sign = jsonObject.optString("sign", "");
                                try {
                                    dt = URLDecoder.decode(dt, "utf-8");
                                    LogUtil.e("h-mo-res", "" + dt);
                                    JSONObject jsd = new JSONObject(dt);
                                    int s = jsd.optInt("status");
                                    JSONObject jsonObject3 = new JSONObject();
                                    String order = jsd.optString("order", "");
                                    if (!TextUtils.isEmpty(order)) {
                                        jsonObject3.put("secondVerifyCode", order);
                                        if (s == 1) {
                                            // Success here uses the distinct returnCode 1001,
                                            // paired with the server msg or, when that is absent,
                                            // a default text saying the transfer was made and the
                                            // amount is still to be verified.
                                            jsonObject3.put("returnCode", "1001");
                                            String msg = jsd.optString("msg", "打款成功，待进行金额验证");
                                            jsonObject3.put("returnMessage", msg);
                                        } else {
                                            String msg = jsd.optString("msg", "");
                                            jsonObject3.put("returnCode", "0111");
                                            jsonObject3.put("returnMessage", msg);
                                        }
                                        // Both inner outcomes finish through GoToResult with the
                                        // order as secondVerifyCode.
                                        GoToResult(jsonObject3.toString());
                                    } else {
                                        String msg = jsd.optString("msg", "订单号order为空");
                                        GoToResult(GetResultJson("0111", msg));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                String msg = jsonObject.optString("msg", "");
                                GoToResult(GetResultJson("0111", msg));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            SendMessage(TOAST_STEP, "数据解析失败");
                        }
                    }
                } else {
                    mResponse.close();
                    dialogCancel();
                    SendMessage(TOAST_STEP, "网络请求失败");
                }
            } catch (IOException e) {
                e.printStackTrace();
                dialogCancel();
                SendMessage(TOAST_STEP, "网络请求异常：" + e.getMessage() + "");
            }
        } catch (Exception e) {
            dialogCancel();
            SendMessage(TOAST_STEP, "网络请求异常：" + e.getMessage() + "");
        }
    }

    /**
     * Opens AuthMsgActivity with the result JSON in jbResult plus the context it needs: type,
     * identity_config, and for type 2 the company model and company config. It then finishes this
     * screen so that back navigation does not return to the code entry. It is called from the
     * request threads. Both branches of the identity_is_zzq_used check pass the same extras.
     */
    private void GoToResult(String result) {
        String ident_zzq = getResources().getString(R.string.identity_is_zzq_used);
        if ("1".equals(ident_zzq)) {
            Intent i = new Intent(IdentityOkActivity.this, AuthMsgActivity.class);
            i.putExtra("jbResult", result);
            i.putExtra("ITT_TYPE", type);

            // Extras are forwarded only when present, so absent keys stay absent on the next
            // screen.
            if (getIntent().hasExtra("identity_config")) {
                i.putExtra("identity_config", getIntent().getStringExtra("identity_config"));
            }
            if (type == 2) { //企业认证
                i.putExtra("ITT_MODEL", corpInfoModel);
                if (getIntent().hasExtra("identity_company_config")) {
                    i.putExtra("identity_company_config", getIntent().getStringExtra("identity_company_config"));
                }
            }
            i.putExtra("PERSON_IDENTITY_TYPE", identityTypeChoose);
            startActivity(i);
            finish();
        } else {
            Intent i = new Intent(IdentityOkActivity.this, AuthMsgActivity.class);
            i.putExtra("jbResult", result);
            i.putExtra("ITT_TYPE", type);
            if (getIntent().hasExtra("identity_config")) {
                i.putExtra("identity_config", getIntent().getStringExtra("identity_config"));
            }
            if (type == 2) { //企业认证
                i.putExtra("ITT_MODEL", corpInfoModel);
                if (getIntent().hasExtra("identity_company_config")) {
                    i.putExtra("identity_company_config", getIntent().getStringExtra("identity_company_config"));
                }
            }
            i.putExtra("PERSON_IDENTITY_TYPE", identityTypeChoose);
            startActivity(i);
            finish();
        }
    }

    /**
     * Used from the request threads; handleMessage receives the text as msg.obj on the handler's
     * thread and picks the action from mark.
     */
    private void SendMessage(int mark, String message) {
        Message msg = new Message();
        msg.obj = message;
        msg.what = mark;
        handler.sendMessage(msg);
    }

    /**
     * Builds the minimal result with only returnCode and returnMessage, used for failures that
     * have no order; if a put fails, the error is printed and whatever was added so far is
     * returned.
     */
    private String GetResultJson(String returnCode, String returnMessage) {
        JSONObject jsonObject3 = new JSONObject();
        try {
            jsonObject3.put("returnCode", returnCode);
            jsonObject3.put("returnMessage", returnMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject3.toString();
    }

    /**
     * True only when the is_back_data_signature resource is exactly 1; any other value leaves the
     * signature fields out of the results.
     */
    private boolean isBackDataSignature() {
        String res= getResources().getString(R.string.is_back_data_signature);
        if ("1".equals(res)) {
            return true;
        }else{
            return false;
        }
    }

    //---------------local start----------------

    private void GetCodeLocal(String type) {
        // Local variant of GetCode. The same body is URL-encoded, DES-encrypted with getAppKey(),
        // signed as MD5 of ciphertext plus key, and posted with encrypt 1 and appid to the
        // liveCode path under the configured base. The response is accepted only when its sign
        // matches MD5 of its data plus the key and its encrypt flag is 1; the decrypted payload is
        // then handled as in GetCode.
        JSONObject mJsonObject = new JSONObject();
        String appId = getAppId();
        String appKey = getAppKey();
        try {
            if (type.equals("PHONE")) {
                mJsonObject.put("verifyType", "107");
            } else if (type.equals("BANK")) {
                mJsonObject.put("verifyType", "109");
            }
            mJsonObject.put("mobile", phoneNumber);
            if (TextUtils.isEmpty(PublicStaticData.UUID)) {
                PublicStaticData.UUID = WKUtils.getUUId();
            }
            mJsonObject.put("uniqueId", PublicStaticData.UUID);
            String nonce = java.util.UUID.randomUUID().toString();
            mJsonObject.put("timeStamp", Long.toString(new Date().getTime()));
            mJsonObject.put("nonce", nonce);
            String strings = mJsonObject.toString();
            try {
                strings = URLEncoder.encode(strings, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            try {
                strings = DES.encrypt(strings, appKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The signature covers the encrypted text followed by the key, and the response is
            // checked the same way below; the steps must stay in the order encode, encrypt, sign.
            String sign = MD5Utils.encryption((strings + appKey).getBytes(Charset.forName("utf-8")));

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("encrypt", "1");
            map.put("appid", appId);
            map.put("sign", sign);
            map.put("data", strings);
            // addLocalParams returns the map that is posted.
            map = addLocalParams(map);
            // Turns the configured base into a root. The longer webService/interfaces is removed
            // before webService/interface so no trailing s is left; for example, a base ending in
            // /webService/interfaces becomes one ending in /, and i/v1/liveCode is appended to
            // that.
            String mBaseUrl = getResources().getString(R.string.interface_url_base).replaceAll("webService/interfaces", "").replaceAll("webService/interface", "");
            mBaseUrl += "i/v1/liveCode";
            OkHttpClient mOkHttpClient = createOkHttpClient();
            FormBody.Builder mFormBody = new FormBody.Builder();
            if (map != null && map.size() > 0) {
                Set<String> set = map.keySet();
                for (String key : set) {
                    String mNewLineStr = map.get(key);
                    if (!TextUtils.isEmpty(mNewLineStr)) {
                        mFormBody.add(key, map.get(key));
                    }
                }
            }
            RequestBody mRequestBody = mFormBody.build();
            // No getHeaders() are attached here; appid and sign travel in the form instead.
            Request mRequest = new Request.Builder().url(mBaseUrl).post(mRequestBody).build();
            Call mCall = mOkHttpClient.newCall(mRequest);
            try {
                Response mResponse = mCall.execute();
                if (mResponse.isSuccessful()) {
                    dialogCancel();
                    String strRestult = mResponse.body().string();
                    LogUtil.e("h-个-res", "" + strRestult);
                    if (!TextUtils.isEmpty(strRestult)) {
                        try {
                            JSONObject mJsonObject2 = new JSONObject(strRestult);
                            int statusJson = mJsonObject2.optInt("status");
                            if (statusJson == 1) {
                                // The flag is compared with the string 1; a missing or different
                                // value counts as unencrypted.
                                boolean encrypt = "1".equals(mJsonObject2.optString("encrypt"));
                                String data = mJsonObject2.getString("data");
                                String sign2 = mJsonObject2.getString("sign");
                                // Recomputes MD5 of the received data plus the key; on a mismatch
                                // a toast is shown and the payload is not decoded.
                                String tempStr = MD5Utils.encryption((data + appKey).getBytes(Charset.forName("utf-8")));
                                if (sign2.equals(tempStr)) {
                                    // Only encrypted payloads are processed; a matching sign with
                                    // encrypt not set to 1 ends with no message.
                                    if (encrypt) {
                                        try {
                                            // Reverses the request encoding: decrypt first, then
                                            // URL-decode, then parse.
                                            data = DES.decrypt(data, appKey);
                                            data = java.net.URLDecoder.decode(data, "utf-8");
                                            JSONObject ini_data = new JSONObject(data);
                                            int status_ini = ini_data.optInt("status");
                                            if (status_ini == 1) {
                                                String order_ini = ini_data.optString("order");
                                                if (!TextUtils.isEmpty(order_ini)) {
                                                    order = order_ini;
                                                    SendMessage(COUNT_DOWN_STEP, "验证码已发送！");
                                                }
                                            } else {
                                                String msg_ini = ini_data.optString("msg");
                                                SendMessage(TOAST_STEP, msg_ini);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    SendMessage(TOAST_STEP, "验签失败");
                                }
                            } else {
                                String msg = mJsonObject2.optString("msg");
                                SendMessage(TOAST_STEP, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        SendMessage(TOAST_STEP, "请求失败");
                    }
                } else {
                    // A non-2xx reply only closes the dialog, with no toast.
                    mResponse.close();
                    dialogCancel();
                }
            } catch (IOException e) {
                e.printStackTrace();
                dialogCancel();
                SendMessage(TOAST_STEP, "网络请求异常：" + e.getMessage() + "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //个人认证
    public void authPersonLocal(String identityTypeChoose) {
        // Local variant of authPerson. It sends the same body, encrypted and signed as in
        // GetCodeLocal, to i/v1/verify. After the response's sign and encrypt checks it follows
        // authPerson's branches, except that a sign mismatch finishes as 0111 and the optional
        // signature data is limited to dataSignature and the decrypted text.
        JSONObject mJsonObject = new JSONObject();
        String appId = getAppId();
        String appKey = getAppKey();
        try {
            if (identityTypeChoose.equals("PHONE")) {
                mJsonObject.put("verifyType", "107");
            } else if (identityTypeChoose.equals("BANK")) {
                mJsonObject.put("verifyType", "109");
                mJsonObject.put("accountNo", accountNo);
            }
            mJsonObject.put("order", order);
            mJsonObject.put("name", PublicStaticData.idcardName);
            mJsonObject.put("idcard", PublicStaticData.idcardNumber);
            mJsonObject.put("verifyCode", et_checkcode.getText());
            if (!TextUtils.isEmpty(PublicStaticData.idcardFront)) {
                mJsonObject.put("idcardInfoB64", PublicStaticData.idcardFront);
            }
            if (!TextUtils.isEmpty(PublicStaticData.idcardBack)) {
                mJsonObject.put("idcardEmblemB64", PublicStaticData.idcardBack);
            }
            String nonce = java.util.UUID.randomUUID().toString();
            mJsonObject.put("timeStamp", Long.toString(new Date().getTime()));
            mJsonObject.put("nonce", nonce);
            String strings = mJsonObject.toString();
            LogUtil.e("h-个", strings);
            try {
                strings = URLEncoder.encode(strings, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            LogUtil.e("h-个-en", strings);
            try {
                strings = DES.encrypt(strings, appKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.e("h-个-en", strings);
            // The signature input is the DES output plus the key, matching the check applied to
            // the response.
            String sign = MD5Utils.encryption((strings + appKey).getBytes(Charset.forName("utf-8")));
            LogUtil.e("h-个-en", sign);

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("encrypt", "1");
            map.put("appid", appId);
            map.put("sign", sign);
            map.put("data", strings);
            map = addLocalParams(map);
            OkHttpClient mOkHttpClient = createOkHttpClient();
            FormBody.Builder mFormBody = new FormBody.Builder();
            if (map != null && map.size() > 0) {
                Set<String> set = map.keySet();
                for (String key : set) {
                    String mNewLineStr = map.get(key);
                    if (!TextUtils.isEmpty(mNewLineStr)) {
                        mFormBody.add(key, map.get(key));
                    }
                }
            }
            // Same trimming of the base as in GetCodeLocal, with the verify path appended.
            String mBaseUrl = getResources().getString(R.string.interface_url_base).replaceAll("webService/interfaces", "").replaceAll("webService/interface", "");
            mBaseUrl += "i/v1/verify";
            LogUtil.e("h-个-url", "" + mBaseUrl);
            RequestBody mRequestBody = mFormBody.build();
            Request mRequest = new Request.Builder().url(mBaseUrl).post(mRequestBody).build();
            Call mCall = mOkHttpClient.newCall(mRequest);
            try {
                Response mResponse = mCall.execute();
                if (mResponse.isSuccessful()) {
                    dialogCancel();
                    String strRestult = mResponse.body().string();
                    LogUtil.e("h-个-res", "" + strRestult);
                    if (!TextUtils.isEmpty(strRestult)) {
                        try {
                            JSONObject mJsonObject2 = new JSONObject(strRestult);
                            int statusJson = mJsonObject2.optInt("status");
                            if (statusJson == 1) {
                                boolean encrypt = "1".equals(mJsonObject2.optString("encrypt"));
                                String data = mJsonObject2.getString("data");
                                String sign2 = mJsonObject2.getString("sign");
                                String tempStr = MD5Utils.encryption((data + appKey).getBytes(Charset.forName("utf-8")));
                                // A sign mismatch finishes with 0111 instead of a toast, so the
                                // user leaves this screen.
                                if (sign2.equals(tempStr)) {
                                    if (encrypt) {
                                        try {
                                            // The decrypted text is kept in dataDecrypt because
                                            // dataPlainText below uses it before URL-decoding,
                                            // unlike authPerson, which passes the decoded JSON.
                                            String dataDecrypt = DES.decrypt(data, appKey);
                                            data = java.net.URLDecoder.decode(dataDecrypt, "utf-8");
                                            LogUtil.e("h-个-res", "" + data);
                                            JSONObject authData = new JSONObject(data);
                                            int status_auth = authData.optInt("status");
                                            JSONObject mJsonObject3 = new JSONObject();
                                            String order_authPerson = authData.optString("order", "");
                                            if (!TextUtils.isEmpty(order_authPerson)) {
                                                mJsonObject3.put("secondVerifyCode", order_authPerson);
                                                if (status_auth == 1) {
                                                    // Same split as in authPerson: type 2 continues to
                                                    // the company step through NEXT_STEP, and other
                                                    // types finish with 0000.
                                                    if (type == 2) {
                                                        SendMessage(NEXT_STEP, order_authPerson);
                                                    } else {
                                                        if (isBackDataSignature()) {
                                                            String dataSignature = mJsonObject2.optString("dataSignature", "");
                                                            LogUtil.e("h-个-res", "" + dataSignature);
                                                            mJsonObject3.put("dataSignature", dataSignature);
                                                            mJsonObject3.put("dataPlainText", dataDecrypt);
                                                        }
                                                        mJsonObject3.put("returnCode", "0000");
                                                        mJsonObject3.put("returnMessage", "认证成功");
                                                        GoToResult(mJsonObject3.toString());
                                                    }
                                                } else {
                                                    String msg_authPerson = authData.optString("msg", "");
                                                    mJsonObject3.put("returnCode", "0111");
                                                    mJsonObject3.put("returnMessage", msg_authPerson);
                                                    GoToResult(mJsonObject3.toString());
                                                }
                                            } else {
                                                String msg_authPerson = authData.optString("msg", "订单号order为空");
                                                GoToResult(GetResultJson("0111", msg_authPerson));
                                            }

                                        } catch (Exception e) {
                                            // Failures while decrypting or parsing the payload are
                                            // only printed; no result follows.
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    GoToResult(GetResultJson("0111", "验签失败!"));
                                }
                            } else {
                                String msg = mJsonObject2.optString("msg");
                                GoToResult(GetResultJson("0111", msg));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Outer JSON that cannot be parsed, or that lacks the data or sign
                            // field, is reported as a toast.
                            SendMessage(TOAST_STEP, "数据解析异常");
                        }
                    } else {
                        GoToResult(GetResultJson("0111", "请求失败!"));
                    }
                } else {
                    mResponse.close();
                    dialogCancel();
                    SendMessage(TOAST_STEP, "网络请求失败");
                }
            } catch (IOException e) {
                e.printStackTrace();
                dialogCancel();
                SendMessage(TOAST_STEP, "网络请求异常：" + e.getMessage() + "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dialogCancel();
            SendMessage(TOAST_STEP, "请求异常：" + e.getMessage() + "");
        }
    }

    /**
     * Called from the request threads after an HTTP outcome; the isShowing check makes repeated
     * calls harmless.
     */
    private void dialogCancel() {
        if (progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    /**
     * 法人认证
     */
    public void AuthCompanyFaRenLocal(String personIdentityOrder) {
        // Local variant of AuthCompanyByFaRen. It is encrypted and signed as in GetCodeLocal and
        // posted to i/v1/verify, and the response is used only after the sign and encrypt checks.
        // Results follow the remote method, except that no signature fields are added and a sign
        // mismatch finishes as 0111.
        HashMap<String, String> map = new HashMap<>();
        String appId = getAppId();
        String appKey = getAppKey();
        try {
            JSONObject mJsonObject = new JSONObject();
            mJsonObject.put("verifyType", "300");
            mJsonObject.put("coName", corpInfoModel.getCorpname());
            mJsonObject.put("uscc", corpInfoModel.getUscc());
            mJsonObject.put("personOrder", personIdentityOrder);
            if (!TextUtils.isEmpty(corpInfoModel.getLicenseSmall())) {
                mJsonObject.put("licenseB64", corpInfoModel.getLicenseSmall());
            }
            String nonce = java.util.UUID.randomUUID().toString();
            mJsonObject.put("timeStamp", Long.toString(new Date().getTime()));
            mJsonObject.put("nonce", nonce);
            String strings = mJsonObject.toString();
            LogUtil.e("h-fa-dt", strings);
            try {
                strings = URLEncoder.encode(strings, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            LogUtil.e("h-fa-dt-en", strings);
            // The key comes from getAppKey(), read at the start; the same key later verifies and
            // decrypts the response.
            try {
                strings = DES.encrypt(strings, appKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.e("h-fa-dt-en", strings);
            String sign = MD5Utils.encryption((strings + appKey).getBytes(Charset.forName("utf-8")));
            LogUtil.e("h-fa-sign", sign);

            map.put("encrypt", "1");
            map.put("appid", appId);
            map.put("sign", sign);
            map.put("data", strings);

            map = addLocalParams(map);
            OkHttpClient mOkHttpClient = createOkHttpClient();
            FormBody.Builder mFormBody = new FormBody.Builder();
            if (map != null && map.size() > 0) {
                Set<String> set = map.keySet();
                for (String key : set) {
                    String mNewLineStr = map.get(key);
                    if (!TextUtils.isEmpty(mNewLineStr)) {
                        mFormBody.add(key, map.get(key));
                    }
                }
            }
            String mBaseUrl = getResources().getString(R.string.interface_url_base).replaceAll("webService/interfaces", "").replaceAll("webService/interface", "");  //配置的时候必须加"/"作为结束！！
            mBaseUrl += "i/v1/verify";
            LogUtil.e("h-fa-url", "" + mBaseUrl);
            RequestBody mRequestBody = mFormBody.build();
            Request mRequest = new Request.Builder().url(mBaseUrl).post(mRequestBody).build();
            Call mCall = mOkHttpClient.newCall(mRequest);
            try {
                Response mResponse = mCall.execute();
                if (mResponse.isSuccessful()) {
                    dialogCancel();
                    String strRestult = mResponse.body().string();
                    LogUtil.e("h-fa-res", strRestult);
                    if (TextUtils.isEmpty(strRestult)) {
                        GoToResult(GetResultJson("0111", "请求失败!"));
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(strRestult);
                            int status = jsonObject.optInt("status");
                            if (status == 1) {
                                // As in the other local responses, data is processed only when
                                // encrypt is 1 and the recomputed sign matches.
                                boolean encrypt = "1".equals(jsonObject.optString("encrypt"));
                                String data = jsonObject.getString("data");
                                String sign2 = jsonObject.getString("sign");
                                String tempStr = MD5Utils.encryption((data + appKey).getBytes(Charset.forName("utf-8")));
                                if (sign2.equals(tempStr)) {
                                    if (encrypt) {
                                        try {
                                            data = DES.decrypt(data, appKey);
                                            data = java.net.URLDecoder.decode(data, "utf-8");
                                            LogUtil.e("h-fa-res", "" + data);
                                            JSONObject jsonObject2 = new JSONObject(data);
                                            int s = jsonObject2.optInt("status");

                                            JSONObject jsonObject3 = new JSONObject();
                                            String order = jsonObject2.optString("order", "");
                                            if (!TextUtils.isEmpty(order)) {
                                                jsonObject3.put("secondVerifyCode", order);
                                                // Inner status 1 gives 0000, and anything else gives
                                                // 0111 with the server msg; both keep the order as
                                                // secondVerifyCode.
                                                if (s == 1) {
                                                    jsonObject3.put("returnCode", "0000");
                                                    jsonObject3.put("returnMessage", "认证成功");
                                                } else {
                                                    String msg = jsonObject2.optString("msg", "");
                                                    jsonObject3.put("returnCode", "0111");
                                                    jsonObject3.put("returnMessage", msg);
                                                }
                                                GoToResult(jsonObject3.toString());
                                            } else {
                                                String msg = jsonObject2.optString("msg", "订单号order为空");
                                                GoToResult(GetResultJson("0111", msg));
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    // A response whose sign does not match finishes as 0111
                                    // without data being decoded.
                                    GoToResult(GetResultJson("0111", "验签失败!"));
                                }
                            } else {
                                String msg = jsonObject.optString("msg", "");
                                GoToResult(GetResultJson("0111", msg));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            SendMessage(TOAST_STEP, "数据解析失败");
                        }
                    }
                } else {
                    mResponse.close();
                    dialogCancel();
                    SendMessage(TOAST_STEP, "网络请求失败");
                }
            } catch (IOException e) {
                e.printStackTrace();
                SendMessage(TOAST_STEP, "网络请求异常：" + e.getMessage() + "");
            }
        } catch (Exception e) {
            // Any other failure, such as a null corpInfoModel or a JSON put error, becomes a
            // toast.
            SendMessage(TOAST_STEP, "网络请求异常：" + e.getMessage() + "");
        }
    }

    /**
     * 对公账户认证
     */
    public void AuthCompanyPayMoneyLocal(String personIdentityOrder) {
        // Local variant of AuthCompanyByPayMoney, with the same account fields and 1001 success
        // code. The body is encrypted and signed as in the other local methods, and the response
        // is checked the same way before it is decoded.
        HashMap<String, String> map = new HashMap<>();
        try {
            JSONObject mJsonObject = new JSONObject();
            mJsonObject.put("verifyType", "301");
            mJsonObject.put("personOrder", personIdentityOrder);
            // Shares the lazily created unique id with the code request.
            if (TextUtils.isEmpty(PublicStaticData.UUID)) {
                PublicStaticData.UUID = WKUtils.getUUId();
            }
            mJsonObject.put("uniqueId", PublicStaticData.UUID);
            mJsonObject.put("coName", corpInfoModel.getCorpname());
            mJsonObject.put("uscc", corpInfoModel.getUscc());
            if (!TextUtils.isEmpty(corpInfoModel.getLicenseSmall())) {
                mJsonObject.put("licenseB64", corpInfoModel.getLicenseSmall());
            }
            mJsonObject.put("accountName", corpInfoModel.getAccountname());
            mJsonObject.put("accountNum", corpInfoModel.getBankaccount());
            mJsonObject.put("bankCreate", corpInfoModel.getBanktype());
            //法定代表人的姓名
            if ("2".equals(corpInfoModel.getBankListType())) {
                mJsonObject.put("name", corpInfoModel.getFaRenName());
                mJsonObject.put("bankProvince", corpInfoModel.getBankProvince());
                mJsonObject.put("bankCity", corpInfoModel.getBankCity());
            }

            String nonce = UUID.randomUUID().toString();
            mJsonObject.put("timeStamp", Long.toString(new Date().getTime()));
            mJsonObject.put("nonce", nonce);
            String strings = mJsonObject.toString();
            LogUtil.e("h-mo-dt", strings);
            try {
                strings = URLEncoder.encode(strings, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            LogUtil.e("h-mo-dt-en", strings);
            // appId and appKey are read after the body is built and before encryption, the first
            // step that needs them.
            String appId = getAppId();
            String appKey = getAppKey();
            try {
                strings = DES.encrypt(strings, appKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.e("h-mo-dt-en", strings);
            String sign = MD5Utils.encryption((strings + appKey).getBytes(Charset.forName("utf-8")));
            LogUtil.e("h-mo-sign", sign);

            map.put("encrypt", "1");
            map.put("appid", appId);
            map.put("sign", sign);
            map.put("data", strings);
            map = addLocalParams(map);
            OkHttpClient mOkHttpClient = createOkHttpClient();
            FormBody.Builder mFormBody = new FormBody.Builder();
            if (map != null && map.size() > 0) {
                Set<String> set = map.keySet();
                for (String key : set) {
                    String mNewLineStr = map.get(key);
                    if (!TextUtils.isEmpty(mNewLineStr)) {
                        mFormBody.add(key, map.get(key));
                    }
                }
            }
            // Same trimming of the configured base as in the other local requests, followed by the
            // verify path.
            String mBaseUrl = getResources().getString(R.string.interface_url_base).replaceAll("webService/interfaces", "").replaceAll("webService/interface", "");  //配置的时候必须加"/"作为结束！！
            mBaseUrl += "i/v1/verify";
            LogUtil.e("h-mo-url", "" + mBaseUrl);
            RequestBody mRequestBody = mFormBody.build();
            Request mRequest = new Request.Builder().url(mBaseUrl).post(mRequestBody).build();
            Call mCall = mOkHttpClient.newCall(mRequest);
            try {
                Response mResponse = mCall.execute();
                if (mResponse.isSuccessful()) {
                    dialogCancel();
                    String strRestult = mResponse.body().string();
                    LogUtil.e("h-mo-res", strRestult);
                    if (TextUtils.isEmpty(strRestult)) {
                        // An empty body after HTTP success finishes as 0111 rather than as a
                        // toast.
                        GoToResult(GetResultJson("0111", "请求失败!"));
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(strRestult);
                            int status = jsonObject.optInt("status");
                            if (status == 1) {
                                boolean encrypt = "1".equals(jsonObject.optString("encrypt"));
                                String data = jsonObject.getString("data");
                                String sign2 = jsonObject.getString("sign");
                                // The response is rejected with 0111 when the recomputed MD5 of
                                // data plus key differs from sign.
                                String tempStr = MD5Utils.encryption((data + appKey).getBytes(Charset.forName("utf-8")));
                                if (sign2.equals(tempStr)) {
                                    if (encrypt) {
                                        try {
                                            data = DES.decrypt(data, appKey);
                                            data = java.net.URLDecoder.decode(data, "utf-8");
                                            LogUtil.e("h-mo-res", "" + data);
                                            JSONObject jsonObject2 = new JSONObject(data);
                                            int s = jsonObject2.optInt("status");

                                            JSONObject jsonObject3 = new JSONObject();
                                            String order = jsonObject2.optString("order", "");
                                            if (!TextUtils.isEmpty(order)) {
                                                jsonObject3.put("secondVerifyCode", order);
                                                if (s == 1) {
                                                    // 1001 is paired with the server msg, or with the
                                                    // default text about the pending amount check when
                                                    // msg is absent.
                                                    jsonObject3.put("returnCode", "1001");
                                                    String msg = jsonObject2.optString("msg", "打款成功，待进行金额验证");
                                                    jsonObject3.put("returnMessage", msg);
                                                } else {
                                                    String msg = jsonObject2.optString("msg", "");
                                                    jsonObject3.put("returnCode", "0111");
                                                    jsonObject3.put("returnMessage", msg);
                                                }
                                                GoToResult(jsonObject3.toString());
                                            } else {
                                                String msg = jsonObject2.optString("msg", "订单号order为空");
                                                GoToResult(GetResultJson("0111", msg));
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    GoToResult(GetResultJson("0111", "验签失败!"));
                                }
                            } else {
                                String msg = jsonObject.optString("msg", "");
                                // An outer status other than 1 finishes with the outer msg, which
                                // is empty when absent.
                                GoToResult(GetResultJson("0111", msg));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            SendMessage(TOAST_STEP, "数据解析失败");
                        }
                    }
                } else {
                    mResponse.close();
                    dialogCancel();
                    SendMessage(TOAST_STEP, "网络请求失败");
                }
            } catch (IOException e) {
                e.printStackTrace();
                dialogCancel();
                SendMessage(TOAST_STEP, "网络请求异常：" + e.getMessage() + "");
            }
        } catch (Exception e) {
            dialogCancel();
            SendMessage(TOAST_STEP, "网络请求异常：" + e.getMessage() + "");
        }
    }
}
