package com.pelratix.YCNetCarPassenger.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * 共用的异步HTTP客户端
 */
public class HttpUtil {
    // loopj 1.4.4 runs every request in the client's one HttpContext, where httpclient keeps the request's own
    // connection, so of two requests at once one could read the other's released connection and fail; each request
    // gets a child context of its own, which still shares the client's cookies
    private static AsyncHttpClient client = new AsyncHttpClient() {
        @Override
        protected RequestHandle sendRequest(DefaultHttpClient httpClient, HttpContext httpContext, HttpUriRequest uriRequest,
                                            String contentType, ResponseHandlerInterface responseHandler, Context context) {
            return super.sendRequest(httpClient, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
        }
    };
    // loopj 1.4.4 reaches a handler only through a weak reference once its request is done, so a GC before the
    // main thread takes the answer drops it; the latest handlers are kept here until newer ones push them out
    private static final java.util.LinkedList<AsyncHttpResponseHandler> recent = new java.util.LinkedList<>();

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        // LinkedList is not thread-safe, so additions and removals share this lock.
        synchronized (recent) {
            recent.addLast(handler);
            // At most 64 handlers are held: adding the 65th drops the oldest, and a request still
            // running after 64 newer posts loses this hold.
            if (recent.size() > 64) recent.removeFirst();
        }
        // The handler is added before the request starts, so it is held for the whole request.
        client.post(url, params, handler);
    }
}
