/*
 * Holds the reply to saving personal info, kept only for its result code.
 */
package com.pelratix.YCNetCarPassenger.bean;

//保存个人信息返回码
public class PicData {
    private String code;

    public String getCode() {
        return code;
    }
}
