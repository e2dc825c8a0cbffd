/*
 * Holds the failure reply to a phone number change, where each sub_errors entry carries one
 * message.
 */
package com.pelratix.YCNetCarPassenger.bean;

import java.util.List;

//更换手机号失败信息
public class ChangeNumberError {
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
