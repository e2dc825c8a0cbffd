/*
 * Produces the value that callers add to a request as its sign parameter, derived from every other
 * parameter plus the secret.
 */
package com.pelratix.YCNetCarPassenger.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求签名: 按参数名排序的 key=value& 串加上密钥, 取MD5(大写十六进制)
 */
public class ApiUtils {

    public static String sign(Map<String, String> params, String secret) {
        StringBuilder sb = new StringBuilder();
        // TreeMap orders the keys by natural String order. For example, {b=2, a=1} with secret S
        // hashes the string "a=1&b=2&S"; the & before the secret is kept.
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        sb.append(secret);
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
            // %032X left-pads with zeros, so a digest whose first bytes are zero still gives 32
            // characters.
            return String.format("%032X", new BigInteger(1, md5));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
