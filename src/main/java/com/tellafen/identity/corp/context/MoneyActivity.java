/*
 * Collects an amount the user types for a company verification order, posts it to a server and
 * hands the outcome on, either to the screen named by the sdk_end_corp action or as a broadcast.
 * The CorpInfoModel received under "ITT_MODEL" is the shared state: both submit paths send its
 * second verify code as the order, and BackToApp or handleMessage write result fields back into it
 * before forwarding it. Tapping the submit button shows a progress dialog and starts a thread.
 * That thread runs either submitH5, a form post with custom headers, or submitH5Local, a
 * DES-encrypted and MD5-signed post to checkMoney, as isUseOneApi decides. Each finished request
 * goes through BackToApp, which routes the model and finishes the activity.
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

public class MoneyActivity extends BaseActivity{

    /**
     * Value of Message.what that handleMessage treats as a submit result carrying a JSONObject in
     * obj.
     */
    private static final int HANDLER_COMMIT = 1;

    /**
     * Amount input, restricted by PalUtils.filterPrice and read trimmed by both submit methods.
     */
    private EditText               money_money_et;

    /**
     * Model passed in and out under the "ITT_MODEL" extra; its second verify code becomes the
     * "order" of every request.
     */
    private CorpInfoModel corpInfoModel;

    /**
     * Shown when submitting; cancelled on each exit path of the submit methods and at the start of
     * handleMessage.
     */
    private ProgressDialog progressDialog;

    @Override
    protected int setContentViewId() {
        return R.layout.identity_activity_money;
    }

    @Override
    protected boolean initData(Intent intent, Bundle savedInstanceState) {
        // initData returns false when the extra is missing or its second verify code is empty,
        // since both submit paths need that code.
        corpInfoModel = (CorpInfoModel) intent.getSerializableExtra("ITT_MODEL");
        if (corpInfoModel == null) {
            return false;
        }

        if (TextUtils.isEmpty(corpInfoModel.getSecondVerifyCode())) {
            return false;
        }

        return true;
    }

    @Override
    protected void initTitle() {
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        money_money_et = findViewById(R.id.money_money_et);

        // identity_money_next_tv forwards the model without submitting, while money_next_tv starts
        // a request; onClicked dispatches both.
        findViewById(R.id.identity_money_next_tv).setOnClickListener(this);
        findViewById(R.id.money_next_tv).setOnClickListener(this);

        PalUtils.filterPrice(money_money_et);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.identity_submiting));
        // Neither the back key nor an outside touch can dismiss the dialog, so it stays until a
        // submit path cancels it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }


    @Override
    protected void onClicked(View view) {
        if (view.getId() == R.id.identity_money_next_tv) {
            next();
            finish();
        }else if(view.getId() == R.id.money_next_tv){
            // Both submit paths use the blocking Call.execute, so they run on a new thread.
            // isUseOneApi picks the header-based remote flow or the locally signed flow.
            progressDialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if(isUseOneApi()){
                        submitH5();
                    }else{
                        submitH5Local();
                    }
                }
            }).start();
        }
    }

    @Override
    protected void handleMessage(BaseActivity baseActivity, Message msg) {
        switch (msg.what) {
            case HANDLER_COMMIT: {
                // The dialog is cancelled before any branch, so it closes even when the parsing
                // below fails.
                progressDialog.cancel();
                /**
                 *　如果结果为空 或者 失败则提示
                 */
                if (msg.obj == null) {
                    PalUtils.showShortToast(getApplicationContext(),getString(R.string.identity_submit_fail));
                    return;
                }

                // getString throws for any missing key. A result without returnCode or
                // returnMessage, or a success missing any of the ten fields, lands in the catch,
                // which only prints the trace and leaves this screen open.
                try {
                    JSONObject jsonObject = (JSONObject) msg.obj;

                    String returnCode = jsonObject.getString("returnCode");
                    String returnMessage = jsonObject.getString("returnMessage");

                    corpInfoModel.setReturnCode(returnCode);
                    corpInfoModel.setReturnMessage(returnMessage);

                    // Code "0000" copies ten result fields into the model. Every other code shows
                    // returnMessage, or the generic failure text when it is empty, and still
                    // forwards the model and finishes.
                    if("0000".equals(returnCode)){
                        String corpname = jsonObject.getString("corpname");
                        String uscc = jsonObject.getString("uscc");
                        String occ = jsonObject.getString("occ");
                        String bankaccount = jsonObject.getString("bankaccount");
                        String accountname = jsonObject.getString("accountname");
                        String bankname = jsonObject.getString("bankname");
                        String bankbranch = jsonObject.getString("bankbranch");
                        String bankcode = jsonObject.getString("bankcode");
                        String fullName = jsonObject.getString("fullName");
                        String cardNumber = jsonObject.getString("cardNumber");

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
                    }else if("1002".equals(returnCode) ||
                            "9999".equals(returnCode)){
                        PalUtils.showShortToast(getApplicationContext(),
                                PalUtils.isEmpty(returnMessage) ? getString(R.string.identity_submit_fail) : returnMessage);
                        next();
                        finish();
                    }else {
                        PalUtils.showShortToast(getApplicationContext(),
                                PalUtils.isEmpty(returnMessage) ? getString(R.string.identity_submit_fail) : returnMessage);
                        next();
                        finish();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            default: break;
        }
    }

    @Override
    public void onBackPressed() {
        // super runs first, then next() starts the end screen with the model as it stands, so
        // backing out still passes the model on.
        super.onBackPressed();
        next();
    }

    private void next(){
        // Implicit intent whose action is the sdk_end_corp string resource; the model travels
        // under the same "ITT_MODEL" key that initData reads.
        Intent intent = new Intent(getString(R.string.sdk_end_corp));
        intent.putExtra("ITT_MODEL", corpInfoModel);
        startActivity(intent);
    }



    /**
     * 返回APP
     * @param needParse 是否需要解析
     * @param data 解析data
     */
    private void BackToApp(boolean needParse,String data,String code){
        // Callers pass needParse true only with code "0000" and the decoded result JSON. Otherwise
        // data is a message text and code is "", "1002" or "1003".
        if(needParse){  //解析数据
            // With empty data nothing is written to the model, but it is still routed and the
            // activity finished below.
            if(!TextUtils.isEmpty(data)){
                try {
                    JSONObject object = new JSONObject(data);

                    corpInfoModel.setReturnCode(code);

                    if("0000".equals(code)){
                        corpInfoModel.setReturnMessage("认证成功");

                        // Server keys differ from model names: coName, accountNum, name and idcard
                        // fill corpname, bankaccount, fullName and cardNumber. optString yields ""
                        // for any absent key, and occ and the bank name, branch and code are not
                        // set here.
                        corpInfoModel.setCorpname(object.optString("coName"));
                        corpInfoModel.setUscc(object.optString("uscc"));
                        corpInfoModel.setBankaccount(object.optString("accountNum"));
                        corpInfoModel.setAccountname(object.optString("accountName"));
                        corpInfoModel.setFullName(object.optString("name"));
                        corpInfoModel.setCardNumber(object.optString("idcard"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else{//设置
            corpInfoModel.setReturnCode(code);
            corpInfoModel.setReturnMessage(data);
        }

        // Result type "0" starts the end screen with the model. Any other value sends it with
        // PalUtils.sendBrc under the identity_corp_verify_brc string, and either way the activity
        // then finishes.
        String resultType = getString(R.string.identity_result_type);
        if("0".equals(resultType)){
            Intent intent1 = new Intent(getString(R.string.sdk_end_corp));
            intent1.putExtra("ITT_MODEL",corpInfoModel);
            startActivity(intent1);
        }else{
            PalUtils.sendBrc(getApplicationContext(),corpInfoModel,getString(R.string.identity_corp_verify_brc));
        }

        finish();
    }

    /**
     * 线上流程
     */
    public void submitH5(){
        // Runs on the worker thread from onClicked. An empty trimmed amount cancels the dialog and
        // returns without sending a request.
        String m = money_money_et.getText().toString().trim();
        //1.金额进行判断
        if(PalUtils.isEmpty(m)){
            PalUtils.showShortToast(getApplicationContext(),getString(R.string.identity_money_money_hint));
            progressDialog.cancel();
            return;
        }

        HashMap<String,String> params = new HashMap<>();

        String api = "check";

        try {
            //2.1构造data参数
            JSONObject obj = new JSONObject();
            obj.put("order",corpInfoModel.getSecondVerifyCode());
            obj.put("money",m);
            // A random UUID nonce and the current epoch milliseconds join the order code and
            // amount, so each payload differs even when the order and amount repeat.
            String nonce = UUID.randomUUID().toString();
            String timeStamp = Long.toString(new Date().getTime());

            obj.put("timeStamp",timeStamp);
            obj.put("nonce",nonce);

            String data = obj.toString();
            LogUtil.e("h5-check",data);

            try {
                // The JSON text is URL-encoded as UTF-8 and sent as the data form field.
                data = URLEncoder.encode(data,"utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            //3.参数
            params.put("data",data);
            // "check" names the server operation. addParams receives this map, and the map it
            // returns is what gets posted.
            params.put("api",api);

            //2.2组装参数
            params = addParams(params);

            /******************核心流程*************************/

            //3.1 获取网络请求实例
            OkHttpClient client = createOkHttpClient();

            //3.2 为实例添加请求表单参数
            FormBody.Builder formBodyBuild = new FormBody.Builder();

            //设置参数
            if(params!=null && params.size()>0){
                // Entries whose value is null or empty are left out of the form.
                for (String key : params.keySet()) {
                    String value = params.get(key);
                    if (!TextUtils.isEmpty(value)){
                        formBodyBuild.add(key,params.get(key));
                    }
                }
            }

            //3.3 添加baseUrl
            String baseUrl = getBaseUrl();

            RequestBody requestBody = formBodyBuild.build();

            //3.4 生成request请求请求对象
            Request request = new Request.Builder()
                    .url(baseUrl)
                    .headers(getHeaders())
                    .post(requestBody)
                    .build();

            Call call = client.newCall(request);

            /*******************网络请求******************************/

            Response response = call.execute();

            // Any HTTP status outside 200 to 299 closes the response and reports the generic
            // failure text with an empty code.
            if(!response.isSuccessful()){//请求错误，弹出信息
                response.close();
                if(progressDialog.isShowing()){
                    progressDialog.cancel();
                }

                BackToApp(false,"请求失败,请稍后再试！","");
                return;
            }

            if(progressDialog.isShowing()){
                progressDialog.cancel();
            }

            //返回结果
            String string = response.body().string();
            LogUtil.e("h5-check",string);
            if(TextUtils.isEmpty(string)){//返回为空
                BackToApp(false,"请求失败,请稍后再试！","");
                return;
            }

            // The envelope must carry status 1. Any other value, including a missing status that
            // optInt reads as 0, forwards the envelope's msg with an empty code.
            JSONObject object = new JSONObject(string);
            int status = object.optInt("status");
            if (status != 1){//请求不成功
                String msg = object.optString("msg","");

                BackToApp(false,msg,"");
                return;
            }

            // getString throws when data or sign is absent, which ends in the catch block's
            // generic failure.
            data = object.getString("data");
            object.getString("sign");

            data = URLDecoder.decode(data, "utf-8");

            LogUtil.e("h5-check-result",data+"");

            JSONObject dataObject = new JSONObject(data);
            //状态
            int st = dataObject.optInt("status");
            if (st == 1){//成功
                BackToApp(true,data,"0000");
            }else if(st == 2){//失败
                String msg = dataObject.optString("msg","失败！");
                BackToApp(false,msg,"1002");
            }else if(st == 3){//待人工审核
                String msg = dataObject.optString("msg","待人工审核，等收到打款再试!");
                BackToApp(false,msg,"1003");
            }else{
                String msg = dataObject.optString("msg","认证失败!");
                BackToApp(false,msg,"");
            }


        }catch (Exception e){
            // Any exception, whether from building the JSON, the network call or parsing, cancels
            // the dialog and reports the generic failure.
            if(progressDialog.isShowing()){
                progressDialog.cancel();
            }

            LogUtil.e("h5-check",e.getMessage()+"");

            BackToApp(false,"请求失败,请稍后再试！","");
        }
    }

    /**
     * 是否返回数据签名
     * @return true：签名；false:不签名
     */
    private boolean isBackDataSignature(){
        // Only the exact resource value "1" yields true.
        String isBackDataSignature = getResources().getString(R.string.is_back_data_signature);
        if("1".equals(isBackDataSignature)){//返回数据签名
            return true;
        }

        return false;
    }

    /**
     * 本地流程
     */
    public void submitH5Local(){
        String m = money_money_et.getText().toString().trim();
        //1.金额进行判断
        if(PalUtils.isEmpty(m)){
            PalUtils.showShortToast(getApplicationContext(),getString(R.string.identity_money_money_hint));
            progressDialog.cancel();
            return;
        }

        HashMap<String,String> params = new HashMap<>();

        //1.应用ID
        String appId = getAppId();

        //2.应用秘钥
        String secreKey = getAppKey();

        try {
            //2.1构造data参数
            JSONObject obj = new JSONObject();
            obj.put("order",corpInfoModel.getSecondVerifyCode());
            obj.put("money",m);
            String nonce = UUID.randomUUID().toString();
            String timeStamp = Long.toString(new Date().getTime());

            obj.put("timeStamp",timeStamp);
            obj.put("nonce",nonce);

            String data = obj.toString();
            LogUtil.e("h5-check",data);

            try {
                data = URLEncoder.encode(data,"utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            //2.3加密数据
            try {
                // The URL-encoded JSON is DES-encrypted with the secret key, and the signature
                // below is computed over this encrypted text.
                data = DES.encrypt(data,secreKey);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //3.签名操作(MD5(data+secretKey))
            String prepareSign = data + secreKey;

            // sign is the MD5 of the encrypted data followed by the secret key, as UTF-8 bytes;
            // encrypt "1" marks the data field as encrypted.
            String sign = MD5Utils.encryption(prepareSign.getBytes(Charset.forName("utf-8")));

            params.put("encrypt","1");
            params.put("appid",appId);
            params.put("sign",sign);
            params.put("data",data);

            //5.参数
            params = addLocalParams(params);


            /******************核心流程*************************/

            //3.1 获取网络请求实例
            OkHttpClient client = createOkHttpClient();

            //3.2 为实例添加请求表单参数
            FormBody.Builder formBodyBuild = new FormBody.Builder();

            //设置参数
            if(params!=null && params.size()>0){
                for (String key : params.keySet()) {
                    String value = params.get(key);
                    if (!TextUtils.isEmpty(value)){
                        formBodyBuild.add(key,params.get(key));
                    }
                }
            }

            //添加baseUrl
            String baseUrl = getResources().getString(R.string.interface_url_base);
            // The plural path is stripped first: a base ending in "webService/interfaces" becomes
            // the bare prefix plus "i/v1/checkMoney". Stripping the singular first would leave a
            // stray "s" before it.
            String bn = baseUrl.replaceAll("webService/interfaces", "").replaceAll("webService/interface", "");
            baseUrl = bn + "i/v1/checkMoney";
            LogUtil.e("h5-check",baseUrl+"");


            RequestBody requestBody = formBodyBuild.build();

            //3.4 生成request请求请求对象
            Request request = new Request.Builder()
                    .url(baseUrl)
                    .post(requestBody)
                    .build();

            // Unlike submitH5, no custom headers are attached to this request.
            Call call = client.newCall(request);

            /*******************网络请求******************************/
            Response response = call.execute();

            if(!response.isSuccessful()){//请求错误，弹出信息
                response.close();
                if(progressDialog.isShowing()){
                    progressDialog.cancel();
                }

                BackToApp(false,"请求失败,请稍后再试！","");
                return;
            }

            if(progressDialog.isShowing()){
                progressDialog.cancel();
            }

            //返回结果
            String string = response.body().string();
            LogUtil.e("h5-check",string);
            if(TextUtils.isEmpty(string)){//返回为空
                BackToApp(false,"请求失败,请稍后再试！","");
                return;
            }

            JSONObject object = new JSONObject(string);
            int status = object.optInt("status");
            if (status == 1){//请求成功
                // Only the literal "1" in encrypt marks the returned data as DES-encrypted.
                boolean encrypt = "1".equals(object.optString("encrypt"));

                data = object.getString("data");
                String sign1 = object.getString("sign");

                // The reply is checked by recomputing MD5(data + secret key) over data as
                // received, before any decryption, and comparing that to sign.
                String prepareSign1 = data + secreKey;
                String md5DataSign = MD5Utils.encryption(prepareSign1.getBytes(Charset.forName("utf-8")));
                if(sign1.equals(md5DataSign)){//验签通过
                    if(!encrypt){//不加密
                        //不加密时不做处理
                    }else {//数据DES加密
                        // Decoding reverses the request steps: DES decrypt, then URL-decode, then
                        // JSON parse. A failure at any step ends in the catch.
                        data = DES.decrypt(data,secreKey);

                        data = URLDecoder.decode(data, "utf-8");

                        LogUtil.e("h5-check-result",data+"");

                        JSONObject dataObject = new JSONObject(data);
                        //状态
                        int st = dataObject.optInt("status");
                        // Same status-to-code mapping as in submitH5.
                        if (st == 1){//成功
                            BackToApp(true,data,"0000");
                        }else if(st == 2){//失败
                            String msg = dataObject.optString("msg","失败！");
                            BackToApp(false,msg,"1002");
                        }else if(st == 3){//待人工审核
                            String msg = dataObject.optString("msg","待人工审核，等收到打款再试!");
                            BackToApp(false,msg,"1003");
                        }else{
                            String msg = dataObject.optString("msg","认证失败!");
                            BackToApp(false,msg,"");
                        }
                    }
                }else{//验签失败
                    // A signature mismatch is reported with an empty code and the
                    // verification-failed message.
                    String msg = "验签失败!";
                    BackToApp(false,msg,"");
                }
            }else{//请求失败
                String msg = object.optString("msg","");

                BackToApp(false,msg,"");
            }
        }catch (Exception e){
            // As in submitH5, any exception closes the dialog and reports the generic failure with
            // an empty code.
            if(progressDialog.isShowing()){
                progressDialog.cancel();
            }

            LogUtil.e("h5-check",e.getMessage()+"");

            BackToApp(false,"请求失败,请稍后再试！","");
        }


    }

}
