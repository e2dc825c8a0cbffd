/*
 * Shows a short toast with the given text. It must be called on a thread that has a Looper.
 */
package com.pelratix.YCNetCarPassenger.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showTaost(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
