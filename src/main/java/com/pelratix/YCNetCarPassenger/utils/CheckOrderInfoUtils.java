/*
 * Asks the server whether the passenger has an unfinished order and, if so, reopens the right
 * order screen. ReconnectionTask sends a signed passengers.remindPassOrder request on a background
 * thread. Back on the UI thread it parses the reply, picks OrderMatchingActivity or
 * OrderWaitActivity and fills the intent with the order details. Both phases read the outer
 * mContext field, so it must be set before the task is executed. Any open OrderWaitActivity or
 * OrderMatchingActivity is finished before the new screen starts, and an empty success reply
 * closes a wait screen that is in the foreground.
 */
package com.pelratix.YCNetCarPassenger.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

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

public class CheckOrderInfoUtils {
	/**
	 * Used for preferences, toasts and starting activities in both phases of ReconnectionTask, so
	 * it must be non-null before execute.
	 */
	public Context mContext;
	
	/**
	 * Takes one argument, the passenger id. doInBackground runs off the UI thread and
	 * onPostExecute runs on it.
	 */
	public class ReconnectionTask extends AsyncTask<String, Void, String> {
		
		@Override
		protected String doInBackground(String... paramPaths) {
			SharedPreferences mSharedPreferences=mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
			// Both stay empty when no passId is stored, and the request then carries an empty
			// tokenId.
			String passIdr="",tockenr="";
			
			//处理sharedpreference
			if(!TextUtils.isEmpty(mSharedPreferences.getString("passId", ""))){
				passIdr=mSharedPreferences.getString("passId", "");
				tockenr=mSharedPreferences.getString("tocken", "");
				
			}
			// 1、第一步组装的Gerdata
			List<NameValuePair> argus = new ArrayList<NameValuePair>();
			// 公共参数
			argus.add(new BasicNameValuePair("appKey", Constant.APPKEY));
			// 数据交换格式
			argus.add(new BasicNameValuePair("messageFormat", Constant.MESSAGEFORMAT));
			// API服务方法名.填：方法名
			argus.add(new BasicNameValuePair("method", "passengers.remindPassOrder"));
			// API协议版本
			argus.add(new BasicNameValuePair("v", Constant.V));
			// The sent passId comes from the execute argument, while the signature map below uses
			// the stored passId. The two match only when the caller passes the stored value.
			argus.add(new BasicNameValuePair("passId", paramPaths[0]));
			argus.add(new BasicNameValuePair("tokenId", tockenr));

			// 第二步创建签名的MAP
			HashMap<String, String> maps = new HashMap<String, String>();
			// The signing map repeats every sent parameter except sign itself.
			maps.put("appKey", Constant.APPKEY);
			// 数据交换格式.填：json, xml
			maps.put("messageFormat", Constant.MESSAGEFORMAT);
			// API协议版本.填：1.0
			maps.put("v", Constant.V);
			// API服务方法名.填：方法名
			maps.put("method", "passengers.remindPassOrder");
			maps.put("passId",passIdr);
			maps.put("tokenId",tockenr);
			
			// 签名
			argus.add(new BasicNameValuePair("sign", ApiUtils.sign(maps, "YOUR_APP_SECRET")));
			// Returns the raw reply from GsonFrame.getData, and onPostExecute treats null as a
			// network failure.
			return GsonFrame.getData(Constant.HOST, argus);
		}
		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			try {
				if (s!=null) {
					Response dvInfo = null;
					Log.d("TAG", "networkrece   "+s);
					JSONTokener(s);
					// A reply that is not valid JSON throws here and ends in the catch block, with
					// no screen and no toast.
					JSONObject jsonObject = new JSONObject(s);
					JSONArray jsonArray = null;
					JSONObject  jsonOrder = null;
					if (!jsonObject.isNull("response")) {
						jsonArray = jsonObject.getJSONArray("response");
						if (jsonArray.length() != 0) {
							// All order fields are read from the first element's orderInfo, and a
							// missing orderInfo throws JSONException.
							jsonOrder=jsonArray.getJSONObject(0).getJSONObject("orderInfo");
						}
					}
					// Only code "0000" counts as success; any other code shows the failure toast.
					if (jsonObject.getString("code").equals(Constant.CODE)) {
						if (jsonArray != null && jsonArray.length() != 0) {
							Intent intent ;
							// With orderStatus 0 the code only chooses the target screen. Any
							// other value also parses driver fields from every element of the
							// array.
							if (jsonOrder.getInt("orderStatus")==0) {
								// Example: orderType 1, carBusn 1 and a non-null seatNumber "2"
								// open OrderMatchingActivity with seatNumber and singlePrice. The
								// same order with carBusn 0 opens OrderWaitActivity instead.
								if (jsonOrder.getInt("orderType") == 1 &&jsonOrder.getInt("carBusn") != 0) {
									//拼成功
									if (!jsonOrder.isNull("seatNumber")) {
										//匹配到车了,但没有司机信息
										intent = new Intent(mContext, OrderMatchingActivity.class);
										intent.putExtra("seatNumber", jsonOrder.getString("seatNumber"));
										intent.putExtra("singlePrice",jsonOrder.getString("price"));
									}else{//没有车,并且没有司机信息
										intent = new Intent(mContext, OrderWaitActivity.class);
									}	
								}else{//并且没有司机信息
									intent = new Intent(mContext, OrderWaitActivity.class);
								}
							}else{
								List<Response> resDvdInfo = new ArrayList<Response>();
								//有司机信息,并且还要把司机信息带到等待页面
								for (int i = 0; i < jsonArray.length(); i++) {
									// Each element must carry name, loginMobile, plateNum,
									// driverId, casherNum, carColor, brand, level and tripStatus,
									// and one missing key throws and cancels navigation. Only
									// imgAvator is optional.
									JSONObject jsinfo = jsonArray.getJSONObject(i);
									dvInfo = new Response();
									dvInfo.setName(jsinfo.getString("name"));
									dvInfo.setLoginMobile(jsinfo.getString("loginMobile"));
									dvInfo.setPlateNum(jsinfo.getString("plateNum"));
									if (!jsinfo.isNull("imgAvator")) {
										dvInfo.setImgAvator(jsinfo.getString("imgAvator"));
									}
									dvInfo.setDriverId(jsinfo.getString("driverId"));
									dvInfo.setCasherNum(jsinfo.getString("casherNum"));
									dvInfo.setPlateColor(jsinfo.getString("carColor"));
									dvInfo.setBrand(jsinfo.getString("brand"));
									dvInfo.setAvgEvalStar(jsinfo.getDouble("level"));
									dvInfo.setTripStatus(jsinfo.getString("tripStatus"));
									resDvdInfo.add(dvInfo);
								}
								intent = new Intent(mContext, OrderWaitActivity.class);
								intent.putExtra("checkCode", "checkCode");
								// The list is passed as a Serializable extra, so its Response
								// elements are serialized along with it.
								intent.putExtra("resDvdInfo", (Serializable) resDvdInfo);
							}
							// The extras use different types. carType, orderType, endLat, endLon
							// and orderTime are strings, orderPrescptType and orderStatus are
							// ints, and startLat and startLon are doubles, so readers must use the
							// matching getter.
							intent.putExtra("carType", jsonOrder.getInt("carType")+"");
							intent.putExtra("orderId", jsonOrder.getString("orderId"));
							intent.putExtra("orderPrescptType", jsonOrder.getInt("orderPrescptType"));
							intent.putExtra("orderType", jsonOrder.getInt("orderType")+"");
							TLog.e("callcarmain  orderType1"+jsonOrder.getInt("orderType"));
							intent.putExtra("orderStatus", jsonOrder.getInt("orderStatus"));
							intent.putExtra("startString", jsonOrder.getString("orderStartAddress"));
							intent.putExtra("startLat", jsonOrder.getDouble("orderStartLat"));
							intent.putExtra("startLon", jsonOrder.getDouble("orderStartLng"));
							intent.putExtra("terminiString",jsonOrder.getString("orderEndAddress"));
							intent.putExtra("endLat", jsonOrder.getDouble("orderEndLat")+"");
							intent.putExtra("endLon", jsonOrder.getDouble("orderEndLng")+"");
							intent.putExtra("orderTime", jsonOrder.getString("orderTime")+"");
							// carBusn 0, 1 and 2 map to the three type names; any other value
							// leaves type unset.
							if (jsonOrder.getInt("carBusn")==0) {
								intent.putExtra("type", "CallcarMainActivity");
							}else if (jsonOrder.getInt("carBusn")==1) {
								intent.putExtra("type", "CallcarIntercityActivity");
							}else if (jsonOrder.getInt("carBusn")==2) {
								intent.putExtra("type", "CallcarAirportActivity");
							}
							if (!jsonOrder.isNull("carNat")&&jsonOrder.getInt("carNat")==1) {
								// This only ever sets the flag to true; a later order without
								// carNat 1 leaves the static flag as it was.
								CallcarMainActivity.isTaxi=true;
							}
							String noticeText ;
							if(jsonOrder.getInt("orderPrescptType") == 0){
								noticeText ="您有未完成订单："+"起点："+jsonOrder.getString("orderStartAddress")+",终点："+jsonOrder.getString("orderEndAddress");
							}else {
								noticeText ="您有未完成订单："+"时间："+jsonOrder.getString("orderTime")+",起点："+jsonOrder.getString("orderStartAddress")+",终点："+jsonOrder.getString("orderEndAddress");
							}
							TLog.logWithTag("TAG", "r***您有未完成订单***r");
							// Open order screens are closed first so the new start does not stack
							// a second copy on top of one.
							if (OrderWaitActivity.waitActivityInstance!=null) {
								OrderWaitActivity.waitActivityInstance.finish();
							}
							if (OrderMatchingActivity.instance!= null) {
								OrderMatchingActivity.instance.finish();
							}
							// Needed because mContext may not be an Activity, and starting an
							// activity from such a context requires a new task.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
						} else {
							TLog.logWithTag("TAG", "rece***没单，路过***r");
							// On success with an empty response list, a wait screen left in the
							// foreground is closed.
							if (IsForegoundActivity.isForeground(mContext,"com.pelratix.YCNetCarPassenger.controller.order.activity.OrderWaitActivity")) {
								OrderWaitActivity.waitActivityInstance.finish();
							}
							
						}
					}else {
						ToastUtils.showTaost(mContext, "网络错误，检查订单失败！");
					}
				}else {
					ToastUtils.showTaost(mContext, "网络错误，检查订单失败！");
				}
			} catch (JSONException e) {
				// JSON errors are only logged; the user sees no toast.
				e.printStackTrace();
				Log.d("TAG", e.toString());
			}
		}
		/**
		 * Returns the input without a leading U+FEFF byte order mark; null and other strings pass
		 * through unchanged.
		 */
		String JSONTokener(String in) {
			// consume an optional byte order mark (BOM) if it exists
			if (in != null && in.startsWith("\ufeff")) {
				in = in.substring(1);
			}
			return in;
		}
	}
}
