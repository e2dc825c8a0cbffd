/*
 * Here the message sits at the top level beside code, not under a nested response.
 */
package com.pelratix.YCNetCarPassenger.controller.setting.gsonfile;

//添加、删除紧急联系人返回
public class AddContactFile {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
