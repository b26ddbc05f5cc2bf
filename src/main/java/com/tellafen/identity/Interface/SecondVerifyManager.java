/*
 * Looks up the result of an earlier identity verification, keyed by the secondVerifyCode field of
 * the caller's JSON, and turns the server's reply into a JSON object carrying returnCode and
 * returnMessage. There are two request paths. getSecondVerifyResult and getSecondVerifyResultH5
 * send a URL-encoded payload to the URL from Mthd, with headers from Mthd, and parse the reply
 * with parseData. getSecondVerifyResultLocal and getSecondVerifyResultH5Local DES-encrypt the
 * payload with appKey, sign it, post it to an address built from the interface_url_base resource,
 * and parse the reply with parseDataLocal, which checks the reply's sign before decrypting. Each
 * query builds its form on the calling thread, then runs the HTTP call on a new thread and joins
 * it, so the caller blocks for the whole round trip. Failures are printed and show up as a null
 * result.
 */
package com.tellafen.identity.Interface;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.idl.face.platform.utils.MD5Utils;
import com.tellafen.identity.R;
import com.tellafen.identity.util.DES;
import com.tellafen.identity.util.DeviceIdUtil;
import com.tellafen.identity.v1.i.Mthd;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class SecondVerifyManager {

    /**
     * Used for the base URL lookup via Mthd, the interface_url_base string resource and the device
     * id sent by the local path.
     */
    private Context context;

    public SecondVerifyManager(Context context)
    {
        this.context = context;
    }

    /**
     * 获取实名认证结果
     */
    public JSONObject getSecondVerifyResult(JSONObject userinfo) throws Exception
    {
        // Delegates to the unencrypted path, so no key or app id is needed; the result is null
        // whenever the request or parsing fails.
        return getSecondVerifyResultH5(userinfo);
    }

    /**
     * 获取实名认证结果
     */
    public JSONObject getSecondVerifyResultLocal(JSONObject userinfo,String appKey,String appID) throws Exception
    {
        // Delegates to the encrypted path, where appKey serves both as the DES key and as the
        // suffix that is hashed into the sign.
        return getSecondVerifyResultH5Local(userinfo,appKey,appID);
    }

    /**
     * 获取实名认证结果
     */
    public JSONObject getSecondVerifyResultH5(JSONObject userinfo) throws Exception
    {
        // A one-element array lets the anonymous Runnable hand its parsed result back, because it
        // can only capture effectively final locals; thread.join() below makes the worker's write
        // visible to this thread.
        final JSONObject[] resultHolder = new JSONObject[1];
        JSONObject obj = new JSONObject();
        try {
            // optString returns an empty string when secondVerifyCode is absent, so a request is
            // still sent in that case, just with an empty order.
            String order = userinfo.optString("secondVerifyCode");
            obj.put("order",order);
            // The millisecond timestamp and the random UUID nonce make every payload different,
            // even when the same order is queried twice.
            String nonce = UUID.randomUUID().toString();
            obj.put("timeStamp", Long.toString(new Date().getTime()));
            obj.put("nonce",nonce);

            String data = obj.toString();
            try {
                // The whole JSON text is URL-encoded, e.g. {"order":"A1"} becomes
                // %7B%22order%22%3A%22A1%22%7D; the catch only satisfies the checked exception,
                // since UTF-8 is a charset that every Java platform supports.
                data = URLEncoder.encode(data, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }


            // Form fields for the request: the encoded payload under data, and api set to search.
            final HashMap<String, String> map = new HashMap<>();
            map.put("data",data);
            map.put("api","search");
            String url = Mthd.getBaseUrl(context);
            final String BaseUrl = url;

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run()
                {
                    // A fresh client is built for each query, with 30 second connect and read
                    // timeouts.
                    OkHttpClient httpClient = new OkHttpClient.Builder()
                            .readTimeout(30, TimeUnit.SECONDS)
                            .connectTimeout(30, TimeUnit.SECONDS)
                            .build();

                    FormBody.Builder builder = new FormBody.Builder();
                    // Fields whose value is null or empty are left out of the form rather than
                    // sent blank.
                    if (map != null && map.size() > 0) {
                        for (String key : map.keySet())
                        {
                            String value = map.get(key);
                            if(!TextUtils.isEmpty(value))
                            {
                                builder.add(key, map.get(key));
                            }
                        }
                    }
                    RequestBody requestBody = builder.build();

                    Request request = new Request.Builder()
                            .url(BaseUrl)
                            .headers(Mthd.getHeaders())
                            .post(requestBody).build();
                    Call call = httpClient.newCall(request);
                    try {
                        Response response = call.execute();
                        // The body is read only for a 2xx response; any other status leaves
                        // resultHolder[0] null.
                        if (response.isSuccessful()) {
                            String result = response.body().string();
                            // parseData returns null for replies it does not recognise, so a
                            // successful HTTP call can still end in a null result.
                            resultHolder[0] = parseData(result);
                        }
                        response.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
            // join() blocks the caller until the worker finishes, so this method returns only
            // after the request has completed, failed or timed out.
            thread.join();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null here means the request failed, the HTTP status was not 2xx, or parseData produced
        // nothing.
        if(resultHolder[0]==null)
            return resultHolder[0];
        return resultHolder[0];
    }
    /**
     * Unwraps a two-level reply. The outer JSON must have status 1; its data string is URL-decoded
     * and parsed as inner JSON, whose status picks the shape of the result. It returns null when
     * the outer status is not 1, the inner status is not 1, 2 or 3, status 3 comes with an empty
     * json field, or any step throws, for example getString when data is missing.
     */
    private JSONObject parseData(String result)
    {
        JSONObject datajson = null;
        try {

            JSONObject oresultObj = new JSONObject(result);
            int status1 = oresultObj.optInt("status");
            if (status1 == 1)
            {
                String data = oresultObj.getString("data");
                data = URLDecoder.decode(data, "utf-8");
                JSONObject oresultObj2 = new JSONObject(data);
                int status2 = oresultObj2.optInt("status");
                if(status2 == 1)
                {
                    // For inner status 1, the pair of verifyType and verifyStatus decides
                    // returnCode. For example,
                    // {"status":1,"verifyType":"102","verifyStatus":"110","name":"N","idcard":"C"}
                    // yields returnCode 0000, fullName N and cardNumber C.
                    datajson = new JSONObject();
                    String verifyType = oresultObj2.optString("verifyType");
                    // Types 107 and 109 share the same rule: 010 is success, and any other status
                    // gives 0002.
                    if(verifyType.equals("107"))
                    {
                        String verifyStatus = oresultObj2.optString("verifyStatus");
                        if (verifyStatus.equals("010"))
                        {
                            datajson.put("returnCode", "0000");
                            datajson.put("returnMessage", "认证成功");
                            datajson.put("fullName", oresultObj2.optString("name"));
                            datajson.put("cardNumber", oresultObj2.optString("idcard"));
                        }
                        else
                        {
                            datajson.put("returnCode", "0002");
                            datajson.put("returnMessage", "认证不通过");
                        }
                    }
                    else if(verifyType.equals("109"))
                    {
                        String verifyStatus = oresultObj2.optString("verifyStatus");
                        if (verifyStatus.equals("010"))
                        {
                            datajson.put("returnCode", "0000");
                            datajson.put("returnMessage", "认证成功");
                            datajson.put("fullName", oresultObj2.optString("name"));
                            datajson.put("cardNumber", oresultObj2.optString("idcard"));
                        }
                        else
                        {
                            datajson.put("returnCode", "0002");
                            datajson.put("returnMessage", "认证不通过");
                        }
                    }
                    else if(verifyType.equals("102"))
                    {
                        // Type 102 succeeds on 110 rather than 010; any other status gives 0002.
                        String verifyStatus = oresultObj2.optString("verifyStatus");
                        if (verifyStatus.equals("110"))
                        {
                            datajson.put("returnCode", "0000");
                            datajson.put("returnMessage", "认证成功");
                            datajson.put("fullName", oresultObj2.optString("name"));
                            datajson.put("cardNumber", oresultObj2.optString("idcard"));
                        }
                        else
                        {
                            datajson.put("returnCode", "0002");
                            datajson.put("returnMessage", "认证不通过");
                        }
                    }
                    else if(verifyType.equals("300"))
                    {
                        // Type 300 succeeds on 011; any other status gives 1002 with the
                        // enterprise failure message.
                        String verifyStatus = oresultObj2.optString("verifyStatus");
                        if (verifyStatus.equals("011"))
                        {
                            datajson.put("returnCode", "0000");
                            datajson.put("returnMessage", "企业认证成功");
                            datajson.put("fullName", oresultObj2.optString("name"));
                            datajson.put("cardNumber", oresultObj2.optString("idcard"));
                        } else {
                            datajson.put("returnCode", "1002");
                            datajson.put("returnMessage", "企业认证不通过");
                        }
                    }
                    else if(verifyType.equals("301"))
                    {
                        // Type 301 has three outcomes: 001 is success; 003 gives 1001 with a
                        // message saying verification passed and the payment check is pending; 002
                        // and every other status give 1002.
                        String verifyStatus = oresultObj2.optString("verifyStatus");
                        if (verifyStatus.equals("001")) {
                            datajson.put("returnCode", "0000");
                            datajson.put("returnMessage", "企业认证成功");
                            datajson.put("fullName", oresultObj2.optString("name"));
                            datajson.put("cardNumber", oresultObj2.optString("idcard"));
                        }
                        else if(verifyStatus.equals("002"))
                        {
                            datajson.put("returnCode", "1002");
                            datajson.put("returnMessage", "企业认证不通过");
                        }
                        else if(verifyStatus.equals("003"))
                        {
                            datajson.put("returnCode", "1001");
                            datajson.put("returnMessage", "认证通过，待验证打款");
                        }
                        else
                        {
                            datajson.put("returnCode", "1002");
                            datajson.put("returnMessage", "企业认证不通过");
                        }
                    }
                    else
                    {
                        // An unrecognised type echoes verifyType back and uses the server's msg,
                        // falling back to "未知类型" when msg is absent.
                        datajson.put("returnCode", "-1111");
                        datajson.put("verifyType",verifyType);
                        datajson.put("returnMessage", oresultObj2.optString("msg","未知类型"));
                    }
                }
                else if(status2 == 3)
                {
                    // For status 3, the server-supplied json string becomes the whole result, with
                    // no returnCode added; an empty string leaves the result null.
                    String json = oresultObj2.optString("json");
                    if(!TextUtils.isEmpty(json))
                    {
                        datajson = new JSONObject(json);
                    }
                }
                else if(status2 == 2)
                {
                    // For status 2, the result carries only returnMessage and has no returnCode,
                    // so callers that branch on returnCode must also handle this shape.
                    datajson = new JSONObject();
                    datajson.put("returnMessage", oresultObj2.optString("msg"));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Still null unless one of the branches above assigned it.
        return datajson;
    }

    /**
     * 获取实名认证结果,本地
     */
    public JSONObject getSecondVerifyResultH5Local(JSONObject userinfo,String appKey,String appID) throws Exception
    {
        // The same holder-and-join pattern as the unencrypted path, so the worker's result is read
        // only after join().
        final JSONObject[] resultHolder = new JSONObject[1];
        JSONObject obj = new JSONObject();
        try {
            // When secondVerifyCode is missing, the order is sent as an empty string, just as on
            // the unencrypted path.
            String order = userinfo.optString("secondVerifyCode");
            obj.put("order",order);
            String nonce = UUID.randomUUID().toString();
            obj.put("timeStamp", Long.toString(new Date().getTime()));
            obj.put("nonce",nonce);

            // The payload is URL-encoded first and encrypted afterwards; parseDataLocal undoes
            // these steps in reverse order on the reply.
            String data = obj.toString();
            try {
                data = URLEncoder.encode(data, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            try {
                // DES.encrypt is keyed with appKey, and the sign computed below covers this
                // encrypted text, not the plain JSON.
                data = DES.encrypt(data, appKey);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The sign is MD5Utils.encryption over the UTF-8 bytes of data followed by appKey;
            // parseDataLocal checks the reply's sign with the same rule.
            String sign = MD5Utils.encryption((data+appKey).getBytes(Charset.forName("utf-8")));

            // encrypt=1 marks data as encrypted, and version is fixed. A null or empty appID or
            // device id is dropped by the form loop, because TextUtils.isEmpty treats null as
            // empty.
            final HashMap<String, String> map = new HashMap<>();
            map.put("encrypt", "1");
            map.put("appid", appID);
            map.put("sign", sign);
            map.put("data", data);
            map.put("phoneSerial", DeviceIdUtil.getDeviceId(context));
            map.put("version", "2.0.3");
            String url = context.getResources().getString(R.string.interface_url_base);
            // The plural form must be removed first. Removing webService/interface first would
            // turn base/webService/interfaces into base/s. Done in this order, either suffix
            // reduces to base/, and i/v1/search is then appended.
            url = url.replaceAll("webService/interfaces", "");
            url = url.replaceAll("webService/interface", "");
            final String BaseUrl = url + "i/v1/search";
            // Logs the final URL at error level on every call.
            Log.e("hg-com-url-", BaseUrl);

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run()
                {
                    OkHttpClient httpClient = new OkHttpClient.Builder()
                            .connectTimeout(30, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .build();

                    FormBody.Builder builder = new FormBody.Builder();
                    if (map != null && map.size() > 0) {
                        for (String key : map.keySet())
                        {
                            String value = map.get(key);
                            if(!TextUtils.isEmpty(value))
                            {
                                builder.add(key, map.get(key));
                            }
                        }
                    }
                    RequestBody requestBody = builder.build();

                    // Unlike the unencrypted path, no extra headers are set here.
                    Request request = new Request.Builder().url(BaseUrl).post(requestBody).build();
                    Call call = httpClient.newCall(request);
                    try {
                        Response response = call.execute();
                        if (response.isSuccessful()) {
                            String result = response.body().string();
                            // Logs the raw response body before it is parsed.
                            Log.e("hg-check-result-", result);
                            // appKey is passed on as the key used to check the sign and to decrypt
                            // the reply.
                            resultHolder[0] = parseDataLocal(result, appKey);
                        }
                        response.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
            // Blocks until the worker has stored its parsed result or given up.
            thread.join();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null here means the request failed, the sign check failed, or the reply had no
        // recognised shape.
        if(resultHolder[0]==null)
            return resultHolder[0];
        return resultHolder[0];
    }
    /**
     * Parses the encrypted reply. It checks the sign and the encrypt flag first, and only then
     * decrypts with appMacKey, so a reply that fails the check is never decrypted. After
     * decryption it maps the inner JSON the same way parseData does.
     */
    private JSONObject parseDataLocal(String result,String appMacKey)
    {
        JSONObject datajson = null;
        try {

            JSONObject oresultObj = new JSONObject(result);
            int status1 = oresultObj.optInt("status");
            if (status1 == 1)
            {
                // The encrypt flag must be the string "1"; if it is absent or has any other value,
                // the sign check below fails and the result is null.
                boolean isEncrypt = "1".equals(oresultObj.optString("encrypt"));
                String data = oresultObj.getString("data");
                // getString throws when sign or data is missing, and the outer catch turns that
                // into a null result.
                String sign = oresultObj.getString("sign");

                // Recomputes the sign over the still-encrypted data plus appMacKey, the same way
                // the request side built its sign.
                String tempSign = MD5Utils.encryption((data+ appMacKey).getBytes(Charset.forName("utf-8")));
                if (sign.equals(tempSign) && isEncrypt)
                {
                    // Decrypt first, then URL-decode, which undoes the request side's steps in
                    // reverse order.
                    data = DES.decrypt(data, appMacKey);
                    data = URLDecoder.decode(data, "utf-8");
                    JSONObject oresultObj2 = new JSONObject(data);
                    int status2 = oresultObj2.optInt("status");
                    // From here the verifyType and verifyStatus mapping copies parseData, so any
                    // change to the codes must be made in both methods.
                    if(status2 == 1)
                    {
                        datajson = new JSONObject();
                        String verifyType = oresultObj2.optString("verifyType");
                        if(verifyType.equals("107"))
                        {
                            String verifyStatus = oresultObj2.optString("verifyStatus");
                            if (verifyStatus.equals("010"))
                            {
                                datajson.put("returnCode", "0000");
                                datajson.put("returnMessage", "认证成功");
                                datajson.put("fullName", oresultObj2.optString("name"));
                                datajson.put("cardNumber", oresultObj2.optString("idcard"));
                            }
                            else
                            {
                                datajson.put("returnCode", "0002");
                                datajson.put("returnMessage", "认证不通过");
                            }
                        }
                        else if(verifyType.equals("109"))
                        {
                            String verifyStatus = oresultObj2.optString("verifyStatus");
                            if (verifyStatus.equals("010"))
                            {
                                datajson.put("returnCode", "0000");
                                datajson.put("returnMessage", "认证成功");
                                datajson.put("fullName", oresultObj2.optString("name"));
                                datajson.put("cardNumber", oresultObj2.optString("idcard"));
                            }
                            else
                            {
                                datajson.put("returnCode", "0002");
                                datajson.put("returnMessage", "认证不通过");
                            }
                        }
                        else if(verifyType.equals("102"))
                        {
                            String verifyStatus = oresultObj2.optString("verifyStatus");
                            if (verifyStatus.equals("110"))
                            {
                                datajson.put("returnCode", "0000");
                                datajson.put("returnMessage", "认证成功");
                                datajson.put("fullName", oresultObj2.optString("name"));
                                datajson.put("cardNumber", oresultObj2.optString("idcard"));
                            }
                            else
                            {
                                datajson.put("returnCode", "0002");
                                datajson.put("returnMessage", "认证不通过");
                            }
                        }
                        else if(verifyType.equals("300"))
                        {
                            String verifyStatus = oresultObj2.optString("verifyStatus");
                            if (verifyStatus.equals("011"))
                            {
                                datajson.put("returnCode", "0000");
                                datajson.put("returnMessage", "企业认证成功");
                                datajson.put("fullName", oresultObj2.optString("name"));
                                datajson.put("cardNumber", oresultObj2.optString("idcard"));
                            } else {
                                datajson.put("returnCode", "1002");
                                datajson.put("returnMessage", "企业认证不通过");
                            }
                        }
                        else if(verifyType.equals("301"))
                        {
                            String verifyStatus = oresultObj2.optString("verifyStatus");
                            if (verifyStatus.equals("001")) {
                                datajson.put("returnCode", "0000");
                                datajson.put("returnMessage", "企业认证成功");
                                datajson.put("fullName", oresultObj2.optString("name"));
                                datajson.put("cardNumber", oresultObj2.optString("idcard"));
                            }
                            else if(verifyStatus.equals("002"))
                            {
                                datajson.put("returnCode", "1002");
                                datajson.put("returnMessage", "企业认证不通过");
                            }
                            else if(verifyStatus.equals("003"))
                            {
                                datajson.put("returnCode", "1001");
                                datajson.put("returnMessage", "认证通过，待验证打款");
                            }
                            else
                            {
                                datajson.put("returnCode", "1002");
                                datajson.put("returnMessage", "企业认证不通过");
                            }
                        }
                        else
                        {
                            datajson.put("returnCode", "-1111");
                            datajson.put("verifyType",verifyType);
                            datajson.put("returnMessage", oresultObj2.optString("msg","未知类型"));
                        }
                    }
                    else if(status2 == 3)
                    {
                        // As in parseData, status 3 returns the server's own json object as the
                        // whole result.
                        String json = oresultObj2.optString("json");
                        if(!TextUtils.isEmpty(json))
                        {
                            datajson = new JSONObject(json);
                        }
                    }
                    else if(status2 == 2)
                    {
                        // Status 2 gives only returnMessage, with no returnCode.
                        datajson = new JSONObject();
                        datajson.put("returnMessage", oresultObj2.optString("msg"));
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return datajson;
    }
}
