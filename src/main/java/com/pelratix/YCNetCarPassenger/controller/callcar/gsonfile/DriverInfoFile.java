/*
 * Holds a pushed message: top-level code, msg, optionType and driverId, plus a nested Response
 * describing the driver and the car. The driver id appears both at top level and inside Response
 * as two separate fields, and nothing here ties them together or checks that they match.
 */
package com.pelratix.YCNetCarPassenger.controller.callcar.gsonfile;

//司机接单推送
public class DriverInfoFile {
    private String code;
    private String msg;
    private String optionType;
    private String driverId;
    private Response response;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getOptionType() {
        return optionType;
    }

    public String getDriverId() {
        return driverId;
    }

    public Response getResponse() {
        return response;
    }

    public static class Response {
        private String driverId;
        private String casherNum;
        /**
         * A primitive int, so it reads 0 when the reply omits it, unlike the String fields, which
         * stay null.
         */
        private int icu;
        private String loginMobile;
        private String name;
        private String plateNum;
        private String carModel;
        private String plateColor;
        private String brand;
        /**
         * A boxed Double, so a missing rating stays null; unboxing it to double without a null
         * check would throw.
         */
        private Double avgEvalStar;
        private String imgAvator;

        public String getDriverId() {
            return driverId;
        }

        public String getCasherNum() {
            return casherNum;
        }

        public int getIcu() {
            return icu;
        }

        public String getLoginMobile() {
            return loginMobile;
        }

        public String getName() {
            return name;
        }

        public String getPlateNum() {
            return plateNum;
        }

        public String getCarModel() {
            return carModel;
        }

        public String getPlateColor() {
            return plateColor;
        }

        public String getBrand() {
            return brand;
        }

        public Double getAvgEvalStar() {
            return avgEvalStar;
        }

        public String getImgAvator() {
            return imgAvator;
        }
    }
}
