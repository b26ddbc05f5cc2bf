package com.tellafen.identity.asynctask;

/**
 * 页面是否还在：不在时不再回调 onPreExecute / onPostExecute
 */
public interface IIsViewActive {
    boolean isViewActive();
}
