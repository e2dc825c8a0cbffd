/*
 * Exposes three public string constants that payment code reads as the partner id, the seller
 * account and the merchant private key.
 */
package com.pelratix.YCNetCarPassenger.controller.moneypackage.pay;

/**
 * 支付宝支付和微信支付私钥等信息
 *
 */
public class PayKeys {

	public static final String DEFAULT_PARTNER = "YOUR_ALIPAY_PARTNER_ID";// 合作身份者id

	public static final String DEFAULT_SELLER = "seller@mail.example";// 收款支付宝账号

	public static final String PRIVATE = "";// 商户私钥,可选
}
