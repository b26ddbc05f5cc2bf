/*
 * Blocking form POST and query-string GET over the shared OkHttp client; each builds a Request and
 * hands it to execute, which returns the body text or throws IOException. They block the calling
 * thread until the response is read.
 */
package com.wk.mobilesign.utils.check.http;

import com.tellafen.identity.wk.httpNew.HttpUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 同步的 http 请求（在子线程里调用），返回响应文本
 */
public class HttpUtil {

    public static String httpClientPost(String url, Map<String, String> params) throws IOException {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Null form values are sent as empty strings; the GET path passes null on, and OkHttp
            // then adds the name with no value.
            builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        return execute(new Request.Builder().url(url).post(builder.build()).build());
    }

    public static String httpClientGet(String url, Map<String, String> params) throws IOException {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return execute(new Request.Builder().url(builder.build()).build());
    }

    private static String execute(Request request) throws IOException {
        try (Response response = HttpUtils.getInstance().newCall(request).execute()) {
            // The body is read before the status check so the thrown message carries the server's
            // reply, e.g. "HTTP 500 " followed by the error text.
            String body = response.body().string();
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + body);
            }
            return body;
        }
    }
}
