/*
 * Checks for an unfinished ride order whenever the phone starts ringing and reopens that order's
 * screen if one exists. On the ringing state, the listener reads the saved passenger id from the
 * "config" preferences and runs ReconnectionTask, which sends a signed
 * "passengers.remindPassOrder" request off the main thread. onPostExecute then parses the reply on
 * the main thread. A code other than "0000" shows a toast. A non-empty "response" array builds an
 * Intent for OrderMatchingActivity or OrderWaitActivity, finishes any open instance of those
 * screens, and starts the new one. An empty array only closes OrderWaitActivity if it is in the
 * foreground.
 */
package com.pelratix.YCNetCarPassenger.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.pelratix.YCNetCarPassenger.base.BaseApplication;
import com.pelratix.YCNetCarPassenger.controller.callcar.activity.CallcarMainActivity;
import com.pelratix.YCNetCarPassenger.controller.callcar.gsonfile.Response;
import com.pelratix.YCNetCarPassenger.controller.order.activity.OrderMatchingActivity;
import com.pelratix.YCNetCarPassenger.controller.order.activity.OrderWaitActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 监听电话
 */
public class PhoneState extends PhoneStateListener {
	/**
	 * Application context from BaseApplication, used for preferences, toasts and starting
	 * activities, so the listener does not hold on to any activity.
	 */
	private Context mContext;

	public PhoneState() {
		mContext = BaseApplication.getAppContext();
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		// Only CALL_STATE_RINGING starts a check; idle and off-hook changes are ignored.
		switch (state) {
		// 响铃
		case TelephonyManager.CALL_STATE_RINGING:
			SharedPreferences sp = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
			// The stored passenger id goes to doInBackground as params[0]. It is an empty string
			// if no id has been saved, and the request is still sent.
			new ReconnectionTask().execute(sp.getString("passId", ""));
			break;
		default:
			break;
		}
	}

	// 检查是否有未完成订单
	class ReconnectionTask extends AsyncTask<String, Void, String> {
		/**
		 * Set only when a non-empty passId is stored; otherwise it stays null and is sent and
		 * signed as null.
		 */
		private String tokenId;

		@Override
		protected String doInBackground(String... params) {
			String passId = "";
			SharedPreferences sp = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
			if (!TextUtils.isEmpty(sp.getString("passId", ""))) {
				passId = sp.getString("passId", "");
				tokenId = sp.getString("tocken", "");
			}
			// Fixed API fields (app key, format, method name, version) plus the passenger id and
			// token form the form body.
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("appKey", "android"));
			pairs.add(new BasicNameValuePair("messageFormat", "json"));
			pairs.add(new BasicNameValuePair("method",
					"passengers.remindPassOrder"));
			pairs.add(new BasicNameValuePair("v", "1.0"));
			pairs.add(new BasicNameValuePair("passId", params[0]));
			pairs.add(new BasicNameValuePair("tokenId", tokenId));
			// Holds the same fields as the body, without "sign", and is passed to ApiUtils.sign to
			// compute the "sign" parameter that is added last.
			HashMap<String, String> signMap = new HashMap<String, String>();
			signMap.put("appKey", "android");
			signMap.put("messageFormat", "json");
			signMap.put("v", "1.0");
			signMap.put("method", "passengers.remindPassOrder");
			signMap.put("passId", passId);
			signMap.put("tokenId", tokenId);
			pairs.add(new BasicNameValuePair("sign", ApiUtils.sign(signMap,
					"APP_SECRET_PLACEHOLDER")));
			// The raw reply string goes to onPostExecute, which treats null as a network failure.
			return GsonFrame.getData("http://api.ride.example:8888", pairs);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					Log.d("TAG", "phonerece   " + result);
					// A leading byte-order mark is stripped by the helper below before org.json
					// parses the text.
					JSONObject jsonObject = new JSONObject(JSONTokener(result));
					JSONArray jsonArray = null;
					JSONObject orderObject = null;
					// Only the "orderInfo" of the first array element is read. The later fields
					// and the target screen all come from that object.
					if(!jsonObject.isNull("response")){
						jsonArray = jsonObject.getJSONArray("response");
						if (jsonArray.length() != 0) {
							orderObject = jsonArray.getJSONObject(0)
									.getJSONObject("orderInfo");
						}
					}
					// If "code" is missing, getString throws and the catch below drops the whole
					// reply without any message.
					if (!jsonObject.getString("code").equals("0000")) {
						ToastUtils.showTaost(mContext, "网络错误，检查订单失败！");
					} else {
						if (jsonArray != null && jsonArray.length() != 0) {
							String startString;
							// 起点经纬度
							double startLat = 0.0;
							double startLon = 0.0;
							// 终点经纬度
							double endLat = 0.0;
							double endLon = 0.0;
							String terminiString;// 终点
							String orderTime = null;
							Intent intent = null;
							String orderMessage;
							// Status 0 case. For example, orderType 1 with carBusn 1 and a
							// seatNumber opens OrderMatchingActivity with the seat count and
							// "price" as singlePrice. orderType 2, or carBusn 0, opens
							// OrderWaitActivity.
							if (orderObject.getInt("orderStatus") == 0) {
								if (orderObject.getInt("orderType") == 1
										&& orderObject.getInt("carBusn") != 0) {
									if (!orderObject.isNull("seatNumber")) {
										intent = new Intent(mContext,
												OrderMatchingActivity.class);
										intent.putExtra("seatNumber",
												orderObject
														.getString("seatNumber"));
										intent.putExtra("singlePrice",
												orderObject
														.getString("price"));

									} else {
										intent = new Intent(mContext,
												OrderWaitActivity.class);
									}
								} else {
									intent = new Intent(mContext,
											OrderWaitActivity.class);
								}

							} else {
								// For any other status, each array element is read as a driver
								// record. The records are passed to OrderWaitActivity as a
								// Serializable list, tagged with "checkCode".
								List<Response> resDvdInfo = new ArrayList<Response>();
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject driverObject = jsonArray
											.getJSONObject(i);
									Response response = new Response();
									response.setName(driverObject
											.getString("name"));
									response.setLoginMobile(driverObject
											.getString("loginMobile"));
									response.setPlateNum(driverObject
											.getString("plateNum"));
									if (!driverObject.isNull("imgAvator")) {
										response.setImgAvator(driverObject
												.getString("imgAvator"));
									}
									response.setDriverId(driverObject
											.getString("driverId"));
									response.setCasherNum(driverObject
											.getString("casherNum"));
									response.setPlateColor(driverObject
											.getString("carColor"));
									response.setBrand(driverObject
											.getString("brand"));
									response.setAvgEvalStar(driverObject
											.getDouble("level"));
									response.setTripStatus(driverObject
											.getString("tripStatus"));
									resDvdInfo.add(response);
								}

								intent = new Intent(mContext,
										OrderWaitActivity.class);
								intent.putExtra("checkCode", "checkCode");
								intent.putExtra("resDvdInfo",
										(Serializable) resDvdInfo);
							}
							// Extras shared by every branch. Their types differ: carType,
							// orderType, endLat, endLon and orderTime are Strings; orderStatus and
							// orderPrescptType are ints; startLat and startLon are doubles.
							// Receivers must read each one with the matching type.
							intent.putExtra("carType",
									orderObject.getInt("carType") + "");
							intent.putExtra("orderId",
									orderObject.getString("orderId"));
							intent.putExtra("orderPrescptType",
									orderObject.getInt("orderPrescptType"));
							intent.putExtra("orderType",
									orderObject.getInt("orderType") + "");
							TLog.e("callcarmain  orderType1"+orderObject.getInt("orderType"));
							intent.putExtra("orderStatus",
									orderObject.getInt("orderStatus"));
							startString = orderObject
									.getString("orderStartAddress");
							intent.putExtra("startString", startString);
							startLat = orderObject.getDouble("orderStartLat");
							startLon = orderObject.getDouble("orderStartLng");
							terminiString = orderObject
									.getString("orderEndAddress");
							intent.putExtra("terminiString", terminiString);
							endLat = orderObject.getDouble("orderEndLat");
							endLon = orderObject.getDouble("orderEndLng");
							intent.putExtra("startLat", startLat);
							intent.putExtra("startLon", startLon);
							intent.putExtra("endLat", endLat + "");
							intent.putExtra("endLon", endLon + "");
							orderTime = orderObject.getString("orderTime");
							intent.putExtra("orderTime", orderTime + "");
							// carBusn 0, 1 and 2 map to the name of the booking screen. Any other
							// value leaves "type" unset.
							if (orderObject.getInt("carBusn") == 0) {// 网约市内
								intent.putExtra("type", "CallcarMainActivity");
							} else if (orderObject.getInt("carBusn") == 1) {// 网约城际
								intent.putExtra("type",
										"CallcarIntercityActivity");
							} else if (orderObject.getInt("carBusn") == 2) {// 网约机场
								intent.putExtra("type", "CallcarAirportActivity");
							}
							// isTaxi is only ever set to true here, never cleared, so an earlier
							// taxi order keeps it true.
							if (!orderObject.isNull("carNat")
									&& orderObject.getInt("carNat") == 1) {
								CallcarMainActivity.isTaxi = true;
							}
							// orderPrescptType 0 builds a message without a time; any other value
							// adds orderTime before the addresses.
							if (orderObject.getInt("orderPrescptType") == 0) {
								// 即时
								orderMessage = "您有未完成订单：" + "起点："
										+ orderObject
												.getString("orderStartAddress")
										+ "," + "终点："
										+ orderObject
												.getString("orderEndAddress");
							} else {
								// 预约
								orderMessage = "您有未完成订单：" + "时间："
										+ orderObject.getString("orderTime")
										+ "," + "起点："
										+ orderObject
												.getString("orderStartAddress")
										+ "," + "终点："
										+ orderObject
												.getString("orderEndAddress");
							}
							TLog.logWithTag("TAG", "call***您有未完成订单***r");

							// Closes existing order screens before the new one starts, so only the
							// freshly built one remains.
							if (OrderWaitActivity.waitActivityInstance != null) {
								OrderWaitActivity.waitActivityInstance.finish();
							}
							if (OrderMatchingActivity.instance != null) {
								OrderMatchingActivity.instance.finish();
							}
							// Required because the activity is started from the application
							// context rather than an activity.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);

						} else {

							TLog.logWithTag("TAG", "call***没单，路过***r");
							// With no open order, a waiting screen still on top is closed, since
							// it no longer has an order behind it.
							if (IsForegoundActivity
									.isForeground(mContext,
											"com.pelratix.YCNetCarPassenger.controller.order.activity.OrderWaitActivity")) {
								OrderWaitActivity.waitActivityInstance.finish();
							}

						}

					}
				} else {
					ToastUtils.showTaost(mContext, "网络错误，请检查网络！");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.d("TAG", e.toString());
			}
		}

		/**
		 * Removes one leading U+FEFF so the JSONObject constructor sees '{' first; null and text
		 * without the mark pass through unchanged.
		 */
		String JSONTokener(String in) {
			if (in != null && in.startsWith("\ufeff")) {
				in = in.substring(1);
			}
			return in;
		}
	}

}
