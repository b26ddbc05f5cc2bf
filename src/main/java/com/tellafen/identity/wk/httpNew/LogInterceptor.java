/*
 * Logs each header of every outgoing request, one log line per header, then forwards the request
 * unchanged. The static helper parses a message as a JSON object or a JSON array, depending on its
 * first character.
 */
package com.tellafen.identity.wk.httpNew;

import com.tellafen.identity.util.LogUtil;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        Headers header = request.headers();

        int size = header.size();
        // Headers are read by index, so a repeated name gets its own line for each value; two
        // Cookie headers give two entries.
        for (int i = 0; i < size; i++) {
            LogUtil.e("请求头：", header.name(i) + ": " + header.value(i));
        }

        // The request passed on is the same object that was read, so this step never changes what
        // is sent or received.
        return chain.proceed(request);
    }

    public static void printLog(String tag, String msg) {
        try {
            if (msg.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(msg);
                //数字4是缩进字符数，格式化结果未被使用
                jsonObject.toString(4);
                return;
            }
            if (msg.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(msg);
                jsonArray.toString(4);
                return;
            }
        } catch (JSONException e) {
        }
    }
}
