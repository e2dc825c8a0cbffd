/*
 * Carries a driver's and trip's details between screens: it implements Serializable, so a list of
 * these can be put into an Intent extra, as JourneyDetailsActivity does with an ArrayList before
 * it opens the unpaid-order screen. Fields are set one by one through setters, and a caller may
 * fill only a few; the detail screen sets just driverId, name and casherNum, so readers must allow
 * every other field to be null.
 */
package com.pelratix.YCNetCarPassenger.controller.callcar.gsonfile;

import java.io.Serializable;

//司机及行程信息，放入 Intent 传递
public class Response implements Serializable {
    /**
     * Every field must stay a Serializable type, as String, Double and int are; a non-serializable
     * field would make putting this object into an Intent fail at run time.
     */
    private String name;
    private String nickName;
    private String loginMobile;
    private String plateNum;
    private String plateColor;
    private String brand;
    private String carModel;
    private String carType;
    private String carNat;
    private String imgAvator;
    private String driverId;
    private String casherNum;
    private String tripStatus;
    /**
     * Boxed Double, so it can be null, unlike icu, which defaults to 0.
     */
    private Double avgEvalStar;
    private int icu;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getLoginMobile() {
        return loginMobile;
    }

    public void setLoginMobile(String loginMobile) {
        this.loginMobile = loginMobile;
    }

    public String getPlateNum() {
        return plateNum;
    }

    public void setPlateNum(String plateNum) {
        this.plateNum = plateNum;
    }

    public String getPlateColor() {
        return plateColor;
    }

    public void setPlateColor(String plateColor) {
        this.plateColor = plateColor;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getCarModel() {
        return carModel;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public void setCarNat(String carNat) {
        this.carNat = carNat;
    }

    public String getImgAvator() {
        return imgAvator;
    }

    public void setImgAvator(String imgAvator) {
        this.imgAvator = imgAvator;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public String getCasherNum() {
        return casherNum;
    }

    public void setCasherNum(String casherNum) {
        this.casherNum = casherNum;
    }

    public String getTripStatus() {
        return tripStatus;
    }

    public void setTripStatus(String tripStatus) {
        this.tripStatus = tripStatus;
    }

    public Double getAvgEvalStar() {
        return avgEvalStar;
    }

    public void setAvgEvalStar(Double avgEvalStar) {
        this.avgEvalStar = avgEvalStar;
    }

    public void setIcu(int icu) {
        this.icu = icu;
    }
}
