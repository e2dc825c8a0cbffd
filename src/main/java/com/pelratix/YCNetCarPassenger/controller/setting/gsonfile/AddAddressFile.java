/*
 * Parsed reply with a top-level code and a message nested under response, both read through
 * getters.
 */
package com.pelratix.YCNetCarPassenger.controller.setting.gsonfile;

//保存、删除地址返回
public class AddAddressFile {
    private String code;
    private Response response;

    public String getCode() {
        return code;
    }

    public Response getResponse() {
        return response;
    }

    public static class Response {
        private String msg;

        public String getMsg() {
            return msg;
        }
    }
}
