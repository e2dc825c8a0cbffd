/*
 * Tells whether the named activity is on top of the most recent task, by comparing full class
 * names.
 */
package com.pelratix.YCNetCarPassenger.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 判断某个Activity是否在最前面
 */
public class IsForegoundActivity {

    public static boolean isForeground(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // From API 21 on, getRunningTasks returns at most the caller's own tasks, so only this
        // app's activities can match.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
                && className.equals(tasks.get(0).topActivity.getClassName());
    }
}
