/*
 * Holds the successful login reply: a message plus a response with the passenger id, token id and
 * login mobile number. All three are plain strings with getters only.
 */
package com.pelratix.YCNetCarPassenger.bean;

//登录成功信息
public class LoginSuccess {
    private String msg;
    private ResponseBean response;

    public String getMsg() {
        return msg;
    }

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {
        private String passId;
        private String tokenId;
        private String loginMobile;

        public String getPassId() {
            return passId;
        }

        public String getTokenId() {
            return tokenId;
        }

        public String getLoginMobile() {
            return loginMobile;
        }
    }
}
