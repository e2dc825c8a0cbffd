/*
 * Reports whether the device has an active, connected network. It uses the application context, so
 * it can be called without an activity.
 */
package com.pelratix.YCNetCarPassenger.push;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelratix.YCNetCarPassenger.base.BaseApplication;

public class NetworkUtil {

    // 网络是否可用
    public static boolean isNetworkConnect() {
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which is why the null check
        // comes before isConnected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
