/*
 * Holds a generic reply made of only a result code and a message string.
 */
package com.pelratix.YCNetCarPassenger.bean;

//通用返回：code、msg
public class CodeData {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
