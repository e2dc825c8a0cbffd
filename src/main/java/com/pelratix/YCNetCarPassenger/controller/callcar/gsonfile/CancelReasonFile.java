/*
 * Holds a reply's code, message and an array of strings; each stays null if the reply lacks it.
 */
package com.pelratix.YCNetCarPassenger.controller.callcar.gsonfile;

//取消原因
public class CancelReasonFile {
    private String code;
    private String msg;
    private String[] response;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String[] getResponse() {
        return response;
    }
}
