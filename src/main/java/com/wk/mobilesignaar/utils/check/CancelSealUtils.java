/*
 * Revokes a seal on a remote signing server. CreateSeal reads the seal serial number from a JSON
 * string into a field. A chain of blocking HTTP calls then fetches a server random, logs in with
 * an AES-encrypted ticket built from that random, and asks the server to cancel the seal. Each
 * step hands the next the session cookie taken from its response's Set-Cookie header. A failed
 * step ends the chain with an Exception carrying a fixed message, and success returns a fixed
 * text.
 */
package com.wk.mobilesignaar.utils.check;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.quasadex.seseal.AesUtils;
import com.pelverix.pdf.reader.beans.SealRandomBean;
import com.wk.mobilesignaar.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelSealUtils {

    private Context context;

    /**
     * Set by CreateSeal and read later by cancelSeal, so it must be filled before the HTTP chain
     * starts.
     */
    private String sealSN = "";

    public CancelSealUtils(Context context) {
        this.context = context;
    }

    /**
     * Expects a JSON object with a string field "sealSN". Malformed text or a missing field raises
     * JSONException, which is rethrown as a plain Exception with the parse-failure message.
     */
    public String CreateSeal(String json) throws Exception {
        try {
            //1、解析JSON
            JSONObject mJSONObject = new JSONObject(json);
            //JSON字段： sealSN 印章序列号
            sealSN = mJSONObject.getString("sealSN");
            return getRandom();
        } catch (JSONException e) {
            e.printStackTrace();
            throw new Exception("JSON解析失败");
        }
    }

    /**
     * 获取服务器随机数
     */
    private String getRandom() throws Exception {
        String SEALGETRANDOM = context.getString(R.string.SEALGETRANDOM);
        URL reqUrl = new URL(SEALGETRANDOM);
        HttpURLConnection myURLConnection = (HttpURLConnection) reqUrl.openConnection();
        // Any status other than 200 disconnects and fails before a cookie or body is read.
        if (myURLConnection.getResponseCode() != 200) {
            myURLConnection.disconnect();
            throw new Exception("连接服务器异常");
        }
        String cookie = getCookies(myURLConnection);
        StringBuffer stringBuffer = null;
        stringBuffer = new StringBuffer();
        BufferedReader reader = null;
        reader = new BufferedReader(new InputStreamReader(myURLConnection.getInputStream(), "UTF-8"));
        String line = null;
        while ((line = reader.readLine()) != null) {
            stringBuffer.append(line);
        }
        reader.close();
        myURLConnection.disconnect();
        // The body is parsed with fastjson into a SealRandomBean. The ticket is the certG string
        // resource, an underscore and the random, so a resource "G" and random "r1" give "G_r1",
        // which is then AES-encrypted to a string.
        SealRandomBean mBean = JSON.parseObject(stringBuffer.toString(), SealRandomBean.class);
        String LoginTicket = context.getString(R.string.certG) + "_" + mBean.getRandomString();
        String encryptedLoginTicket = AesUtils.encrypttoStr(LoginTicket, "YOUR_SEAL_AESKEY");
        //获取到加密后的LoginTicket
        //4、调登录接口
        return interLogin(encryptedLoginTicket, cookie);
    }

    /**
     * 调签章接口登录
     */
    private String interLogin(String encryptedLoginTicket, String cookie) throws Exception {
        try {
            String SEALLOGIN = context.getString(R.string.SEALLOGIN) + "?encryptedLoginTicket=" + encryptedLoginTicket;
            URL reqUrl = new URL(SEALLOGIN);
            HttpURLConnection myURLConnection = (HttpURLConnection) reqUrl.openConnection();
            myURLConnection.setRequestProperty("Cookie", cookie);
            if (myURLConnection.getResponseCode() != 200) {
                myURLConnection.disconnect();
                throw new Exception("连接服务器异常");
            }
            // The login response's cookie replaces the one passed in. If this response sets none,
            // getCookies yields an empty string and that is what cancelSeal sends.
            cookie = getCookies(myURLConnection);
            String resultCode = myURLConnection.getHeaderField("Result-Code");
            Log.e("wkResultCode", "==" + resultCode);
            // Success is signalled by a "Result-Code" header equal to "0", not by the body. The
            // body is read only on failure, and only to log it.
            if (resultCode.equals("0")) {
                //登录成功就请求签章
                //5、调取接口
                myURLConnection.disconnect();
                return cancelSeal(cookie);
            }
            StringBuffer stringBuffer = null;
            stringBuffer = new StringBuffer();
            BufferedReader reader = null;
            reader = new BufferedReader(new InputStreamReader(myURLConnection.getInputStream(), "UTF-8"));
            String line = null;
            while ((line = reader.readLine()) != null) {
                stringBuffer.append(line);
            }
            Log.e("wkBuffer", stringBuffer.toString());
            reader.close();
            myURLConnection.disconnect();
            throw new Exception("连接服务器异常");
        } catch (Exception e) {
            Log.e("wkInterLoginException", e.toString());
            throw new Exception("登录签章服务器异常");
        }
    }

    /**
     * 调取接口废除印章
     */
    private String cancelSeal(String cookie) throws Exception {
        String SEALCancelSeal = context.getString(R.string.SEALCancelSeal) + "?sealSN=" + sealSN;
        URL reqUrl = new URL(SEALCancelSeal);
        HttpURLConnection myURLConnection = (HttpURLConnection) reqUrl.openConnection();
        myURLConnection.setRequestProperty("Cookie", cookie);
        if (myURLConnection.getResponseCode() != 200) {
            //调取接口失败
            myURLConnection.disconnect();
            throw new Exception("连接服务器异常");
        }
        String resultCode = myURLConnection.getHeaderField("Result-Code");
        Log.e("wkResultCode", "==" + resultCode);
        // A "Result-Code" header of "0" means the seal was cancelled. Any other value logs the
        // body and throws.
        if (resultCode.equals("0")) {
            myURLConnection.disconnect();
            return "废除成功";
        }
        StringBuffer stringBuffer = null;
        stringBuffer = new StringBuffer();
        BufferedReader reader = null;
        reader = new BufferedReader(new InputStreamReader(myURLConnection.getInputStream(), "UTF-8"));
        String line = null;
        while ((line = reader.readLine()) != null) {
            stringBuffer.append(line);
        }
        Log.e("wkBuffer", stringBuffer.toString());
        reader.close();
        myURLConnection.disconnect();
        throw new Exception("连接服务器异常");
    }

    /**
     * Index 0 of HttpURLConnection's headers is the status line, so the scan starts at 1. It stops
     * at the first index that has no key.
     */
    private static String getCookies(HttpURLConnection conn) {
        String key = null;
        String cookieVal = "";
        for (int i = 1; (key = conn.getHeaderFieldKey(i)) != null; i++) {
            if (key.equalsIgnoreCase("set-cookie")) {
                // Each Set-Cookie header overwrites the previous one, so only the last is kept.
                // For "SID=abc; Path=/" the result is "SID=abc". With no Set-Cookie header the
                // result stays empty.
                cookieVal = conn.getHeaderField(i);
                // 只保留第一个分号前的 name=value 部分
                int end = cookieVal.indexOf(";");
                if (end >= 0) {
                    cookieVal = cookieVal.substring(0, end);
                }
            }
        }
        return cookieVal;
    }

}
