/*
 * Holds the trip history reply, kept only for its result code.
 */
package com.pelratix.YCNetCarPassenger.bean;

//历史行程返回码
public class MyJourneyBean {
    private String code;

    public String getCode() {
        return code;
    }
}
