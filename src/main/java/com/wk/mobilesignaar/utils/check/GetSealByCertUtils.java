/*
 * Registers a new seal for a certificate on a remote signing server. CreateSeal stores the
 * certificate, seal image, name, user type and optional size from a JSON string in fields, and
 * builds a Cert object. It then runs a blocking chain: fetch a server random, log in with an
 * AES-encrypted ticket built from it, and post the seal request. Each step passes on the session
 * cookie taken from the previous response's Set-Cookie header. On success the seal returned by the
 * server is parsed, and its attributes come back as a JSON string with code "0"; any failure
 * throws an Exception with a fixed message.
 */
package com.wk.mobilesignaar.utils.check;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.tellafen.crypto.Cert;
import com.tellafen.crypto.exception.CertException;
import com.quasadex.seseal.AesUtils;
import com.quasadex.seseal.SealInfo;
import com.quasadex.seseal.tx.seal.TXSealUtil;
import com.pelverix.pdf.reader.beans.SealRandomBean;
import com.pelverix.pdf.reader.http.HttpPostCookieUtil;
import com.wk.mobilesignaar.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSealByCertUtils {

    private Cert cert;
    private Context mApplicationContext;
    /**
     * These fields are filled by CreateSeal and read by addSeal. sealWidth and sealHeight are
     * assigned only when their keys are present, so a reused instance keeps values from an earlier
     * call.
     */
    private String certB64 = "";
    private int userType = 0;
    private String sealName = "";
    private String sealB64 = "";
    private String sealWidth = "";
    private String sealHeight = "";

    public GetSealByCertUtils(Context context) {
        this.mApplicationContext = context;
    }

    /**
     * Requires the string keys certB64, sealB64 and sealName and the int key userType; sealWidth
     * and sealHeight are optional. JSONException and CertException are each rethrown as a plain
     * Exception with its own message.
     */
    public String CreateSeal(String json) throws Exception {
        try {
            //1、解析JSON
            JSONObject mJSONObject = new JSONObject(json);
            //JSON字段： certB64 证书 userType 用户类型 sealName 印章标题
            certB64 = mJSONObject.getString("certB64");
            sealB64 = mJSONObject.getString("sealB64");
            userType = mJSONObject.getInt("userType");
            cert = Cert.Creator.create(mApplicationContext, certB64);
            sealName = mJSONObject.getString("sealName");
            if (mJSONObject.has("sealWidth")) {
                sealWidth = mJSONObject.getString("sealWidth");
            }
            if (mJSONObject.has("sealHeight")) {
                sealHeight = mJSONObject.getString("sealHeight");
            }
            //2、封装证书 获取用户名和企业名 不要PIN码
            //3、获取服务器随机数
            return getRandom();
        } catch (JSONException e) {
            e.printStackTrace();
            throw new Exception("JSON解析失败");
        } catch (CertException e) {
            e.printStackTrace();
            throw new Exception("证书操作异常");
        }
    }

    /**
     * 获取服务器随机数
     */
    private String getRandom() throws Exception {
        String SEALGETRANDOM = mApplicationContext.getString(R.string.SEALGETRANDOM);
        URL reqUrl = new URL(SEALGETRANDOM);
        HttpURLConnection myURLConnection = (HttpURLConnection) reqUrl.openConnection();
        String cookie;
        StringBuffer stringBuffer = null;
        // The outer finally disconnects on every path, and the inner one closes the reader even if
        // reading throws. An exception leaves the method, so the code after this block runs only
        // once cookie and body are both set.
        try {
            if (myURLConnection.getResponseCode() != 200) {
                throw new Exception("连接服务器异常");
            }
            cookie = getCookies(myURLConnection);
            stringBuffer = new StringBuffer();
            BufferedReader reader = null;
            reader = new BufferedReader(new InputStreamReader(myURLConnection.getInputStream(), "UTF-8"));
            try {
                String line = null;
                while ((line = reader.readLine()) != null) {
                    stringBuffer.append(line);
                }
            } finally {
                reader.close();
            }
        } finally {
            myURLConnection.disconnect();
        }
        // The login ticket is the certG string resource, an underscore and the server random,
        // AES-encrypted to a string. A resource "G" and random "r1" give the plain ticket "G_r1".
        SealRandomBean mBean = JSON.parseObject(stringBuffer.toString(), SealRandomBean.class);
        String LoginTicket = mApplicationContext.getString(R.string.certG) + "_" + mBean.getRandomString();
        String encryptedLoginTicket = AesUtils.encrypttoStr(LoginTicket, "YOUR_SEAL_AESKEY");
        //获取到加密后的LoginTicket
        //4、调登录接口
        return interLogin(encryptedLoginTicket, cookie);
    }

    /**
     * 调签章接口登录
     */
    private String interLogin(String encryptedLoginTicket, String cookie) throws Exception {
        // Set just before addSeal runs, so an exception from adding the seal passes through the
        // catch unchanged. Failures during login itself are logged and replaced by the
        // login-failure message.
        boolean loggedIn = false;
        try {
            String SEALLOGIN = mApplicationContext.getString(R.string.SEALLOGIN) + "?encryptedLoginTicket=" + encryptedLoginTicket;
            URL reqUrl = new URL(SEALLOGIN);
            HttpURLConnection myURLConnection = (HttpURLConnection) reqUrl.openConnection();
            myURLConnection.setRequestProperty("Cookie", cookie);
            if (myURLConnection.getResponseCode() != 200) {
                throw new Exception("连接服务器异常");
            }
            // The login response's cookie replaces the earlier one and is the one sent with the
            // seal request. It is empty if this response sets no cookie.
            cookie = getCookies(myURLConnection);
            String resultCode = myURLConnection.getHeaderField("Result-Code");
            Log.e("wkResultCode", "==" + resultCode);
            // A "Result-Code" header of "0" means login succeeded. Otherwise the body is read only
            // to be logged before throwing.
            if (resultCode.equals("0")) {
                //登录成功就请求签章
                //5、调取接口
                myURLConnection.disconnect();
                loggedIn = true;
                return addSeal(cookie);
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
            if (loggedIn) {
                throw e;
            }
            Log.e("wkInterLoginException", e.toString());
            throw new Exception("登录签章服务器异常");
        }
    }

    /**
     * 调取接口新办印章
     */
    private String addSeal(String cookie) throws Exception {
        // Form fields for the add-seal request. The caller's Base64 certificate and image go in
        // with the user type as text, plus values taken from the parsed certificate.
        Map<String, String> sealMap = new HashMap<>();
        // A '+' in the Base64 text is sent as %2B, while other characters are left as they are.
        sealMap.put("certB64", certB64.replace("+", "%2B"));
        sealMap.put("sealB64", sealB64.replace("+", "%2B"));
        sealMap.put("sealName", sealName);
        sealMap.put("userType", userType + "");
        // Names come from certificate subject items at the indexes shown. The validity bounds are
        // sent as epoch milliseconds, so a Date one second after the epoch becomes "1000".
        sealMap.put("userName", cert.getSubjectItem(7, 0));
        sealMap.put("sealOwner", cert.getSubjectItem(0, 0));
        sealMap.put("sealStart", cert.getNotBefore().getTime() + "");
        sealMap.put("sealExprie", cert.getNotAfter().getTime() + "");
        // Width and height are added only when non-empty, otherwise the keys are left out of the
        // request.
        if (!TextUtils.isEmpty(sealWidth) && sealWidth != null) {
            sealMap.put("sealWidth", sealWidth);
        }
        if (!TextUtils.isEmpty(sealHeight) && sealHeight != null) {
            sealMap.put("sealHeight", sealHeight);
        }
        String resp = HttpPostCookieUtil.getHttp().postRequset(mApplicationContext.getString(R.string.SEALADDSEAL), sealMap, cookie);
        Log.e("wkresp", resp);
        // Success is judged by the response text containing "sealB64". Any other response throws
        // the add-failure message.
        if (resp.contains("sealB64")) {
            JSONObject mJSONObject = new JSONObject();
            try {
                JSONObject resultjson = new JSONObject(resp);
                TXSealUtil txSealUtil = new TXSealUtil();
                // The seal Base64 from the response is parsed, and its attributes are copied into
                // the result. Dates become millisecond strings, and many values are turned into
                // text by appending "", so a null becomes "null".
                SealInfo sealInfo = txSealUtil.parseSeal(resultjson.getString("sealB64"));
                mJSONObject.put("code", "0");
                mJSONObject.put("msg", "新办成功");
                mJSONObject.put("version", sealInfo.getVersion());
                mJSONObject.put("sealSerialNumber", sealInfo.getSealSerialNumber() + "");
                mJSONObject.put("algorithmIdentifier", sealInfo.getAlgorithmIdentifier() + "");
                mJSONObject.put("sealVersion", sealInfo.getSealVersion() + "");
                mJSONObject.put("sealType", sealInfo.getSealType());
                mJSONObject.put("sealIdentifier", sealInfo.getSealIdentifier());
                mJSONObject.put("sealName", sealInfo.getSealName() + "");
                mJSONObject.put("sealIssuer", sealInfo.getSealIssuer() + "");
                mJSONObject.put("sealUser", sealInfo.getSealUser() + "");
                mJSONObject.put("sealHolder", sealInfo.getSealHolder() + "");
                mJSONObject.put("sealHolderPhone", sealInfo.getSealHolderPhone() + "");
                mJSONObject.put("sealHolderId", sealInfo.getSealHolderId() + "");
                mJSONObject.put("certBindingType", sealInfo.getCertBindingType());
                mJSONObject.put("certBindingName", sealInfo.getCertBindingName() + "");
                mJSONObject.put("certBindingValue", sealInfo.getCertBindingValue() + "");
                mJSONObject.put("issuerTime", sealInfo.getIssuerTime().getTime() + "");
                mJSONObject.put("width", sealInfo.getWidth());
                mJSONObject.put("height", sealInfo.getHeight());
                mJSONObject.put("pictureType", sealInfo.getPictureType() + "");
                // This is the caller's input image, not a value read from the parsed seal.
                mJSONObject.put("picture", sealB64 + "");
                mJSONObject.put("beginDate", sealInfo.getBeginDate().getTime() + "");
                mJSONObject.put("endDate", sealInfo.getEndDate().getTime() + "");
                mJSONObject.put("sealIssuerCertInfoDN", sealInfo.getSealIssuerCertInfoDN());
                mJSONObject.put("sealIssuerCertInfoSN", sealInfo.getSealIssuerCertInfoSN() + "");
                mJSONObject.put("sealIssuerCertInfoNotAfter", sealInfo.getSealIssuerCertInfoNotAfter().getTime() + "");
                mJSONObject.put("cert", sealInfo.getCert() + "");
                mJSONObject.put("sealMakerCert", sealInfo.getSealMakerCert() + "");
                mJSONObject.put("tbSign", sealInfo.getTbSign());
                mJSONObject.put("signedData", sealInfo.getSignedData());
                mJSONObject.put("sealBase64", sealInfo.getSealBase64() + "");
            } catch (JSONException e) {
                e.printStackTrace();
                throw new Exception("JSON数据解析失败");
            }
            return mJSONObject.toString();
        } else {
            throw new Exception("新办失败");
        }
    }

    /**
     * Starts at header index 1 because index 0 is the status line, and keeps only the last
     * Set-Cookie, cut before its first ';'. "SID=abc; Path=/" gives "SID=abc", and with no such
     * header the result is empty.
     */
    private static String getCookies(HttpURLConnection conn) {
        String key = null;
        String cookieVal = "";
        for (int i = 1; (key = conn.getHeaderFieldKey(i)) != null; i++) {
            if (key.equalsIgnoreCase("set-cookie")) {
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
