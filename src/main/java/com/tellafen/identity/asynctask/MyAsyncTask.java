/*
 * Wraps AsyncTask so that each lifecycle step comes from a callback object. The Builder captures
 * the pre-execute step, and setDoInBackground then creates the task and fixes its generic types.
 * The remaining setters and start are chained on the task itself. The task passes itself to the
 * background callback as the progress publisher, and it runs the pre and post callbacks only while
 * the optional view-active check passes.
 */
package com.tellafen.identity.asynctask;

import android.os.AsyncTask;

/**
 * AsyncTask 的构建器写法：
 * MyAsyncTask.newBuilder().setPreExecute(..).setDoInBackground(..).setViewActive(..).setPostExecute(..).start(..)
 */
public class MyAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>
        implements IPublishProgress<Progress> {
    private IPreExecute preExecute;
    private IDoInBackground<Params, Progress, Result> doInBackground;
    private IIsViewActive viewActive;
    private IPostExecute<Result> postExecute;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private IPreExecute preExecute;

        public Builder setPreExecute(IPreExecute preExecute) {
            this.preExecute = preExecute;
            return this;
        }

        /**
         * Only a preExecute set before this call is copied into the task, so setPreExecute must
         * come before setDoInBackground in the chain.
         */
        public <P, G, R> MyAsyncTask<P, G, R> setDoInBackground(IDoInBackground<P, G, R> doInBackground) {
            MyAsyncTask<P, G, R> task = new MyAsyncTask<>();
            task.preExecute = preExecute;
            task.doInBackground = doInBackground;
            return task;
        }
    }

    public MyAsyncTask<Params, Progress, Result> setViewActive(IIsViewActive viewActive) {
        this.viewActive = viewActive;
        return this;
    }

    public MyAsyncTask<Params, Progress, Result> setPostExecute(IPostExecute<Result> postExecute) {
        this.postExecute = postExecute;
        return this;
    }

    @SafeVarargs
    public final void start(Params... params) {
        // An AsyncTask instance can execute only once, so each run needs a new builder chain.
        execute(params);
    }

    private boolean isViewActive() {
        // With no viewActive set, the view counts as active.
        return viewActive == null || viewActive.isViewActive();
    }

    @Override
    protected void onPreExecute() {
        if (preExecute != null && isViewActive()) {
            preExecute.onPreExecute();
        }
    }

    @SafeVarargs
    @Override
    protected final Result doInBackground(Params... params) {
        return doInBackground == null ? null : doInBackground.doInBackground(this, params);
    }

    @SafeVarargs
    @Override
    public final void showProgress(Progress... values) {
        publishProgress(values);
    }

    @Override
    protected void onPostExecute(Result result) {
        if (postExecute != null && isViewActive()) {
            postExecute.onPostExecute(result);
        }
    }
}
