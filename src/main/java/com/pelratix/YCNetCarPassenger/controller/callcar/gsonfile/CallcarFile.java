/*
 * Reads a reply made of a status code and a nested object whose one field is the new order's id;
 * the nested Response is static, so it has no tie to an outer instance.
 */
package com.pelratix.YCNetCarPassenger.controller.callcar.gsonfile;

//下单返回
public class CallcarFile {
    private String code;
    private Response response;

    public String getCode() {
        return code;
    }

    public Response getResponse() {
        return response;
    }

    public static class Response {
        private String orderId;

        public String getOrderId() {
            return orderId;
        }
    }
}
