/*
 * Runs Task objects one at a time, in the order they are submitted, on a single background thread.
 * Each outcome is posted back to the main thread through a Handler. The manager is one lazily
 * created instance shared by the whole process.
 */
package com.quasadex.seal.app.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 依次执行提交的任务。
 */
public class TaskManager {
    private static TaskManager manager;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized TaskManager getManager() {
        if (manager == null) {
            manager = new TaskManager();
        }
        return manager;
    }

    public void submit(final Task task) {
        // onBegin runs synchronously on whichever thread calls submit, before the task is queued.
        task.onBegin();
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Runnable result;
                try {
                    final int code = task.doBackground();
                    result = new Runnable() {
                        @Override
                        public void run() {
                            // Only code 1 counts as success; any other value, such as 0 or -2,
                            // goes to onError with a message built from that code.
                            if (code == 1) {
                                task.onSuccess();
                            } else {
                                task.onError(code, "错误码 " + code);
                            }
                        }
                    };
                } catch (final Exception e) {
                    // Exceptions from doBackground do not propagate in the worker; they reach
                    // onException on the main thread.
                    result = new Runnable() {
                        @Override
                        public void run() {
                            task.onException(e);
                        }
                    };
                }
                mHandler.post(result);
            }
        });
    }
}
