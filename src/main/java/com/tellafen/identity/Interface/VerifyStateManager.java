/*
 * Sends the caller's JSON as interface code 1003 to the address in the interface_url_base resource
 * and returns the decoded JSON reply, but only if the reply's MAC matches. If that address ends
 * with "interfaces", data is sent as plain JSON text. Otherwise it is URL-encoded by HttpUtil and
 * DES-encrypted with a fixed key, and the reply's data is decrypted with the same key. The data
 * sent and the data received are both authenticated with SHA256.getHmacMd5Str keyed by mackey and
 * lowercased. The POST runs on a worker thread that the caller joins, and any failure leaves the
 * result null.
 */
package com.tellafen.identity.Interface;

import android.content.Context;

import com.tellafen.identity.R;
import com.tellafen.identity.util.DES;
import com.tellafen.identity.util.HttpUtil;
import com.tellafen.identity.util.SHA256;

import java.net.URLDecoder;

import org.json.JSONObject;

public class VerifyStateManager {

    private Context context;
    public VerifyStateManager(Context context)
    {
        this.context= context;
    }

    /**
     * 检查当前的认证信息是否有效
     * @param callinfo  调用者信息
     * @param mackey    mac Key
     * @param interface_appID  接口调用方标识
     */
    public JSONObject getSecondVerifyResult(JSONObject callinfo, String mackey, String interface_appID) throws Exception
    {
        final String finalMackey = mackey;

        final String interface_url_base = context.getResources().getString(R.string.interface_url_base);
        String data = "";
        if(interface_url_base.endsWith("interfaces"))
        {
            data = callinfo.toString();
        }
        else
        {
            data = HttpUtil.json_urlencode(callinfo);
            data = DES.encrypt(data,"aGViY2E=");
        }

        JSONObject loanInfo = new JSONObject();
        loanInfo.put("data",data);
        loanInfo.put("appId",interface_appID);
        loanInfo.put("interfaceCode","1003");
        loanInfo.put("codeType","SHA256");

        // The MAC covers data exactly as sent, after any encryption, and is lowercased so it
        // matches how the reply's MAC is compared.
        String macValue = SHA256.getHmacMd5Str(mackey,data).toLowerCase();
        loanInfo.put("macValue",macValue);
        final String reqjson = HttpUtil.json_urlencode(loanInfo);

        final JSONObject[] resultHolder = new JSONObject[1];
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = HttpUtil.httpPost(interface_url_base, reqjson);
                    JSONObject returncontent = new JSONObject(result);
                    String returnmacValue = returncontent.getString("macValue");
                    String returnZy = SHA256.getHmacMd5Str(finalMackey, returncontent.getString("data")).toLowerCase();
                    // If the reply's MAC does not match, resultHolder[0] stays null.
                    if (returnZy.equals(returnmacValue))
                    {
                        String deCodeData = "";
                        if(interface_url_base.endsWith("interfaces"))
                        {
                            deCodeData = returncontent.getString("data");
                        }
                        else
                        {
                            deCodeData = DES.decrypt(returncontent.getString("data"),"aGViY2E=");
                        }
                        // The reply data is URL-decoded on both branches before it is parsed as
                        // JSON.
                        deCodeData = URLDecoder.decode(deCodeData, "utf-8");
                        resultHolder[0] = new JSONObject(deCodeData);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
        thread.join();
        // A null here means the request, the MAC check or parsing failed.
        if(resultHolder[0]==null)
            return resultHolder[0];
        return resultHolder[0];
    }
}
