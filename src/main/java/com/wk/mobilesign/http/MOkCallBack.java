package com.wk.mobilesign.http;

/**
 * 请求回调：即 com.tellafen.identity.wk.httpNew.MOkCallBack（结果在主线程回调）
 */
public abstract class MOkCallBack extends com.tellafen.identity.wk.httpNew.MOkCallBack {
}
