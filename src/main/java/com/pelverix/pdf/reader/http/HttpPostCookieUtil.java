/*
 * Sends form-style POST requests with an optional Cookie header and returns the response body
 * decoded as UTF-8. getHttp hands out one shared instance, created on first call under the class
 * lock. A non-200 status and any exception both return "", so callers cannot tell a failure from
 * an empty body.
 */
package com.pelverix.pdf.reader.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 表单 POST。参数按原样拼接（不做 URL 编码，调用方自行转义 '+'），失败时返回 ""。
 */
public class HttpPostCookieUtil {
    private static HttpPostCookieUtil http;

    public static synchronized HttpPostCookieUtil getHttp() {
        if (http == null) {
            http = new HttpPostCookieUtil();
        }
        return http;
    }

    public String postRequset(String url, Map<String, String> params) {
        return postRequset(url, params, null);
    }

    public String postRequset(String url, Map<String, String> params, String cookie) {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Pairs are joined with '=' and '&', in the map's iteration order; for example {a=1,
            // b=2} gives "a=1&b=2".
            body.append(body.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (cookie != null) {
                conn.setRequestProperty("Cookie", cookie);
            }
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200, including other 2xx codes, returns "" without reading the
            // body.
            if (conn.getResponseCode() != 200) {
                conn.disconnect();
                return "";
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] b = new byte[4096];
                // read returns -1 at the end of the stream, which ends the loop.
                for (int n; (n = in.read(b)) > 0; ) {
                    buf.write(b, 0, n);
                }
            }
            conn.disconnect();
            return buf.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
