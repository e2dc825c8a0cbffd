package com.pelratix.YCNetCarPassenger.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 共用的异步HTTP客户端
 */
public class HttpUtil {
    private static AsyncHttpClient client = new AsyncHttpClient();
    // loopj 1.4.4 reaches a handler only through a weak reference once its request is done, so a GC before the
    // main thread takes the answer drops it; the latest handlers are kept here until newer ones push them out
    private static final java.util.LinkedList<AsyncHttpResponseHandler> recent = new java.util.LinkedList<>();

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        synchronized (recent) {
            recent.addLast(handler);
            if (recent.size() > 64) recent.removeFirst();
        }
        client.post(url, params, handler);
    }
}
