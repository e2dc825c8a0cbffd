/*
 * Holds the personal info reply, kept only for its result code.
 */
package com.pelratix.YCNetCarPassenger.bean;

//个人信息返回码
public class LoginSuccessBean {
    private String code;

    public String getCode() {
        return code;
    }
}
