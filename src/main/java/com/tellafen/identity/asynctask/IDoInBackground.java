/*
 * The background step of MyAsyncTask; publishProgress lets it report progress values.
 */
package com.tellafen.identity.asynctask;

public interface IDoInBackground<Params, Progress, Result> {
    Result doInBackground(IPublishProgress<Progress> publishProgress, Params... params);
}
