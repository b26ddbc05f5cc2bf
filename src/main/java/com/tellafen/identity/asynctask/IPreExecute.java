/*
 * Runs before MyAsyncTask's background work; it is skipped when the view is inactive.
 */
package com.tellafen.identity.asynctask;

public interface IPreExecute {
    void onPreExecute();
}
