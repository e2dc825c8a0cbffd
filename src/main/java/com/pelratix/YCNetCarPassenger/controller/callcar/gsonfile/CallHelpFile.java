/*
 * Holds a reply's code, message and plain string payload; with no setters or constructor, its
 * fields can only be filled by reflection, as Gson does.
 */
package com.pelratix.YCNetCarPassenger.controller.callcar.gsonfile;

//一键求助返回
public class CallHelpFile {
    private String code;
    private String msg;
    private String response;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getResponse() {
        return response;
    }
}
