/*
 * Mutable record of an earlier chosen place: a name, an address, the city's name, code and
 * coordinates, and an area code. Every field is a String with a public setter, so it can be filled
 * by hand as well as by deserialization, and any field never set stays null.
 */
package com.pelratix.YCNetCarPassenger.controller.callcar.gsonfile;

//历史地址
public class HistoryAddressFile {
    private String nameResult;
    private String address;
    private String cityName;
    private String cityCode;
    /**
     * Latitude and longitude are kept as text; they must be parsed before map use, and they are
     * null if never set.
     */
    private String cityLat;
    private String cityLon;
    private String areaCode;

    public String getNameResult() {
        return nameResult;
    }

    public void setNameResult(String nameResult) {
        this.nameResult = nameResult;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityLat() {
        return cityLat;
    }

    public void setCityLat(String cityLat) {
        this.cityLat = cityLat;
    }

    public String getCityLon() {
        return cityLon;
    }

    public void setCityLon(String cityLon) {
        this.cityLon = cityLon;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }
}
