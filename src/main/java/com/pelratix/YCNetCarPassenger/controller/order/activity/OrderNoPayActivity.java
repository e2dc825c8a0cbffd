/*
 * Shows the unpaid bill for one ride and lets the passenger settle it by account balance, Alipay,
 * cash or WeChat Pay, then opens the rating screen. onCreate reads the passenger id and token from
 * the "config" preferences and takes the driver list and order id from the launching intent. It
 * then loads the bill with OrderDetailTask, whose result fills the total view; every payment path
 * reads that view as the amount. Balance and cash payments post straight to the server, and WeChat
 * fetches prepay data and hands off to the WeChat app, with completion arriving as a broadcast to
 * payReceiver. Alipay fetches a signing key, runs the SDK on a worker thread, passes the result
 * through mHandler and reports it to the server. paid() is the shared success exit.
 */
package com.pelratix.YCNetCarPassenger.controller.order.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.pelratix.YCNetCarPassenger.Manifest;
import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.bean.CodeData;
import com.pelratix.YCNetCarPassenger.bean.payData;
import com.pelratix.YCNetCarPassenger.controller.callcar.gsonfile.CancelOrderFile;
import com.pelratix.YCNetCarPassenger.controller.callcar.gsonfile.OrderDetailFile;
import com.pelratix.YCNetCarPassenger.controller.callcar.gsonfile.Response;
import com.pelratix.YCNetCarPassenger.controller.moneypackage.pay.Base64;
import com.pelratix.YCNetCarPassenger.controller.moneypackage.pay.PayResult;
import com.pelratix.YCNetCarPassenger.controller.moneypackage.pay.SignUtils;
import com.pelratix.YCNetCarPassenger.ncpackage.bean.WXinfo;
import com.pelratix.YCNetCarPassenger.utils.ApiUtils;
import com.pelratix.YCNetCarPassenger.utils.GsonFrame;
import com.pelratix.YCNetCarPassenger.utils.HttpUtil;
import com.pelratix.YCNetCarPassenger.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交订单时订单状态为未支付
 * 
 */
public class OrderNoPayActivity extends Activity implements View.OnClickListener {
	/**
	 * By onClick, pay1 is balance, pay2 Alipay and pay3 cash; the text of total is sent as the
	 * payment amount, so it stays empty until OrderDetailTask finishes.
	 */
	private TextView pay1, pay2, pay3, total;
	private ImageView back;
	private LinearLayout expenseDetail;
	/**
	 * Assigned only in OrderDetailTask.onPostExecute and read by the expense-detail click, so it
	 * is null until the detail request returns.
	 */
	private OrderDetailFile orderDetail;
	private SharedPreferences sp;
	private ProgressBar payPb;
	private IWXAPI api;
	/**
	 * Hundredths of the displayed total, computed in wxPay and sent as totalFee.
	 */
	private int totalFee;
	/**
	 * Read from "config" in initView and used by sendOrderMessage and requestForWX; balancePay and
	 * cashPay read their own local copy instead.
	 */
	private String cashrNum;
	/**
	 * Arrives through the intent extra "driverInfo"; the payment requests use only element 0 as
	 * the receiving side.
	 */
	private List<Response> driverInfo;
	/**
	 * Filled by initData from the server's Base64 response and used by sign(), so it must be set
	 * before topUpPay builds the Alipay order.
	 */
	private String keyPrivate;
	/**
	 * Tag on the message the Alipay worker thread posts, matched by the case in mHandler.
	 */
	private static final int SDK_PAY_FLAG = 1;
	public static final String PARTNER = "YOUR_ALIPAY_PARTNER_ID";// 商户PID

	public static final String SELLER = "merchant@example.com";// 商户收款账号

	/**
	 * Written by mHandler from the Alipay result and read twice by sendOrderMessage: when building
	 * the request and again when the response arrives.
	 */
	private String resultStatus;
	/**
	 * Opened lazily in requestForWX to hold the pending WeChat payment.
	 */
	private SharedPreferences flagSp;
	/**
	 * Set by getOrderInfo and later sent by sendOrderMessage, so the server report carries the
	 * same trade number that was signed into the Alipay order.
	 */
	private String outTradeNo;

	public static final String RSA_PUBLIC = "";
	/**
	 * Read from the "tocken" key of "config" in onCreate and sent with the bill-detail request.
	 */
	private String tokenId;
	private String passId;
	// 微信支付成功后 WXPayEntryActivity 发出的广播
	private BroadcastReceiver payReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			paid();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_no_pay);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		initView();
		initListener();
		// This local handle shadows the field sp, which initView has already filled.
		SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		passId=sp.getString("passId", "");
		tokenId=sp.getString("tocken", "");
		// Unchecked cast of whatever list the caller serialized; paid() forwards it unchanged to
		// the comment screen.
		driverInfo = (List<Response>) getIntent().getSerializableExtra("driverInfo");
		// The load is asynchronous, so the total view is blank until onPostExecute runs on the UI
		// thread.
		new OrderDetailTask().execute(getIntent().getStringExtra("orderId"));
		IntentFilter filter = new IntentFilter("com.pelratix.NCNetCarPassenger.broadcast.city");
		filter.addAction("com.pelratix.NCNetCarPassenger.broadcast.journey");
		// Only senders holding this permission can deliver either action, and a null scheduler
		// runs onReceive on the main thread; any matching broadcast calls paid().
		registerReceiver(payReceiver, filter, Manifest.permission.JPUSH_MESSAGE, null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registration in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(payReceiver);
	}

	// 支付成功: 去评价
	private void paid() {
		Toast.makeText(OrderNoPayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
		// The cast picks the Serializable overload of putExtra so the list reaches the comment
		// screen intact.
		startActivity(new Intent(OrderNoPayActivity.this, OrderCommentAcitvity.class).putExtra("orderId", getIntent().getStringExtra("orderId")).putExtra("driverInfo", (java.io.Serializable) driverInfo));
		// Finishing removes this screen from the back stack, so returning from the comment screen
		// does not show the bill again.
		finish();
	}

	private void initView() {
		pay1 = (TextView) findViewById(R.id.order_nopay_pay1);
		pay2 = (TextView) findViewById(R.id.order_nopay_pay2);
		pay3 = (TextView) findViewById(R.id.order_nopay_pay3);
		total = (TextView) findViewById(R.id.order_nopay_total);
		back = (ImageView) findViewById(R.id.order_nopay_back);
		payPb = (ProgressBar) findViewById(R.id.order_pay_pb);
		expenseDetail = (LinearLayout) findViewById(R.id.order_nopay_expensedetail);
		// The field is still null here because onCreate's handle is a local, so initView opens the
		// preferences itself.
		if (sp == null) {
			sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		}
		cashrNum = sp.getString("cashrNum", "");
	}

	private void initListener() {
		pay1.setOnClickListener(this);
		pay2.setOnClickListener(this);
		pay3.setOnClickListener(this);
		back.setOnClickListener(this);
		expenseDetail.setOnClickListener(this);
		findViewById(R.id.order_pay_pay4).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_nopay_expensedetail:
			Intent intent = new Intent(this, OrderExpenseDetailActivity.class);
			// Every extra comes from orderDetail's response, which exists only after the
			// bill-detail load has returned.
			intent.putExtra("FarAwayMoney", orderDetail.getResponse().getFarAwayMoney());
			intent.putExtra("FeeMoney", orderDetail.getResponse().getFeeMoney());
			intent.putExtra("MileagePirce", orderDetail.getResponse().getMileagePirce());
			intent.putExtra("ServiceMoney", orderDetail.getResponse().getServiceMoney());
			intent.putExtra("StartPrice", orderDetail.getResponse().getStartPrice());
			intent.putExtra("TimeDurationPrice", orderDetail.getResponse().getTimeDurationPrice());
			intent.putExtra("TotalMoney", orderDetail.getResponse().getTotalMoney());
			intent.putExtra("ruleRate", orderDetail.getResponse().getRuleRate());
			intent.putExtra("preRuleRateMoney", orderDetail.getResponse().getPreRuleRateMoney());
			startActivity(intent);
			overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
			break;
		case R.id.order_nopay_back:
			finish();
			break;
		case R.id.order_nopay_pay1:
			payPb.setVisibility(View.VISIBLE);
			// 余额支付
			balancePay();
			break;
		case R.id.order_nopay_pay2:
			// Starts the Alipay chain: initData fetches the signing key and only then calls
			// topUpPay.
			initData();
			// 支付宝支付
			break;
		case R.id.order_nopay_pay3:
			payPb.setVisibility(View.VISIBLE);
			// 现金支付
			cashPay();
			break;
		case R.id.order_pay_pay4:
			// 微信支付
			wxPay();
			break;
		}

	}

	private void balancePay() {
		if (sp == null) {
			sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		}
		// The entries sit in a map so the same values can be both sent and signed; the signature
		// is computed before "sign" is added, so it does not cover itself.
		Map<String, String> parameters = new HashMap<String, String>();
		String cashrNum = sp.getString("cashrNum", "");
		parameters.put("method", "cash.balanceConsume");

		parameters.put("appKey", "android");

		parameters.put("v", "1.0");

		parameters.put("payCasherId", cashrNum);
		parameters.put("payCasherName", "iiiii");

		parameters.put("recvCasherId", driverInfo.get(0).getCasherNum());

		parameters.put("recvCasherName", driverInfo.get(0).getName());

		// The amount is sent exactly as shown, for example "23.50", with no reformatting.
		parameters.put("payMoneyCount", total.getText().toString());

		parameters.put("normBusn", "0");

		parameters.put("cityCode", "3401");

		parameters.put("orderId", getIntent().getStringExtra("orderId"));

		RequestParams params = new RequestParams(parameters);
		params.put("sign", ApiUtils.sign(parameters, "YOUR_API_SIGN_KEY"));

		HttpUtil.post("http://api.taxi-service.example:8888", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				CancelOrderFile fromJson = new GsonFrame<CancelOrderFile>().parseDataWithGson(content, CancelOrderFile.class);
				// "0000" means paid; for "0009" the message of the first element in sub_errors is
				// shown to the user; any other code gives a generic failure toast.
				if (fromJson.getCode().equals("0000")) {
					paid();
				}else if (fromJson.getCode().equals("0009")) {
					try {
						JSONObject jsonObject = new JSONObject(content);
						JSONArray jsonArray = jsonObject.getJSONArray("sub_errors");
						JSONObject jsObject = jsonArray.getJSONObject(0);
						String string = jsObject.getString("message");
						ToastUtils.showTaost(OrderNoPayActivity.this, string);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					ToastUtils.showTaost(OrderNoPayActivity.this, "支付失败");
				}
			}

			@Override
			public void onFailure(Throwable error) {
				
			}
		});
	}

	private void wxPay() {
		// Converts the shown total to an integer amount; for example "23.50" becomes 2350, and
		// rounding turns 0.29*100 = 28.999999999999996 into 29 rather than truncating to 28.
		totalFee = (int) Math.round(Double.parseDouble(total.getText().toString()) * 100);
		RequestParams params = new RequestParams();
		params.put("method", "cash.wxPay");
		params.put("totalFee", "" + totalFee);
		params.put("appKey", "android");
		params.put("v", "1.0");

		HttpUtil.post("http://api.taxi-service.example:8888", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Log.e("微信支付=", " " + content);
				Gson gson = new Gson();
				try {
					JSONObject jsonObject = new JSONObject(content);
					// On "0000" the response object is mapped to WXinfo and passed on; JSON errors
					// are only printed.
					if ("0000".equals(jsonObject.getString("code"))) {
						JSONObject jsonObject2 = jsonObject.getJSONObject("response");
						WXinfo fromJson = gson.fromJson(jsonObject2.toString(), WXinfo.class);
						requestForWX(fromJson);
					} else {
						ToastUtils.showTaost(OrderNoPayActivity.this, "支付失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
			}
		});
	}

	private void cashPay() {
		if (sp == null) {
			sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		}
		String cashrNum = sp.getString("cashrNum", "");
		// Carries the same fields as balancePay under method cash.cashConsume; only code "0000" is
		// acted on, and any other result leaves the screen unchanged.
		RequestParams params = new RequestParams();
		params.put("method", "cash.cashConsume");
		params.put("appKey", "android");
		params.put("v", "1.0");
		params.put("payCasherId", cashrNum);
		params.put("payCasherName", "lalalla");
		params.put("recvCasherId", driverInfo.get(0).getCasherNum());
		params.put("recvCasherName", driverInfo.get(0).getName());
		params.put("payMoneyCount", total.getText().toString());
		params.put("normBusn", "0");
		params.put("cityCode", "3401");
		params.put("orderId", getIntent().getStringExtra("orderId"));
		HttpUtil.post("http://api.taxi-service.example:8888", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				if (new GsonFrame<CancelOrderFile>().parseDataWithGson(content, CancelOrderFile.class).getCode().equals("0000")) {
					paid();
				}
			}

			@Override
			public void onFailure(Throwable error) {

			}
		});
	}

	private void requestForWX(WXinfo fromJson) {
		final String appid = fromJson.getAppid(); 
		final String noncestr = fromJson.getNoncestr(); 
		final String packag = fromJson.getPackag(); 
		final String partnerid = fromJson.getPartnerid(); 
		final String sign = fromJson.getSign(); 
		final String timestamp = fromJson.getTimestamp(); 
		final String prepayid = fromJson.getPrepayid(); 
		final String outTrad = fromJson.getOutTradeNo();
		// Payment is attempted only when the installed WeChat app reports a supported API level of
		// at least this value; otherwise the user sees a toast.
		if (api.getWXAppSupportAPI() >= 570425345) {
			PayReq req = new PayReq();
			req.appId = appid;
			req.partnerId = partnerid;
			req.prepayId = prepayid;
			req.nonceStr = noncestr;
			req.timeStamp = timestamp;
			req.packageValue = packag;
			req.sign = sign;
			req.extData = "app data";
			// sendReq returns true once the request is handed to WeChat, and only then is the
			// pending payment recorded.
			if (api.sendReq(req)) {
				if (flagSp==null) {
					flagSp = getSharedPreferences("flagMoney", Context.MODE_PRIVATE);
				}
				SharedPreferences.Editor edit = flagSp.edit();
				// Stores payMod false together with the trade number, amount, receiver, payer and
				// order id, so the payment details persist outside this activity.
				edit.putBoolean("payMod", false);
				edit.putString("outTradeNo", outTrad);
				edit.putString("money", total.getText().toString());
				edit.putString("recvCasherId", driverInfo.get(0).getCasherNum());
				edit.putString("cashrNum", cashrNum);
				edit.putString("orderId", getIntent().getStringExtra("orderId"));
				// commit writes to disk synchronously before returning, so the values are stored
				// before WeChat takes over.
				edit.commit();
			}
		} else {
			Toast.makeText(this, "您的微信版本暂时不支持支付", Toast.LENGTH_SHORT).show();
		}
	}

	private void initData() {
		RequestParams params = new RequestParams();
		params.put("method", "cash.getPrivateKey");
		params.put("appKey", "android");
		params.put("v", "1.0");
		HttpUtil.post("http://api.taxi-service.example:8888", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// The body is parsed twice: as CodeData for the status code, then as payData for
				// the key string.
				CodeData fromJson1 = new Gson().fromJson(content, CodeData.class);
				if (fromJson1.getCode().equals("0000")) {
					payData fromJson = new Gson().fromJson(content, payData.class);
					String response = fromJson.getResponse();
					byte[] decode = Base64.decode(response);
					// The decoded bytes become the key using the platform default charset;
					// topUpPay is called from here because signing needs the key first.
					keyPrivate = new String(decode);
					topUpPay();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// Created on the main thread, so results posted from the Alipay worker thread are handled
		// where toasts and UI calls are allowed.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					Toast.makeText(OrderNoPayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
				} else {
					// 判断resultStatus 为非9000则代表可能支付失败
					// 支付宝支付结果确认中
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(OrderNoPayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(OrderNoPayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
					}
				}
				// Runs for every status, not only success, so the server is also told about failed
				// or pending payments.
				sendOrderMessage();
				break;
			}
			default:
				break;
			}
		};
	};

	protected void sendOrderMessage() {
		RequestParams params = new RequestParams();
		params.put("method", "cash.thirdPartyConsume");
		params.put("appKey", "android");
		params.put("v", "1.0");

		// Only "9000" reports cashStatus 1; "8000" (still confirming) and every other code report
		// 0.
		if (resultStatus.equals("9000")) {
			params.put("cashStatus", "1");
		} else {
			params.put("cashStatus", "0");
		}
		params.put("payCasherId", cashrNum);
		params.put("payCasherName", "zzz");
		params.put("recvCasherId", driverInfo.get(0).getCasherNum());
		params.put("recvCasherName", driverInfo.get(0).getName());
		params.put("payMoneyCount", total.getText().toString());
		params.put("cashMethod", "1");
		params.put("otherCashTime", "");
		params.put("otherCashTransNum", "");
		params.put("outTradeNo", outTradeNo);
		params.put("orderId", getIntent().getStringExtra("orderId"));
		params.put("normBusn", "0");
		params.put("cityCode", "3401");
		HttpUtil.post("http://api.taxi-service.example:8888", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				CodeData fromJson = new Gson().fromJson(content, CodeData.class);
				// paid() requires both the server's "0000" and an Alipay status of "9000".
				if (fromJson.getCode().equals("0000") && resultStatus.equals("9000")) {
					paid();
				}
			}

			@Override
			public void onFailure(Throwable error) {

			}
		});
	}

	private void topUpPay() {
		String orderInfo = getOrderInfo("打车", "行车所付费用", total.getText().toString());

		// The order string is RSA-signed with keyPrivate, and the signature is URL-encoded because
		// characters such as '+' and '/' in it would corrupt the quoted key=value string.
		String sign = sign(orderInfo);
		try {
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The result has the form partner="..."&...&return_url="..."&sign="..."&sign_type="RSA".
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();
		// PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread and returns
		// its result string through mHandler.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(OrderNoPayActivity.this);
				String result = alipay.pay(payInfo, true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	private String getOrderInfo(String subject, String body, String price) {
		// Side effect: this also stores the new trade number in outTradeNo for sendOrderMessage.
		outTradeNo = getOutTradeNo();
		// Each value is wrapped in double quotes and pairs are joined with '&'; price is the total
		// text as shown.
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";
		orderInfo += "&out_trade_no=" + "\"" + outTradeNo + "\"";
		orderInfo += "&subject=" + "\"" + subject + "\"";
		orderInfo += "&body=" + "\"" + body + "\"";
		orderInfo += "&total_fee=" + "\"" + price + "\"";
		orderInfo += "&notify_url=" + "\"" + "http://notify.msp.hk/notify.htm" + "\"";
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		orderInfo += "&payment_type=\"1\"";
		orderInfo += "&_input_charset=\"utf-8\"";
		orderInfo += "&it_b_pay=\"30m\"";
		orderInfo += "&return_url=\"m.alipay.com\"";
		return orderInfo;
	}

	private String sign(String content) {
		return SignUtils.sign(content, keyPrivate);
	}

	private String getSignType() {
		return "sign_type=\"RSA\"";
	}

	private String getOutTradeNo() {
		// Ten digits of month, day and time are joined with a random int and cut to 15 characters;
		// for example "0314093005" plus "123456789" gives "031409300512345", and a negative int
		// leaves its '-' in the key.
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
		Date date = new Date();
		String key = format.format(date);
		Random r = new Random();
		key = key + r.nextInt();
		key = key.substring(0, 15);
		return key;
	}
	
	public class OrderDetailTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// The same fields go into the list that is sent and into parms1, because ApiUtils.sign
			// takes a map; the signature is appended to the list afterwards.
			List<NameValuePair> parms = new ArrayList<NameValuePair>();
			parms.add(new BasicNameValuePair("appKey", "android"));
			parms.add(new BasicNameValuePair("passId", passId));
			parms.add(new BasicNameValuePair("messageFormat", "json"));
			parms.add(new BasicNameValuePair("v", "1.0"));
			parms.add(new BasicNameValuePair("tokenId", tokenId));
			parms.add(new BasicNameValuePair("orderId", params[0]));
			parms.add(new BasicNameValuePair("method", "user.getPassBillDetails"));
			Map<String, String> parms1 = new HashMap<String, String>();
			parms1.put("appKey", "android");
			parms1.put("orderId", params[0]);
			parms1.put("passId", passId);
			parms1.put("messageFormat", "json");
			parms1.put("tokenId", tokenId);
			parms1.put("method", "user.getPassBillDetails");
			parms1.put("v", "1.0");
			parms.add(new BasicNameValuePair("sign", ApiUtils.sign(parms1, "YOUR_API_SIGN_KEY")));
			// getData blocks, which is why the request runs in doInBackground off the UI thread.
			return GsonFrame.getData("http://api.taxi-service.example:8888", parms);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on the UI thread; on "0000" the server's total becomes the amount every payment
			// path reads, and otherwise the server's msg is shown.
			orderDetail = new GsonFrame<OrderDetailFile>().parseDataWithGson(result, OrderDetailFile.class);
			if (orderDetail.getCode().equals("0000")) {
				total.setText(orderDetail.getResponse().getTotalMoney());
			} else {
				ToastUtils.showTaost(OrderNoPayActivity.this, orderDetail.getMsg());
			}
		}
	}
}
