/*
 * Holds a successful verification code reply: a top-level msg and a nested response that carries
 * its own msg string.
 */
package com.pelratix.YCNetCarPassenger.bean;

//获取验证码成功信息
public class SecurityCodeData {
    private String msg;
    private ResponseBean response;

    public String getMsg() {
        return msg;
    }

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {
        private String msg;

        public String getMsg() {
            return msg;
        }
    }
}
