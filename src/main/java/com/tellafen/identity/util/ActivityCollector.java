/*
 * Keeps a static list of open verification screens so that all of them can be finished at once.
 */
package com.tellafen.identity.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 认证页面的集合，认证结束时由宿主一次关闭
 */
public class ActivityCollector {

    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void finishAll() {
        // Loops over a copy so that a removeActivity call during finishing cannot break the loop;
        // screens already finishing are skipped, and the list is emptied afterwards.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
