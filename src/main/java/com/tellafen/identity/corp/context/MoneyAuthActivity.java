/*
 * Collects a transfer amount the user enters for a company identity check, sends it with the
 * model's second verify code to a server, and hands the result back to the caller. initData reads
 * credentials and a CorpInfoModel from the intent, and onNewIntent does the same for a later
 * intent. Both map the model's person return code onto its return code, broadcast the model when
 * that code is 1001, and deliver it at once when it is 1002. The submit button shows a progress
 * dialog and starts a worker thread that runs either submitH5 or submitH5Local, chosen by
 * isUseOneApi. Both submitters end in BackToApp, which writes the outcome onto the shared model,
 * delivers it by the same activity-or-broadcast choice as next, and finishes the screen.
 */
package com.tellafen.identity.corp.context;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.baidu.idl.face.platform.utils.MD5Utils;
import com.tellafen.identity.R;
import com.tellafen.identity.corp.common.PalUtils;
import com.tellafen.identity.model.CorpInfoModel;
import com.tellafen.identity.util.DES;
import com.tellafen.identity.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MoneyAuthActivity extends BaseActivity {
    /**
     * Message code handleMessage reacts to; its obj is read as a JSONObject holding returnCode,
     * returnMessage and, on success, the company, bank and person fields.
     */
    private static final int HANDLER_COMMIT = 1;

    /**
     * Sent as the appid form field on the local path; taken from the intent, else from getAppId.
     */
    private String interface_appID;
    /**
     * Used by submitH5Local both as the DES key for request and response data and as the suffix
     * hashed into the MD5 sign.
     */
    private String interface_appMacKey;

    /**
     * Model shared by every step: read from the intent, updated with codes and server fields, and
     * passed on by SaveStatus, next and BackToApp.
     */
    private CorpInfoModel corpInfoModel;

    /**
     * Amount input; PalUtils.filterPrice is applied to it in initView, and both submitters read it
     * trimmed.
     */
    private EditText money_money_et;

    /**
     * Non-cancellable dialog shown while a request runs; the submitters cancel it before reporting
     * a result.
     */
    private ProgressDialog progressDialog;

    @Override
    protected int setContentViewId() {
        return R.layout.identity_activity_money;
    }

    @Override
    protected boolean initData(Intent intent, Bundle savedInstanceState) {
        // Intent extras take priority; a missing or empty extra falls back to the getAppKey and
        // getAppId values below.
        interface_appMacKey = intent.getStringExtra("interface_appMacKey");
        interface_appID = intent.getStringExtra("interface_appID");

        if (TextUtils.isEmpty(interface_appMacKey)) {
            interface_appMacKey = getAppKey();
        }
        if (TextUtils.isEmpty(interface_appID)) {
            interface_appID = getAppId();
        }

        corpInfoModel = (CorpInfoModel) intent.getSerializableExtra(
                "ITT_MODEL");

        // Only 1001 and 1002 pass through unchanged; any other person code, including null,
        // becomes 0002. For example, a person code of 1003 leaves the return code as 0002.
        if ("1001".equals(corpInfoModel.getPersonReturnCode())) {
            corpInfoModel.setReturnCode("1001");
        } else if ("1002".equals(corpInfoModel.getPersonReturnCode())) {
            corpInfoModel.setReturnCode("1002");
        } else {
            corpInfoModel.setReturnCode("0002");
        }

        // Has an effect only when the person code is 1001.
        SaveStatus();

        // Setup counts as successful only with a model and a non-empty second verify code, which
        // both submitters send as the order field.
        return corpInfoModel != null
                && !TextUtils.isEmpty(corpInfoModel.getSecondVerifyCode());
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        money_money_et = findViewById(R.id.money_money_et);

        // Both buttons route through onClicked, which tells them apart by view id.
        findViewById(R.id.identity_money_next_tv).setOnClickListener(this);
        findViewById(R.id.money_next_tv).setOnClickListener(this);

        PalUtils.filterPrice(money_money_et);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.identity_submiting));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // A 1002 person code delivers the model straight away without waiting for an amount; the
        // screen itself is not finished here.
        if ("1002".equals(corpInfoModel.getPersonReturnCode())) {
            next();
        }
    }

    /**
     * Repeats the setup from initData and the 1002 shortcut from initView for a new intent
     * delivered to this instance, replacing the credentials and model.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        interface_appMacKey = intent.getStringExtra("interface_appMacKey");
        interface_appID = intent.getStringExtra("interface_appID");

        if (TextUtils.isEmpty(interface_appMacKey)) {
            interface_appMacKey = getAppKey();
        }
        if (TextUtils.isEmpty(interface_appID)) {
            interface_appID = getAppId();
        }

        corpInfoModel = (CorpInfoModel) intent.getSerializableExtra(
                "ITT_MODEL");

        if ("1001".equals(corpInfoModel.getPersonReturnCode())) {
            corpInfoModel.setReturnCode("1001");
        } else if ("1002".equals(corpInfoModel.getPersonReturnCode())) {
            corpInfoModel.setReturnCode("1002");
        } else {
            corpInfoModel.setReturnCode("0002");
        }

        SaveStatus();

        if ("1002".equals(corpInfoModel.getPersonReturnCode())) {
            next();
        }
    }

    /**
     * For a 1001 person code, broadcasts the model under the save_company_identity_status action
     * so a receiver can record the status; other codes send nothing.
     */
    private void SaveStatus() {
        if ("1001".equals(corpInfoModel.getPersonReturnCode())) {
            Intent intent = new Intent();
            intent.putExtra("ITT_MODEL",
                    corpInfoModel);
            intent.setAction(getResources().getString(
                    R.string.save_company_identity_status));
            sendBroadcast(intent);
        }
    }

    @Override
    protected void initTitle() {

    }

    @Override
    protected void onClicked(View v) {
        // Skip button: delivers the model as it stands and closes the screen without contacting
        // the server.
        if (v.getId() == R.id.identity_money_next_tv) {
            next();
            finish();
        } else if (v.getId() == R.id.money_next_tv) {
            // The dialog is shown on the UI thread before the worker starts. Each submitter blocks
            // on call.execute, so the request runs on the worker thread.
            progressDialog.show();
            new Thread(new Runnable() {

                @Override
                public void run() {
                    if (isUseOneApi()) {
                        submitH5();
                    } else {
                        submitH5Local();
                    }
                }
            }).start();
        }
    }

    @Override
    protected void handleMessage(BaseActivity activity, Message msg) {
        // A null obj only shows a failure toast and leaves the screen open. Any other code copies
        // returnCode and returnMessage onto the model, then delivers and finishes. A missing key
        // makes getString throw; the catch only prints it, so nothing is delivered.
        if (msg.what == HANDLER_COMMIT) {
            progressDialog.cancel();

            if (msg.obj == null) {
                PalUtils.showShortToast(getApplicationContext(),
                        getString(R.string.identity_submit_fail));
            } else {
                try {
                    JSONObject result = (JSONObject) msg.obj;
                    String returnCode = result.getString("returnCode");
                    String returnMessage = result.getString("returnMessage");

                    corpInfoModel.setReturnCode(returnCode);
                    corpInfoModel.setReturnMessage(returnMessage);

                    // The ten getString calls all run before any setter. If, say, bankcode is
                    // absent, the throw leaves every company field unset, while the return code is
                    // already stored.
                    if ("0000".equals(returnCode)) {
                        String corpname = result.getString("corpname");

                        String uscc = result.getString("uscc");
                        String occ = result.getString("occ");
                        String bankaccount = result.getString("bankaccount");
                        String accountname = result.getString("accountname");
                        String bankname = result.getString("bankname");
                        String bankbranch = result.getString("bankbranch");
                        String bankcode = result.getString("bankcode");

                        String fullName = result.getString("fullName");
                        String cardNumber = result.getString("cardNumber");

                        corpInfoModel.setCorpname(corpname);
                        corpInfoModel.setUscc(uscc);
                        corpInfoModel.setOcc(occ);
                        corpInfoModel.setBankaccount(bankaccount);
                        corpInfoModel.setAccountname(accountname);
                        corpInfoModel.setBankname(bankname);
                        corpInfoModel.setBankbranch(bankbranch);
                        corpInfoModel.setBankcode(bankcode);

                        corpInfoModel.setFullName(fullName);

                        corpInfoModel.setCardNumber(cardNumber);

                        next();
                        finish();
                    } else if ("9999".equals(returnCode)
                            || "1002".equals(returnCode)) {
                        // Failure codes show the server message, or the generic failure text when
                        // it is empty, and still deliver and close like success.
                        PalUtils.showShortToast(getApplicationContext(),
                                PalUtils.isEmpty(returnMessage)
                                        ? getString(
                                                R.string.identity_submit_fail)
                                        : returnMessage);
                        next();
                        finish();
                    } else {
                        PalUtils.showShortToast(getApplicationContext(),
                                PalUtils.isEmpty(returnMessage)
                                        ? getString(
                                                R.string.identity_submit_fail)
                                        : returnMessage);
                        next();
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Backing out still delivers the model, so the caller gets whatever return code it holds
        // at that moment.
        next();
    }

    /**
     * Delivery rule shared with BackToApp: when the identity_result_type resource is "0", starts
     * an activity for the sdk_end_corp action with the model; otherwise PalUtils.sendBrc
     * broadcasts it under identity_corp_verify_brc.
     */
    private void next() {
        if ("0".equals(getString(R.string.identity_result_type))) {
            Intent intent = new Intent(getString(R.string.sdk_end_corp));
            intent.putExtra("ITT_MODEL",
                    corpInfoModel);
            startActivity(intent);
        } else {
            PalUtils.sendBrc(getApplicationContext(), corpInfoModel,
                    getString(R.string.identity_corp_verify_brc));
        }
    }

    /**
     * With isNeed true, json is the decoded result object. With isNeed false, json is plain
     * message text stored as the return message.
     */
    private void BackToApp(boolean isNeed, String json, String returnCode) {
        if (isNeed) {
            if (!TextUtils.isEmpty(json)) {
                try {

                    // Invalid JSON is caught and printed. Delivery still happens below, with the
                    // model unchanged by this call.
                    JSONObject object = new JSONObject(json);

                    corpInfoModel.setReturnCode(returnCode);
                    // Only 0000 fills the model. optString yields "" for a missing key, so an
                    // absent idcard sets an empty card number rather than failing. Any other code
                    // stores only the code.
                    if ("0000".equals(returnCode)) {
                        corpInfoModel.setReturnMessage("认证成功");
                        corpInfoModel.setCorpname(object.optString("coName"));
                        corpInfoModel.setUscc(object.optString("uscc"));
                        corpInfoModel.setBankaccount(
                                object.optString("accountNum"));
                        corpInfoModel.setAccountname(
                                object.optString("accountName"));
                        corpInfoModel.setFullName(object.optString("name"));
                        corpInfoModel.setCardNumber(object.optString("idcard"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } else {
            corpInfoModel.setReturnCode(returnCode);
            corpInfoModel.setReturnMessage(json);
        }
        // Same choice as next, repeated here so the result goes out before finish.
        if ("0".equals(getString(R.string.identity_result_type))) {
            Intent intent = new Intent(getString(R.string.sdk_end_corp));
            intent.putExtra("ITT_MODEL",
                    corpInfoModel);
            startActivity(intent);
        } else {
            PalUtils.sendBrc(getApplicationContext(), corpInfoModel,
                    getString(R.string.identity_corp_verify_brc));
        }
        // Every call ends the screen, whatever the outcome.
        finish();
    }

    /**
     * Request path used when isUseOneApi is true. It sends the check api with URL-encoded JSON and
     * expects an envelope whose data field is URL-encoded JSON.
     */
    public void submitH5() {

        final String money = money_money_et.getText().toString().trim();
        // An empty amount returns without calling BackToApp, so the screen stays open for another
        // try.
        if (PalUtils.isEmpty(money)) {
            PalUtils.showShortToast(getApplicationContext(),
                    getString(R.string.identity_money_money_hint));
            progressDialog.cancel();
            return;
        }

        HashMap<String, String> map = new HashMap<String, String>();

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("order", corpInfoModel.getSecondVerifyCode());
            jsonObject.put("money", money);
            // A fresh nonce and millisecond timestamp go with every request, so two submissions of
            // the same amount still differ.
            String nonce = UUID.randomUUID().toString();// 随机数
            jsonObject.put("timeStamp",
                    Long.toString(new Date().getTime()));
            jsonObject.put("nonce", nonce);

            String reqData = jsonObject.toString();

            LogUtil.e("h5-check", reqData);

            String data = reqData;

            try {
                // The JSON is URL-encoded before it goes in the form; if encoding failed, the raw
                // JSON would be sent.
                data = URLEncoder.encode(data, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            map.put("data", data);
            map.put("api", "check");

            // addParams may add to or replace the map; the null check below then leaves a null
            // result as an empty form.
            map = addParams(map);

            OkHttpClient okHttpClient = createOkHttpClient();

            FormBody.Builder formBody = new FormBody.Builder();

            if (map != null && map.size() > 0) {

                // Entries with null or empty values are dropped. HashMap order is unspecified, so
                // the field order in the body can vary.
                for (String key : map.keySet()) {

                    String value = map.get(key);
                    if (!TextUtils.isEmpty(value)) {
                        formBody.add(key, map.get(key));
                    }

                }
            }

            String BaseUrl = getBaseUrl();
            RequestBody requestBody = formBody.build();
            // Only this path uses getBaseUrl and getHeaders; the local path builds its own URL
            // with no extra headers.
            Request request = new Request.Builder().url(BaseUrl)
                    .headers(getHeaders()).post(requestBody).build();

            Call call = okHttpClient.newCall(request);

            Response response = call.execute();

            // A non-2xx response closes the body and reports a generic failure with an empty
            // return code.
            if (!response.isSuccessful()) {
                response.close();

                if (progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
                BackToApp(false, "请求失败,请稍后再试！", "");
                return;
            } else {

                if (progressDialog.isShowing()) {
                    progressDialog.cancel();
                }

                String result = response.body().string();

                LogUtil.e("h5-check", result);

                if (!TextUtils.isEmpty(result)) {

                    JSONObject object = new JSONObject(result);
                    // optInt returns 0 when status is absent, so a missing envelope status is
                    // treated as failure and its msg is forwarded.
                    int status = object.optInt("status");
                    if (status != 1) {
                        String msg = object.optString("msg", "");
                        BackToApp(false, msg, "");
                        return;
                    }

                    data = object.getString("data");

                    try {
                        // A decoding failure is reported like a network failure rather than
                        // thrown.
                        data = URLDecoder.decode(data, "utf-8");
                    } catch (Exception e) {
                        if (progressDialog.isShowing()) {
                            progressDialog.cancel();
                        }

                        LogUtil.e("h5-check",  "" + e.getMessage());
                        BackToApp(false, "请求失败,请稍后再试！", "");
                        return;
                    }

                    LogUtil.e("h5-check-result",  "" + data);

                    JSONObject jsonObject2 = new JSONObject(data);
                    // Inner status mapping: 1 gives 0000 with the decoded data parsed into the
                    // model, 2 gives 1002, 3 gives 1003, anything else an empty code. Each default
                    // text is used only when msg is absent.
                    int code = jsonObject2.optInt("status");
                    if (code == 1) {// 成功
                        BackToApp(true, data, "0000");
                        return;
                    } else {
                        if (code == 2) {
                            String msg = jsonObject2.optString("msg",
                                    "失败！");
                            BackToApp(false, msg, "1002");
                            return;
                        } else {

                            if (code == 3) {

                                String msg = jsonObject2.optString("msg",
                                        "待人工审核，等收到打款再试!");
                                BackToApp(false, msg, "1003");
                                return;
                            }

                            String msg = jsonObject2.optString("msg",
                                    "认证失败!");
                            BackToApp(false, msg, "");
                            return;
                        }
                    }

                } else {
                    BackToApp(false, "请求失败,请稍后再试！", "");
                    return;
                }

            }
        } catch (Exception e) {
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }

            LogUtil.e("h5-check",  "" + e.getMessage());

            BackToApp(false, "请求失败,请稍后再试！", "");
            return;
        }

    }

    /**
     * Request path used when isUseOneApi is false. It sends encrypted, signed data to the
     * checkMoney endpoint and checks the response sign before decrypting.
     */
    public void submitH5Local() {

        final String money = money_money_et.getText().toString().trim();
        if (PalUtils.isEmpty(money)) {
            PalUtils.showShortToast(getApplicationContext(),
                    getString(R.string.identity_money_money_hint));
            progressDialog.cancel();
            return;
        }

        HashMap<String, String> map = new HashMap<String, String>();

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("order", corpInfoModel.getSecondVerifyCode());
            jsonObject.put("money", money);
            String nonce = UUID.randomUUID().toString();// 随机数
            jsonObject.put("timeStamp",
                    Long.toString(new Date().getTime()));
            jsonObject.put("nonce", nonce);

            String reqData = jsonObject.toString();

            LogUtil.e("h5-check", reqData);

            String data = reqData;

            try {
                data = URLEncoder.encode(data, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            try {
                // The URL-encoded JSON is DES-encrypted with the mac key; if encryption throws,
                // the URL-encoded text is sent as is.
                data = DES.encrypt(data, interface_appMacKey);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The sign is MD5 over the UTF-8 bytes of the sent data followed by the key. With data
            // ABC and key k, the hashed text is ABCk.
            String sign = data + interface_appMacKey;

            sign = MD5Utils.encryption(sign.getBytes(Charset.forName("utf-8")));

            // The encrypt flag of "1" marks data as DES-encrypted for the receiver.
            map.put("encrypt", "1");
            map.put("appid", interface_appID);
            map.put("sign", sign);
            map.put("data", data);

            map = addLocalParams(map);

            LogUtil.e("h5-check",  interface_appID);
            LogUtil.e("h5-check",  sign);
            LogUtil.e("h5-check",  data);

            OkHttpClient okHttpClient = createOkHttpClient();

            FormBody.Builder formBody = new FormBody.Builder();

            if (map != null && map.size() > 0) {

                for (String key : map.keySet()) {

                    String value = map.get(key);
                    if (!TextUtils.isEmpty(value)) {
                        formBody.add(key, map.get(key));
                    }

                }
            }

            String BaseUrl = getResources().getString(
                    R.string.interface_url_base);

            // The plural is removed first; removing the singular first would leave a stray "s".
            // For a base of X/webService/interfaces, the result is X/, and then X/i/v1/checkMoney.
            BaseUrl = BaseUrl.replaceAll("webService/interfaces", "")
                    .replaceAll("webService/interface", "");
            BaseUrl = BaseUrl + "i/v1/checkMoney";

            LogUtil.e("h5-check",   ""+BaseUrl);
            RequestBody requestBody = formBody.build();
            Request request = new Request.Builder().url(BaseUrl)
                    .post(requestBody).build();

            Call call = okHttpClient.newCall(request);

            Response response = call.execute();

            if (!response.isSuccessful()) {
                response.close();

                if (progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
                BackToApp(false, "请求失败,请稍后再试！", "");
                return;
            } else {

                if (progressDialog.isShowing()) {
                    progressDialog.cancel();
                }

                String result = response.body().string();

                LogUtil.e("h5-check", result);

                if (!TextUtils.isEmpty(result)) {

                    JSONObject object = new JSONObject(result);
                    int status = object.optInt("status");
                    // The envelope status must be 1. The encrypt field chooses whether data is
                    // decrypted, and the sign is checked first.
                    if (status == 1) {
                        String encrypt = object.optString("encrypt");

                        boolean need = false;
                        if ("1".equals(encrypt)) {
                            need = true;
                        }

                        data = object.getString("data");
                        String responseSign = object.getString("sign");
                        // The expected sign uses the same formula as the request sign, applied to
                        // the response data exactly as received before decryption.
                        String expectedSign = data + interface_appMacKey;
                        expectedSign = MD5Utils.encryption(
                                expectedSign.getBytes(Charset.forName("utf-8")));
                        if (responseSign.equals(expectedSign)) {

                            if (need) {
                                // These steps undo the request steps in reverse order: DES decrypt
                                // with the mac key, then URL-decode to the JSON text.
                                data = DES.decrypt(data, interface_appMacKey);

                                data = URLDecoder.decode(data, "utf-8");

                                LogUtil.e("h5-check-result",  "" + data);

                                JSONObject jsonObject2 = new JSONObject(data);
                                // Same status mapping as submitH5: 1 gives 0000, 2 gives 1002, 3
                                // gives 1003, any other an empty code.
                                int code = jsonObject2.optInt("status");
                                if (code == 1) {// 成功
                                    BackToApp(true, data, "0000");
                                } else {
                                    if (code == 2) {
                                        String msg = jsonObject2.optString("msg",
                                                "失败！");
                                        BackToApp(false, msg, "1002");
                                    } else {

                                        if (code == 3) {

                                            String msg = jsonObject2.optString("msg",
                                                    "待人工审核，等收到打款再试!");
                                            BackToApp(false, msg, "1003");
                                            return;
                                        }

                                        String msg = jsonObject2.optString("msg",
                                                "认证失败!");
                                        BackToApp(false, msg, "");
                                    }
                                }
                            }

                        } else {
                            // On a sign mismatch the data is not decrypted; a fixed failure
                            // message is reported with an empty code.
                            String msg = "验签失败!";
                            BackToApp(false, msg, "");
                        }

                    } else {
                        String msg = object.optString("msg", "");
                        BackToApp(false, msg, "");
                    }

                } else {
                    BackToApp(false, "请求失败,请稍后再试！", "");
                }

            }
        } catch (Exception e) {
            // Any throw lands here, including a DES failure, bad JSON or a missing data or sign
            // key. The outcome is a generic failure with an empty code.
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            LogUtil.e("h5-check",  "" + e.getMessage());

            BackToApp(false, "请求失败,请稍后再试！", "");
        }

    }

}
