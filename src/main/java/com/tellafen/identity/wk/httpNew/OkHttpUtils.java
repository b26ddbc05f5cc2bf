/*
 * Builds OkHttp requests that carry the shared header set and queues them on the client returned
 * by HttpUtils.getInstance(). The caller's callback receives the outcome. MyPost sends a given
 * body and MyGet sends a bodiless GET; both read their headers through getHeaders when the request
 * is built.
 */
package com.tellafen.identity.wk.httpNew;

import com.tellafen.identity.wk.utils.PublicStaticData;

import java.util.Map;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;

public class OkHttpUtils {
    /**
     * myCallBack:自定义的回调接口
     */
    public static void MyPost(RequestBody formBody, String Url, MOkCallBack myCallBack) {
        //创建一个请求对象
        Request request = new Request.Builder()
                .url(Url)
                .headers(getHeaders())
                .post(formBody)
                .build();
        Call call = HttpUtils.getInstance().newCall(request);
        // enqueue returns at once, and the response or failure reaches the callback later on a
        // thread other than the caller's.
        call.enqueue(myCallBack);
    }

    public static void MyGet(String Url, MOkCallBack myCallBack) {
        //创建Get请求
        Request requestBuilder = new Request.Builder().url(Url).headers(getHeaders()).build();
        //new call
        Call call = HttpUtils.getInstance().newCall(requestBuilder);
        //请求加入调度
        call.enqueue(myCallBack);

    }

    public static Headers getHeaders() {
        Headers.Builder builder = new Headers.Builder();
        // A null or empty shared map yields an empty header set. The entries are copied on each
        // call, so map changes reach only requests built afterwards.
        if (PublicStaticData.headers != null && PublicStaticData.headers.size() > 0) {
            for (Map.Entry<String, String> entry : PublicStaticData.headers.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        return builder.build();
    }
}
