/*
 * Base for work run through TaskManager: onBegin, then doBackground, then exactly one of
 * onSuccess, onError or onException.
 */
package com.quasadex.seal.app.task;

/**
 * 后台任务：onBegin 与结果回调在主线程，doBackground 在后台线程。doBackground 返回 1 为成功，其余为错误码。
 */
public abstract class Task {

    protected abstract void onBegin();

    protected abstract int doBackground() throws Exception;

    protected abstract void onSuccess();

    protected abstract void onError(int error, String message);

    protected void onException(Exception e) {
        e.printStackTrace();
    }
}
