/*
 * Adapts OkHttp's Callback so that subclasses receive either the body text through onSuccess or a
 * Throwable through onFailure. A Throwable is delivered for a network error, a non-2xx status, or
 * an error while reading the body. All delivery goes through one static main-looper Handler, so
 * both methods run on the UI thread.
 */
package com.tellafen.identity.wk.httpNew;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 自定义的回调接口：请求结果在主线程交给 onSuccess / onFailure
 */
public abstract class MOkCallBack implements Callback {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public abstract void onSuccess(String response);

    public abstract void onFailure(Throwable e);

    @Override
    public void onFailure(Call call, final IOException e) {
        fail(e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            // The body is read before the status check, so a failed response's text can go into
            // the exception message, for example HTTP 500 followed by the server's reply.
            final String body = response.body().string();
            if (!response.isSuccessful()) {
                fail(new IOException("HTTP " + response.code() + " " + body));
                return;
            }
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    onSuccess(body);
                }
            });
        } catch (IOException e) {
            fail(e);
        } finally {
            // Also runs after the early return and after a read error, so the response is closed
            // on every path.
            response.close();
        }
    }

    private void fail(final Throwable e) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                onFailure(e);
            }
        });
    }
}
