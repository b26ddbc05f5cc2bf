/*
 * Shows the liveness photo the user just captured and, once it is confirmed, sends a person
 * identity check to a backend on a worker thread. For the company flow (ITT_TYPE 2), the order
 * number returned by that check is posted through the handler, which starts a second company
 * check: either the legal-person check or the payment check, chosen by identity_company_config.
 * Each request builds a JSON payload, URL-encodes it and wraps it in form fields. The inherited
 * isUseOneApi switch picks between two styles: a header-based style (addParams, getBaseUrl,
 * getHeaders) and a signed style (addLocalParams, MD5 sign, optional DES). Responses are unwrapped
 * in two layers: an outer status, then an inner URL-encoded JSON with status, order and msg. The
 * result is turned into returnCode/returnMessage JSON that GoToResult hands to AuthMsgActivity
 * before this screen finishes.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.idl.face.platform.utils.MD5Utils;
import com.tellafen.identity.R;
import com.tellafen.identity.model.CorpInfoModel;
import com.tellafen.identity.util.BitmapManager;
import com.tellafen.identity.util.DES;
import com.tellafen.identity.util.LogUtil;
import com.tellafen.identity.wk.utils.PublicStaticData;
import com.tellafen.identity.wk.utils.WKUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description：选中的活体截图
 */
public class ConfirmLivingPhotoActivity extends WKBaseActivity implements View.OnClickListener {

    /**
     * Company data read from ITT_MODEL, only when type is 2. All four company request methods
     * dereference it, so they can run only after onCreate has filled it for a type-2 launch.
     */
    private CorpInfoModel corpInfoModel;
    private Button btnCollect;
    private Button btnConfirm;
    private ProgressDialog progressDialog;
    /**
     * Launch mode read from ITT_TYPE, defaulting to 0. The value 2 selects the company flow: a
     * successful person check then posts NEXT_STEP instead of opening the result screen.
     */
    private int type;
    private ImageView ivLivingPhoto;
    /**
     * Base64 image shown in ivLivingPhoto. The requests send PublicStaticData.livingPhoto rather
     * than this field, so this field only affects what is displayed.
     */
    private String livingPhoto = "";
    /**
     * Root container of the screen. It is made invisible when the auto-confirm resource is "1", so
     * the user never sees the photo before it is submitted.
     */
    private RelativeLayout linearLayout;
    /**
     * Company check kind for type 2. The handler runs a company request only when this is exactly
     * "FAREN" or "MONEY". It stays "" when the extra is absent.
     */
    private String identityComTypeChoose = "";
    /**
     * The what codes for handler messages. Any what other than NEXT_STEP, including ERROR, takes
     * the toast-and-finish path, so the values only need to differ from each other.
     */
    private static final int NEXT_STEP = 11001;
    private static final int ERROR = 2100;

    /**
     * Wires the two buttons, creates the progress dialog and loads the photo. It then reads type,
     * the company model and the company config from the intent. The dialog and type must be set
     * before the auto-confirm branch at the end, because performClick runs onClick synchronously,
     * and onClick shows the dialog and reads type.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_living_photo);
        linearLayout = findViewById(R.id.ll_confirm_living_photo);
        ivLivingPhoto = findViewById(R.id.iv_confirm_living_photo_img);
        btnCollect = findViewById(R.id.btn_confirm_living_photo_collect);
        btnConfirm = findViewById(R.id.btn_confirm_living_photo_confirm);
        btnCollect.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        initProgressDialog();

        try {
            // A live type of "1" loads nothing here, so the image view stays empty. Every other
            // value goes through the intent/static fallback below.
            if ("1".equals(getLiveType())) {
                //新活体
            } else {
                try {
                    Intent intent = getIntent();
                    // The photo is taken from the "livingPhoto" extra when present. An extra that
                    // is present but empty still falls through to the static copy on the next
                    // check.
                    if (intent.hasExtra("livingPhoto")) {
                        livingPhoto = intent.getStringExtra("livingPhoto");
                    }
                    if (TextUtils.isEmpty(livingPhoto)) {
                        livingPhoto = PublicStaticData.livingPhoto;
                    }
                } catch (Exception e) {
                    // Any failure while reading the intent uses the static copy, so the screen
                    // still shows the last captured photo.
                    livingPhoto = PublicStaticData.livingPhoto;
                }
                // Decoding is skipped for an empty string, so base64ToBitmap is never called with
                // no data.
                if (!TextUtils.isEmpty(livingPhoto)) {
                    ivLivingPhoto.setImageBitmap(BitmapManager.base64ToBitmap(livingPhoto));
                }
            }
        } catch (Exception e) {
        }


        // ITT_TYPE is read after the photo setup. The outer try/catch above swallows any display
        // failure, so these reads still run.
        type = getIntent().getIntExtra("ITT_TYPE", 0);
        if (type == 2) {
            corpInfoModel = (CorpInfoModel) getIntent().getSerializableExtra("ITT_MODEL");

            // Only the company flow reads the company config. For other types
            // identityComTypeChoose keeps its initial "".
            if (getIntent().hasExtra("identity_company_config")) {
                identityComTypeChoose = getIntent().getStringExtra("identity_company_config");
            }
        }
        // A resource value of "1" makes the screen submit on its own. The layout is hidden and the
        // confirm button is clicked programmatically, which starts the request during onCreate.
        // Any other value leaves the screen visible and waits for a tap.
        if (getResources().getString(R.string.identity_is_show_confirm_living_photo).equals("1")) {
            linearLayout.setVisibility(View.INVISIBLE);
            btnConfirm.performClick();
        } else {
            linearLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Dispatches the two buttons by view id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_confirm_living_photo_collect) { //重新采集
            // Re-capture restarts the liveness capture activity with the same ITT_TYPE,
            // identity_config and, for type 2, the company model and config. The next screen
            // therefore sees the same launch context this one received.
            Intent intent = new Intent(this,FaceLivenessExpActivity.class);
            intent.putExtra("ITT_TYPE",type);
            if (getIntent().hasExtra("identity_config")){
                intent.putExtra("identity_config",getIntent().getStringExtra("identity_config"));
            }

            if (type == 2){
                intent.putExtra("ITT_MODEL",corpInfoModel);
                if (getIntent().hasExtra("identity_company_config")){
                    intent.putExtra("identity_company_config",getIntent().getStringExtra("identity_company_config"));
                }
            }
            startActivity(intent);
            // Finishing here means going back from the new capture screen does not return to this
            // stale photo.
            ConfirmLivingPhotoActivity.this.finish();
        } else if (id == R.id.btn_confirm_living_photo_confirm) { //确认
            // The dialog is shown on the main thread before the worker starts. The request methods
            // use OkHttp's synchronous execute, which must not run on the main thread.
            // DialogCancel closes the dialog when a response or error arrives.
            progressDialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Both branches pick the request style the same way through isUseOneApi. Type
                    // only changes behaviour later, when a successful person response is handled.
                    if (type == 2) {
                        if (isUseOneApi()) {
                            authPersonByNew();
                        } else {
                            authPersonLocal();
                        }
                    } else {
                        if (isUseOneApi()) {
                            authPersonByNew();
                        } else {
                            authPersonLocal();
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Creates the shared "please wait" dialog. It cannot be cancelled, so the user cannot dismiss
     * it while a request is running. Only DialogCancel closes it.
     */
    private void initProgressDialog(){
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("请稍候...");
        progressDialog.setCancelable(false);
    }

    /**
     * 人身判别服务使用新的对接文档接口
     */
    public void authPersonByNew() {
        //拼接参数（包括业务+基础）
        JSONObject jsonObject = new JSONObject();
        //A、业务参数
        try {
            // The header-style person check. verifyType "102" marks this as the person check, and
            // name and ID number come from PublicStaticData shared state.
            jsonObject.put("verifyType", "102"); //验证类型
            jsonObject.put("name", PublicStaticData.idcardName);           //姓名
            jsonObject.put("idcard", PublicStaticData.idcardNumber);  //身份证号码
            // The ID card images are optional. Each key is added only when its base64 string is
            // non-empty, so the payload can carry none, one or both.
            if (!TextUtils.isEmpty(PublicStaticData.idcardFront)) { //人像面照片
                jsonObject.put("idcardInfoB64", PublicStaticData.idcardFront);
            }
            if (!TextUtils.isEmpty(PublicStaticData.idcardBack)) { //国徽面照片
                jsonObject.put("idcardEmblemB64", PublicStaticData.idcardBack);
            }
            // Every request gets a fresh random nonce and the current epoch time in milliseconds
            // as a string. Two taps therefore never send the same nonce.
            String nonce = UUID.randomUUID().toString(); //随机数唯一标识
            jsonObject.put("timeStamp", Long.toString(new Date().getTime()));  //时间戳
            jsonObject.put("nonce", nonce);
            // The liveness image sent is the static PublicStaticData.livingPhoto, not the field
            // shown on screen.
            jsonObject.put("liveB64", PublicStaticData.livingPhoto); //活体照片
            String reqData = jsonObject.toString();
            try {
                // URL-encodes the whole JSON text. For example, {"a":"b"} becomes
                // %7B%22a%22%3A%22b%22%7D. UTF-8 is always available on Java, so the catch leaves
                // reqData unencoded only in theory.
                reqData = URLEncoder.encode(reqData, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            //构造parameter
            HashMap<String, String> mapPP = new HashMap<>();
            // The encoded payload goes under "data", with "api" fixed to "verify". addParams
            // receives this map, and the map it returns is what gets posted.
            mapPP.put("data", reqData);
            mapPP.put("api", "verify");
            //3.开始请求，解析结果
            HashMap<String, String> mapP = addParams(mapPP);

            OkHttpClient client = createOkHttpClient();
            FormBody.Builder builder = new FormBody.Builder();
            // Keys whose value is null or empty are left out of the form. A null or empty map
            // yields an empty form body rather than an error.
            if (mapP != null && mapP.size() > 0) {
                Iterator it = mapP.keySet().iterator();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    String value = mapP.get(key);
                    if (!TextUtils.isEmpty(value)) {
                        builder.add(key, mapP.get(key));
                    }
                }
            }
            // Unlike the signed style, this style takes its URL from getBaseUrl and sends the
            // headers from getHeaders.
            String BaseUrl = getBaseUrl();
            LogUtil.e("oneApi", "地址：" + BaseUrl);
            RequestBody body = builder.build();

            Request request = new Request.Builder().url(BaseUrl).headers(getHeaders()).post(body).build();

            Call call = client.newCall(request);
            try {
                // Blocks the worker thread until the server answers or an IOException is thrown.
                Response response = call.execute();
                if (response.isSuccessful()) {
                    // The dialog is closed as soon as a 2xx status arrives, before the body is
                    // parsed. Every later branch therefore runs without the dialog.
                    DialogCancel();
                    // The body can be read only once. All later parsing uses this string,
                    // including the raw copy placed under dataResult.
                    String result = response.body().string();

                    LogUtil.e("oneApi", "结果：" + result);

                    //结果处理
                    if (TextUtils.isEmpty(result)) {
                        String msg = "请求失败!";
                        String returnCode = "0111";
                        String jbResult = GetResultJson(returnCode, msg);
                        GoToResult(jbResult);
                        return;
                    }

                    JSONObject jsonObjectData = null;
                    String serviceOrder = "", nonceNew = "", data = "", sign = "";
                    int status = 0;
                    try {
                        jsonObjectData = new JSONObject(result);
                        // optInt returns 0 for a missing or non-numeric status, so such a response
                        // takes the failure branch with the server's msg, or "" if msg is missing.
                        status = jsonObjectData.optInt("status");
                        if (status == 1) {
                            // getString throws when "data" is missing. That goes to the catch
                            // below, which prints the error and returns without opening a result
                            // screen.
                            data = jsonObjectData.getString("data");
                            sign = jsonObjectData.optString("sign", "");
                            // nonceNew holds the still URL-encoded data string, not a nonce. It is
                            // decoded in the next block.
                            nonceNew = data;
                        } else {
                            String msg = jsonObjectData.optString("msg", "");
                            String returnCode = "0111";
                            String jbResult = GetResultJson(returnCode, msg);
                            GoToResult(jbResult);
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }

                    String dataResult = "";
                    JSONObject dataJson = null;
                    int dataStatus = 0;
                    String dataPlainText = "";
                    JSONObject jsonObjectNew = new JSONObject();
                    try {
                        // The inner payload is URL-encoded JSON. After decoding, its own status,
                        // order and msg decide the outcome, independent of the outer status
                        // checked above.
                        dataPlainText = URLDecoder.decode(nonceNew, "utf-8");
                        dataResult = dataPlainText;
                        dataJson = new JSONObject(dataResult);
                        dataStatus = dataJson.optInt("status");
                        serviceOrder = dataJson.optString("order", "");
                        // A non-empty order is required for any success. It is carried forward as
                        // secondVerifyCode, and for type 2 it becomes the personOrder of the
                        // company check.
                        if (!TextUtils.isEmpty(serviceOrder)) {
                            LogUtil.e("oneApi", "结果serviceOrder：" + serviceOrder);
                            jsonObjectNew.put("secondVerifyCode", serviceOrder);
                            // Inner status 1 means the person check passed. For type 2 the order
                            // goes to the main thread as NEXT_STEP, and no result screen is opened
                            // yet.
                            if (dataStatus == 1) {
                                if (type == 2) {
                                    SendMessage(NEXT_STEP, serviceOrder);
                                } else {
                                    // With the signature resource set to "1", the result also
                                    // carries dataSignature from the outer JSON, the decoded inner
                                    // text, the full raw response and the outer sign. A reader can
                                    // then verify the result independently.
                                    if (isBackDataSignature()) {
                                        String dataSignature = jsonObjectData.optString("dataSignature", "");
                                        jsonObjectNew.put("dataSignature", dataSignature);
                                        jsonObjectNew.put("dataPlainText", dataPlainText);
                                        jsonObjectNew.put("dataResult", result);
                                        jsonObjectNew.put("sign", sign);
                                    }

                                    // "0000" is paired only with the success message. Every
                                    // failure path in this class uses "0111".
                                    String returnCode = "0000";
                                    String msg = "认证成功";
                                    jsonObjectNew.put("returnCode", returnCode);
                                    jsonObjectNew.put("returnMessage", msg);
                                    GoToResult(jsonObjectNew.toString());
                                }
                            } else {
                                // Inner failure keeps secondVerifyCode in the result alongside the
                                // server's msg, because the order was present.
                                String msg = dataJson.optString("msg", "");
                                String returnCode = "0111";
                                jsonObjectNew.put("returnCode", returnCode);
                                jsonObjectNew.put("returnMessage", msg);
                                GoToResult(jsonObjectNew.toString());
                            }
                        } else {
                            // A missing order is reported with the server's msg if any, otherwise
                            // with a default order-empty message. No secondVerifyCode is included.
                            String msg = dataJson.optString("msg", "认证失败，订单号order为空");
                            String returnCode = "0111";
                            String jbResult = GetResultJson(returnCode, msg);
                            GoToResult(jbResult);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        GoToResult(GetResultJson("0111", "数据解析失败!"));
                    }
                } else {
                    // A non-2xx status closes the response and posts ERROR. The handler then shows
                    // "网络请求失败" as a toast and finishes the screen.
                    response.close();
                    DialogCancel();
                    SendMessage(ERROR, "网络请求失败");
                }
            } catch (IOException e) {
                e.printStackTrace();
                DialogCancel();
                LogUtil.e("h-活-e", e.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            DialogCancel();
            LogUtil.e("h-活-e", e.toString());
        }
    }

    /**
     * Wraps a what code and a string in a Message for the handler. NEXT_STEP carries the person
     * order, and ERROR carries the text to toast.
     */
    private void SendMessage(int what, String serviceOrder) {
        Message message = new Message();
        message.obj = serviceOrder;
        message.what = what;
        handler.sendMessage(message);
    }

    /**
     * Created while the activity is being constructed on the main thread, so the no-argument
     * Handler binds to the main looper. This lets worker threads hand work back to the UI through
     * it.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // msg.obj is always a String here, because SendMessage is the only sender shown and it
            // takes a String.
            String message = (String) msg.obj;
            if (msg.what == NEXT_STEP) {
                // The person request already closed the dialog before parsing, so it is shown
                // again for the company request.
                progressDialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The company check kind picks the method, and isUseOneApi picks the
                        // request style. With any other value, including "", the thread does
                        // nothing and the dialog stays visible.
                        if (identityComTypeChoose.equals("FAREN")) {
                            if (isUseOneApi()) {
                                AuthCompanyByFaRen(message);
                            } else {
                                AuthCompanyByFaRenLocal(message);
                            }
                        } else if (identityComTypeChoose.equals("MONEY")) {
                            if (isUseOneApi()) {
                                AuthCompanyByPayMoney(message);
                            } else {
                                AuthCompanyByPayMoneyLocal(message);
                            }
                        }
                    }
                }).start();
            } else {
                // Every non-NEXT_STEP message shows its text as a long toast and closes this
                // screen.
                Toast.makeText(ConfirmLivingPhotoActivity.this, message, Toast.LENGTH_LONG).show();
                ConfirmLivingPhotoActivity.this.finish();
            }
        }
    };

    /**
     * Builds the minimal result JSON. For example, GetResultJson("0111", "请求失败!") returns
     * {"returnCode":"0111","returnMessage":"请求失败!"}. No secondVerifyCode is added.
     */
    private String GetResultJson(String returnCode, String msg) {
        JSONObject jsonObjectNew = new JSONObject();
        try {
            jsonObjectNew.put("returnCode", returnCode);
            jsonObjectNew.put("returnMessage", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObjectNew.toString();
    }

    /**
     * Opens AuthMsgActivity with the result JSON as jbResult, then finishes this screen. Both
     * branches of the identity_is_zzq_used flag build the same intent with the same extras.
     */
    private void GoToResult(String jbResult) {
        String strZzq = getResources().getString(R.string.identity_is_zzq_used);
        if ("1".equals(strZzq)) {
            Intent intentF = new Intent(ConfirmLivingPhotoActivity.this, AuthMsgActivity.class);
            // The result screen also receives ITT_TYPE, identity_config and, for type 2, the
            // company model and config, so it can continue the same flow.
            intentF.putExtra("jbResult", jbResult);
            intentF.putExtra("ITT_TYPE", type);
            if (getIntent().hasExtra("identity_config")) {
                intentF.putExtra("identity_config", getIntent().getStringExtra("identity_config"));
            }

            if (type == 2) {
                intentF.putExtra("ITT_MODEL", corpInfoModel);
                if (getIntent().hasExtra("identity_company_config")) {
                    intentF.putExtra("identity_company_config", getIntent().getStringExtra("identity_company_config"));
                }
            }
            // Each result from this screen is tagged with the same fixed PERSON_IDENTITY_TYPE
            // label, whichever request style or check produced it.
            intentF.putExtra("PERSON_IDENTITY_TYPE", "BAIDU");
            startActivity(intentF);
            ConfirmLivingPhotoActivity.this.finish();
        } else {
            Intent intent = new Intent(ConfirmLivingPhotoActivity.this, AuthMsgActivity.class);
            intent.putExtra("jbResult", jbResult);
            intent.putExtra("ITT_TYPE", type);
            if (getIntent().hasExtra("identity_config")) {
                intent.putExtra("identity_config", getIntent().getStringExtra("identity_config"));
            }

            if (type == 2) {
                intent.putExtra("ITT_MODEL", corpInfoModel);
                if (getIntent().hasExtra("identity_company_config")) {
                    intent.putExtra("identity_company_config", getIntent().getStringExtra("identity_company_config"));
                }
            }
            intent.putExtra("PERSON_IDENTITY_TYPE", "BAIDU");
            startActivity(intent);
            ConfirmLivingPhotoActivity.this.finish();
        }
    }

    /**
     * Header-style company check for the legal-person path. It runs after a successful type-2
     * person check and links the two checks through personIdentityOrder.
     */
    public void AuthCompanyByFaRen(final String personIdentityOrder) {
        //1.构造Map
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            JSONObject jsonObject = new JSONObject();
            //A、业务参数
            jsonObject.put("verifyType", "300"); //验证类型
            jsonObject.put("coName", corpInfoModel.getCorpname());           //公司名称
            jsonObject.put("uscc", corpInfoModel.getUscc());  //公司唯一信用代码
            // personOrder is the order returned by the person check. This is how the server ties
            // this company check to that person.
            jsonObject.put("personOrder", personIdentityOrder);  //个人编号
            // The business licence image is optional and is sent only when non-empty.
            if (!TextUtils.isEmpty(corpInfoModel.getLicenseSmall())) { //营业执照照片
                jsonObject.put("licenseB64", corpInfoModel.getLicenseSmall());
            }
            String nonce = UUID.randomUUID().toString(); //随机数唯一标识
            jsonObject.put("timeStamp", Long.toString(new Date().getTime()));  //时间戳
            jsonObject.put("nonce", nonce);
            String reqData = jsonObject.toString();
            try {
                // Same URL-encoding as the person request. The catch is effectively unreachable
                // for UTF-8.
                reqData = URLEncoder.encode(reqData, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            map.put("data", reqData);
            map.put("api", "verify");
            // The map is replaced by what addParams returns, so the null check below guards that
            // result.
            map = addParams(map);

            OkHttpClient client = createOkHttpClient();
            FormBody.Builder builder = new FormBody.Builder();

            // 遍历map中所有参数到builder
            if (map != null && map.size() > 0) {
                Iterator it = map.keySet().iterator();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    String value = map.get(key);
                    // Empty values are dropped, so a null licence or company field never reaches
                    // the form.
                    if (!TextUtils.isEmpty(value)) {
                        builder.add(key, map.get(key));
                    }
                }
            }
            String BaseUrl = getBaseUrl();
            RequestBody body = builder.build();
            // Posts to the same getBaseUrl endpoint with getHeaders, like authPersonByNew.
            Request request = new Request.Builder().url(BaseUrl).headers(getHeaders()).post(body).build();

            Call call = client.newCall(request);
            try {
                Response response = call.execute();
                if (response.isSuccessful()) {
                    // The dialog closes on any 2xx status, before the body is examined.
                    DialogCancel();

                    String result = response.body().string();

                    // An empty body gives "0111" with the request-failed message.
                    if (TextUtils.isEmpty(result)) {
                        String msg = "请求失败!";
                        String returnCode = "0111";
                        String jbResult = GetResultJson(returnCode, msg);
                        GoToResult(jbResult);
                        return;
                    }

                    JSONObject jsonObjectData = null;
                    try {
                        jsonObjectData = new JSONObject(result);
                        int status = jsonObjectData.optInt("status");//status=1代表成功，其余为失败
                        if (status == 1) {
                            // The inner data must be present. A missing key throws into the outer
                            // JSONException catch, which only prints the error.
                            String data = jsonObjectData.getString("data");
                            try {
                                data = URLDecoder.decode(data, "utf-8");
                                JSONObject dataJson = new JSONObject(data);
                                int dataStatus = dataJson.optInt("status");
                                JSONObject jsonObjectNew = new JSONObject();
                                // A missing order stops here with "0111". The server's msg is used
                                // when present, otherwise a default order-empty message.
                                String serviceOrder = dataJson.optString("order", "");
                                if (!TextUtils.isEmpty(serviceOrder)) {
                                    jsonObjectNew.put("secondVerifyCode", serviceOrder);
                                } else {
                                    String msg = dataJson.optString("msg", "订单号order为空");
                                    String returnCode = "0111";
                                    String jbResult = GetResultJson(returnCode, msg);
                                    GoToResult(jbResult);
                                    return;
                                }
                                // A passed legal-person check finishes the flow with "0000" and
                                // the order as secondVerifyCode.
                                if (dataStatus == 1) {
                                    String returnCode = "0000";
                                    String msg = "认证成功";
                                    jsonObjectNew.put("returnCode", returnCode);
                                    jsonObjectNew.put("returnMessage", msg);
                                    GoToResult(jsonObjectNew.toString());
                                } else {
                                    // getString throws when the inner failure has no msg. The
                                    // catch below then reports the parse-failed message instead.
                                    String msg = dataJson.getString("msg");
                                    String returnCode = "0111";
                                    jsonObjectNew.put("returnCode", returnCode);
                                    jsonObjectNew.put("returnMessage", msg);
                                    GoToResult(jsonObjectNew.toString());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                GoToResult(GetResultJson("0111", "数据解析失败!"));
                            }
                        } else {
                            // An outer status other than 1 reports the server's msg, or "", with
                            // "0111".
                            String msg = jsonObjectData.optString("msg", "");
                            String returnCode = "0111";
                            String jbResult = GetResultJson(returnCode, msg);
                            GoToResult(jbResult);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A non-2xx status closes the response and posts ERROR, so the handler toasts
                    // and finishes.
                    response.close();
                    DialogCancel();
                    SendMessage(ERROR, "网络请求失败");
                }

            } catch (IOException e) {
                // A transport failure closes the dialog without a message, so the screen stays
                // open.
                e.printStackTrace();
                DialogCancel();
            }
        } catch (Exception e) {
            DialogCancel();
        }
    }

    /**
     * Header-style company check for the payment path. It sends the company's bank details with
     * the person order. On success it reports "1001", which the default message pairs with a
     * pending amount verification.
     */
    public void AuthCompanyByPayMoney(final String personIdentityOrder) {
        //1.构造Map
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            JSONObject jsonObject = new JSONObject();
            //A、业务参数
            jsonObject.put("verifyType", "301"); //验证类型
            jsonObject.put("personOrder", personIdentityOrder);  //个人编号
            // The uniqueId is created once and kept in PublicStaticData.UUID. Later payment
            // requests in the same process reuse it instead of making a new one.
            if (TextUtils.isEmpty(PublicStaticData.UUID)) {
                PublicStaticData.UUID = WKUtils.getUUId();
            }
            jsonObject.put("uniqueId", PublicStaticData.UUID);
            jsonObject.put("coName", corpInfoModel.getCorpname());           //公司名称
            jsonObject.put("uscc", corpInfoModel.getUscc());  //公司唯一信用代码
            if (!TextUtils.isEmpty(corpInfoModel.getLicenseSmall())) { //营业执照照片
                jsonObject.put("licenseB64", corpInfoModel.getLicenseSmall());
            }
            // Account name, account number and branch name are always sent, even when empty;
            // JSONObject.put with a null value removes the key instead.
            jsonObject.put("accountName", corpInfoModel.getAccountname()); //账户名称
            jsonObject.put("accountNum", corpInfoModel.getBankaccount());  //开户账号
            jsonObject.put("bankCreate", corpInfoModel.getBanktype());  //开户支行名称
            // Only when bankListType is "2" does the payload also carry the legal person's name
            // and the bank's province and city.
            if("2".equals(corpInfoModel.getBankListType())){
                jsonObject.put("name", corpInfoModel.getFaRenName());           //法人姓名
                jsonObject.put("bankProvince", corpInfoModel.getBankProvince());  //开户省
                jsonObject.put("bankCity", corpInfoModel.getBankCity());  //开户市
            }
            String nonce = UUID.randomUUID().toString(); //随机数唯一标识
            jsonObject.put("timeStamp", Long.toString(new Date().getTime()));  //时间戳
            jsonObject.put("nonce", nonce);
            String reqData = jsonObject.toString();
            try {
                // Same URL-encoding step as the other requests.
                reqData = URLEncoder.encode(reqData, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            map.put("data", reqData);
            map.put("api", "verify");
            // addParams returns the final form map, as in the other header-style requests.
            map = addParams(map);

            OkHttpClient client = createOkHttpClient();
            FormBody.Builder builder = new FormBody.Builder();

            // 遍历map中所有参数到builder
            if (map != null && map.size() > 0) {
                Iterator it = map.keySet().iterator();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    String value = map.get(key);
                    if (!TextUtils.isEmpty(value)) {
                        builder.add(key, map.get(key));
                    }
                }
            }
            String BaseUrl = getBaseUrl();
            RequestBody body = builder.build();
            // Same endpoint and headers as the other header-style requests.
            Request request = new Request.Builder().url(BaseUrl).headers(getHeaders()).post(body).build();

            Call call = client.newCall(request);
            try {
                Response response = call.execute();
                if (response.isSuccessful()) {
                    // The dialog closes on any 2xx status, before parsing.
                    DialogCancel();

                    String result = response.body().string();

                    // An empty body gives "0111" with the request-failed message.
                    if (TextUtils.isEmpty(result)) {
                        String msg = "请求失败!";
                        String returnCode = "0111";
                        String jbResult = GetResultJson(returnCode, msg);
                        GoToResult(jbResult);
                        return;
                    }

                    JSONObject jsonObjectData = null;
                    try {
                        jsonObjectData = new JSONObject(result);
                        int status = jsonObjectData.optInt("status");//status=1代表成功，其余为失败
                        if (status == 1) {
                            // A missing "data" key throws into the outer catch, which only prints
                            // the error.
                            String data = jsonObjectData.getString("data");
                            try {
                                data = URLDecoder.decode(data, "utf-8");
                                JSONObject dataJson = new JSONObject(data);
                                int dataStatus = dataJson.optInt("status");
                                JSONObject jsonObjectNew = new JSONObject();
                                // The order is required. Without it the result is "0111" with the
                                // server's msg or a default.
                                String serviceOrder = dataJson.optString("order", "");
                                if (!TextUtils.isEmpty(serviceOrder)) {
                                    jsonObjectNew.put("secondVerifyCode", serviceOrder);
                                } else {
                                    String msg = dataJson.optString("msg", "订单号order为空");
                                    String returnCode = "0111";
                                    String jbResult = GetResultJson(returnCode, msg);
                                    GoToResult(jbResult);
                                    return;
                                }
                                // Success here does not use "0000". It reports "1001" with the
                                // server's msg, or a default saying the payment was made and its
                                // amount still needs verifying.
                                if (dataStatus == 1) {
                                    String returnCode = "1001";
                                    String msg = dataJson.optString("msg", "打款成功，待进行金额验证");
                                    jsonObjectNew.put("returnCode", returnCode);
                                    jsonObjectNew.put("returnMessage", msg);
                                    GoToResult(jsonObjectNew.toString());
                                } else {
                                    // getString throws when msg is missing. The catch below turns
                                    // that into the parse-failed result.
                                    String msg = dataJson.getString("msg");
                                    String returnCode = "0111";
                                    jsonObjectNew.put("returnCode", returnCode);
                                    jsonObjectNew.put("returnMessage", msg);
                                    GoToResult(jsonObjectNew.toString());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                GoToResult(GetResultJson("0111", "数据解析失败!"));
                            }
                        } else {
                            // An outer failure passes the server's msg through with "0111".
                            String msg = jsonObjectData.optString("msg", "");
                            String returnCode = "0111";
                            String jbResult = GetResultJson(returnCode, msg);
                            GoToResult(jbResult);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A non-2xx status posts ERROR, so the handler toasts and finishes.
                    response.close();
                    DialogCancel();
                    SendMessage(ERROR, "网络请求失败");
                }

            } catch (IOException e) {
                // A transport failure only closes the dialog.
                e.printStackTrace();
                DialogCancel();
            }
        } catch (Exception e) {
            DialogCancel();
        }
    }
    /**
     * True only when the is_back_data_signature string resource is exactly "1". Any other value,
     * including "", disables the extra signature fields in person results.
     */
    private boolean isBackDataSignature(){
        String identityIsBackDataSignature = getResources().getString(R.string.is_back_data_signature);
        if ("1".equals(identityIsBackDataSignature)) {
            return true;
        }
        return false;
    }
    /**
     * 人身判别服务使用本地的接口
     */
    public void authPersonLocal() {
        //拼接参数（包括业务+基础）
        JSONObject jsonObject = new JSONObject();
        //A、业务参数
        try {
            // Signed-style person check. It uses the same payload as authPersonByNew but a
            // different envelope: appid, sign and an encrypt flag, with no custom headers.
            jsonObject.put("verifyType", "102"); //验证类型
            jsonObject.put("name", PublicStaticData.idcardName);           //姓名
            jsonObject.put("idcard", PublicStaticData.idcardNumber);  //身份证号码
            if (!TextUtils.isEmpty(PublicStaticData.idcardFront)) { //人像面照片
                jsonObject.put("idcardInfoB64", PublicStaticData.idcardFront);
            }
            if (!TextUtils.isEmpty(PublicStaticData.idcardBack)) { //国徽面照片
                jsonObject.put("idcardEmblemB64", PublicStaticData.idcardBack);
            }
            // Fresh nonce and millisecond timestamp per request, as in the header style.
            String nonce = UUID.randomUUID().toString(); //随机数唯一标识
            jsonObject.put("timeStamp", Long.toString(new Date().getTime()));  //时间戳
            jsonObject.put("nonce", nonce);
            jsonObject.put("liveB64", PublicStaticData.livingPhoto); //活体照片
            String reqData = jsonObject.toString();
            LogUtil.e("h-活-dt", reqData);
            try {
                // The signature is computed over this URL-encoded text, so encoding must happen
                // before signing. The server must see byte-identical data.
                reqData = URLEncoder.encode(reqData, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String appid = getAppId(); //appId
            String sign = "";
            String key = getAppKey();//AppKey
            LogUtil.e("h-活-dt-en", reqData);
            // The sign is the MD5 of the encoded data with the app key appended, as UTF-8 bytes.
            // For example, data "X" and key "K" sign the string "XK". The response is checked the
            // same way.
            sign = MD5Utils.encryption((reqData + key).getBytes(Charset.forName("utf-8"))); //生成签名
            LogUtil.e("h-活-dt-en", reqData);
            //构造parameter
            HashMap<String, String> mapPP = new HashMap<>();
            // encrypt "0" tells the server the data is not DES-encrypted. The company local
            // methods send "1" and encrypt first.
            mapPP.put("encrypt", "0");
            mapPP.put("appid", appid);
            mapPP.put("sign", sign);
            mapPP.put("data", reqData);
            //3.开始请求，解析结果
            HashMap<String, String> mapP = addLocalParams(mapPP);

            OkHttpClient client = createOkHttpClient();
            FormBody.Builder builder = new FormBody.Builder();
            if (mapP != null && mapP.size() > 0) {
                Iterator it = mapP.keySet().iterator();
                while (it.hasNext()) {
                    String keyNew = (String) it.next();
                    String value = mapP.get(keyNew);
                    // Empty values are skipped, so an empty appid or sign would be left out of the
                    // form.
                    if (!TextUtils.isEmpty(value)) {
                        builder.add(keyNew, mapP.get(keyNew));
                    }
                }
            }
            // Derives the signed-style endpoint from interface_url_base. The longer
            // "webService/interfaces" is removed first; otherwise removing "webService/interface"
            // first would leave a stray "s". For example, base/webService/interface becomes base/,
            // and the final URL is base/i/v1/verify.
            String BaseUrlOld = getResources().getString(R.string.interface_url_base).replaceAll("webService/interfaces", "").replaceAll("webService/interface", "");
            String BaseUrl = BaseUrlOld + "i/v1/verify";

            RequestBody body = builder.build();

            // This style posts without the headers from getHeaders.
            Request request = new Request.Builder().url(BaseUrl).post(body).build();

            Call call = client.newCall(request);
            try {
                Response response = call.execute();
                if (response.isSuccessful()) {
                    // The dialog closes on a 2xx status, before parsing.
                    DialogCancel();
                    StringBuilder stringBuilder = new StringBuilder();
                    String result = response.body().string();//返回json数据
                    LogUtil.e("h-活-res1", stringBuilder.append("").append(result).toString());
                    JSONObject jsonObjectData = null;
                    // An empty body gives "0111" with the request-failed message.
                    if (TextUtils.isEmpty(result)) {
                        String msg = "请求失败!";
                        String jbResult = GetResultJson("0111", msg);
                        GoToResult(jbResult);
                        return;
                    }

                    try {
                        jsonObjectData = new JSONObject(result);
                        int status = jsonObjectData.optInt("status");//status=1代表成功，其余为失败
                        if (status == 1) {
                            String data = jsonObjectData.getString("data");
                            // getString throws when sign is missing. That lands in the
                            // JSONException catch below, which only prints the error.
                            String sign1 = jsonObjectData.getString("sign");
                            // Recomputes MD5(data + key) over the data exactly as received, before
                            // any decryption. A mismatch gives "0111" with the signature-failed
                            // message.
                            String tempSign = MD5Utils.encryption((data + key).getBytes(Charset.forName("utf-8"))); //生成签名
                            if (sign1.equals(tempSign)) {
                                String encrypt = jsonObjectData.optString("encrypt");
                                // Only an encrypt value of "1" triggers DES decryption with the
                                // app key. Any other value, including a missing one, treats data
                                // as plain URL-encoded text.
                                if ("1".equals(encrypt)) {
                                    try {
                                        data = DES.decrypt(data, key);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        String msg = "数据解析失败!";
                                        String returnCode = "0111";
                                        String jbResult = GetResultJson(returnCode, msg);
                                        GoToResult(jbResult);
                                        return;
                                    }
                                }

                                try {
                                    // After optional decryption, the inner payload is URL-decoded
                                    // JSON with status, order and msg.
                                    data = URLDecoder.decode(data, "utf-8");
                                    JSONObject dataJson = new JSONObject(data);
                                    int dataStatus = dataJson.optInt("status");
                                    JSONObject jsonObjectNew = new JSONObject();

                                    String serviceOrder = dataJson.optString("order", "");
                                    // A non-empty order is required for success. It becomes
                                    // secondVerifyCode and, for type 2, the company check's
                                    // personOrder.
                                    if (!TextUtils.isEmpty(serviceOrder)) {
                                        LogUtil.e("identity", new StringBuilder().append("").append(serviceOrder).toString());
                                        jsonObjectNew.put("secondVerifyCode", serviceOrder);
                                        if (dataStatus == 1) {
                                            // Type 2 hands the order to the handler instead of
                                            // showing a result, exactly as in authPersonByNew.
                                            if (type == 2) {
                                                SendMessage(NEXT_STEP, serviceOrder);
                                            } else {
                                                // With the signature flag, the result carries
                                                // dataSignature from the outer JSON, the decoded
                                                // inner text, the outer sign and the raw response.
                                                if (isBackDataSignature()) {
                                                    String dataSignature = jsonObjectData.optString("dataSignature", "");
                                                    jsonObjectNew.put("dataSignature", dataSignature);
                                                    jsonObjectNew.put("dataPlainText", data);
                                                    jsonObjectNew.put("sign", sign1);
                                                    jsonObjectNew.put("dataResult", result);
                                                }

                                                // "0000" with the success message ends a non-company
                                                // person check.
                                                String returnCode = "0000";
                                                String msg = "认证成功";
                                                jsonObjectNew.put("returnCode", returnCode);
                                                jsonObjectNew.put("returnMessage", msg);
                                                GoToResult(jsonObjectNew.toString());
                                            }
                                        } else {
                                            String msg = dataJson.optString("msg", "");
                                            // A server msg containing both "live" and "fail" is
                                            // replaced with a fixed liveness-failed message. Any
                                            // other msg is shown as sent.
                                            if (!TextUtils.isEmpty(msg) && msg.contains("live") && msg.contains("fail"))
                                                msg = "活体检测失败！";
                                            String returnCode = "0111";
                                            jsonObjectNew.put("returnCode", returnCode);
                                            jsonObjectNew.put("returnMessage", msg);
                                            GoToResult(jsonObjectNew.toString());
                                        }
                                    } else {
                                        // A missing order still goes through jsonObjectNew, but
                                        // without secondVerifyCode.
                                        String msg = dataJson.optString("msg", "认证失败，订单号order为空");
                                        String returnCode = "0111";
                                        jsonObjectNew.put("returnCode", returnCode);
                                        jsonObjectNew.put("returnMessage", msg);
                                        GoToResult(jsonObjectNew.toString());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    String msg = "数据解析失败!";
                                    String returnCode = "0111";
                                    String jbResult = GetResultJson(returnCode, msg);
                                    GoToResult(jbResult);
                                }
                            } else {
                                String msg = "验签失败!";
                                String returnCode = "0111";
                                String jbResult = GetResultJson(returnCode, msg);
                                GoToResult(jbResult);
                            }
                        } else {
                            // An outer status other than 1 passes the server's msg through with
                            // "0111".
                            String msg = jsonObjectData.optString("msg", "");
                            String returnCode = "0111";
                            String jbResult = GetResultJson(returnCode, msg);
                            GoToResult(jbResult);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A non-2xx status posts ERROR, so the handler toasts and finishes.
                    response.close();
                    DialogCancel();
                    SendMessage(ERROR, "网络请求失败");
                }
            } catch (IOException e) {
                // Unlike authPersonByNew, a transport failure also posts ERROR with the exception
                // text. The user sees a toast and the screen closes.
                e.printStackTrace();
                DialogCancel();
                SendMessage(ERROR, "网络请求异常：" + e.getMessage());
                LogUtil.e("h-活-e", e.toString());
            }
        } catch (JSONException e) {
            // A failure while building the payload also posts ERROR, so the screen closes with a
            // toast.
            e.printStackTrace();
            DialogCancel();
            SendMessage(ERROR, "请求异常：" + e.getMessage());
            LogUtil.e("h-活-e", e.toString());
        }
    }

    /**
     * Signed-style legal-person company check. Its payload matches AuthCompanyByFaRen, but it is
     * DES-encrypted with the app key and signed over the ciphertext.
     */
    public void AuthCompanyByFaRenLocal(final String personIdentityOrder) {
        //1.构造Map
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            JSONObject jsonObject = new JSONObject();
            //A、业务参数
            jsonObject.put("verifyType", "300"); //验证类型
            jsonObject.put("coName", corpInfoModel.getCorpname());           //公司名称
            jsonObject.put("uscc", corpInfoModel.getUscc());  //公司唯一信用代码
            // Links this company check to the person order from the earlier step.
            jsonObject.put("personOrder", personIdentityOrder);  //个人编号
            if (!TextUtils.isEmpty(corpInfoModel.getLicenseSmall())) { //营业执照照片
                jsonObject.put("licenseB64", corpInfoModel.getLicenseSmall());
            }
            String nonce = UUID.randomUUID().toString(); //随机数唯一标识
            jsonObject.put("timeStamp", Long.toString(new Date().getTime()));  //时间戳
            jsonObject.put("nonce", nonce);
            String reqData = jsonObject.toString();
            LogUtil.e("h-fa-dt", reqData);
            try {
                // URL-encoding comes first, and DES encryption is then applied to the encoded
                // text.
                reqData = URLEncoder.encode(reqData, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            LogUtil.e("h-fa-dt-en", reqData);
            String appid = getAppId();//appId
            String sign = "";
            String key = getAppKey(); //AppKey

            try {
                // Encrypts the URL-encoded text with the app key. The server is told this through
                // encrypt "1".
                reqData = DES.encrypt(reqData, key);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.e("h-fa-dt-en", reqData);
            // The sign covers the final data string, here the ciphertext, followed by the key. It
            // must be computed after encryption, or it would not match the posted data.
            sign = MD5Utils.encryption((reqData + key).getBytes(Charset.forName("utf-8"))); //生成签名
            LogUtil.e("h-fa-dt-sign", reqData);

            map.put("encrypt", "1");
            map.put("appid", appid);
            map.put("sign", sign);
            map.put("data", reqData);
            // addLocalParams returns the final form map.
            map = addLocalParams(map);

            OkHttpClient client = createOkHttpClient();
            FormBody.Builder builder = new FormBody.Builder();

            // 遍历map中所有参数到builder
            if (map != null && map.size() > 0) {
                Iterator it = map.keySet().iterator();
                while (it.hasNext()) {
                    String keyNew = (String) it.next();
                    String value = map.get(keyNew);
                    if (!TextUtils.isEmpty(value)) {
                        builder.add(keyNew, map.get(keyNew));
                    }
                }
            }
            // Same endpoint derivation as authPersonLocal: strip the webService suffix, then
            // append i/v1/verify.
            String BaseUrlOld = getResources().getString(R.string.interface_url_base).replaceAll("webService/interfaces", "").replaceAll("webService/interface", "");
            String BaseUrl = BaseUrlOld + "i/v1/verify";
            LogUtil.e("h-fa-url", "" + BaseUrl);

            RequestBody body = builder.build();

            // Posts without custom headers, as the other signed-style requests do.
            Request request = new Request.Builder().url(BaseUrl).post(body).build();

            Call call = client.newCall(request);
            try {
                Response response = call.execute();
                if (response.isSuccessful()) {
                    // The dialog closes on a 2xx status, before parsing.
                    DialogCancel();

                    String result = response.body().string();
                    LogUtil.e("h-fa-res", result);

                    // An empty body gives "0111" with the request-failed message.
                    if (TextUtils.isEmpty(result)) {
                        String msg = "请求失败!";
                        String returnCode = "0111";
                        String jbResult = GetResultJson(returnCode, msg);
                        GoToResult(jbResult);
                        return;
                    }

                    JSONObject jsonObjectData = null;
                    try {
                        jsonObjectData = new JSONObject(result);
                        int status = jsonObjectData.optInt("status");//status=1代表成功，其余为失败
                        if (status == 1) {
                            // encrypt, data and sign come from the outer JSON. A missing data or
                            // sign throws into the JSONException catch, which only prints the
                            // error.
                            String encrypt = jsonObjectData.optString("encrypt");
                            String data = jsonObjectData.getString("data");
                            String sign1 = jsonObjectData.getString("sign");
                            // The signature is checked over the data as received, before
                            // decryption. A mismatch gives the signature-failed message.
                            String tempSign = MD5Utils.encryption((data + key).getBytes(Charset.forName("utf-8"))); //生成签名
                            if (sign1.equals(tempSign)) {
                                // Decryption, URL-decoding and parsing of the result all happen
                                // inside this branch. They share one catch that maps any failure
                                // to "0111" with the parse-failed message.
                                if ("1".equals(encrypt)) {
                                    try {
                                        data = DES.decrypt(data, key);
                                        data = URLDecoder.decode(data, "utf-8");
                                        StringBuilder stringBuilder = new StringBuilder();
                                        LogUtil.e("h-fa-res", stringBuilder.append("").append(data).toString());
                                        JSONObject dataJson = new JSONObject(data);
                                        int dataStatus = dataJson.optInt("status");
                                        JSONObject jsonObjectNew = new JSONObject();
                                        // The order is required. Without it the result is "0111"
                                        // with the server's msg or a default.
                                        String serviceOrder = dataJson.optString("order", "");
                                        if (!TextUtils.isEmpty(serviceOrder)) {
                                            jsonObjectNew.put("secondVerifyCode", serviceOrder);
                                        } else {
                                            String msg = dataJson.optString("msg", "订单号order为空");
                                            String returnCode = "0111";
                                            String jbResult = GetResultJson(returnCode, msg);
                                            GoToResult(jbResult);
                                            return;
                                        }
                                        // A passed check finishes with "0000" and the order as
                                        // secondVerifyCode.
                                        if (dataStatus == 1) {
                                            String returnCode = "0000";
                                            String msg = "认证成功";
                                            jsonObjectNew.put("returnCode", returnCode);
                                            jsonObjectNew.put("returnMessage", msg);
                                            GoToResult(jsonObjectNew.toString());
                                        } else {
                                            // A failure without msg throws here and becomes the
                                            // parse-failed result.
                                            String msg = dataJson.getString("msg");
                                            String returnCode = "0111";
                                            jsonObjectNew.put("returnCode", returnCode);
                                            jsonObjectNew.put("returnMessage", msg);
                                            GoToResult(jsonObjectNew.toString());
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        GoToResult(GetResultJson("0111", "数据解析失败!"));
                                    }
                                }
                            } else {
                                String msg = "验签失败!";
                                String returnCode = "0111";
                                String jbResult = GetResultJson(returnCode, msg);
                                GoToResult(jbResult);
                            }
                        } else {
                            // An outer failure passes the server's msg with "0111".
                            String msg = jsonObjectData.optString("msg", "");
                            String returnCode = "0111";
                            String jbResult = GetResultJson(returnCode, msg);
                            GoToResult(jbResult);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A non-2xx status posts ERROR, so the handler toasts and finishes.
                    response.close();
                    DialogCancel();
                    SendMessage(ERROR, "网络请求失败");
                }
            } catch (IOException e) {
                // A transport failure only closes the dialog.
                e.printStackTrace();
                DialogCancel();
            }
        } catch (Exception e) {
            DialogCancel();
        }
    }

    /**
     * Signed-style payment company check. It sends the same bank fields as AuthCompanyByPayMoney,
     * DES-encrypted and signed. On success it reports "1001" rather than "0000".
     */
    public void AuthCompanyByPayMoneyLocal(final String personIdentityOrder) {
        //1.构造Map
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            JSONObject jsonObject = new JSONObject();
            //A、业务参数
            jsonObject.put("verifyType", "301"); //验证类型
            jsonObject.put("personOrder", personIdentityOrder);  //个人编号
            // Reuses or lazily creates the process-wide uniqueId, so both payment styles send the
            // same id within one process.
            if (TextUtils.isEmpty(PublicStaticData.UUID)) {
                PublicStaticData.UUID = WKUtils.getUUId();
            }
            jsonObject.put("uniqueId", PublicStaticData.UUID);
            jsonObject.put("coName", corpInfoModel.getCorpname());           //公司名称
            jsonObject.put("uscc", corpInfoModel.getUscc());  //公司唯一信用代码

            // The licence image is optional and sent only when non-empty.
            if (!TextUtils.isEmpty(corpInfoModel.getLicenseSmall())) { //营业执照照片
                jsonObject.put("licenseB64", corpInfoModel.getLicenseSmall());
            }
            jsonObject.put("accountName", corpInfoModel.getAccountname()); //账户名称
            jsonObject.put("accountNum", corpInfoModel.getBankaccount());  //开户账号
            jsonObject.put("bankCreate", corpInfoModel.getBanktype());  //开户支行名称
            // A bankListType of "2" adds the legal person's name and the bank's province and city.
            if("2".equals(corpInfoModel.getBankListType())){
                jsonObject.put("name", corpInfoModel.getFaRenName());           //法人姓名
                jsonObject.put("bankProvince", corpInfoModel.getBankProvince());  //开户省
                jsonObject.put("bankCity", corpInfoModel.getBankCity());  //开户市
            }

            String nonce = UUID.randomUUID().toString(); //随机数唯一标识
            jsonObject.put("timeStamp", Long.toString(new Date().getTime()));  //时间戳
            jsonObject.put("nonce", nonce);
            String reqData = jsonObject.toString();
            LogUtil.e("h-mo-dt", reqData);
            try {
                // URL-encoding happens before DES encryption, as in AuthCompanyByFaRenLocal.
                reqData = URLEncoder.encode(reqData, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            LogUtil.e("h-mo-dt-en", reqData);
            String appid = getAppId();//appId
            String sign = "";
            String key = getAppKey(); //AppKey

            try {
                // Encrypts the encoded payload with the app key.
                reqData = DES.encrypt(reqData, key);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.e("h-mo-dt-enen", reqData);
            // Signs the final data string followed by the key, so this must come after encryption.
            sign = MD5Utils.encryption((reqData + key).getBytes(Charset.forName("utf-8"))); //生成签名
            LogUtil.e("h-mo-sign", sign);

            map.put("encrypt", "1");
            map.put("appid", appid);
            map.put("sign", sign);
            map.put("data", reqData);
            // addLocalParams returns the final form map.
            map = addLocalParams(map);

            OkHttpClient client = createOkHttpClient();
            FormBody.Builder builder = new FormBody.Builder();

            // 遍历map中所有参数到builder
            if (map != null && map.size() > 0) {
                Iterator it = map.keySet().iterator();
                while (it.hasNext()) {
                    String keyNew = (String) it.next();
                    String value = map.get(keyNew);
                    if (!TextUtils.isEmpty(value)) {
                        builder.add(keyNew, map.get(keyNew));
                    }
                }
            }
            // Same endpoint derivation as the other signed-style requests.
            String BaseUrlOld = getResources().getString(R.string.interface_url_base).replaceAll("webService/interfaces", "").replaceAll("webService/interface", "");
            String BaseUrl = BaseUrlOld + "i/v1/verify";
            LogUtil.e("h-mo-url", "" + BaseUrl);

            RequestBody body = builder.build();

            Request request = new Request.Builder().url(BaseUrl).post(body).build();

            Call call = client.newCall(request);
            try {
                Response response = call.execute();
                if (response.isSuccessful()) {
                    // The dialog closes on a 2xx status, before parsing.
                    DialogCancel();

                    String result = response.body().string();
                    LogUtil.e("h-mo-res", result);

                    // An empty body gives "0111" with the request-failed message.
                    if (TextUtils.isEmpty(result)) {
                        String msg = "请求失败!";
                        String returnCode = "0111";
                        String jbResult = GetResultJson(returnCode, msg);
                        GoToResult(jbResult);
                        return;
                    }

                    JSONObject jsonObjectData = null;
                    try {
                        jsonObjectData = new JSONObject(result);
                        int status = jsonObjectData.optInt("status");//status=1代表成功，其余为失败
                        if (status == 1) {
                            String encrypt = jsonObjectData.optString("encrypt");
                            String data = jsonObjectData.getString("data");
                            String sign1 = jsonObjectData.getString("sign");
                            // Checks the signature over the received ciphertext before decrypting.
                            // A mismatch gives the signature-failed message.
                            String tempSign = MD5Utils.encryption((data + key).getBytes(Charset.forName("utf-8"))); //生成签名
                            if (sign1.equals(tempSign)) {
                                // Decryption, decoding and parsing sit in this branch, sharing one
                                // catch that reports the parse-failed message.
                                if ("1".equals(encrypt)) {
                                    try {
                                        data = DES.decrypt(data, key);
                                        data = URLDecoder.decode(data, "utf-8");
                                        LogUtil.e("h-mo-res", new StringBuilder().append("").append(data).toString());
                                        JSONObject dataJson = new JSONObject(data);
                                        int dataStatus = dataJson.optInt("status");
                                        JSONObject jsonObjectNew = new JSONObject();
                                        // The order is required. Without it the result is "0111"
                                        // with the server's msg or a default.
                                        String serviceOrder = dataJson.optString("order", "");
                                        if (!TextUtils.isEmpty(serviceOrder)) {
                                            jsonObjectNew.put("secondVerifyCode", serviceOrder);
                                        } else {
                                            String msg = dataJson.optString("msg", "订单号order为空");
                                            String returnCode = "0111";
                                            String jbResult = GetResultJson(returnCode, msg);
                                            GoToResult(jbResult);
                                            return;
                                        }
                                        // Success reports "1001" with the server's msg, or a
                                        // default saying the payment was made and its amount still
                                        // needs verifying.
                                        if (dataStatus == 1) {
                                            String returnCode = "1001";
                                            String msg = dataJson.optString("msg", "打款成功，待进行金额验证");
                                            jsonObjectNew.put("returnCode", returnCode);
                                            jsonObjectNew.put("returnMessage", msg);
                                            GoToResult(jsonObjectNew.toString());
                                        } else {
                                            // A failure without msg throws here and becomes the
                                            // parse-failed result.
                                            String msg = dataJson.getString("msg");
                                            String returnCode = "0111";
                                            jsonObjectNew.put("returnCode", returnCode);
                                            jsonObjectNew.put("returnMessage", msg);
                                            GoToResult(jsonObjectNew.toString());
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        GoToResult(GetResultJson("0111", "数据解析失败!"));
                                    }
                                }
                            } else {
                                String msg = "验签失败!";
                                String returnCode = "0111";
                                String jbResult = GetResultJson(returnCode, msg);
                                GoToResult(jbResult);
                            }
                        } else {
                            // An outer failure passes the server's msg with "0111".
                            String msg = jsonObjectData.optString("msg", "");
                            String returnCode = "0111";
                            String jbResult = GetResultJson(returnCode, msg);
                            GoToResult(jbResult);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A non-2xx status posts ERROR, so the handler toasts and finishes.
                    response.close();
                    DialogCancel();
                    SendMessage(ERROR, "网络请求失败");
                }
            } catch (IOException e) {
                // A transport failure only closes the dialog.
                e.printStackTrace();
                DialogCancel();
            }
        } catch (Exception e) {
            DialogCancel();
        }
    }

    /**
     * Closes the shared dialog only if it is showing. Calling it twice, as some paths do, is
     * harmless. It is called from the worker threads that run the requests.
     */
    private void DialogCancel(){
        if (progressDialog.isShowing())
            progressDialog.cancel();
    }
}
