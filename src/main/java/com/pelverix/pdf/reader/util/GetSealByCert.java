/*
 * Creates an electronic seal from a JSON request and reports the outcome to an ISealCreateListener
 * as a string. With an empty seal image, CreatePicActivity is opened to make one. With an image
 * but no certBase64 key, the image is posted to the request's upload URL. With both, a three-step
 * chain runs: getRandom fetches a random string and a session cookie, interLogin sends an
 * AES-encrypted ticket built from them, and addSeal(cookie, listener) submits the seal and turns
 * the returned seal into a JSON description. CreateSeal copies request values into instance fields
 * that later steps read on worker threads, so a second call on the same instance overwrites values
 * an earlier chain may still read.
 */
package com.pelverix.pdf.reader.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.tellafen.crypto.Cert;
import com.quasadex.seseal.AesUtils;
import com.quasadex.seseal.SealInfo;
import com.quasadex.seseal.tx.seal.TXSealUtil;
import com.pelverix.pdf.reader.R;
import com.pelverix.pdf.reader.beans.SealRandomBean;
import com.pelverix.pdf.reader.http.HttpPostCookieUtil;
import com.pelverix.pdf.reader.interf.ISealCreateListener;
import com.pelverix.pdf.reader.ui.CreatePicActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class GetSealByCert {
    /**
     * Request values copied in by CreateSeal and read later by addSeal and the login chain, rather
     * than passed along as arguments.
     */
    String certB64 = "";
    int userType = 0;
    String sealName = "";
    String sealB64 = "";
    String userName = "";
    String sealOwner = "";
    String signtype = "";
    String verifyName = "";
    String isVerify = "";
    Cert cert;

    String passCode = "";
    String upPicUrl = "";

    /**
     * Validity start and end, sent as decimal strings to addSeal.do; the default 1 is replaced by
     * the request's sealStart and sealExprie whenever the certificate path runs.
     */
    long sealStart = 1;

    long sealExprie = 1;
    /**
     * Kept as strings and sent only when both are non-null, so a request may omit the seal size
     * altogether.
     */
    String height;
    String width;
    Activity context;
    public GetSealByCert(Activity context) {
        this.context=context;
    }

    /**
     * Parses the request and picks one of three paths; only the JSON parse is synchronous, and
     * every network step it starts reports back later through the listener.
     */
    public void CreateSeal(String json,final ISealCreateListener listener){
        try {
            JSONObject object = JSON.parseObject(json);
            certB64 = object.getString("certB64");
            sealB64 = object.getString("sealB64");
            passCode =object.getString("passCode");
            upPicUrl = object.getString("upPicUrl");

            // An empty sealB64 means there is no image yet: the whole request goes to
            // CreatePicActivity, and its outcome returns to the activity's onActivityResult with
            // request code 101, not to this listener.
            if (sealB64.equals("")){
                Intent intent = new Intent(context ,CreatePicActivity.class).putExtra("json",json);
                context.startActivityForResult(intent,101);
            }else {
                try {
                    sealName = object.getString("sealName");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // fastjson's getString returns null for an absent key, so a request without
                // certB64 takes the upload path, and one with it takes the getRandom, interLogin,
                // addSeal.do chain.
                if (certB64!=null) {
                    userType = object.getInteger("userType");
                    sealName = object.getString("sealName");
                    userName = object.getString("userName");
                    sealOwner = object.getString("sealOwner");
                    sealStart =object.getLong("sealStart");
                    sealExprie = object.getLong("sealExprie");
                    width = object.getString("sealWidth");
                    height = object.getString("sealHeight");
                    getRandom(listener);
                }else {
                    addSeal(listener);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            listener.onSealCreateFailed("JSON数据解析失败");
        }

    }
    /**
     * Returns only the name=value part of the last Set-Cookie header, or an empty string when the
     * response sets none.
     */
    private static String getCookies(HttpURLConnection conn) {
        String cookieVal = "";
        String key = null;
        // Header index 0 of HttpURLConnection is the status line, whose key is null, so the scan
        // starts at 1 and stops at the first null key after the last header.
        for (int i = 1; (key = conn.getHeaderFieldKey(i)) != null; i++) {
            if (key.equalsIgnoreCase("set-cookie")) {
                cookieVal = conn.getHeaderField(i);
                // For "SID=abc; Path=/" the semicolon is at index 7, giving "SID=abc"; a cookie
                // with no attributes is kept whole.
                int end = cookieVal.indexOf(";");
                if (end >= 0) {
                    cookieVal = cookieVal.substring(0, end);
                }
            }
        }
        return cookieVal;
    }
    /**
     * First step of the certificate chain: fetches a random string and the session cookie that
     * interLogin must send back, on a new thread.
     */
    private void getRandom(final ISealCreateListener listener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Prepares a Looper so the listener can show a Toast from this thread;
                // loopUntilToastShown at the end runs it.
                Looper.prepare();
                HttpURLConnection conn = null;
                BufferedReader br = null;
                try {
                    String interLoginUrl = context.getString(R.string.BaseSEALURL)+ "getRandom.do";
                    URL url = new URL(interLoginUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    int code = conn.getResponseCode();
                    if (code == 200) {
                        // The cookie is read before the body so the same server session can be
                        // presented to interLogin.
                        String wkCookie = getCookies(conn);
                        InputStream in = null;
                        StringBuffer sb = null;
                        in = conn.getInputStream();
                        br = new BufferedReader(new InputStreamReader(in,"UTF-8"));
                        sb = new StringBuffer();
                        String line = null;
                        while ((line = br.readLine()) != null) {
                            sb.append(line);
                        }
                        Log.e("wkBuffer",sb.toString());
                        br.close();
                        conn.disconnect();
                        SealRandomBean mBean = JSON.parseObject(sb.toString(),SealRandomBean.class);

                        // The ticket is the certG string resource, an underscore and the server's
                        // random string, AES-encrypted with AesUtils.
                        String wkLoginTicket = context.getString(R.string.certG)+"_"+mBean.getRandomString();
                        String  wkEncryptedLoginTicket = AesUtils.encrypttoStr( wkLoginTicket,"YOUR_AES_KEY_16B");
                        // interLogin starts its own thread and returns at once, so this thread
                        // goes straight on to the finally block and the looper wait.
                        interLogin(wkEncryptedLoginTicket,wkCookie,listener);
                    }else{
                        listener.onSealCreateFailed("连接服务器异常");
                    }
                }catch (Exception e){
                    Log.e("wkGetRandomException",e.toString());
                    listener.onSealCreateFailed("连接服务器异常");
                } finally {
                    if (br != null) {
                        try { br.close(); } catch (Exception ignored) { }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                loopUntilToastShown();
            }
        }).start();

    }

    /**
     * 监听器可能在本线程中弹出 Toast（Android 11 以前由本线程的消息循环显示和隐藏），
     * 长 Toast（3.5 秒）显示完后再结束消息循环，线程随之结束
     */
    private static void loopUntilToastShown() {
        // new Handler() binds to the current thread's Looper, so Looper.prepare must already have
        // run on this thread, as both callers do first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Looper.myLooper().quitSafely();
            }
        }, 5000);
        // Blocks here until the delayed quitSafely runs, 5000 ms later, which is longer than a
        // long Toast's 3.5 seconds.
        Looper.loop();
    }

    /**
     * Second step: presents the encrypted ticket with getRandom's cookie and, on success, runs
     * addSeal with the cookie this response sets.
     */
    private void interLogin(final String encryptedLoginTicket, final String cookie, final ISealCreateListener listener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                HttpURLConnection conn = null;
                try {
                    String interLoginUrl = context.getString(R.string.BaseSEALURL) + "interLogin.do?encryptedLoginTicket="+encryptedLoginTicket;

                    URL url = new URL(interLoginUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestProperty("Cookie", cookie);
                    int code = conn.getResponseCode();
                    if (code == 200) {
                        String wkCookie = getCookies(conn);
                        // The server reports the login outcome in a Result-Code header; a missing
                        // header makes equals throw, and the catch below reports a login failure.
                        String wkResultCode =conn.getHeaderField("Result-Code");
                        Log.e("wkResultCode","=="+wkResultCode);
                        if (wkResultCode.equals("0")){
                            // addSeal runs synchronously on this thread, so any exception it
                            // throws other than fastjson's JSONException also lands in the catch
                            // below as a login failure.
                            addSeal(wkCookie,listener);
                        }else {
                            // The body is read only so that the server's reply is logged before
                            // the failure is reported.
                            InputStream in = null;
                            StringBuffer sb = null;
                            in = conn.getInputStream();
                            BufferedReader br = new BufferedReader(new InputStreamReader(in,"UTF-8"));
                            sb = new StringBuffer();
                            String line = null;
                            while ((line = br.readLine()) != null) {
                                sb.append(line);
                            }
                            Log.e("wkBuffer",sb.toString());
                            br.close();
                            listener.onSealCreateFailed("登录印章服务器异常");
                        }
                    }else{
                        listener.onSealCreateFailed("连接服务器异常");
                    }
                }catch (Exception e){
                    listener.onSealCreateFailed("登录印章服务器异常");
                    Log.e("wkInterLoginException",e.toString());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                loopUntilToastShown();
            }
        }).start();

    }
    /**
     * Upload path with no certificate: posts the pass code, seal name and image to upPicUrl on a
     * new thread and reports a JSON string with code and msg.
     */
    private void addSeal(final ISealCreateListener listener) throws JSONException {
        Map<String, String> map = new HashMap<String, String>();
        new Thread(new Runnable() {
            @Override
            public void run() {

                 map.put("passCode",passCode);
                 map.put("sealName",toUtf8(sealName));
                 // A bare '+' in form-encoded data decodes as a space, so Base64 plus signs are
                 // sent as %2B to keep the image intact.
                 map.put("b64Image",sealB64.replace("+","%2B"));
                Log.e("sealB64",""+sealB64.replace("+","%2B"));

                String wkresp = HttpPostCookieUtil.getHttp().postRequset(upPicUrl,map);
                Log.e("wkresp", wkresp);
                JSONObject jsonObject = new JSONObject();
                // An empty response is reported as code 1.
                if (wkresp.isEmpty()){
                    try {
                        jsonObject.put("code","1");
                        jsonObject.put("msg","新办失败");
                        listener.onSealCreateFailed(jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        jsonObject.put("code","2");
                        jsonObject.put("msg","JSON数据解析失败");
                        listener.onSealCreateFailed(jsonObject.toString());
                    }
                }else {
                    String b64Str = null;
                    try {
                        // A body that is not JSON leaves b64Str null, which falls into the code 1
                        // failure branch below, like any status other than "0".
                        b64Str = JSON.parseObject(wkresp).getString("status");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if ("0".equals(b64Str)){
                        jsonObject.put("code","0");
                        jsonObject.put("msg","新办成功");
                        listener.onSealCreateSuccess(jsonObject.toString());
                    }else {
                        jsonObject.put("code","1");
                        jsonObject.put("msg","新办失败");
                        listener.onSealCreateFailed(jsonObject.toString());
                    }

                }
            }
        }).start();




    }
    /**
     * Encodes to UTF-8 bytes and decodes them back; well-formed text comes back equal to the
     * input, while an unpaired surrogate becomes '?'.
     */
    public static String toUtf8(String str) {
        String result = null;
        try {
            result = new String(str.getBytes("UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Last step of the certificate chain: posts every seal field with the session cookie and turns
     * the returned seal into a JSON description for the listener.
     */
    private void addSeal(String cookie ,final ISealCreateListener listener){
        Map<String, String> map = new HashMap<String, String>();
        map.put("certB64", certB64.replace("+", "%2B"));
        map.put("userName", userName);
        map.put("userType", userType + "");
        map.put("sealName", sealName);
        map.put("sealOwner", sealOwner);
        map.put("sealStart", sealStart + "");
        map.put("sealExprie", sealExprie + "");
        map.put("sealB64", sealB64.replace("+", "%2B"));
        if (width!=null &&height!=null){
            map.put("sealWidth", width);
            map.put("sealHeight",  height);
        }

              // Posts synchronously on the caller's thread, which is interLogin's worker, not the
              // main thread.
              String wkresp = HttpPostCookieUtil.getHttp().postRequset(context.getString(R.string.BaseSEALURL) + "addSeal.do",map,cookie);
               Log.e("wkresp", wkresp);
               // Success is detected by the substring "sealB64" in the raw reply before any
               // parsing; any other reply is reported as a plain-text failure.
               if (wkresp.contains("sealB64")) {
                   JSONObject jsonObject = new JSONObject();
                   try {
                       JSONObject objects = JSON.parseObject(wkresp);
                       String b64Str= objects.getString("sealB64");
                       TXSealUtil txSealUtil = new TXSealUtil();
                       // TXSealUtil decodes the returned seal so its fields can be listed
                       // individually below.
                       SealInfo sealInfo = txSealUtil.parseSeal(b64Str);
                       jsonObject.put("code","0");
                       jsonObject.put("msg","新办成功");
                       jsonObject.put("version",sealInfo.getVersion());
                       jsonObject.put("sealSerialNumber",sealInfo.getSealSerialNumber()+"");
                       jsonObject.put("algorithmIdentifier",sealInfo.getAlgorithmIdentifier()+"");
                       jsonObject.put("sealVersion",sealInfo.getSealVersion()+"");
                       jsonObject.put("sealType",sealInfo.getSealType());
                       jsonObject.put("sealIdentifier",sealInfo.getSealIdentifier());
                       jsonObject.put("sealName",sealInfo.getSealName()+"");
                       jsonObject.put("sealIssuer",sealInfo.getSealIssuer()+"");
                       jsonObject.put("sealUser",sealInfo.getSealUser()+"");
                       jsonObject.put("sealHolder",sealInfo.getSealHolder()+"");
                       jsonObject.put("sealHolderPhone",sealInfo.getSealHolderPhone()+"");
                       jsonObject.put("sealHolderId",sealInfo.getSealHolderId()+"");
                       jsonObject.put("certBindingType",sealInfo.getCertBindingType());
                       jsonObject.put("certBindingName",sealInfo.getCertBindingName()+"");
                       jsonObject.put("certBindingValue",sealInfo.getCertBindingValue()+"");
                       // Dates are sent as epoch milliseconds in string form, as are the validity
                       // dates further down.
                       jsonObject.put("issuerTime",sealInfo.getIssuerTime().getTime()+"");
                       jsonObject.put("width",sealInfo.getWidth());
                       jsonObject.put("height",sealInfo.getHeight());
                       jsonObject.put("pictureType",sealInfo.getPictureType()+"");
                       // picture is the image this request uploaded, while sealBase64 below is the
                       // whole seal decoded from the server's reply.
                       jsonObject.put("picture",sealB64+"");
                       jsonObject.put("beginDate",sealInfo.getBeginDate().getTime()+"");
                       jsonObject.put("endDate",sealInfo.getEndDate().getTime()+"");
                       jsonObject.put("sealIssuerCertInfoDN",sealInfo.getSealIssuerCertInfoDN());
                       jsonObject.put("sealIssuerCertInfoSN",sealInfo.getSealIssuerCertInfoSN()+"");
                       jsonObject.put("sealIssuerCertInfoNotAfter",sealInfo.getSealIssuerCertInfoNotAfter().getTime()+"");
                       jsonObject.put("cert",sealInfo.getCert()+"");
                       jsonObject.put("sealMakerCert",sealInfo.getSealMakerCert()+"");
                       jsonObject.put("tbSign",sealInfo.getTbSign());
                       jsonObject.put("signedData",sealInfo.getSignedData());
                       jsonObject.put("sealBase64",sealInfo.getSealBase64()+"");
                       listener.onSealCreateSuccess(jsonObject.toString());
                   } catch (JSONException e) {
                       e.printStackTrace();
                       listener.onSealCreateFailed("JSON数据解析失败");
                   }
               }else{
                   listener.onSealCreateFailed("新办失败");
               }
           }
}
