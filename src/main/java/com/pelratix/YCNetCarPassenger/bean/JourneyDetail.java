/*
 * Data holder for the journey-detail reply, whose response is a list of entries for one order,
 * each ResponseBean telling by flag whether it describes the driver or the passenger. Each entry
 * carries identity, car, rating and trip-cost fields plus a coorList of latitude and longitude
 * points for the route. Only getters, setters and a debugging toString are defined; no field is
 * validated or derived.
 */
package com.pelratix.YCNetCarPassenger.bean;

import java.util.List;

/**
 * 获取乘客和司机信息
 */
public class JourneyDetail {

    private String code; //error code：0：没有错误，1：有错误，msg 动态附件信息等；
    private String msg; //error desc：当前字段如果是提示json错误时，将传递错误描述；
    /**
     * A list rather than a single object, so one reply can hold both a driver entry and a
     * passenger entry; it stays null until setResponse runs.
     */
    private List<ResponseBean> response;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<ResponseBean> getResponse() {
        return response;
    }

    public void setResponse(List<ResponseBean> response) {
        this.response = response;
    }

    /**
     * Driver and passenger entries share this one class, told apart only by flag.
     */
    public static class ResponseBean {

        @Override
        public String toString() {
            // Prints all 22 fields; null Strings appear as "null", and coorList prints through
            // List.toString, where each CoorListBean, having no toString of its own, shows as
            // class name and hash.
            return "ResponseBean [brand=" + brand + ", carModel=" + carModel + ", carType=" + carType + ", evalContent="
                    + evalContent + ", evalLabel=" + evalLabel + ", evalLevel=" + evalLevel + ", imgAvator=" + imgAvator
                    + ", level=" + level + ", loginMobile=" + loginMobile + ", name=" + name + ", orderId=" + orderId
                    + ", plateColor=" + plateColor + ", carColor=" + carColor + ", plateNum=" + plateNum + ", tripImg="
                    + tripImg + ", tripMoney=" + tripMoney + ", flag=" + flag + ", driverId=" + driverId
                    + ", casherNum=" + casherNum + ", carBusn=" + carBusn + ", cityCode=" + cityCode + ", coorList="
                    + coorList + "]";
        }

        private String driverId;
        /**
         * Any other value matches neither role, and an unset flag stays 0.
         */
        private int flag; //1是司机 2是乘客
        private String brand; //品牌
        private String carModel; //车型名称
        private int carType; //车型
        private String evalContent; //乘客对司机的评价内容
        private String evalLabel; //乘客对司机的评价标签
        private int evalLevel; //乘客对司机的评价等级
        private String imgAvator; //用户头像
        /**
         * Unlike the int evalLevel, this rating is a double, so a fractional level such as 4.5
         * survives.
         */
        private double level;//用户等级
        private String loginMobile; //手机号
        private String name; //名称
        private String orderId; //订单号
        private String plateColor; //车牌颜色
        private String carColor;// 车颜色
        private String plateNum;//车牌号码
        private String tripImg;//行驶证照片地址
        /**
         * Held as a double, so amounts such as 0.1 + 0.2 would sum to 0.30000000000000004.
         */
        private double tripMoney; //行程费用
        /**
         * Kept in the order received; nothing here sorts, filters or checks the points.
         */
        private List<CoorListBean> coorList; //送乘客的路径
        private String cityCode;//城市编码
        private String carBusn;  //车辆经营许可证号
        private String casherNum; //司机银行卡号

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

        /**
         * carType is a numeric code, while carModel holds the readable name.
         */
        public int getCarType() {
            return carType;
        }

        public void setCarType(int carType) {
            this.carType = carType;
        }

        public String getEvalContent() {
            return evalContent;
        }

        public void setEvalContent(String evalContent) {
            this.evalContent = evalContent;
        }

        public String getEvalLabel() {
            return evalLabel;
        }

        public void setEvalLabel(String evalLabel) {
            this.evalLabel = evalLabel;
        }

        public int getEvalLevel() {
            return evalLevel;
        }

        public void setEvalLevel(int evalLevel) {
            this.evalLevel = evalLevel;
        }

        public String getImgAvator() {
            return imgAvator;
        }

        public void setImgAvator(String imgAvator) {
            this.imgAvator = imgAvator;
        }

        public double getLevel() {
            return level;
        }

        public void setLevel(double level) {
            this.level = level;
        }

        public String getLoginMobile() {
            return loginMobile;
        }

        public void setLoginMobile(String loginMobile) {
            this.loginMobile = loginMobile;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public String getPlateColor() {
            return plateColor;
        }

        public void setPlateColor(String plateColor) {
            this.plateColor = plateColor;
        }

        public String getCarColor() {
            return carColor;
        }

        public void setCarColor(String carColor) {
            this.carColor = carColor;
        }

        public String getPlateNum() {
            return plateNum;
        }

        public void setPlateNum(String plateNum) {
            this.plateNum = plateNum;
        }

        public String getTripImg() {
            return tripImg;
        }

        public void setTripImg(String tripImg) {
            this.tripImg = tripImg;
        }

        public double getTripMoney() {
            return tripMoney;
        }

        public void setTripMoney(double tripMoney) {
            this.tripMoney = tripMoney;
        }

        public int getFlag() {
            return flag;
        }

        public void setFlag(int flag) {
            this.flag = flag;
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

        public String getCarBusn() {
            return carBusn;
        }

        public void setCarBusn(String carBusn) {
            this.carBusn = carBusn;
        }

        public String getCityCode() {
            return cityCode;
        }

        public void setCityCode(String cityCode) {
            this.cityCode = cityCode;
        }

        /**
         * Returns the stored list itself, so changes made through it alter this bean.
         */
        public List<CoorListBean> getCoorList() {
            return coorList;
        }

        /**
         * Stores the caller's list without copying; later changes to that list show here.
         */
        public void setCoorList(List<CoorListBean> coorList) {
            this.coorList = coorList;
        }

        /**
         * One route point; the uppercase names are used as they stand in getRCRD_LAT and
         * getRCRD_LNG.
         */
        public static class CoorListBean {

            /**
             * Both coordinates default to 0.0 when unset, which reads as a real point rather than
             * a missing one.
             */
            private double RCRD_LAT;
            private double RCRD_LNG;

            public double getRCRD_LAT() {
                return RCRD_LAT;
            }

            public void setRCRD_LAT(double RCRD_LAT) {
                this.RCRD_LAT = RCRD_LAT;
            }

            public double getRCRD_LNG() {
                return RCRD_LNG;
            }

            public void setRCRD_LNG(double RCRD_LNG) {
                this.RCRD_LNG = RCRD_LNG;
            }
        }
    }
}
