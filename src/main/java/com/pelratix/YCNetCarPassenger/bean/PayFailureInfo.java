/*
 * Plain data holder for a payment failure: a top-level code and msg, a request_id, a nested
 * RequestEntity of order and casher fields, and a list of SubErrorsEntity code/message pairs.
 * Every member is a private field with a matching getter and setter, and no method validates,
 * copies or derives anything. All fields start null and keep whatever the caller last set.
 */
package com.pelratix.YCNetCarPassenger.bean;

import java.util.List;

public class PayFailureInfo {

	private String code;
	private String msg;
	private RequestEntity request;
	private String request_id;

	/**
	 * Stored by setSub_errors and returned by the same reference, so changes a caller makes to the
	 * list show through the getter. It is null until set, so code that iterates it must check
	 * first.
	 */
	private List<SubErrorsEntity> sub_errors;

	public void setCode(String code) {
		this.code = code;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setRequest(RequestEntity request) {
		this.request = request;
	}

	public void setRequest_id(String request_id) {
		this.request_id = request_id;
	}

	public void setSub_errors(List<SubErrorsEntity> sub_errors) {
		this.sub_errors = sub_errors;
	}

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public RequestEntity getRequest() {
		return request;
	}

	public String getRequest_id() {
		return request_id;
	}

	public List<SubErrorsEntity> getSub_errors() {
		return sub_errors;
	}

	/**
	 * Static nested, so it can be created without an enclosing PayFailureInfo. It holds only
	 * strings, including payMoneyCount, which is kept as text and never parsed here.
	 */
	public static class RequestEntity {

		private String appKey;
		private String method;
		private String orderId;
		private String payCasherId;
		private String payCasherName;
		private String payMoneyCount;
		private String recvCasherId;
		private String recvCasherName;

		public String getPayCasherId() {
			return payCasherId;
		}

		public void setPayCasherId(String payCasherId) {
			this.payCasherId = payCasherId;
		}

		public String getPayCasherName() {
			return payCasherName;
		}

		public void setPayCasherName(String payCasherName) {
			this.payCasherName = payCasherName;
		}

		public String getPayMoneyCount() {
			return payMoneyCount;
		}

		public void setPayMoneyCount(String payMoneyCount) {
			this.payMoneyCount = payMoneyCount;
		}

		public String getRecvCasherId() {
			return recvCasherId;
		}

		public void setRecvCasherId(String recvCasherId) {
			this.recvCasherId = recvCasherId;
		}

		public String getRecvCasherName() {
			return recvCasherName;
		}

		public void setRecvCasherName(String recvCasherName) {
			this.recvCasherName = recvCasherName;
		}

		/**
		 * Declared among the accessors rather than with the other fields. Where it sits has no
		 * effect on how the class behaves.
		 */
		private String v;

		public void setAppKey(String appKey) {
			this.appKey = appKey;
		}

		public void setMethod(String method) {
			this.method = method;
		}

		public void setOrderId(String orderId) {
			this.orderId = orderId;
		}

		public void setV(String v) {
			this.v = v;
		}

		public String getAppKey() {
			return appKey;
		}

		public String getMethod() {
			return method;
		}

		public String getOrderId() {
			return orderId;
		}

		public String getV() {
			return v;
		}
	}

	/**
	 * One code/message pair. The sub_errors list may hold several, in the order the list passed to
	 * setSub_errors had them.
	 */
	public static class SubErrorsEntity {
		private String code;
		private String message;

		public void setCode(String code) {
			this.code = code;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public String getCode() {
			return code;
		}

		public String getMessage() {
			return message;
		}
	}
}
