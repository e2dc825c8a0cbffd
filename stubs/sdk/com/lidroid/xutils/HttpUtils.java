// Stand-in for xUtils' HttpUtils: sends a UTF-8 form over HttpURLConnection off the main thread, answers on it.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.NameValuePair;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpUtils {

    /**
     * Returns nothing, so a request can't be cancelled, and starts a fresh thread that tries once;
     * xUtils returns an HttpHandler and runs requests on its own thread pool with retries.
     */
    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                try {
                    StringBuilder form = new StringBuilder();
                    for (NameValuePair p : params.getBodyParams()) {
                        if (form.length() > 0) {
                            form.append('&');
                        }
                        form.append(URLEncoder.encode(p.getName(), "UTF-8"));
                        if (p.getValue() != null) {
                            form.append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
                        }
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod(method.name());
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(form.toString().getBytes("UTF-8"));
                    }
                    if (conn.getResponseCode() >= 300) {
                        // The status code is kept only in the message text; xUtils's HttpException
                        // also carries it as an exception code.
                        throw new HttpException(conn.getResponseCode() + " " + conn.getResponseMessage());
                    }
                    final String body;
                    try (InputStream in = conn.getInputStream()) {
                        body = new String(in.readAllBytes(), "UTF-8");
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<T>((T) body));
                        }
                    });
                } catch (Exception e) {
                    final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(error, error.getMessage());
                        }
                    });
                }
            }
        }).start();
    }
}
