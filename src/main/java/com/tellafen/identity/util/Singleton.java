/*
 * Holds one process-wide result callback in a static field. Each setRestCallBack call replaces the
 * previous one, and getRestCallBack returns null until one is set.
 */
package com.tellafen.identity.util;

import java.util.Map;

/**
 * 宿主应用注册的结果回调（identity_is_zzq_used 为 1 时，认证结果经此返回）
 */
public class Singleton {

    public interface RestCallBack {
        void OnListenerCall(Map result);
    }

    private static RestCallBack restCallBack;

    public static void setRestCallBack(RestCallBack callBack) {
        restCallBack = callBack;
    }

    public static RestCallBack getRestCallBack() {
        return restCallBack;
    }
}
