/*
 * Mutable holder for one complaint (blacklist) record tying a driver to an order; every value is a
 * String read and written through plain getter and setter pairs with no checks, so nulls and
 * unformatted text pass through unchanged.
 */
package com.pelratix.YCNetCarPassenger.controller.setting.gsonfile;

public class BlackListInfoFile{
    //司机姓名
	private String name;
	/**
	 * Kept as text like the other fields, so no numeric parsing or range check happens here.
	 */
	private String drvId;
    //车牌号
	private String plateNum;
    //车身颜色
	private String carColor;
    //投诉描述
	private String blackDesc;
    //投诉时间
	private String creatTime;
    //订单起点
	private String orderStartAddress;
    //订单终点
	private String orderEndAddress;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDrvId() {
		return drvId;
	}
	public void setDrvId(String drvId) {
		this.drvId = drvId;
	}
	public String getPlateNum() {
		return plateNum;
	}
	public void setPlateNum(String plateNum) {
		this.plateNum = plateNum;
	}
	public String getCarColor() {
		return carColor;
	}
	public void setCarColor(String carColor) {
		this.carColor = carColor;
	}
	public String getBlackDesc() {
		return blackDesc;
	}
	public void setBlackDesc(String blackDesc) {
		this.blackDesc = blackDesc;
	}
	/**
	 * Returns the time exactly as stored; no date parsing or format is applied in this class.
	 */
	public String getCreatTime() {
		return creatTime;
	}
	public void setCreatTime(String creatTime) {
		this.creatTime = creatTime;
	}
	public String getOrderStartAddress() {
		return orderStartAddress;
	}
	public void setOrderStartAddress(String orderStartAddress) {
		this.orderStartAddress = orderStartAddress;
	}
	public String getOrderEndAddress() {
		return orderEndAddress;
	}
	public void setOrderEndAddress(String orderEndAddress) {
		this.orderEndAddress = orderEndAddress;
	}
	
}
