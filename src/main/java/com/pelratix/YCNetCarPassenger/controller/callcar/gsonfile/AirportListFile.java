/*
 * Describes whether cities are served and which airports they have: a code, a msg and a list of
 * Response entries. Each entry gives a city code and name, the busnStatus flag, and an airport's
 * name, address, code and coordinates. Unlike the other beans, every entry field here has a setter
 * as well as a getter, so entries can be changed after they are built.
 */
package com.pelratix.YCNetCarPassenger.controller.callcar.gsonfile;

import java.util.List;

//城市开通状态及机场列表
public class AirportListFile {
    private String code;
    private String msg;
    private List<Response> response;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<Response> getResponse() {
        return response;
    }

    /**
     * Response is an inner, non-static class, so creating one directly requires an enclosing
     * AirportListFile instance.
     */
    public class Response {
        private String cityCode;
        private String cityName;
        /**
         * busnStatus is a primitive int and reads 0 when the reply leaves it out.
         */
        private int busnStatus;    //1：已开通
        private String flyName;
        private String flyAddress;
        /**
         * lat and lng are kept as strings, so callers must parse them before any distance or map
         * use.
         */
        private String lat;
        private String lng;
        private String flyCode;

        public String getCityCode() {
            return cityCode;
        }

        public void setCityCode(String cityCode) {
            this.cityCode = cityCode;
        }

        public String getCityName() {
            return cityName;
        }

        public void setCityName(String cityName) {
            this.cityName = cityName;
        }

        public int getBusnStatus() {
            return busnStatus;
        }

        public void setBusnStatus(int busnStatus) {
            this.busnStatus = busnStatus;
        }

        public String getFlyName() {
            return flyName;
        }

        public void setFlyName(String flyName) {
            this.flyName = flyName;
        }

        public String getFlyAddress() {
            return flyAddress;
        }

        public void setFlyAddress(String flyAddress) {
            this.flyAddress = flyAddress;
        }

        public String getLat() {
            return lat;
        }

        public void setLat(String lat) {
            this.lat = lat;
        }

        public String getLng() {
            return lng;
        }

        public void setLng(String lng) {
            this.lng = lng;
        }

        public String getFlyCode() {
            return flyCode;
        }

        public void setFlyCode(String flyCode) {
            this.flyCode = flyCode;
        }
    }
}
