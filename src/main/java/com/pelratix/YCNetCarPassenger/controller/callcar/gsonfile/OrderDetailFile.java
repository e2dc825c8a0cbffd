/*
 * Holds an order-detail reply: a status code, a message, and a nested Response carrying the fare
 * breakdown of an order. Every member is a plain getter or setter over a private field, with no
 * validation or computation, so whatever fills the object decides the values. All amounts, prices
 * and the rate stay strings. A caller doing arithmetic must parse them itself and handle null for
 * any field never set.
 */
package com.pelratix.YCNetCarPassenger.controller.callcar.gsonfile;

public class OrderDetailFile {

	private String code;
	private String msg;

	/**
	 * Null until setResponse is called or something else fills it, so callers should check it
	 * before reading fare fields.
	 */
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

	public Response getResponse() {
		return response;
	}

	public void setResponse(Response response) {
		this.response = response;
	}

	/**
	 * Non-static inner class, so constructing one with new needs an enclosing OrderDetailFile
	 * instance.
	 */
	public class Response {
		private String totalMoney;
		private String timeDurationPrice;
		private String serviceMoney;
		private String feeMoney;
		private String farAwayMoney;
		private String mileagePirce;
		private String startPrice;
		private String ruleRate;
		private String preRuleRateMoney;

		public String getPreRuleRateMoney() {
			return preRuleRateMoney;
		}

		public void setPreRuleRateMoney(String preRuleRateMoney) {
			this.preRuleRateMoney = preRuleRateMoney;
		}

		public String getRuleRate() {
			return ruleRate;
		}

		public void setRuleRate(String ruleRate) {
			this.ruleRate = ruleRate;
		}

		public String getStartPrice() {
			return startPrice;
		}

		public void setStartPrice(String startPrice) {
			this.startPrice = startPrice;
		}

		public String getMileagePirce() {
			return mileagePirce;
		}

		public void setMileagePirce(String mileagePirce) {
			this.mileagePirce = mileagePirce;
		}

		public String getFarAwayMoney() {
			return farAwayMoney;
		}

		public void setFarAwayMoney(String farAwayMoney) {
			this.farAwayMoney = farAwayMoney;
		}

		public String getServiceMoney() {
			return serviceMoney;
		}

		public void setServiceMoney(String serviceMoney) {
			this.serviceMoney = serviceMoney;
		}

		public String getTimeDurationPrice() {
			return timeDurationPrice;
		}

		public void setTimeDurationPrice(String timeDurationPrice) {
			this.timeDurationPrice = timeDurationPrice;
		}

		public String getFeeMoney() {
			return feeMoney;
		}

		public void setFeeMoney(String feeMoney) {
			this.feeMoney = feeMoney;
		}

		public String getTotalMoney() {
			return totalMoney;
		}

		public void setTotalMoney(String totalMoney) {
			this.totalMoney = totalMoney;
		}
	}
}
