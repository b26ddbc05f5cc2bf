/*
 * Stand-in for the PKI SDK's OnlineEnroll: certificate enrolment with the CA at the URL given.
 * requestX sends the request form's items and gets an accept number; doX makes (or, for a
 * postponement, reuses) the key pair of the container, sends a PKCS#10 request for it, and
 * installs the certificate that comes back.
 */
package com.tellafen.crypto.enroll;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tellafen.crypto.Cert;
import com.tellafen.crypto.Container;
import com.tellafen.crypto.Device;
import com.tellafen.crypto.enroll.server.request.RequestForm;
import com.tellafen.crypto.enroll.server.response.CertResponseInstallException;
import com.tellafen.crypto.exception.ConnectionException;
import com.tellafen.crypto.exception.CryptoException;

import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class OnlineEnroll {
    private final String url;

    public OnlineEnroll(Context context, String url) {
        this.url = url;
    }

    public String requestNew(RequestForm form) throws ConnectionException {
        return request("new", form);
    }

    public String requestRegain(RequestForm form) throws ConnectionException {
        return request("regain", form);
    }

    public String requestPostpone(RequestForm form) throws ConnectionException {
        return request("postpone", form);
    }

    public void doNew(String acceptNo, Device device, String code, String name, boolean encrypt) throws CryptoException {
        enroll(acceptNo, device, code, name);
    }

    public void doRegain(String acceptNo, Device device, String code, String name, boolean encrypt) throws CryptoException {
        enroll(acceptNo, device, code, name);
    }

    public void doPostpone(String acceptNo, String original, Container container, String cn, boolean encrypt) throws CryptoException {
        Device device = container.getDevice();
        PrivateKey key = device.getPrivateKey(container.getName());
        PublicKey publicKey = device.getCertificate(container.getName()).getPublicKey();
        install(device, container.getName(), key, publicKey, issue(acceptNo, "original", original, cn, key, publicKey));
    }

    private void enroll(String acceptNo, Device device, String code, String name) throws CryptoException {
        java.security.KeyPair pair = device.generateKeyPair();
        install(device, name, pair.getPrivate(), pair.getPublic(),
                issue(acceptNo, "code", code, name, pair.getPrivate(), pair.getPublic()));
    }

    private String issue(String acceptNo, String proofName, String proof, String cn, PrivateKey key, PublicKey publicKey)
            throws ConnectionException {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("acceptNo", acceptNo);
        params.put(proofName, proof);
        try {
            params.put("csr", java.util.Base64.getEncoder().encodeToString(new JcaPKCS10CertificationRequestBuilder(
                    new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.CN, cn).build(), publicKey)
                    .build(new JcaContentSignerBuilder("SM3WITHSM2").setProvider(Cert.BC).build(key)).getEncoded()));
        } catch (Exception e) {
            throw new ConnectionException("证书请求生成失败", e);
        }
        return post("certIssue.action", params).getString("cert");
    }

    private void install(Device device, String container, PrivateKey key, PublicKey publicKey, String certB64)
            throws CryptoException {
        try {
            X509Certificate cert = Cert.parse(java.util.Base64.getDecoder().decode(certB64));
            if (!Arrays.equals(cert.getPublicKey().getEncoded(), publicKey.getEncoded())) {
                throw new CryptoException("证书与密钥不符");
            }
            device.install(container, key, cert);
        } catch (Exception e) {
            throw new CertResponseInstallException("证书安装失败: " + e.getMessage(), e);
        }
    }

    private String request(String type, RequestForm form) throws ConnectionException {
        Map<String, String> params = new LinkedHashMap<>(form.getItems());
        params.put("type", type);
        return post("certRequest.action", params).getString("acceptNo");
    }

    private JSONObject post(String path, Map<String, String> params) throws ConnectionException {
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url + path).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                byte[] b = new byte[4096];
                for (int n; in != null && (n = in.read(b)) > 0; ) {
                    buf.write(b, 0, n);
                }
            }
            JSONObject json = JSON.parseObject(buf.toString("UTF-8"));
            if (json == null || json.getIntValue("status") != 0) {
                throw new ConnectionException(json == null ? "CA无响应" : json.getString("msg"));
            }
            return json;
        } catch (ConnectionException e) {
            throw e;
        } catch (Exception e) {
            throw new ConnectionException("连接CA失败: " + e.getMessage(), e);
        }
    }
}
