/*
 * Receives WeChat payment results and reports them to the passenger backend. onCreate and
 * onNewIntent pass the incoming intent to the WeChat API, which calls back into onResp. onResp
 * reloads the payment details saved in the "flagMoney" preferences through getStatu. It then uses
 * the "payMod" flag to report either a wallet recharge through sendConsume or a third-party
 * payment through sendTopUpMess, and finishes the activity. When a server reply arrives, a
 * recharge opens the wallet screen and a confirmed payment sends a broadcast chosen by
 * CheckIsCity.ISCITY or by the second-pay flag.
 */
package com.pelratix.YCNetCarPassenger.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.pelratix.YCNetCarPassenger.bean.CodeData;
import com.pelratix.YCNetCarPassenger.controller.journey.activity.JourneyDetailsActivity;
import com.pelratix.YCNetCarPassenger.controller.moneypackage.activity.MoneyPackageActivity;
import com.pelratix.YCNetCarPassenger.controller.personcentre.activity.BusFactory;
import com.pelratix.YCNetCarPassenger.utils.CheckIsCity;
import com.pelratix.YCNetCarPassenger.utils.HttpUtil;
import com.pelratix.YCNetCarPassenger.utils.TLog;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;
	/**
	 * True selects the recharge report (sendConsume) and false the payment report (sendTopUpMess);
	 * it is read from "payMod", which defaults to true.
	 */
	private boolean flag;
	private String money, cashrNum, outTradeNo, recvCasherId, orderId,
			tokenId,
			type, num;
	private SharedPreferences sp;
	/**
	 * When true, a confirmed payment broadcasts the second-pay action instead of the action chosen
	 * by the trip type.
	 */
	private boolean isSecondPay;
	/**
	 * Bound to the thread that creates the activity and used only to delay opening the wallet
	 * screen by 200 ms.
	 */
	Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.registerApp("YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
		// 读取tocken
		SharedPreferences preferences = getSharedPreferences("config", Context.MODE_PRIVATE);
		// The token is assigned only when a non-empty value is stored; otherwise tokenId keeps its
		// earlier value, which is null on a fresh instance.
		if (!TextUtils.isEmpty(preferences.getString("tocken", ""))) {
			tokenId = preferences.getString("tocken", "");
		}
	}

	/**
	 * Copies the saved payment details into fields. The preferences object is fetched once and
	 * cached in sp. Missing keys give empty strings, payMod true and secondPay false.
	 */
	private void getStatu() {
		if (sp == null) {
			sp = getSharedPreferences("flagMoney", Context.MODE_PRIVATE);
		}
		flag = sp.getBoolean("payMod", true);
		money = sp.getString("money", "");
		cashrNum = sp.getString("cashrNum", "");
		outTradeNo = sp.getString("outTradeNo", "");
		recvCasherId = sp.getString("recvCasherId", "");
		orderId = sp.getString("orderId", "");
		isSecondPay = sp.getBoolean("secondPay", false);
		type = sp.getString("type", "");
		num = sp.getString("num", "");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent calls return the newest WeChat
		// result.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq data) {
	}

	@Override
	public void onResp(BaseResp resp) {
		String errStr = resp.errStr;
		// The code is compared as a string against "0", "-1" and "-2"; any other code reports
		// nothing and only finishes the activity.
		String code = String.valueOf(resp.errCode);
		TLog.e(" WXPayEntry" + "\t" + "code" + "\t" + code);
		TLog.e(" WXPayEntry" + "\t" + "flag" + "\t" + flag);
		// Runs before branching so that flag, money and the ids reflect the saved state for this
		// payment.
		getStatu();
		if (code.equals("0")) {
			String mes = "1";
			Toast.makeText(WXPayEntryActivity.this, "支付成功!",
					Toast.LENGTH_SHORT).show();
			if (flag) {
				// Only a successful recharge posts the amount to the BusFactory bus.
				BusFactory.getInstance().post(money);
				sendConsume(mes); // 充值
			} else {
				sendTopUpMess(mes); // 支付

			}
		} else if (code.equals("-1")) {
			String mes = "0";
			Toast.makeText(WXPayEntryActivity.this, "支付失败!",
					Toast.LENGTH_SHORT).show();
			if (flag) {
				sendConsume(mes);
			} else
				sendTopUpMess(mes);
		} else if (code.equals("-2")) {
			String mes = "0";
			Toast.makeText(WXPayEntryActivity.this, "取消支付!",
					Toast.LENGTH_SHORT).show();
			if (flag) {
				sendConsume(mes);
			} else
				sendTopUpMess(mes);
		}
		finish();
	}

	/**
	 * 充值
	 */
	private void sendConsume(final String code) {
		// Reports a wallet recharge; the status sent is "1" for success, or "0" for failure and
		// cancellation alike.
		RequestParams params = new RequestParams();
		params.put("method", "cash.rechargeUser");
		params.put("appKey", "android");
		params.put("v", "1.0");
		params.put("recvCasherId", cashrNum); // 用户资金流水号
		params.put("cashStatus", code); // 支付状态
		params.put("tokenId", tokenId);
		params.put("messageFormat", "json");
		params.put("recvCasherName", ""); // 收方
		params.put("payMoneyCount", money); // 支付金额
		params.put("cashMethod", "2");
		params.put("otherCashTime", "");
		params.put("outTradeNo", outTradeNo); // 订单号
		HttpUtil.post("http://api.passenger.example:8888", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// The reply body is not checked here; a local success status alone opens the
				// wallet screen.
				if (code.equals("1")) { // 支付成功
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							startActivity(new Intent(WXPayEntryActivity.this,
									MoneyPackageActivity.class));
						}
					}, 200);
				}
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				Toast.makeText(WXPayEntryActivity.this, "网络错误，请检查网络！",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 支付结果发送给服务器
	 */
	private void sendTopUpMess(final String code) {
		RequestParams params = new RequestParams();
		params.put("method", "cash.thirdPartyConsume");
		params.put("appKey", "android");
		params.put("v", "1.0");
		params.put("tokenId", tokenId);
		params.put("messageFormat", "json");
		params.put("recvCasherId", recvCasherId); // 收方
		params.put("payCasherId", cashrNum); // 付方
		params.put("otherCashTime", "134");
		params.put("payMoneyCount", money); // 支付金额
		params.put("recvCasherName", ""); // 收方
		params.put("payCasherName", "");
		params.put("outTradeNo", outTradeNo); // 订单号
		params.put("cashMethod", "2");
		params.put("cashStatus", code);
		params.put("normBusn", "1"); // 常规业务
		params.put("cityCode", "340100"); // 城市编号
		params.put("orderId",orderId);
		// ISCITY values 0 and 3 send flag "0" and every other value sends "1". Value 3 also closes
		// any open journey details screen at once, before the request is sent.
		if (CheckIsCity.ISCITY == 0) {
			params.put("flag", "0");
		} else if (CheckIsCity.ISCITY == 3) {
			params.put("flag", "0");
			if(JourneyDetailsActivity.journeyDetailsActivity!=null){
				JourneyDetailsActivity.journeyDetailsActivity.finish();
			}
		} else {
			params.put("flag", "1");
		}
		HttpUtil.post("http://api.passenger.example:8888", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// The reply is parsed here, and a broadcast goes out only when the server returns
				// code "0000" and the local status is "1".
				CodeData data = new Gson().fromJson(content, CodeData.class);
				if (data.getCode().equals("0000") && code.equals("1")) { // 支付成功
					Intent intent = null;
					// For example, with isSecondPay false and ISCITY 2 the airport action is
					// broadcast; with isSecondPay true the trip type is ignored.
					if (!isSecondPay) {
						if (CheckIsCity.ISCITY == 0) {
							intent = new Intent("com.pelratix.NCNetCarPassenger.broadcast.city");
						} else if (CheckIsCity.ISCITY == 1) {
							intent = new Intent("com.pelratix.NCNetCarPassenger.broadcast.intercity");
						} else if (CheckIsCity.ISCITY == 2) {
							intent = new Intent("com.pelratix.NCNetCarPassenger.broadcast.airport");
						} else if (CheckIsCity.ISCITY == 3) {
							intent = new Intent("com.pelratix.NCNetCarPassenger.broadcast.journey");
						}
					} else {
						TLog.e("secondPaysecondPay" + "\t" + "WXWXWX");
						intent = new Intent("com.pelratix.NCNetCarPassenger.broadcast.secondPay");
					}
					sendBroadcast(intent);
				}
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				Toast.makeText(WXPayEntryActivity.this, "网络错误，请检查网络！",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	public interface WXPayResponse {
		void res();
	}
}
