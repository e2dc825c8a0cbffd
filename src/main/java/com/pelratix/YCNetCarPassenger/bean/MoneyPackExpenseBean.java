/*
 * Data holder for a wallet spending-detail reply: code and msg wrap one ResponseBean describing a
 * single payment or withdrawal with its amount, wallet ids, scenario code, time and order number.
 */
package com.pelratix.YCNetCarPassenger.bean;

//卡钱包支出明细实体类
public class MoneyPackExpenseBean {

    private String code; //错误码
    private String msg; //错误描述
    /**
     * Null until setResponse runs.
     */
    private ResponseBean response;

    public ResponseBean getResponse() {
        return response;
    }

    public void setResponse(ResponseBean response) {
        this.response = response;
    }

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

    //详细信息实体类
    public static class ResponseBean {
        /**
         * A double, unlike the String ids beside it; when unset it reads 0.0.
         */
        private double payNum; //现金卡余额
        private String payCasherId;//此支出：支付者的钱包id或者收入:收入者的钱包id；
        private String recvCasherId;
        /**
         * Here 1 and 2 mean payment and withdrawal, unlike cashMethod in ListBean and
         * MoneyListInfo, where 1 is withdrawal and 2 recharge.
         */
        private int payMethod; // 业务场景；1：支付 2：提现；
        /**
         * A String here, while the list beans hold cashTime as a long, so converting between them
         * needs parsing.
         */
        private String cashTime; //充值支付时间；
        private String transNum; //此支出：目标支付订单号；或者收入:收入订单号；

        public double getPayNum() {
            return payNum;
        }

        public void setPayNum(double payNum) {
            this.payNum = payNum;
        }

        public String getPayCasherId() {
            return payCasherId;
        }

        public void setPayCasherId(String payCasherId) {
            this.payCasherId = payCasherId;
        }

        public String getRecvCasherId() {
            return recvCasherId;
        }

        public void setRecvCasherId(String recvCasherId) {
            this.recvCasherId = recvCasherId;
        }

        public int getPayMethod() {
            return payMethod;
        }

        public void setPayMethod(int payMethod) {
            this.payMethod = payMethod;
        }

        public String getCashTime() {
            return cashTime;
        }

        public void setCashTime(String cashTime) {
            this.cashTime = cashTime;
        }

        public String getTransNum() {
            return transNum;
        }

        public void setTransNum(String transNum) {
            this.transNum = transNum;
        }
    }
}
