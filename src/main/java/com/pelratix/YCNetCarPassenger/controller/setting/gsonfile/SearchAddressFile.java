/*
 * Models a result envelope of a code, a message and one settings record holding a home address and
 * a company address. Each address has a city code and name, a short and a detailed text, and a
 * latitude and longitude. Unlike GetBlackListFile, neither type here implements Serializable.
 * Values move only through plain getters and setters with no validation.
 */
package com.pelratix.YCNetCarPassenger.controller.setting.gsonfile;

public class SearchAddressFile {
	private String code;
	private String msg;
	private Response response;
	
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
	 * Null until setResponse is called, so callers reading the addresses must allow for that.
	 */
	public Response getResponse() {
		return response;
	}
	public void setResponse(Response response) {
		this.response = response;
	}


	/**
	 * A non-static inner class, so each instance holds a hidden reference to its SearchAddressFile
	 * and has to be built through an outer instance.
	 */
	public class Response{
		//家庭地址市编码
		private String homeCityCode;
		//家庭地址市名
		private String homeCityName;
		//公司地址市编码
		private String cmpyCityCode;
		//公司地址市名
		private String cmpyCityName;
		/**
		 * Kept as a String with no format check.
		 */
		private String settingId;
		//家庭地址
		private String addrHome;
		//家庭详细地址
		private String addrHomeDel;
		//家庭纬度
		private double addrHomeLat;
		//家庭经度
		private double addrHomeLng;
		//公司地址
		private String addrCmpy;
		//公司详细地址
		private String addrCmpyDel;
		//公司纬度
		private double addrCmpyLat;
		//公司经度
		private double addrCmpyLng;
		public String getHomeCityCode() {
			return homeCityCode;
		}
		public void setHomeCityCode(String homeCityCode) {
			this.homeCityCode = homeCityCode;
		}
		public String getHomeCityName() {
			return homeCityName;
		}
		public void setHomeCityName(String homeCityName) {
			this.homeCityName = homeCityName;
		}
		public String getCmpyCityCode() {
			return cmpyCityCode;
		}
		public void setCmpyCityCode(String cmpyCityCode) {
			this.cmpyCityCode = cmpyCityCode;
		}
		public String getCmpyCityName() {
			return cmpyCityName;
		}
		public void setCmpyCityName(String cmpyCityName) {
			this.cmpyCityName = cmpyCityName;
		}
		public String getSettingId() {
			return settingId;
		}
		public void setSettingId(String settingId) {
			this.settingId = settingId;
		}
		public String getAddrHome() {
			return addrHome;
		}
		public void setAddrHome(String addrHome) {
			this.addrHome = addrHome;
		}
		public String getAddrHomeDel() {
			return addrHomeDel;
		}
		public void setAddrHomeDel(String addrHomeDel) {
			this.addrHomeDel = addrHomeDel;
		}
		/**
		 * Returns the raw value; no range check is applied, so any double set earlier comes back
		 * as is.
		 */
		public double getAddrHomeLat() {
			return addrHomeLat;
		}
		public void setAddrHomeLat(double addrHomeLat) {
			this.addrHomeLat = addrHomeLat;
		}
		public double getAddrHomeLng() {
			return addrHomeLng;
		}
		public void setAddrHomeLng(double addrHomeLng) {
			this.addrHomeLng = addrHomeLng;
		}
		public String getAddrCmpy() {
			return addrCmpy;
		}
		public void setAddrCmpy(String addrCmpy) {
			this.addrCmpy = addrCmpy;
		}
		public String getAddrCmpyDel() {
			return addrCmpyDel;
		}
		public void setAddrCmpyDel(String addrCmpyDel) {
			this.addrCmpyDel = addrCmpyDel;
		}
		public double getAddrCmpyLat() {
			return addrCmpyLat;
		}
		public void setAddrCmpyLat(double addrCmpyLat) {
			this.addrCmpyLat = addrCmpyLat;
		}
		public double getAddrCmpyLng() {
			return addrCmpyLng;
		}
		public void setAddrCmpyLng(double addrCmpyLng) {
			this.addrCmpyLng = addrCmpyLng;
		}
		
	}
	
	
}
