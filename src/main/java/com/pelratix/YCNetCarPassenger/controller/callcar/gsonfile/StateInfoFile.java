/*
 * Holds a pushed message's optionType and msg as strings, with no status code or payload.
 */
package com.pelratix.YCNetCarPassenger.controller.callcar.gsonfile;

//匹配界面推送
public class StateInfoFile {
    private String optionType;
    private String msg;

    public String getOptionType() {
        return optionType;
    }

    public String getMsg() {
        return msg;
    }
}
