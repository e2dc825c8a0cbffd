/*
 * Serializable holder for one rental car's listing and order details, such as brand, model,
 * prices, seats, rental period and pickup data. Every field is public. Only some fields also have
 * getters and setters: rentDays, rentBeginTime, rentEndTime, orderCreateTime, orderId,
 * takePosition, takeWayStr and rentAmount can be reached only as fields.
 */
package com.pelratix.YCNetCarPassenger.hybean;

import java.io.Serializable;

public class RentCarType implements Serializable {
	/**
	 * The field keeps its capitalised name. setAddress can therefore assign it without this.,
	 * because the parameter differs only in case.
	 */
	public String Address;
	public String brand;
	public String carId;
	public String categoryId;
	public double depositPrice;
	public String engineOutVol;
	public String imgPath;
	public double insurPrice;
	public String model;
	public double price;
	public double sdew;
	public int seats;
	public int rentDays;
	public String rentBeginTime;
	public String rentEndTime;
	public String orderCreateTime;
	public String orderId;
	/**
	 * The accessors expose this field as speedChangingType, without the Str suffix. Code that uses
	 * the accessor names and code that reads field names will see two different names for the same
	 * value.
	 */
	public String speedChangingTypeStr;
	public String takePosition;
	public String takeWayStr;
	public int rentAmount;
	public String getAddress() {
		return Address;
	}
	public void setAddress(String address) {
		Address = address;
	}
	public String getBrand() {
		return brand;
	}
	public void setBrand(String brand) {
		this.brand = brand;
	}
	public String getCarId() {
		return carId;
	}
	public void setCarId(String carId) {
		this.carId = carId;
	}
	public String getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}
	public double getDepositPrice() {
		return depositPrice;
	}
	public void setDepositPrice(double depositPrice) {
		this.depositPrice = depositPrice;
	}
	public String getEngineOutVol() {
		return engineOutVol;
	}
	public void setEngineOutVol(String engineOutVol) {
		this.engineOutVol = engineOutVol;
	}
	public String getImgPath() {
		return imgPath;
	}
	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
	public double getInsurPrice() {
		return insurPrice;
	}
	public void setInsurPrice(double insurPrice) {
		this.insurPrice = insurPrice;
	}
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public double getSdew() {
		return sdew;
	}
	public void setSdew(double sdew) {
		this.sdew = sdew;
	}
	public int getSeats() {
		return seats;
	}
	public void setSeats(int seats) {
		this.seats = seats;
	}
	/**
	 * Reads speedChangingTypeStr. No field is named speedChangingType.
	 */
	public String getSpeedChangingType() {
		return speedChangingTypeStr;
	}
	public void setSpeedChangingType(String speedChangingType) {
		this.speedChangingTypeStr = speedChangingType;
	}
	

}
