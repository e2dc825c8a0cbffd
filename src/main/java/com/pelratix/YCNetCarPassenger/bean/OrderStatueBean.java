/*
 * Describes unfinished orders together with their driver details. The response is a list, and each
 * entry pairs an OrderInfoBean with the trip status string and the driver's id, name, casherNum,
 * avatar, mobile, plate number, brand, car color, icu and level. Every field has a getter only,
 * and there are no setters.
 */
package com.pelratix.YCNetCarPassenger.bean;

import java.util.List;

//未完成订单及司机信息
public class OrderStatueBean {
    private List<ResponseBean> response;

    public List<ResponseBean> getResponse() {
        return response;
    }

    public static class ResponseBean {
        private OrderInfoBean orderInfo;
        private String tripStatus;
        private String driverId;
        private String name;
        private String casherNum;
        private String imgAvator;
        private String loginMobile;
        private String plateNum;
        private String brand;
        private String carColor;
        /**
         * icu is a primitive int and reads 0 when unset. level is a boxed Double and may be null,
         * so it needs a null check before unboxing.
         */
        private int icu;
        private Double level;

        public OrderInfoBean getOrderInfo() {
            return orderInfo;
        }

        public String getTripStatus() {
            return tripStatus;
        }

        public String getDriverId() {
            return driverId;
        }

        public String getName() {
            return name;
        }

        public String getCasherNum() {
            return casherNum;
        }

        public String getImgAvator() {
            return imgAvator;
        }

        public String getLoginMobile() {
            return loginMobile;
        }

        public String getPlateNum() {
            return plateNum;
        }

        public String getBrand() {
            return brand;
        }

        public String getCarColor() {
            return carColor;
        }

        public int getIcu() {
            return icu;
        }

        public Double getLevel() {
            return level;
        }

        public static class OrderInfoBean {
            private String orderId;
            /**
             * orderStatus, carType and carNat are int codes. This differs from the outer
             * tripStatus, which is kept as a string, so the two statuses are not directly
             * comparable.
             */
            private int orderStatus;
            private int carType;
            private int carNat;

            public String getOrderId() {
                return orderId;
            }

            public int getOrderStatus() {
                return orderStatus;
            }

            public int getCarType() {
                return carType;
            }

            public int getCarNat() {
                return carNat;
            }
        }
    }
}
