/*
 * Holds a single public static string constant that serves as the app id.
 */
package com.pelratix.YCNetCarPassenger.controller.moneypackage.pay;

public class WXConstant {

	public static final String APP_ID="YOUR_WECHAT_APP_ID";
}
