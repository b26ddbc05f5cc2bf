/*
 * Stand-in for the Hanvon cloud handwriting recognition SDK's HWCloudManager (not served). The app
 * only creates it with its licence value (a placeholder) and calls nothing on it; it checks nothing.
 */
package com.hanvon;

import android.content.Context;

public class HWCloudManager {

    public HWCloudManager(Context context, String licence) {
    }
}
