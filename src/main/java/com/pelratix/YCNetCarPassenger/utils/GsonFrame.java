/*
 * Provides a blocking form POST that returns the response body as text, and a Gson parser for a
 * given class. Both report failure by returning null instead of throwing.
 */
package com.pelratix.YCNetCarPassenger.utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 同步表单POST与Gson解析
 */
public class GsonFrame<T> {

    // 阻塞式POST, 返回响应内容, 失败返回null
    public static String getData(String url, List<NameValuePair> form) {
        // On Android's main thread the connection throws, and the catch turns that into null, so
        // this method must run on a background thread.
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            // The form is URL-encoded as UTF-8; for example, the pairs a=1 and b="x y" become
            // a=1&b=x+y.
            out.write(URLEncodedUtils.format(form, "UTF-8").getBytes("UTF-8"));
            out.close();
            // Any status other than 200, including other 2xx codes, returns null without reading
            // the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                body.write(buf, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // 解析失败返回null
    public T parseDataWithGson(String json, Class<T> clazz) {
        try {
            // Gson returns null for a null or empty json string as well. Only JsonSyntaxException
            // is caught, so other Gson errors still propagate to the caller.
            return new Gson().fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }
}
