/*
 * Queries the outcome of a second verification by its secondVerifyCode and turns the server's
 * reply into an object with returnCode and returnMessage. There are two paths. The H5 path posts a
 * URL-encoded JSON body with Mthd's URL and headers and reads a URL-encoded reply. The Local path
 * DES-encrypts that body with a caller key, signs it, posts it to an i/v1/search URL built from
 * the interface_url_base resource, and checks the reply's sign before decrypting. Both paths run
 * the OkHttp call on a new thread and join it, so callers block. Exceptions while building,
 * sending or parsing are caught and logged, and callers see null.
 */
package com.tellafen.identity.Interface;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.idl.face.platform.utils.MD5Utils;
import com.tellafen.identity.R;
import com.tellafen.identity.util.DES;
import com.tellafen.identity.util.DeviceIdUtil;
import com.tellafen.identity.util.LogUtil;
import com.tellafen.identity.v1.i.Mthd;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

//二次认证
public class SecondVerifyCorpManager {

    private Context context;

    public SecondVerifyCorpManager(Context context) {
        this.context = context;
    }

    public JSONObject getSecondVerifyCorpResult(JSONObject params)  throws Exception {

        // Always takes the H5 path, with no key or app ID.
        return getSecondVerifyCorpResultH5(params);
    }

    public JSONObject getSecondVerifyCorpResultLocal(JSONObject params,String appkey,String appID)  throws Exception {

        // appkey is passed as the DES and signing key, and appID is sent as the appid form field.
        return getSecondVerifyCorpResultH5Local(params,appkey,appID);
    }


    /**
     * Blocks the caller for the whole request, up to two 30-second OkHttp timeouts. Returns the
     * object built by parseData, or null if the request, the HTTP status or the parsing fails.
     */
    public JSONObject getSecondVerifyCorpResultH5(JSONObject params) throws Exception {
        JSONObject json = new JSONObject();
        // A one-element array, because the anonymous Runnable can capture only effectively final
        // locals but still has to hand its result back.
        final JSONObject[] resultHolder = new JSONObject[1];

        try {
            String order = params.optString("secondVerifyCode");

            json.put("order", order);
            // The random nonce and the millisecond timestamp make each request body distinct even
            // when the same order is queried twice.
            String nonce = UUID.randomUUID().toString();
            String timeStamp = Long.toString(new Date().getTime());
            json.put("timeStamp", timeStamp);
            json.put("nonce", nonce);
            String encryptData = json.toString();
            try {
                // Every Java platform must support UTF-8, so this catch is not expected to run; if
                // it did, the raw JSON would be sent.
                encryptData = URLEncoder.encode(encryptData, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            HashMap<String, String> map = new HashMap<>();
            map.put("data", encryptData);
            map.put("api","search");

            final String BaseUrl = Mthd.getBaseUrl(context);
            LogUtil.e("hg-check-url-", BaseUrl);

            // The call runs on its own thread and join waits for it, which makes this method
            // synchronous.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    OkHttpClient okHttpClient = new OkHttpClient.Builder()
                            .connectTimeout(30L,TimeUnit.SECONDS)
                            .readTimeout(30L, TimeUnit.SECONDS).build();
                    FormBody.Builder bodyBuilder = new FormBody.Builder();
                    if (map != null && map.size() > 0) {
                        Iterator iterator = map.keySet().iterator();
                        while (iterator.hasNext()) {
                            String key = (String) iterator.next();
                            String value = map.get(key);
                            // Fields with empty values are left out of the form rather than sent
                            // blank; data always has content because it includes the timestamp and
                            // nonce.
                            if(!TextUtils.isEmpty(value)) {
                                bodyBuilder.add(key, map.get(key));
                            }
                        }
                    }
                    RequestBody formBody = bodyBuilder.build();
                    Request request = new Request.Builder().url(BaseUrl).headers(Mthd.getHeaders()).post(formBody).build();
                    Call call = okHttpClient.newCall(request);
                    try {
                        Response response = call.execute();
                        // A non-2xx status leaves resultHolder[0] null. An IOException skips close
                        // and also leaves it null.
                        if (response.isSuccessful()) {
                            String result = response.body().string();

                            LogUtil.e("hg-check-result-",result);
                            resultHolder[0] = parseData(result);

                        }
                        response.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
            thread.join();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("hg", e.getMessage() + "");
        }

        // Both branches return the holder, so the caller receives null whenever the worker stored
        // nothing.
        if (resultHolder[0] == null) {
            return resultHolder[0];
        } else {
            return resultHolder[0];
        }
    }

    /**
     * Accepts only an outer status of 1. The data field is URL-decoded, not decrypted, and parsed
     * as the inner result. The sign field must be present, because getString throws otherwise and
     * the catch returns null. The inner status chooses the output: 1 maps the verification
     * outcome, 3 passes the server's own JSON through, 2 keeps only the message. Any other inner
     * status returns null.
     */
    private JSONObject parseData(String result) {
        JSONObject returnJson = null;

        try {
            JSONObject object = new JSONObject(result);

            int status = object.optInt("status");
            if (status == 1 ) {

                String data = object.getString("data");
                String sign=object.getString("sign");
                String sign_decode = URLDecoder.decode(data, "utf-8");

                LogUtil.e("hg-check-decode-", sign_decode);
                JSONObject object1=new JSONObject(sign_decode);
                int status2=object1.optInt("status");
                if (status2==1){
                    returnJson=new JSONObject();

                    String verifyType=object1.optString("verifyType");    //认证类型


                    // Each verification type has its own success status. On success the output is
                    // "0000" plus name and idcard as fullName and cardNumber. Failures are "0002"
                    // for the personal types 107, 109 and 102, and "1002" for the enterprise types
                    // 300 and 301.
                    if (verifyType.equals("107")){   //手机号三要素认证
                        String verifyStatus = object1.optString("verifyStatus");    //认证结果
                        if (verifyStatus.equals("010")){
                            LogUtil.e("hg--", "H5个人认证，手机号三要素成功");

                            returnJson.put("returnCode","0000");
                            returnJson.put("returnMessage","认证成功");
                            returnJson.put("fullName", object1.optString("name"));
                            returnJson.put("cardNumber", object1.optString("idcard"));
                        }else{
                            LogUtil.e("hg--", "H5个人认证，手机号三要素失败");
                            returnJson.put("returnCode", "0002");
                            returnJson.put("returnMessage", "认证不通过");
                        }
                    }else if (verifyType.equals("109")){   //银行卡四要素认证
                        String verifyStatus = object1.optString("verifyStatus");    //认证结果
                        if (verifyStatus.equals("010")){
                            LogUtil.e("hg--", "H5个人认证，银行卡四要素成功");

                            returnJson.put("returnCode","0000");
                            returnJson.put("returnMessage","认证成功");
                            returnJson.put("fullName", object1.optString("name"));
                            returnJson.put("cardNumber", object1.optString("idcard"));
                        }else{
                            LogUtil.e("hg--", "H5个人认证，银行卡四要素失败");
                            returnJson.put("returnCode", "0002");
                            returnJson.put("returnMessage", "认证不通过");
                        }
                    }else if (verifyType.equals("102")){   //活体认证

                        String verifyStatus = object1.optString("verifyStatus");    //认证结果
                        // Unlike 107 and 109, the liveness type counts as successful only on
                        // status "110"; "010" here falls to the failure branch.
                        if (verifyStatus.equals("110")){
                            LogUtil.e("hg--", "H5个人认证，活体认证成功");

                            returnJson.put("returnCode","0000");
                            returnJson.put("returnMessage","认证成功");
                            returnJson.put("fullName", object1.optString("name"));
                            returnJson.put("cardNumber", object1.optString("idcard"));
                        }else{
                            LogUtil.e("hg--", "H5个人认证，活体认证失败");
                            returnJson.put("returnCode", "0002");
                            returnJson.put("returnMessage", "认证不通过");
                        }
                    } else if (verifyType.equals("300")){   //法人认证
                        String verifyStatus = object1.optString("verifyStatus");    //认证结果
                        if (verifyStatus.equals("011")){
                            LogUtil.e("hg--", "H5企业认证，法人认证--成功");
                            returnJson.put("returnCode","0000");
                            returnJson.put("returnMessage","企业认证成功");
                            returnJson.put("fullName", object1.optString("name"));
                            returnJson.put("cardNumber", object1.optString("idcard"));
                        }else{
                            LogUtil.e("hg--", "H5企业认证，法人认证--失败");
                            returnJson.put("returnCode", "1002");
                            returnJson.put("returnMessage", "企业认证不通过");
                        }
                    }else if (verifyType.equals("301")){   //对公打款认证
                        String verifyStatus = object1.optString("verifyStatus");    //认证结果
                        // For type 301, "003" is a middle state, returned as "1001". Example:
                        // verifyStatus "003" gives returnCode "1001" with no name fields. A status
                        // other than "001", "002" or "003" leaves returnJson as an empty object,
                        // not null.
                        if (verifyStatus.equals("001")){
                            LogUtil.e("hg--", "H5企业认证，对公打款认证--成功");
                            returnJson.put("returnCode","0000");
                            returnJson.put("returnMessage","企业认证成功");
                            returnJson.put("fullName", object1.optString("name"));
                            returnJson.put("cardNumber", object1.optString("idcard"));
                        }else if (verifyStatus.equals("002")){
                            LogUtil.e("hg--", "H5企业认证，对公打款认证--验证金额失败");
                            returnJson.put("returnCode", "1002");
                            returnJson.put("returnMessage", "企业认证不通过");
                        }else if (verifyStatus.equals("003")){
                            LogUtil.e("hg--", "H5企业认证，对公打款认证--待验证金额");
                            returnJson.put("returnCode", "1001");
                            returnJson.put("returnMessage", "认证通过，待验证打款");
                        }
                    } else {   //未知类型
                        LogUtil.e("hg--", "未知类型");
                        // Unknown types echo verifyType back. The message is the server's msg, or
                        // the default text when msg is absent.
                        returnJson.put("returnCode","-1111");
                        returnJson.put("verifyType",verifyType);
                        returnJson.put("returnMessage", object1.optString("msg","未知类型"));
                    }

                }else if(status2==3){   //直接返回服务端给出的结果
                    String json = object1.optString("json");
                    // An empty or missing json field leaves returnJson null. Non-JSON text throws,
                    // and the catch below returns null.
                    if (!TextUtils.isEmpty(json)) {
                        returnJson = new JSONObject(json) ;
                    }
                }else if(status2==2){ //错误提示
                    // This result carries only returnMessage, with no returnCode key.
                    returnJson=new JSONObject();
                    returnJson.put("returnMessage",object1.optString("msg"));
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnJson;
    }

    /**
     * Same query as the H5 path, but the body is encrypted and signed with key and sent to a URL
     * derived from the interface_url_base resource, without Mthd's headers. The reply must be
     * signed and encrypted with the same key, or parseDataLocal returns null.
     */
    public JSONObject getSecondVerifyCorpResultH5Local(JSONObject params,String key,String appID) throws Exception {
        JSONObject json = new JSONObject();
        final JSONObject[] resultHolder = new JSONObject[1];

        try {
            String order = params.optString("secondVerifyCode");

            json.put("order", order);
            String nonce = UUID.randomUUID().toString();
            String timeStamp = Long.toString(new Date().getTime());
            json.put("timeStamp", timeStamp);
            json.put("nonce", nonce);
            String encryptData = json.toString();
            try {
                encryptData = URLEncoder.encode(encryptData, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            try {
                // The ciphertext is the URL-encoded JSON, encrypted with key. If encryption
                // throws, encryptData keeps the URL-encoded text, and that text is signed and
                // sent.
                encryptData = DES.encrypt(encryptData, key);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String data = encryptData;
            // The sign is the MD5Utils digest of the data string followed by the key.
            // parseDataLocal recomputes the reply's sign with this same formula.
            String ret = data + key;
            String sign = MD5Utils.encryption(ret.getBytes(Charset.forName("utf-8")));

            HashMap<String, String> map = new HashMap<>();
            map.put("encrypt", "1");
            map.put("appid", appID);
            map.put("sign", sign);
            map.put("data", encryptData);
            // encrypt "1" marks the data field as encrypted; the reply uses the same flag and
            // parseDataLocal requires it.
            map.put("phoneSerial", DeviceIdUtil.getDeviceId(context));
            map.put("version", "2.0.3");



            String tempUrl = context.getResources().getString(R.string.interface_url_base);
            // The longer pattern is removed first; otherwise stripping "webService/interface"
            // would leave a stray "s". Example: "<base>/webService/interfaces" becomes "<base>/",
            // and the final URL is "<base>/i/v1/search".
            tempUrl = tempUrl.replaceAll("webService/interfaces","")
                    .replaceAll("webService/interface","");
            final String BaseUrl = tempUrl + "i/v1" +"/" + "search";


            LogUtil.e("hg-check-url-", BaseUrl);

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    OkHttpClient okHttpClient = new OkHttpClient.Builder()
                            .connectTimeout(30L, TimeUnit.SECONDS)
                            .readTimeout(30L, TimeUnit.SECONDS).build();
                    FormBody.Builder bodyBuilder = new FormBody.Builder();
                    if (map != null && map.size() > 0) {
                        Iterator iterator = map.keySet().iterator();
                        while (iterator.hasNext()) {
                            // This key is the form field name and exists only inside the loop. The
                            // key passed to parseDataLocal below is the method's DES key.
                            String key = (String) iterator.next();
                            String value = map.get(key);
                            if(!TextUtils.isEmpty(value)) {
                                bodyBuilder.add(key, map.get(key));
                            }
                        }
                    }
                    RequestBody formBody = bodyBuilder.build();
                    // Unlike the H5 request, no extra headers are set; the appid and sign fields
                    // carry the caller's identity.
                    Request request = new Request.Builder().url(BaseUrl).post(formBody).build();
                    Call call = okHttpClient.newCall(request);
                    try {
                        Response response = call.execute();
                        if (response.isSuccessful()) {
                            String result = response.body().string();

                            LogUtil.e("hg-check-result-",result);

                            resultHolder[0] = parseDataLocal(result, key);

                        }
                        response.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
            thread.join();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("hg", e.getMessage() + "");
        }

        if (resultHolder[0] == null) {
            return resultHolder[0];
        } else {
            return resultHolder[0];
        }
    }

    /**
     * Returns null unless the outer status is 1, encrypt is "1", and sign equals the digest of
     * data plus key. Only then is data DES-decrypted, URL-decoded and mapped with the same
     * verifyType and status rules as parseData.
     */
    private JSONObject parseDataLocal(String result,String key) {
        JSONObject returnJson = null;

        try {
            JSONObject object = new JSONObject(result);
            int status = object.optInt("status");
            if (status == 1 ) {
                String encrypt=object.optString("encrypt");
                boolean islocal = false;
                if ("1".equals(encrypt)){
                    islocal = true;
                }
                String data = object.getString("data");
                String sign=object.getString("sign");

                String data_temp=data;
                String key_temp = key;
                String ret = data_temp+key_temp;
                String sign_temp = MD5Utils.encryption(ret.getBytes(Charset.forName("utf-8")));

                // The sign is checked before decryption, so a reply with a wrong sign or a
                // different key is never decrypted and yields null.
                if (sign.equals(sign_temp) && islocal){

                    data = DES.decrypt(data,key);

                    String sign_decode = URLDecoder.decode(data, "utf-8");

                    LogUtil.e("hg-check-decode-", sign_decode);

                    JSONObject object1=new JSONObject(sign_decode);
                    int status2=object1.optInt("status");
                    // From here on the mapping matches parseData: status 1 maps the outcome by
                    // type, 3 passes the server's JSON through, 2 keeps only the message, and any
                    // other status leaves null.
                    if (status2==1){
                        returnJson=new JSONObject();

                        String verifyType=object1.optString("verifyType");    //认证类型


                        if (verifyType.equals("107")){   //手机号三要素认证
                            String verifyStatus = object1.optString("verifyStatus");    //认证结果
                            if (verifyStatus.equals("010")){
                                LogUtil.e("hg--", "H5个人认证，手机号三要素成功");

                                returnJson.put("returnCode","0000");
                                returnJson.put("returnMessage","认证成功");
                                returnJson.put("fullName", object1.optString("name"));
                                returnJson.put("cardNumber", object1.optString("idcard"));
                            }else{
                                LogUtil.e("hg--", "H5个人认证，手机号三要素失败");
                                returnJson.put("returnCode", "0002");
                                returnJson.put("returnMessage", "认证不通过");
                            }
                        }else if (verifyType.equals("109")){   //银行卡四要素认证
                            String verifyStatus = object1.optString("verifyStatus");    //认证结果
                            if (verifyStatus.equals("010")){
                                LogUtil.e("hg--", "H5个人认证，银行卡四要素成功");

                                returnJson.put("returnCode","0000");
                                returnJson.put("returnMessage","认证成功");
                                returnJson.put("fullName", object1.optString("name"));
                                returnJson.put("cardNumber", object1.optString("idcard"));
                            }else{
                                LogUtil.e("hg--", "H5个人认证，银行卡四要素失败");
                                returnJson.put("returnCode", "0002");
                                returnJson.put("returnMessage", "认证不通过");
                            }
                        }else if (verifyType.equals("102")){   //活体认证

                            String verifyStatus = object1.optString("verifyStatus");    //认证结果
                            if (verifyStatus.equals("110")){
                                LogUtil.e("hg--", "H5个人认证，活体认证成功");

                                returnJson.put("returnCode","0000");
                                returnJson.put("returnMessage","认证成功");
                                returnJson.put("fullName", object1.optString("name"));
                                returnJson.put("cardNumber", object1.optString("idcard"));
                            }else{
                                LogUtil.e("hg--", "H5个人认证，活体认证失败");
                                returnJson.put("returnCode", "0002");
                                returnJson.put("returnMessage", "认证不通过");
                            }
                        } else if (verifyType.equals("300")){   //法人认证
                            String verifyStatus = object1.optString("verifyStatus");    //认证结果
                            if (verifyStatus.equals("011")){
                                LogUtil.e("hg--", "H5企业认证，法人认证--成功");
                                returnJson.put("returnCode","0000");
                                returnJson.put("returnMessage","企业认证成功");
                                returnJson.put("fullName", object1.optString("name"));
                                returnJson.put("cardNumber", object1.optString("idcard"));
                            }else{
                                LogUtil.e("hg--", "H5企业认证，法人认证--失败");
                                returnJson.put("returnCode", "1002");
                                returnJson.put("returnMessage", "企业认证不通过");
                            }
                        }else if (verifyType.equals("301")){   //对公打款认证
                            String verifyStatus = object1.optString("verifyStatus");    //认证结果
                            // As in parseData, "003" gives "1001", and a status other than "001",
                            // "002" or "003" returns an empty object.
                            if (verifyStatus.equals("001")){
                                LogUtil.e("hg--", "H5企业认证，对公打款认证--成功");
                                returnJson.put("returnCode","0000");
                                returnJson.put("returnMessage","企业认证成功");
                                returnJson.put("fullName", object1.optString("name"));
                                returnJson.put("cardNumber", object1.optString("idcard"));
                            }else if (verifyStatus.equals("002")){
                                LogUtil.e("hg--", "H5企业认证，对公打款认证--验证金额失败");
                                returnJson.put("returnCode", "1002");
                                returnJson.put("returnMessage", "企业认证不通过");
                            }else if (verifyStatus.equals("003")){
                                LogUtil.e("hg--", "H5企业认证，对公打款认证--待验证金额");
                                returnJson.put("returnCode", "1001");
                                returnJson.put("returnMessage", "认证通过，待验证打款");
                            }
                        } else {   //未知类型
                            LogUtil.e("hg--", "未知类型");
                            returnJson.put("returnCode","-1111");
                            returnJson.put("verifyType",verifyType);
                            returnJson.put("returnMessage", object1.optString("msg","未知类型"));
                        }

                    }else if(status2==3) {   //直接返回服务端给出的结果
                        String json = object1.optString("json");
                        if (!TextUtils.isEmpty(json)) {
                            // If the json field is missing or empty, returnJson stays null.
                            // Invalid JSON throws and is caught, which also returns null.
                            returnJson = new JSONObject(json) ;
                        }
                    }else if(status2==2){ //错误提示
                        returnJson=new JSONObject();
                        returnJson.put("returnMessage",object1.optString("msg"));
                    }

                }



            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnJson;
    }
}
