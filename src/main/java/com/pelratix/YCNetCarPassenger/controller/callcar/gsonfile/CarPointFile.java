/*
 * Keeps only the status code of a reply; nothing else is stored.
 */
package com.pelratix.YCNetCarPassenger.controller.callcar.gsonfile;

//继续等待派车返回码
public class CarPointFile {
    private String code;

    public String getCode() {
        return code;
    }
}
