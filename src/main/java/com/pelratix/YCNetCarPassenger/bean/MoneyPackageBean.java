/*
 * Holds the balance reply, kept only for its result code.
 */
package com.pelratix.YCNetCarPassenger.bean;

//余额返回码
public class MoneyPackageBean {
    private String code;

    public String getCode() {
        return code;
    }
}
