/*
 * Shared server addresses, API request constants and permission request codes used across the app.
 */
package com.pelratix.YCNetCarPassenger.utils;

public class Constant {
	 public static final String HOST = "http://gateway.ridehail.example:8888";

	public static final String HOST1 = "http://service.ridehail.example:8080";
	
	 
 	 public static final String HOST2 = "http://service.ridehail.example:8080";
	 
	 public static final String HOSTIM = "http://files.ridehail.example:8887";

	public static final String APPKEY = "android";
	// 数据交换格式
	public static final String MESSAGEFORMAT = "json";
	// API协议版本
	public static final String V = "1.0";
	public static final int TIMEOUT = 3000;
	public static final String SUCESSCODE = "0000";
	
	//动态申请权限
	public static final int CALL_PHONE = 10001;
	/**
	 * Distinct request codes so that permission results can be told apart.
	 */
	public static final int READ_CONTACTS = 10002;
	public static final int CAMERA = 10003;
	

	
	/**
	 * The value compared against the reply's code field; it equals SUCESSCODE.
	 */
	public static final String CODE = "0000";
}
