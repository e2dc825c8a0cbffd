/*
 * Holds the login reply reduced to its result code string.
 */
package com.pelratix.YCNetCarPassenger.bean;

//登录返回码
public class LoginBean {
    private String code;

    public String getCode() {
        return code;
    }
}
