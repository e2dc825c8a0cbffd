/*
 * Holds the passenger's personal info. The response carries sex, nickname, email, passenger id,
 * avatar and wallet account. tokenId is the only field with a setter, and it has no getter here.
 */
package com.pelratix.YCNetCarPassenger.bean;

//乘客个人信息
public class UserInfo {
    private String tokenId;
    private ResponseBean response;

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {
        /**
         * sex is a primitive int, so it reads 0 when not set.
         */
        private int sex;
        private String nickName;
        private String email;
        private String passId;
        private String imgAvator;
        private String cashrNum;    //钱包账号

        public int getSex() {
            return sex;
        }

        public String getNickName() {
            return nickName;
        }

        public String getEmail() {
            return email;
        }

        public String getPassId() {
            return passId;
        }

        public String getImgAvator() {
            return imgAvator;
        }

        public String getCashrNum() {
            return cashrNum;
        }
    }
}
