/*
 * Holds only the reply's code string.
 */
package com.pelratix.YCNetCarPassenger.controller.setting.gsonfile;

//解除黑名单返回码
public class RemoveBlackListFile {
    private String code;

    public String getCode() {
        return code;
    }
}
