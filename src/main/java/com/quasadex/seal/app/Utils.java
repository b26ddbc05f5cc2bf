/*
 * Static helpers. isConnect is false when there is no connectivity service or no active network,
 * and generateViewId delegates to View.generateViewId.
 */
package com.quasadex.seal.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

public class Utils {

    /** 网络是否可用 */
    public static boolean isConnect(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static int generateViewId() {
        return View.generateViewId();
    }
}
