/*
 * Lets the background work in MyAsyncTask push progress values through its task.
 */
package com.tellafen.identity.asynctask;

public interface IPublishProgress<Progress> {
    void showProgress(Progress... values);
}
