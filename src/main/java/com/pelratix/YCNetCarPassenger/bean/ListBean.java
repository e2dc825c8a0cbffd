/*
 * Data holder for one row of the card-wallet history: time, balance, payment channel, income or
 * outgoing amount, and the scenario code. It is filled field by field through setters or all at
 * once through the six-argument constructor.
 */
package com.pelratix.YCNetCarPassenger.bean;

/**
 * 卡钱包列表实体类
 */
public class ListBean {

    /**
     * A long, so it holds a numeric time value rather than formatted text; its unit is not fixed
     * here.
     */
    private long cashTime;  //提现或者充值时间
    private double countResult; // 余额表余额
    private int payMethod; // 支付渠道
    private double incomeNum; // 收入
    private double payNum; // 支出
    private int cashMethod; // 业务场景；1：提现 2：充值；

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

    public int getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(int payMethod) {
        this.payMethod = payMethod;
    }

    public double getIncomeNum() {
        return incomeNum;
    }

    public void setIncomeNum(double incomeNum) {
        this.incomeNum = incomeNum;
    }

    public double getPayNum() {
        return payNum;
    }

    public void setPayNum(double payNum) {
        this.payNum = payNum;
    }

    public int getCashMethod() {
        return cashMethod;
    }

    public void setCashMethod(int cashMethod) {
        this.cashMethod = cashMethod;
    }

    public ListBean() {
        super();

    }

    /**
     * Arguments go in field order; payMethod and cashMethod are both ints, so swapping them
     * compiles without error.
     */
    public ListBean(long cashTime, double countResult, int payMethod, double incomeNum, double payNum, int cashMethod) {
        super();
        this.cashTime = cashTime;
        this.countResult = countResult;
        this.payMethod = payMethod;
        this.incomeNum = incomeNum;
        this.payNum = payNum;
        this.cashMethod = cashMethod;
    }
}
