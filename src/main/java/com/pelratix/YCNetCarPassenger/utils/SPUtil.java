/*
 * Reads and writes strings in a preferences file chosen on each call. put commits synchronously,
 * and get returns defaultValue when the key is absent.
 */
package com.pelratix.YCNetCarPassenger.utils;

import android.content.Context;

/**
 * 按文件名存取SharedPreferences中的字符串
 */
public class SPUtil {

    public void put(Context context, String fileName, String key, String value) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public String get(Context context, String fileName, String key, String defaultValue) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}
