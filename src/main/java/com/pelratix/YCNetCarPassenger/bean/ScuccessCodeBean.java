/*
 * Holds the reply to a verification code request, kept only for its result code.
 */
package com.pelratix.YCNetCarPassenger.bean;

//获取验证码返回码
public class ScuccessCodeBean {
    private String code;

    public String getCode() {
        return code;
    }
}
