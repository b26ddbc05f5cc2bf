/*
 * Receives MyAsyncTask's result; it is skipped when the view is no longer active.
 */
package com.tellafen.identity.asynctask;

public interface IPostExecute<Result> {
    void onPostExecute(Result result);
}
