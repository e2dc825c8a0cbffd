/*
 * Data holder for one recharge or withdrawal row: time, balance, amount, scenario code and record
 * id, set through setters or the five-argument constructor.
 */
package com.pelratix.YCNetCarPassenger.bean;

public class MoneyListInfo {

    /**
     * Stored as a long number, not formatted text.
     */
    private long cashTime; //提现或者充值时间
    private double countResult; //余额表的余额
    private double moneyNum; //充值金额
    /**
     * Values other than 1 and 2 are not rejected; the codes match cashMethod in ListBean.
     */
    private int cashMethod; // 业务场景；1：提现 2：充值；
    private String logCashRcrdId; //明细Id

    public String getLogCashRcrdId() {
        return logCashRcrdId;
    }

    public void setLogCashRcrdId(String logCashRcrdId) {
        this.logCashRcrdId = logCashRcrdId;
    }

    public long getCashTime() {
        return cashTime;
    }

    public void setCashTime(long cashTime) {
        this.cashTime = cashTime;
    }

    public double getCountResult() {
        return countResult;
    }

    public void setCountResult(double countResult) {
        this.countResult = countResult;
    }

    public double getMoneyNum() {
        return moneyNum;
    }

    public void setMoneyNum(double moneyNum) {
        this.moneyNum = moneyNum;
    }

    public int getCashMethod() {
        return cashMethod;
    }

    public void setCashMethod(int cashMethod) {
        this.cashMethod = cashMethod;
    }

    /**
     * All fields keep their defaults here: 0 for the numbers and null for logCashRcrdId.
     */
    public MoneyListInfo() {
    }

    /**
     * The last argument is stored as logCashRcrdId, the id a bill's detail is asked for by.
     */
    public MoneyListInfo(long cashTime, double countResult, double moneyNum, int cashMethod, String logCashRcrdId) {
        super();
        this.cashTime = cashTime;
        this.countResult = countResult;
        this.moneyNum = moneyNum;
        this.cashMethod = cashMethod;
        this.logCashRcrdId = logCashRcrdId;
    }
}
