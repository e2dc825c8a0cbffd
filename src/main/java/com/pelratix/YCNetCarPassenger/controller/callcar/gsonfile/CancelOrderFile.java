/*
 * Holds just the status code of a reply; no other key is kept.
 */
package com.pelratix.YCNetCarPassenger.controller.callcar.gsonfile;

//取消订单、余额支付返回码
public class CancelOrderFile {
    private String code;

    public String getCode() {
        return code;
    }
}
