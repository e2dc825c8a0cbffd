/*
 * Keeps a static list of live activities so every registered screen can be closed in one call.
 * Activities add themselves when created and remove themselves when destroyed.
 */
package com.pelratix.YCNetCarPassenger.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动的Activity堆栈管理
 */
public class ActivityCollector {
    private static List<Activity> activities = new ArrayList<Activity>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    //结束所有Activity
    public static void finishAll() {
        // The loop runs over a copy, so it stays valid even if the shared list changes while
        // activities finish.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
