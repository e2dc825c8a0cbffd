/*
 * Reply with a code and a message nested under response, the same shape as AddAddressFile.
 */
package com.pelratix.YCNetCarPassenger.controller.setting.gsonfile;

//保存行程安全设置返回
public class SetSafeFile {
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
