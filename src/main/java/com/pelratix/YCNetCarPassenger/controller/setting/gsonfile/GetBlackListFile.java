/*
 * Models a result envelope of a code, a message and a list of complaint entries whose fields match
 * BlackListInfoFile's. Both the outer class and its entry type implement Serializable, so a whole
 * result can be written with Java serialization. Access goes through plain getters and setters
 * with no checks or defaults.
 */
package com.pelratix.YCNetCarPassenger.controller.setting.gsonfile;

import java.io.Serializable;
import java.util.List;

public class GetBlackListFile implements Serializable{
	private String code;
	private String msg;
	/**
	 * Null until setResponse is called; no empty list is created by default.
	 */
	private List<Response> response;
	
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



	/**
	 * Hands back the stored list itself, so changes a caller makes to it are seen through this
	 * object too.
	 */
	public List<Response> getResponse() {
		return response;
	}



	public void setResponse(List<Response> response) {
		this.response = response;
	}







	/**
	 * A non-static inner class: each entry holds a hidden reference to its GetBlackListFile, so
	 * building one needs an outer instance (outer.new Response()), and serializing an entry also
	 * serializes that enclosing object.
	 */
	public class Response implements Serializable{
		//司机姓名
		private String name;
		
		private String drvId;
		//车牌号
		private String plateNum;
		
		private String carColor;
		//投诉描述
		private String blackDesc;
		//投诉时间
		private String creatTime;
		
		private String orderStartAddress;
		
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


		/**
		 * Prints every field in declaration order; a null field shows as the text null, e.g.
		 * name='null'.
		 */
		@Override
		public String toString() {
			return "Response{" +
					"name='" + name + '\'' +
					", drvId='" + drvId + '\'' +
					", plateNum='" + plateNum + '\'' +
					", carColor='" + carColor + '\'' +
					", blackDesc='" + blackDesc + '\'' +
					", creatTime='" + creatTime + '\'' +
					", orderStartAddress='" + orderStartAddress + '\'' +
					", orderEndAddress='" + orderEndAddress + '\'' +
					'}';
		}
	}
}
