/*
 * Holds the reply's response as one raw, unparsed string.
 */
package com.pelratix.YCNetCarPassenger.bean;

//支付宝私钥（Base64）
public class payData {
    private String response;

    public String getResponse() {
        return response;
    }
}
