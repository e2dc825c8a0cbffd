/*
 * Holds a status code and a nested Response carrying one state string; both are text, and either
 * may be null if the reply omits it.
 */
package com.pelratix.YCNetCarPassenger.controller.callcar.gsonfile;

//未支付订单
public class NoPayDetailFile {
    private String code;
    private Response response;

    public String getCode() {
        return code;
    }

    public Response getResponse() {
        return response;
    }

    public static class Response {
        private String state;    //1：有未支付订单

        public String getState() {
            return state;
        }
    }
}
