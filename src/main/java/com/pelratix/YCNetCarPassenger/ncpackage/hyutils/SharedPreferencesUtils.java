/*
 * Reads and writes string values in one private preferences file that every caller shares.
 */
package com.pelratix.YCNetCarPassenger.ncpackage.hyutils;

import android.content.Context;

/**
 * 存取同一个SharedPreferences文件中的字符串
 */
public class SharedPreferencesUtils {
    private static final String FILE_NAME = "share_data";

    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void saveString(Context context, String key, String value) {
        // commit writes synchronously on the calling thread, so a getString right after it sees
        // the new value.
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
