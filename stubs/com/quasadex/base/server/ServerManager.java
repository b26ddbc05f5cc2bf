/*
 * Stand-in for the seal SDK's ServerManager: the client of the seal server at the URL given. Each answer
 * carries the header Result-Code (0 = done) and a JSON body (msg on refusal); the session cookie that the
 * server sets is sent back with the next calls of the same manager.
 */
package com.quasadex.base.server;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quasadex.base.server.request.LogRequest;
import com.tellafen.crypto.Cert;
import com.tellafen.crypto.exception.CertDetachedContainerException;
import com.tellafen.crypto.exception.CertException;
import com.tellafen.crypto.exception.LoginException;
import com.tellafen.crypto.exception.SignException;

import org.bouncycastle.util.encoders.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ServerManager {

    public static class SealRandom {
        private final String randomString;

        SealRandom(String randomString) {
            this.randomString = randomString;
        }

        public String getRandomString() {
            return randomString;
        }
    }

    private final String url;
    private String cookie;

    private ServerManager(String url) {
        this.url = url.endsWith("/") ? url : url + "/";
    }

    public static ServerManager getManager(Context context, String url) {
        return new ServerManager(url);
    }

    public SealRandom getRandom() throws HttpException, ResponseDataException, ServerResponseException {
        return new SealRandom(call("getRandom.do", null).getString("randomString"));
    }

    /** Signs the server's random with the certificate (its device logged in with pwd) and gets the install code of the seals bound to it. */
    public String getInstallCode(Cert cert, String pwd, String random) throws LoginException, SignException,
            CertDetachedContainerException, CertException, HttpException, ResponseDataException, ServerResponseException {
        cert.getContainer().getDevice().login(pwd);
        Map<String, String> form = new LinkedHashMap<>();
        form.put("certB64", cert.getCertB64());
        form.put("random", random);
        form.put("signData", Base64.toBase64String(cert.sign(random.getBytes(StandardCharsets.UTF_8))));
        return call("getInstallCodeByCert.do", form).getString("installCode");
    }

    /** Has the server make an install code for the seals held under this phone number (sent to the phone). */
    public void getInstallCode(String phone) throws HttpException, ResponseDataException, ServerResponseException {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("phone", phone);
        call("getInstallCode.do", form);
    }

    public List<String> installSeal(String installCode) throws HttpException, ResponseDataException, ServerResponseException {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("installCode", installCode);
        return call("installSeal.do", form).getJSONArray("seals").toJavaList(String.class);
    }

    public List<String> getSealsByCert(String certB64) throws HttpException, ResponseDataException, ServerResponseException {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("certB64", certB64);
        return call("getSealsByCert.do", form).getJSONArray("seals").toJavaList(String.class);
    }

    /** 0 unknown, 1 valid, 2 stopped, 3 cancelled, 4 not valid at that time (0: now). */
    public int getSealStatus(String sealSN, long time) throws HttpException, ResponseDataException, ServerResponseException {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("sealSN", sealSN);
        form.put("time", String.valueOf(time));
        return call("getSealStatus.do", form).getIntValue("sealStatus");
    }

    public void sendLog(LogRequest log) throws HttpException, ResponseDataException, ServerResponseException {
        call("addLog.do", log.getFields());
    }

    private JSONObject call(String path, Map<String, String> form) throws HttpException, ResponseDataException, ServerResponseException {
        String resultCode;
        String body;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url + path).openConnection();
            if (cookie != null) {
                conn.setRequestProperty("Cookie", cookie);
            }
            if (form != null) {
                StringBuilder text = new StringBuilder();
                for (Map.Entry<String, String> e : form.entrySet()) {
                    text.append(text.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
                }
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(text.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            if (conn.getResponseCode() != 200) {
                throw new HttpException("印章服务器返回 HTTP " + conn.getResponseCode());
            }
            String setCookie = conn.getHeaderField("Set-Cookie");
            if (setCookie != null) {
                cookie = setCookie.split(";")[0];
            }
            resultCode = conn.getHeaderField("Result-Code");
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) {
                    buf.write(b, 0, n);
                }
            }
            body = buf.toString("UTF-8");
        } catch (IOException e) {
            throw new HttpException("连接印章服务器失败: " + e.getMessage());
        }
        JSONObject json;
        try {
            json = JSON.parseObject(body);
        } catch (RuntimeException e) {
            json = null;
        }
        if (json == null) {
            throw new ResponseDataException("印章服务器返回数据无法解析");
        }
        if (!"0".equals(resultCode)) {
            throw new ServerResponseException(json.getString("msg"));
        }
        return json;
    }
}
