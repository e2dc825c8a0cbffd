/*
 * Data holder for a trip's fee breakdown reply: a status code and message wrapping one
 * ResponseBean of amounts. It has only getters and setters, so nothing is computed or checked here
 * and any caller can replace any value.
 */
package com.pelratix.YCNetCarPassenger.bean;

//订单明细费用详情--实体类
public class DetailCostInfo {

    private String code; //error code：0：没有错误，1：有错误，msg 动态附件信息等；
    private String msg; //error desc：当前字段如果是提示json错误时，将传递错误描述；
    /**
     * Stays null until setResponse runs; callers reading amounts must handle that.
     */
    private ResponseBean response;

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

    public ResponseBean getResponse() {
        return response;
    }

    public void setResponse(ResponseBean response) {
        this.response = response;
    }

    /**
     * The two rule fields are Strings while every other amount is a double; a double never set
     * stays 0.0, so an absent fee and a zero fee look the same.
     */
    public static class ResponseBean {
        private String preRuleRateMoney; //预估计费规则费用
        private String ruleRate; //原价费
        private double farAwayMoney; //远程取消费用
        private double feeMoney; //计费规则费用
        private double mileagePirce;//里程费
        private double serviceMoney; //服务费
        private double startPrice; //起步费
        private double timeDurationPrice; //时常费
        private double totalMoney; //总费用

        public String getPreRuleRateMoney() {
            return preRuleRateMoney;
        }

        public void setPreRuleRateMoney(String preRuleRateMoney) {
            this.preRuleRateMoney = preRuleRateMoney;
        }

        public String getRuleRate() {
            return ruleRate;
        }

        public void setRuleRate(String ruleRate) {
            this.ruleRate = ruleRate;
        }

        public double getFarAwayMoney() {
            return farAwayMoney;
        }

        public void setFarAwayMoney(double farAwayMoney) {
            this.farAwayMoney = farAwayMoney;
        }

        public double getFeeMoney() {
            return feeMoney;
        }

        public void setFeeMoney(double feeMoney) {
            this.feeMoney = feeMoney;
        }

        /**
         * The accessor pair follows the field spelling mileagePirce; renaming only one side would
         * split it into two separate bean properties.
         */
        public double getMileagePirce() {
            return mileagePirce;
        }

        public void setMileagePirce(double mileagePirce) {
            this.mileagePirce = mileagePirce;
        }

        public double getServiceMoney() {
            return serviceMoney;
        }

        public void setServiceMoney(double serviceMoney) {
            this.serviceMoney = serviceMoney;
        }

        public double getStartPrice() {
            return startPrice;
        }

        public void setStartPrice(double startPrice) {
            this.startPrice = startPrice;
        }

        public double getTimeDurationPrice() {
            return timeDurationPrice;
        }

        public void setTimeDurationPrice(double timeDurationPrice) {
            this.timeDurationPrice = timeDurationPrice;
        }

        /**
         * Returned as stored; no code ties it to the sum of start, mileage, duration and service
         * amounts.
         */
        public double getTotalMoney() {
            return totalMoney;
        }

        public void setTotalMoney(double totalMoney) {
            this.totalMoney = totalMoney;
        }
    }
}
