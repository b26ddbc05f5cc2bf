/*
 * Wraps map entries into form-encoded POST bodies and sends them through OkHttpUtils.MyPost, so
 * each call also carries the shared headers.
 */
package com.tellafen.identity.wk.httpNew;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class SendRequest {
    public static void GetCode(String url, Map<String, String> map, MOkCallBack myCallBack) {
        RequestBody formBody = new FormBody.Builder()
                .add("data", map.get("data"))
                .add("api", map.get("api"))
                .build();

        OkHttpUtils.MyPost(formBody, url, myCallBack);
    }

    /**
     * Posts four fields (encrypt, appid, sign and data), whereas GetCode posts only data and api.
     * Only the listed keys are read, so any other map entries are ignored.
     */
    public static void GetCodeLocal(String url, Map<String, String> map, MOkCallBack myCallBack) {
        RequestBody formBody = new FormBody.Builder()
                .add("encrypt", map.get("encrypt"))
                .add("appid", map.get("appid"))
                .add("sign", map.get("sign"))
                .add("data", map.get("data"))
                .build();

        OkHttpUtils.MyPost(formBody, url, myCallBack);
    }
}
