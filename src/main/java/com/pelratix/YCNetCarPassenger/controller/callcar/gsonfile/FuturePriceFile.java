/*
 * Holds a price estimate reply: a status code and a nested Response with four amounts kept as
 * strings, so they must be parsed before any arithmetic. Each amount stays null when the reply
 * omits it.
 */
package com.pelratix.YCNetCarPassenger.controller.callcar.gsonfile;

//预估价格
public class FuturePriceFile {
    private String code;
    private Response response;

    public String getCode() {
        return code;
    }

    public Response getResponse() {
        return response;
    }

    public static class Response {
        private String ruleRateMoney;    //折扣后价格
        private String ruleRate;    //折扣率
        private String aMoney;    //折扣前价格
        private String bMoney;    //拼车价格

        public String getRuleRateMoney() {
            return ruleRateMoney;
        }

        public String getRuleRate() {
            return ruleRate;
        }

        public String getaMoney() {
            return aMoney;
        }

        public String getbMoney() {
            return bMoney;
        }
    }
}
