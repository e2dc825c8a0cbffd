/*
 * Sends a form POST through xUtils and creates a fresh HttpUtils for each call. The typed callback
 * receives the response as a string.
 */
package com.pelratix.YCNetCarPassenger.ncpackage.hyutils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

public class DBHttpUtils {

    // POST请求, 结果在主线程回调
    public static void postRequest(String url, RequestParams params, DBRequestCallBack<String> callBack) {
        new HttpUtils().send(HttpRequest.HttpMethod.POST, url, params, callBack);
    }
}
