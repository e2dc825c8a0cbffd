/*
 * Read-only holder for the fields that a WeChat Pay order request returns. It has no setters and
 * no constructor that takes values, so its private fields can only be filled by reflection, which
 * is how Gson fills them when it parses.
 */
package com.pelratix.YCNetCarPassenger.ncpackage.bean;

//微信支付下单返回
public class WXinfo {
    private String appid;
    private String noncestr;
    private String packag;
    private String partnerid;
    private String sign;
    private String timestamp;
    private String prepayid;
    private String outTradeNo;

    public String getAppid() {
        return appid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getPackag() {
        return packag;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getSign() {
        return sign;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }
}
