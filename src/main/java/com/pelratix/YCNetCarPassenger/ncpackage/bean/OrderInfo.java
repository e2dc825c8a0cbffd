/*
 * Plain data holder for one charter order: passenger and contact details, start and end places,
 * order times, pick-up details, trip and wait statuses, charter days and type, fee, order and
 * payment states, and creation time. Fields are public and can be read or written directly or
 * through the accessors, with the same effect. Times are kept as strings and status codes as ints,
 * and nothing is parsed, checked or converted here.
 */
package com.pelratix.YCNetCarPassenger.ncpackage.bean;

public class OrderInfo {
    /**
     * Order key as text; like every String field here, it is null until set.
     */
    public String orderId;
    public String passId;         //乘客ID
    public String contactName;         //联系人
    public String contactMobile;         //联系人手机
    /**
     * Int counts default to 0 when never set, so a 0 cannot be told apart from a value that was
     * never given.
     */
    public int passNum;         //乘车人数
    public int carNum;         //用车数量
    public String startDistrictName;         //包车出发区县
    public String orderStartAddr;         //包车出发地址
    public String endDistrictName;         //包车结束区县
    public String orderEndAddr; //包车结束地址

    /**
     * Start time is kept as a raw string; no date format is enforced here.
     */
    public String orderStartTime;
    /**
     * Has no getter or setter and is not printed by toString, so it is reached only through the
     * public field.
     */
    public String orderEndTime;
    public String takeTime;         //取车时间
    public String takeAddr;         //取车地址

    /**
     * Status code stored exactly as given; this class does not interpret any of its values.
     */
    public int roungStatus;         //行程状态
    public int chartDays;         //包车天数
    /**
     * The car type id is a string, unlike the int status fields around it.
     */
    public String carTypeId;        //包车车型
    public String chartType; //包车类型
    // 包车状态
    public int waitStatus;
    /**
     * The fee is stored as an int, so it carries no fractional part.
     */
    public int totalMoney; //包车费用

    /**
     * Like roungStatus and waitStatus, the order and payment states are plain int codes that
     * default to 0.
     */
    public int orderState;         //订单状态
    public int payState;         //支付状态
    public String createTime;

    public String getOrderId() {
        return orderId;
    }

    /**
     * Setters only assign; no validation or null check happens on the way in.
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPassId() {
        return passId;
    }

    public void setPassId(String passId) {
        this.passId = passId;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactMobile() {
        return contactMobile;
    }

    public void setContactMobile(String contactMobile) {
        this.contactMobile = contactMobile;
    }

    public int getPassNum() {
        return passNum;
    }

    public void setPassNum(int passNum) {
        this.passNum = passNum;
    }

    public int getCarNum() {
        return carNum;
    }

    public void setCarNum(int carNum) {
        this.carNum = carNum;
    }

    public String getStartDistrictName() {
        return startDistrictName;
    }

    public void setStartDistrictName(String startDistrictName) {
        this.startDistrictName = startDistrictName;
    }

    public String getOrderStartAddr() {
        return orderStartAddr;
    }

    public void setOrderStartAddr(String orderStartAddr) {
        this.orderStartAddr = orderStartAddr;
    }

    public String getEndDistrictName() {
        return endDistrictName;
    }

    public void setEndDistrictName(String endDistrictName) {
        this.endDistrictName = endDistrictName;
    }

    public String getOrderEndAddr() {
        return orderEndAddr;
    }

    public void setOrderEndAddr(String orderEndAddr) {
        this.orderEndAddr = orderEndAddr;
    }

    public String getOrderStartTime() {
        return orderStartTime;
    }

    public void setOrderStartTime(String orderStartTime) {
        this.orderStartTime = orderStartTime;
    }

    public String getTakeTime() {
        return takeTime;
    }

    public void setTakeTime(String takeTime) {
        this.takeTime = takeTime;
    }

    public String getTakeAddr() {
        return takeAddr;
    }

    public void setTakeAddr(String takeAddr) {
        this.takeAddr = takeAddr;
    }

    public int getRoungStatus() {
        return roungStatus;
    }

    public void setRoungStatus(int roungStatus) {
        this.roungStatus = roungStatus;
    }

    public int getChartDays() {
        return chartDays;
    }

    public void setChartDays(int chartDays) {
        this.chartDays = chartDays;
    }

    public String getCarTypeId() {
        return carTypeId;
    }

    public void setCarTypeId(String carTypeId) {
        this.carTypeId = carTypeId;
    }

    public String getChartType() {
        return chartType;
    }

    public void setChartType(String chartType) {
        this.chartType = chartType;
    }

    public int getWaitStatus() {
        return waitStatus;
    }

    public void setWaitStatus(int waitStatus) {
        this.waitStatus = waitStatus;
    }

    public int getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(int totalMoney) {
        this.totalMoney = totalMoney;
    }

    public int getOrderState() {
        return orderState;
    }

    public void setOrderState(int orderState) {
        this.orderState = orderState;
    }

    public int getPayState() {
        return payState;
    }

    public void setPayState(int payState) {
        this.payState = payState;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Prints every field except orderEndTime, in declaration order. Strings are quoted and ints
     * are not, so an order with only id "A1" set starts as OrderInfo{orderId='A1', passId='null',
     * contactName='null', contactMobile='null', passNum=0, and so on.
     */
    @Override
    public String toString() {
        return "OrderInfo{" +
                "orderId='" + orderId + '\'' +
                ", passId='" + passId + '\'' +
                ", contactName='" + contactName + '\'' +
                ", contactMobile='" + contactMobile + '\'' +
                ", passNum=" + passNum +
                ", carNum=" + carNum +
                ", startDistrictName='" + startDistrictName + '\'' +
                ", orderStartAddr='" + orderStartAddr + '\'' +
                ", endDistrictName='" + endDistrictName + '\'' +
                ", orderEndAddr='" + orderEndAddr + '\'' +
                ", orderStartTime='" + orderStartTime + '\'' +
                ", takeTime='" + takeTime + '\'' +
                ", takeAddr='" + takeAddr + '\'' +
                ", roungStatus=" + roungStatus +
                ", chartDays=" + chartDays +
                ", carTypeId='" + carTypeId + '\'' +
                ", chartType='" + chartType + '\'' +
                ", waitStatus=" + waitStatus +
                ", totalMoney=" + totalMoney +
                ", orderState=" + orderState +
                ", payState=" + payState +
                ", createTime='" + createTime + '\'' +
                '}';
    }
}
