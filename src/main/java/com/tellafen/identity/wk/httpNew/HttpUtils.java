/*
 * Lazily builds one OkHttpClient on the first getInstance call and returns the same instance
 * afterwards. The synchronized method keeps concurrent first calls from building two, and every
 * request made with this client passes through LogInterceptor.
 */
package com.tellafen.identity.wk.httpNew;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 全局唯一的 OkHttpClient
 */
public class HttpUtils {
    private static OkHttpClient client;

    public static synchronized OkHttpClient getInstance() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .addInterceptor(new LogInterceptor())
                    .build();
        }
        return client;
    }
}
