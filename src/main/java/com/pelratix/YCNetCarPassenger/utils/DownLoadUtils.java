/*
 * Checks for a newer app version. updateApk posts a signed version query and compares the returned
 * versionCode with the installed one; showDialog then offers to open the download link. The dialog
 * is kept in a static field so other code can tell through getDialog whether it is showing.
 * Dismissing it clears that field and sends the enter-main broadcast, whichever button closed it.
 * When the version is not newer, the activity is finishing, or the response cannot be read, there
 * is no dialog and no broadcast.
 */
package com.pelratix.YCNetCarPassenger.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 版本更新: 向服务器查询最新版本, 比本机新时弹窗提示, 弹窗关闭后发送进入主页广播
 */
public class DownLoadUtils {
    private static AlertDialog dialog;

    // 正在显示的更新弹窗, 没有则为null
    public static AlertDialog getDialog() {
        return dialog;
    }

    public static void updateApk(final Activity activity, String appName) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("method", "passager.getVersion");
        map.put("appKey", "android");
        map.put("v", "1.0");
        map.put("messageFormat", "json");
        map.put("appName", appName);
        RequestParams params = new RequestParams(map);
        // The signature is computed over the map before sign is added, so sign itself is not part
        // of the signed string.
        params.put("sign", ApiUtils.sign(map, "APP_SECRET_PLACEHOLDER"));
        HttpUtil.post("http://api.carservice.example:8888", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    // Expects an object named response that holds versionCode, versionName and
                    // url. A missing field or a JSON error falls into the catch, and nothing is
                    // shown.
                    JSONObject response = new JSONObject(content).getJSONObject("response");
                    int versionCode = activity.getPackageManager()
                            .getPackageInfo(activity.getPackageName(), 0).versionCode;
                    // 页面已关闭(如欢迎页已跳转)时不再弹窗
                    if (response.getInt("versionCode") > versionCode && !activity.isFinishing()) {
                        showDialog(activity, response.getString("versionName"), response.getString("url"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static void showDialog(final Activity activity, String versionName, final String url) {
        dialog = new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage("最新版本: " + versionName + ", 是否更新?")
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // ACTION_VIEW hands the url to whichever app handles that link. The dialog
                        // then closes, which still runs the dismiss listener.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setNegativeButton("以后再说", null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // The field is cleared before the broadcast, so a receiver that calls getDialog
                // already sees null.
                dialog = null;
                activity.sendBroadcast(new Intent("com.pelratix.NCNetCarPassenger.enterMain"));
            }
        });
        dialog.show();
    }
}
