/*
 * Holds the failure reply to a login or verification code request; each sub_errors entry holds one
 * message.
 */
package com.pelratix.YCNetCarPassenger.bean;

import java.util.List;

//登录、验证码失败信息
public class LoginInvalid {
    private List<SubErrorsBean> sub_errors;

    public List<SubErrorsBean> getSub_errors() {
        return sub_errors;
    }

    public static class SubErrorsBean {
        private String message;

        public String getMessage() {
            return message;
        }
    }
}
