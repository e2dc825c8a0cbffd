/*
 * Returns a per-install identifier: a random UUID created on the first call and stored in the
 * device preferences file. Later calls return the same value until the app's data is cleared.
 */
package com.pelratix.YCNetCarPassenger.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 设备标识: 首次生成UUID并保存
 */
public class GetUUID {

    public static String getUDID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        String udid = sp.getString("udid", "");
        // The empty default marks an identifier that has not been stored yet.
        if (udid.length() == 0) {
            udid = UUID.randomUUID().toString();
            sp.edit().putString("udid", udid).commit();
        }
        return udid;
    }
}
