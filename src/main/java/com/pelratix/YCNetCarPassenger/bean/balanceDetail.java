/*
 * Holds one page of wallet bill records. The response gives the total count, the total page count
 * and the result list, and each result describes one transaction with its time, amounts, method
 * and identifiers.
 */
package com.pelratix.YCNetCarPassenger.bean;

import java.util.List;

//账单明细分页
public class balanceDetail {
    private ResponseBean response;

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {
        private int total;
        private int totalPage;
        private List<ResultBean> result;

        public int getTotal() {
            return total;
        }

        public int getTotalPage() {
            return totalPage;
        }

        public List<ResultBean> getResult() {
            return result;
        }

        public static class ResultBean {
            /**
             * cashTime is kept as a raw long; this bean does no date conversion, so callers must
             * format it themselves.
             */
            private long cashTime;
            /**
             * The amounts are primitive doubles and read 0.0 when absent, so a missing income or
             * payment looks the same as zero. cashMethod is an int code whose values are not
             * defined here.
             */
            private double countResult;
            private int cashMethod;
            private double incomeNum;
            private double payNum;
            /**
             * transNum and logCashRcrdId stay strings, so their form is left as the reply gives
             * it.
             */
            private String transNum;
            private String logCashRcrdId;

            public long getCashTime() {
                return cashTime;
            }

            public double getCountResult() {
                return countResult;
            }

            public int getCashMethod() {
                return cashMethod;
            }

            public double getIncomeNum() {
                return incomeNum;
            }

            public double getPayNum() {
                return payNum;
            }

            public String getTransNum() {
                return transNum;
            }

            public String getLogCashRcrdId() {
                return logCashRcrdId;
            }
        }
    }
}
