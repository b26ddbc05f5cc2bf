/*
 * Sends a face-compare request and blocks until the server answers. The app ID and MAC key are
 * taken out of params, the rest is URL-encoded and DES-encrypted, the ciphertext is MAC'd with the
 * key, and the envelope is posted to the interface_url_base resource on a worker thread. The
 * worker writes the static resultJson, which the class-level lock clears before start and reads
 * after join. Marker replies become success/message objects; other replies must pass the MAC check
 * before decryption. A null result becomes an Exception.
 */
package com.tellafen.identity.Interface;

import android.content.Context;

import com.tellafen.identity.R;
import com.tellafen.identity.util.DES;
import com.tellafen.identity.util.HttpUtil;
import com.tellafen.identity.util.SHA256;

import java.net.URLDecoder;

import org.json.JSONObject;

public class FaceSdkManager {

    private Context context;
    private static JSONObject resultJson;

    public FaceSdkManager(Context context) {
        this.context = context;
    }

    /**
     * 服务端版本
     */
    public JSONObject getFaceSdkCompareResult(JSONObject params) throws Exception {

        String interface_appID = params.getString("interface_appID");
        String interface_appMacKey = params.getString("interface_appMacKey");
        // Removing the keys changes the caller's object and keeps the app ID and MAC key out of
        // the encrypted payload; a missing key already threw JSONException at the getString calls
        // above.
        params.remove("interface_appID");
        params.remove("interface_appMacKey");

        String mainkey = "REPLACE_WITH_DES_KEY";

        final String data = DES.encrypt(HttpUtil.json_urlencode(params), mainkey);
        JSONObject map = new JSONObject();

        map.put("data", data);
        map.put("appId", interface_appID);
        map.put("interfaceCode", "0003");
        map.put("codeType", "SHA256");
        // The MAC covers only the encrypted data, not appId or interfaceCode; the reply check
        // below lowercases the same way so the two strings compare equal.
        String macValue = SHA256.getHmacMd5Str(interface_appMacKey, data).toLowerCase();

        map.put("macValue", macValue);

        final String reqjson = HttpUtil.json_urlencode(map);
        final String interface_url_base = context.getResources().getString(R.string.interface_url_base);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                //服务器发送的json解析
                try {
                    String result = HttpUtil.httpPost(interface_url_base, reqjson);
                    if (result.equals("1")) {
                        resultJson = new JSONObject();
                        resultJson.put("success", "1");
                        resultJson.put("message", "接口对接失败，请重新认证");
                    } else if (result.equals("2")) {
                        resultJson = new JSONObject();
                        resultJson.put("success", "2");
                        resultJson.put("message", "与服务器连接失败，请检查网络是否连接");
                    }else {
                        JSONObject returncontent = new JSONObject(result);
                        String returnmacValue = returncontent.getString("macValue");
                        String returnZy = SHA256.getHmacMd5Str(interface_appMacKey, returncontent.getString("data")).toLowerCase();
                        // On a MAC mismatch, or if parsing or decryption throws, resultJson stays
                        // null and the caller gets the exception below.
                        if (returnZy.equals(returnmacValue)) {
                            String data_decode = returncontent.getString("data");
                            String deCodeData = URLDecoder.decode(DES.decrypt(data_decode, mainkey), "utf-8");
                            resultJson = new JSONObject(deCodeData);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // resultJson is static, so this lock on the class stops two concurrent calls from
        // overwriting each other's result between start and the null check.
        synchronized (FaceSdkManager.class) {
            resultJson = null;
            thread.start();
            thread.join();
            if (resultJson==null){
                throw new Exception("接口对接失败，请重新认证");
            }else{
                return resultJson;
            }
        }
    }

}
