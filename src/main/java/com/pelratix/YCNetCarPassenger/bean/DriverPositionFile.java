/*
 * Holds the driver position reply: a result code plus a response with longitude and latitude. Both
 * are boxed Doubles, so they can be null and need a check before unboxing.
 */
package com.pelratix.YCNetCarPassenger.bean;

//司机位置
public class DriverPositionFile {
    private String code;
    private ResponseBean response;

    public String getCode() {
        return code;
    }

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {
        private Double rcrdLng;
        private Double rcrdLat;

        public Double getRcrdLng() {
            return rcrdLng;
        }

        public Double getRcrdLat() {
            return rcrdLat;
        }
    }
}
