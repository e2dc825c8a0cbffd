/*
 * Holds the bill detail reply, kept only for its result code.
 */
package com.pelratix.YCNetCarPassenger.bean;

//账单明细返回码
public class MoneyPackBean {
    private String code;

    public String getCode() {
        return code;
    }
}
