/*
 * Checks the CALL_PHONE runtime permission. If it is missing, it starts the system request with
 * request code 1; the answer arrives later in the activity's onRequestPermissionsResult, not in
 * this return value.
 */
package com.pelratix.YCNetCarPassenger.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 拨打电话权限: 已授权返回true, 否则申请权限并返回false
 */
public class CallPermission {

    public boolean getCallPer(Context context, Activity activity) {
        if (context.checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        activity.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1);
        return false;
    }
}
