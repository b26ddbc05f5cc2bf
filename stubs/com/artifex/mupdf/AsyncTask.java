/*
 * Stand-in for MuPDF's own copy of android.os.AsyncTask: doInBackground runs on one background
 * thread, tasks one after another; onPreExecute runs in execute, onPostExecute or (once
 * cancelled) onCancelled on the main thread.
 */
package com.artifex.mupdf;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public abstract class AsyncTask<Params, Progress, Result> {
    private static final Executor SERIAL_EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "AsyncTask");
        t.setDaemon(true);
        return t;
    });

    private volatile boolean mCancelled;
    private FutureTask<Result> mFuture;

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled() {
    }

    public final boolean isCancelled() {
        return mCancelled;
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        mCancelled = true;
        return mFuture != null && mFuture.cancel(mayInterruptIfRunning);
    }

    /**
     * Unlike Android's AsyncTask, which throws IllegalStateException on a second execute, this
     * stub does not check. It also rethrows a doInBackground failure on the main thread rather
     * than on the worker thread.
     */
    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
        final Handler handler = new Handler(Looper.getMainLooper());
        onPreExecute();
        mFuture = new FutureTask<Result>(() -> doInBackground(params)) {
            @Override
            protected void done() {
                Result result = null;
                RuntimeException error = null;
                try {
                    result = get();
                } catch (CancellationException | InterruptedException e) {
                    mCancelled = true;
                } catch (ExecutionException e) {
                    error = new RuntimeException("An error occurred while executing doInBackground()",
                            e.getCause());
                }
                final Result finalResult = result;
                final RuntimeException finalError = error;
                handler.post(() -> {
                    if (finalError != null) {
                        throw finalError;
                    }
                    if (mCancelled) {
                        onCancelled();
                    } else {
                        onPostExecute(finalResult);
                    }
                });
            }
        };
        SERIAL_EXECUTOR.execute(mFuture);
        return this;
    }
}
