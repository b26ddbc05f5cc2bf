/*
 * Sends form posts, and multipart posts with file parts, through one static OkHttpClient without
 * blocking. Both public methods build a Request and hand it to send. send enqueues the request and
 * posts the outcome to the main thread through a Handler, so callbacks may touch views directly. A
 * successful body is URL-decoded as UTF-8 before onSuccess. A network error or a non-2xx status
 * reaches onFail as a prefixed message.
 */
package com.tellafen.identity.wk.http;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 人工审核接口的请求：表单、带文件的表单；返回内容做 url 解码，回调在主线程
 */
public class HttpUtils {

    public interface SuccessCallback {
        void onSuccess(String result);
    }

    public interface FailCallback {
        void onFail(String result);
    }

    /**
     * Shared by every request from this class, with a 30-second connect timeout and 60-second read
     * and write timeouts.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    /**
     * body must already be form-encoded text, such as a=1&b=2. It is sent unchanged with a UTF-8
     * urlencoded content type.
     */
    public static void doPost(String url, String body, SuccessCallback successCallback, FailCallback failCallback) {
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), body);
        send(new Request.Builder().url(url).post(requestBody).build(), successCallback, failCallback);
    }

    public static void doPostWithFile(String url, Map<String, String> params, Map<String, File> files,
                                      SuccessCallback successCallback, FailCallback failCallback) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Text fields are added first, in the map's iteration order, then the file parts. A null
        // params or files map throws here, before anything is sent.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, File> entry : files.entrySet()) {
            // Each file part uses the map key as its field name and the file's own name as its
            // filename, and is sent as octet-stream.
            builder.addFormDataPart(entry.getKey(), entry.getValue().getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), entry.getValue()));
        }
        send(new Request.Builder().url(url).post(builder.build()).build(), successCallback, failCallback);
    }

    private static void send(Request request, final SuccessCallback successCallback, final FailCallback failCallback) {
        // Bound to the main looper, so both callbacks run on the UI thread whatever thread OkHttp
        // calls back on.
        final Handler handler = new Handler(Looper.getMainLooper());
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        failCallback.onFail("网络请求异常：" + e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final boolean ok = response.isSuccessful();
                // Reading and decoding happen on OkHttp's thread. For example, a body of a%2Bb+c
                // reaches onSuccess as a+b c, and a 404 produces the failure text ending in 404.
                final String body = ok ? URLDecoder.decode(response.body().string(), "utf-8") : "请求失败：" + response.code();
                // On failure the body is never read, so the response is closed here explicitly.
                if (!ok) {
                    response.close();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            successCallback.onSuccess(body);
                        } else {
                            failCallback.onFail(body);
                        }
                    }
                });
            }
        });
    }
}
