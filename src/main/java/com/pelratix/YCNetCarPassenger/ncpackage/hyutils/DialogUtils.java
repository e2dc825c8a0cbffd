/*
 * Shows simple alert dialogs that have one button, with or without a title. The confirm button has
 * no listener, so tapping it only closes the dialog.
 */
package com.pelratix.YCNetCarPassenger.ncpackage.hyutils;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 提示对话框
 */
public class DialogUtils {

    public static void ShowAlert(Context context, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton("确定", null).show();
    }

    public static void showMessage(Context context, String message) {
        new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton("确定", null).show();
    }
}
