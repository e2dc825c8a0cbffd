/*
 * Holds one order row for a list: addresses, ids, status strings, two int fields and an isSelector
 * flag for whether the row is chosen. Identity rests on genId and orderId alone, so hash-based
 * collections treat two beans with the same pair as one item even when their statuses or selection
 * flags differ. The no-argument constructor leaves the strings null, the ints 0 and isSelector
 * false. The full constructor and the setters are the only ways to fill the fields.
 */
package com.pelratix.YCNetCarPassenger.bean;

import java.util.Objects;

public class ResultBean {
	
	private int carBusn;
	private String endTime ;//结束时间
	private String genId; //订单编号
	private String orderEndAddress; //目的地
	private String orderId; //订单id
	private String payStatus; //支付状态
	private String tripStatus; //订单状态
	private String orderStartAddress; //始发地
	private String payFlag;//支付标识
	private int carNat;//用车性质
	
	
	@Override
	public String toString() {
		return "ResultBean [carBusn=" + carBusn + ", endTime=" + endTime
				+ ", genId=" + genId + ", orderEndAddress=" + orderEndAddress
				+ ", orderId=" + orderId + ", payStatus=" + payStatus
				+ ", tripStatus=" + tripStatus + ", orderStartAddress="
				+ orderStartAddress + ", isSelector=" + isSelector + "]";
	}
	public int getCarNat() {
		return carNat;
	}
	public void setCarNat(int carNat) {
		this.carNat = carNat;
	}
	public String getPayFlag() {
		return payFlag;
	}
	public void setPayFlag(String payFlag) {
		this.payFlag = payFlag;
	}
	public int getCarBusn() {
		return carBusn;
	}
	public void setCarBusn(int carBusn) {
		this.carBusn = carBusn;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getGenId() {
		return genId;
	}
	public void setGenId(String genId) {
		this.genId = genId;
	}
	public String getOrderEndAddress() {
		return orderEndAddress;
	}
	public void setOrderEndAddress(String orderEndAddress) {
		this.orderEndAddress = orderEndAddress;
	}
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getPayStatus() {
		return payStatus;
	}
	public void setPayStatus(String payStatus) {
		this.payStatus = payStatus;
	}
	public String getTripStatus() {
		return tripStatus;
	}
	public void setTripStatus(String tripStatus) {
		this.tripStatus = tripStatus;
	}
	public String getOrderStartAddress() {
		return orderStartAddress;
	}
	public void setOrderStartAddress(String orderStartAddress) {
		this.orderStartAddress = orderStartAddress;
	}
	public boolean isSelector() {
		return isSelector;
	}
	public void setSelector(boolean isSelector) {
		this.isSelector = isSelector;
	}
	private boolean isSelector; //是否选中
	
	public ResultBean() {
		super();
	}
	/**
	 * Parameter order differs from field order: isSelector comes before payFlag and carNat, so
	 * positional callers must follow this signature rather than the field list.
	 */
	public ResultBean(int carBusn, String endTime, String genId,
			String orderEndAddress, String orderId, String payStatus,
			String tripStatus, String orderStartAddress, boolean isSelector,
			String payFlag,int carNat) {
		super();
		this.carBusn = carBusn;
		this.endTime = endTime;
		this.genId = genId;
		this.orderEndAddress = orderEndAddress;
		this.orderId = orderId;
		this.payStatus = payStatus;
		this.tripStatus = tripStatus;
		this.orderStartAddress = orderStartAddress;
		this.isSelector = isSelector;
		this.payFlag = payFlag;
		this.carNat = carNat;
	}
	/**
	 * Two beans are equal when genId and orderId both match (null matching null); every other
	 * field is ignored. null or another type is not equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ResultBean)) {
			return false;
		}
		ResultBean s = (ResultBean) obj;
		if(Objects.equals(genId, s.genId) && Objects.equals(orderId, s.orderId)){
			return true;
		}else{
			return false;
			}
	
	}
	@Override
	public int hashCode() {
		// Joins the two key fields, so beans that equals treats as equal build the same string and
		// hash alike. A null field becomes the text "null", so genId null with orderId "7" hashes
		// as "null7". Different pairs can build the same string: "1"+"23" and "12"+"3" both give
		// "123". equals still tells those pairs apart.
		return (genId+orderId).hashCode();
	}
	
	

}
