/*
 * Keeps a push socket connection alive for the signed-in passenger and turns the server's pushed
 * frames into app actions. Each start queues a job on one background thread. The job retries the
 * connection until it is up, sends a signed login frame, then installs a listener that decodes
 * each binary frame. Some frames only get a one-byte reply, some restart the call-car screen, and
 * others are broadcast and saved to preferences. When a frame ends early, an order check runs over
 * HTTP and reopens the matching order screen.
 */
package com.pelratix.YCNetCarPassenger.push;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.pelratix.YCNetCarPassenger.base.BaseApplication;
import com.pelratix.YCNetCarPassenger.controller.callcar.activity.CallcarMainActivity;
import com.pelratix.YCNetCarPassenger.controller.callcar.gsonfile.DriverInfoFile;
import com.pelratix.YCNetCarPassenger.controller.callcar.gsonfile.Response;
import com.pelratix.YCNetCarPassenger.controller.order.activity.OrderMatchingActivity;
import com.pelratix.YCNetCarPassenger.controller.order.activity.OrderWaitActivity;
import com.pelratix.YCNetCarPassenger.utils.ApiUtils;
import com.pelratix.YCNetCarPassenger.utils.GsonFrame;
import com.pelratix.YCNetCarPassenger.utils.IsForegoundActivity;
import com.pelratix.YCNetCarPassenger.utils.SPUtil;
import com.pelratix.YCNetCarPassenger.utils.TLog;
import com.pelratix.YCNetCarPassenger.utils.ToastUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs until stopped and returns no binder, so clients talk to it only through the broadcasts and
 * preferences it writes and the activities it starts.
 */
public class PushService extends Service {
	private PushManager pushManager;
	private String phoneNumber;
	private String tokenId;
	private String loginMsg;
	private String passId;
	private PopupWindow popupWindow;
	/**
	 * Head of the most recent pushed frame, overwritten by each frame the listener decodes.
	 */
	short head;
	private List<Activity> activityList = new LinkedList<Activity>();
	// 连接在这条线程上依次进行, 主线程不等连接
	private final ExecutorService starter = Executors.newSingleThreadExecutor();
	@Override
	public void onCreate() {
		super.onCreate();
		TLog.d("push service onCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
			TLog.d("push service onStartCommand");
			// The credentials are loaded only when a passId is stored; otherwise the fields keep
			// their values from any earlier start, or stay null on the first one.
			SharedPreferences preferences = BaseApplication.getAppContext()
					.getSharedPreferences("config", MODE_PRIVATE);
			if (!TextUtils.isEmpty(preferences.getString("passId", ""))) {
				passId = preferences.getString("passId", "");
				tokenId = preferences.getString("tocken", "");
				phoneNumber = preferences.getString("phoneNumber", "");
			}
			// Each onStartCommand queues one more job, and the single-thread executor runs queued
			// jobs one after another, so a second start waits for the first login loop to finish.
			starter.execute(new Runnable() { public void run() {
			pushManager = PushManager.getInstance();
			pushManager.openPush();

			TLog.e("pushService  socket监测   " + pushManager.Connect());
			// Retries every 2 seconds by releasing and dropping the PushManager singleton and opening
			// a new one; once connected, the login frame is sent.
			while (true) {

				if (!pushManager.Connect()) try {// socket没有连接上
					Thread.sleep(2000);
					TLog.e("pushService  socket未连接");
					pushManager.disConnect(); // 释放旧连接器 (每个都占着选择器)
					PushManager.pushManager = null;
					pushManager = PushManager.getInstance();
					pushManager.openPush();
					pushManager.Connect();
				} catch (InterruptedException e) {
					e.printStackTrace();

				}
				if (pushManager.Connect()) {
					TLog.e("pushService  socket连上啦");

					// These are the signed fields, and the login JSON below repeats them with the
					// resulting sign added; any field changed in one place must be changed in the
					// other, or the sign no longer covers the sent values.
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("loginMobile", phoneNumber);
					params.put("appKey", "android");
					params.put("messageFormat", "json");
					params.put("userType", "2");
					params.put("tokenId", tokenId);
					params.put("icu", "0");
					params.put("version", "1.0");

					String sign = ApiUtils.sign(params, "APP_SECRET_PLACEHOLDER");
					// Version is concatenated from the double 1.0, which prints as "1.0" and so
					// matches the signed "version" value.
					loginMsg = " " + "{\"loginMobile\":\"" + phoneNumber
							+ "\",\"appKey\":\"android\",\"messageFormat\":\"json\",\"userType\":\"2\",\"sign\":\""
							+ sign + "\",\"tokenId\":\"" + tokenId + "\""
							+ ",\"icu\":\"0\",\"version\":\"" + 1.0 + "\"}";

					int messageType = 256;
                    /* 发起登录 */
					if ((phoneNumber != null) && !phoneNumber.equals("")) {
						pushManager.sendMsg(messageType,
								0,
								loginMsg);

					}
					break;
				}
			}

		// The listener is attached only after the loop has exited, to whichever instance
		// getInstance returns at that point.
		pushManager = PushManager.getInstance();
		pushManager.setPushEventListener(new PushEventListener() {
			private String info;
			private String json;

			@Override
			public void onPushConnected() {

				TLog.d("service push open");
			}

			@Override
			public void onPushMessageSent() {

			}

			@Override
			public void onPushMessageReceived() {

			}

			@Override
			public void onPushExceptionCaught() {
				TLog.d("onPushExceptionCaught");
			}

			@Override
			public void onPushDisConnected() {
				TLog.d("onPushDisConnected");
			}

			@Override
			public void onPushMessageReceived(final IoSession session, Object message) {
				// Copies the buffer from its current position up to its limit into an array and
				// reads it big-endian as a frame of 1 ignored byte, a 2-byte head, a 2-byte body
				// length, 8 skipped bytes and then the body, a 13-byte header in all.
				final IoBuffer ioBuffer = (IoBuffer) message;
				byte[] b = new byte[ioBuffer.limit()];
				ioBuffer.get(b);
				ByteArrayInputStream bis = new ByteArrayInputStream(b);   //把字节数组包装为输入流
				DataInputStream dis = new DataInputStream(bis);
				try {
					dis.skip(1);
					head = dis.readShort();   //报文头
					short dataLength = dis.readShort();
					dis.skip(8);
					// A length of 20 reads the 20 bytes after the header; a frame shorter than 5
					// bytes ends inside readShort and throws EOFException.
					byte[] dataByte = new byte[dataLength];
					dis.read(dataByte);
					String jsonGet = new String(dataByte, "UTF-8");//服务器返回报文
					// First removes literal backslash-r-backslash-n text, then every backslash, so
					// an escaped body such as {\"a\":\"1\"} becomes {"a":"1"}; a backslash that
					// belongs inside a string value is removed as well.
					String jsonFirst = jsonGet.replace("\\r\\n", "");
					json = jsonFirst.replace("\\", "");
					String headHex = ConvertUtil.short2HexStr(head);
					Log.i("TAG", headHex + "     \thead1");
					// headHex is the hex text of the head; any head containing 8990 is answered with
					// a single 0x01 byte and its body is not parsed as JSON.
					if (headHex.contains("8990")) {
						Log.i("TAG", "8990");
						// The write and its blocking await run on a new thread, so the callback
						// that delivered the frame returns without waiting for the reply to be
						// sent.
						Thread thread = new Thread() {
							@Override
							public void run() {
                                                /* 回应服务端 */
								byte[] bytes = new byte[]{0x01};
								// The reply reuses the received buffer: clear drops the received
								// frame, so only the 0x01 byte goes out.
								ioBuffer.clear();
								ioBuffer.put(bytes);
								ioBuffer.flip();
								session.write(ioBuffer).awaitUninterruptibly();
							}
						};

						thread.start();
					} else {


						TLog.e("Json数据>>  " + json);
						final Gson gson = new Gson();
						// Gson maps the body onto DriverInfoFile; a frame without optionType
						// produces no action beyond logging.
						DriverInfoFile driverInfoFil = gson.fromJson(json,
								DriverInfoFile.class);

						if (driverInfoFil.getOptionType() != null) {

							// Option type "8" is acted on only while a phone number is stored; it
							// sets the "other" flag and restarts the call-car screen.
							if (driverInfoFil.getOptionType().equals("8")) {
								TLog.e("OptionType888\t" + json);
								if ((phoneNumber != null)
										&& !phoneNumber.equals("")) {
									SPUtil spUtil = new SPUtil();
									spUtil.put(getApplicationContext(), "other",
											"other", "other");
									if (CallcarMainActivity.instans != null) {
										// The running instance is finished first, so the new start
										// creates a fresh screen instead of reusing it.
										CallcarMainActivity.instans.finish();
										Intent intent = new Intent(PushService.this,
												CallcarMainActivity.class);
										// NEW_TASK is required because the activity is started
										// from a service context, which has no task of its own.
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(intent);
									} else {
										Intent intent = new Intent(PushService.this,
												CallcarMainActivity.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(intent);
									}
								}
							} else {

								TLog.i("json123  \t" + json);

								Log.d("TAG", "获取推送siji  " + json);
								// Limited to this app's package, so only its own receivers get the
								// raw JSON under the "json" extra.
								Intent intent = new Intent(
										"com.pelratix.NCNetCarPassenger.service");
								intent.setPackage(getPackageName());
								intent.putExtra("json", json);
								sendBroadcast(intent);

								DriverInfoFile driverInfoFil1 = gson.fromJson(json,
										DriverInfoFile.class);
								// Saves only the latest message and option type; each frame
								// overwrites the previous pair.
								SharedPreferences.Editor editor = getSharedPreferences(
										"sp_demo", MODE_PRIVATE).edit();
								editor.putString("msg", driverInfoFil1.getMsg());
								editor.putString("optionType",
										driverInfoFil1.getOptionType());
								TLog.i("json123  \t"
										+ driverInfoFil1.getMsg()
										+ driverInfoFil1.getOptionType());
								editor.commit();
								

							}

						}
						TLog.e("json\t\t为空");
					}
				} catch (Exception e) {
					e.printStackTrace();
					TLog.e("printStackTrace\t\t" + e);
					// The exact string test matches only an EOFException without a message, as
					// readShort throws on a short frame; other errors, such as bad JSON, are only
					// logged.
					if (e.toString().equals("java.io.EOFException")) {

						TLog.e("eeeeeeeeeeeeee");
						new ReconnectionTask().execute(passId);
						
					}
				}
			}

		});
			}});

		// START_STICKY asks the system to recreate the service after it is killed, which calls
		// onStartCommand again and queues a new connect job.
		return START_STICKY;

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// Drops any foreground state and tells listeners of the destroy broadcast before the
		// socket is closed.
		stopForeground(true);
		sendBroadcast(new Intent("com.dbjtech.waiqin.destroy"));
		if (pushManager != null) {
			pushManager.disConnect();
		}

		super.onDestroy();
	}

	/**
	 * Asks the order server whether the passenger still has an order; the background step returns
	 * the raw response text, and onPostExecute on the main thread decides which screen to open.
	 */
	class ReconnectionTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			SharedPreferences preferences = getSharedPreferences("config",
					MODE_PRIVATE);
			String passengerId = "";
			if (!TextUtils.isEmpty(preferences.getString("passId", ""))) {
				passengerId = preferences.getString("passId", "");
			}
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("appKey", "android"));
			pairs.add(new BasicNameValuePair("messageFormat", "json"));
			pairs.add(new BasicNameValuePair("method",
					"passengers.remindPassOrder"));
			pairs.add(new BasicNameValuePair("v", "1.0"));
			// The passId sent is the task argument, the service's stored value.
			pairs.add(new BasicNameValuePair("passId", params[0]));


			// map参数
			HashMap<String, String> maps = new HashMap<String, String>();
			maps.put("appKey", "android");
			maps.put("messageFormat", "json");
			maps.put("v", "1.0");
			maps.put("method", "passengers.remindPassOrder");
			maps.put("passId", passengerId);
			// The sign is computed over a separate map with the same five keys as the request, and
			// its passId is read from preferences again here.
			pairs.add(new BasicNameValuePair("sign", ApiUtils.sign(maps, "APP_SECRET_PLACEHOLDER")));


			return GsonFrame.getData("http://api.ridehail.example:8888", pairs);
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result is reported with a network toast; a result that is not valid JSON is
			// caught at the end and only logged.
			super.onPostExecute(result);
			try {
				if (result != null) {
					Log.d("TAG", "phonerece   " + result);
					// Returns the text without a leading byte-order mark.
					JSONTokener(result);
					JSONObject json = new JSONObject(result);
					JSONArray response = null;
					JSONObject orderObject = null;
					if (!json.isNull("response")) {
						response = json.getJSONArray("response");
						// Only the first response entry is read for orderInfo; an empty array
						// leaves it null for the empty-response branch below.
						if (response.length() != 0) {
							orderObject = response.getJSONObject(0)
									.getJSONObject("orderInfo");
						}
					}
					// Only code "0000" counts as success; any other code shows the order-check
					// failure toast.
					String code = json.getString("code");
					if (code.equals("0000")) {
						if (response == null || response.length() == 0) {
							//没单
							TLog.logWithTag("TAG", "call***没单，路过***r");
							// With no order, the wait screen is closed only when it is in the
							// foreground.
							if (IsForegoundActivity
									.isForeground(
											PushService.this,
											"com.pelratix.YCNetCarPassenger.controller.order.activity.OrderWaitActivity")) {
								OrderWaitActivity.waitActivityInstance.finish();
							}
						} else {
							Intent intent = null;
							// Status 0 means still waiting: a real-time order (type 1) that is not
							// an ordinary car (carBusn not 0) opens the matching screen once it
							// has a seatNumber and the wait screen otherwise; every other waiting
							// order opens the wait screen.
							if (orderObject.getInt("orderStatus") == 0) {//判断是否在等待中

								if (orderObject.getInt("orderType") == 1                        //(可抢单),//实时单
										&& orderObject.getInt("carBusn") != 0) {  //区间车和机场单
									if (!orderObject.isNull("seatNumber")) {  //抢单成功
										intent = new Intent(PushService.this,
												OrderMatchingActivity.class);
										intent.putExtra("seatNumber",
												orderObject.getString("seatNumber"));
										intent.putExtra("singlePrice",
												orderObject.getString("price"));

									} else {//抢单中
										intent = new Intent(PushService.this,
												OrderWaitActivity.class);

									}
								} else {  //可约单
									intent = new Intent(PushService.this,
											OrderWaitActivity.class);
								}
							} else {  //result不为空，不在等待中
								// For any other status, every array entry is read as a driver
								// record, and a missing required key throws JSONException and
								// cancels the screen launch.
								List<Response> resDvd = new ArrayList<Response>();
								for (int i = 0; i < response.length(); i++) {
									JSONObject res = response
											.getJSONObject(i);
									Response resDvdInfo = new Response();
									resDvdInfo.setName(res.getString("name"));
									resDvdInfo.setLoginMobile(res
											.getString("loginMobile"));
									resDvdInfo.setPlateNum(res
											.getString("plateNum"));

									if(!res.isNull("imgAvator")){
										resDvdInfo.setImgAvator(res
												.getString("imgAvator"));
									}
									resDvdInfo.setDriverId(res
											.getString("driverId"));
									resDvdInfo.setCasherNum(res
											.getString("casherNum"));
									resDvdInfo.setPlateColor(res
											.getString("carColor"));
									resDvdInfo.setBrand(res.getString("brand"));
									// The driver's rating comes from the "level" key and is stored
									// as a double average star value.
									resDvdInfo.setAvgEvalStar(res.getDouble("level"));
									resDvdInfo.setTripStatus(res
											.getString("tripStatus"));
									resDvd.add(resDvdInfo);
								}
								intent = new Intent(PushService.this,
										OrderWaitActivity.class);
								intent.putExtra("checkCode","checkCode");
								// The ArrayList is passed as a Serializable extra, so each
								// Response in it must be serializable as well.
								intent.putExtra("resDvdInfo",(Serializable) resDvd);
							}

							// Extra types are mixed: carType, orderType, endLat and endLon go in
							// as strings, while orderPrescptType, orderStatus, startLat and
							// startLon keep their numeric types, so each receiver must read them
							// with the matching getter. For example, carType 3 becomes "3".
							intent.putExtra("carType",
									orderObject.getInt("carType") + "");// 车型
							intent.putExtra("orderId",
									orderObject.getString("orderId"));
							intent.putExtra("orderPrescptType",
									orderObject.getInt("orderPrescptType"));
							intent.putExtra("orderType",
									orderObject.getInt("orderType") + "");
							TLog.e("callcarmain  orderType1"+orderObject.getInt("orderType"));
							intent.putExtra("orderStatus",
									orderObject.getInt("orderStatus"));
							intent.putExtra("startString",
									orderObject.getString("orderStartAddress"));
							intent.putExtra("startLat",
									orderObject.getDouble("orderStartLat"));
							intent.putExtra("startLon",
									orderObject.getDouble("orderStartLng"));
							intent.putExtra("terminiString",
									orderObject.getString("orderEndAddress"));
							intent.putExtra("endLat",
									orderObject.getDouble("orderEndLat") + "");
							intent.putExtra("endLon",
									orderObject.getDouble("orderEndLng") + "");
							intent.putExtra("orderTime", orderObject.getString("orderTime") + "");
							//添加string
							if (orderObject.getInt("carBusn") == 0) {
								intent.putExtra("type", "CallcarMainActivity");
							} else if (orderObject.getInt("carBusn") == 1) {
								intent.putExtra("type",
										"CallcarIntercityActivity");
							} else if (orderObject.getInt("carBusn") == 2) {
								intent.putExtra("type",
										"CallcarAirportActivity");
							}
							// Sets the shared taxi flag only when carNat is 1; it is never cleared
							// here.
							if(!orderObject.isNull("carNat")){
								if (orderObject.getInt("carNat") == 1) {
									CallcarMainActivity.isTaxi=true;
								}
							}

							String msg = "";
							if (orderObject.getInt("orderPrescptType") == 0) {
								msg = "您有未完成订单：" + "起点："
										+ orderObject.getString("orderStartAddress")
										+ ",终点："
										+ orderObject.getString("orderEndAddress");
							} else {
								msg = "您有未完成订单："
										+ "时间：" + orderObject.getString("orderTime")
										+ ",起点："
										+ orderObject.getString("orderStartAddress")
										+ ",终点："
										+ orderObject.getString("orderEndAddress");
							}
							TLog.logWithTag("TAG", "call***您有未完成订单***r");
							// Any open wait or matching screen is finished before the new one
							// starts, so only one order screen stays on top.
							if(OrderWaitActivity.waitActivityInstance != null){
								OrderWaitActivity.waitActivityInstance.finish();
							}
							if(OrderMatchingActivity.instance != null){
								OrderMatchingActivity.instance.finish();
							}
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}

					} else {
						// A response code other than "0000" shows a different toast from the
						// null-result case below.
						ToastUtils.showTaost(PushService.this,
								"网络错误，检查订单失败！");
					}
				} else {
					ToastUtils.showTaost(PushService.this,
							"网络错误，请检查网络！");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.d("TAG", e.toString());
			}
		}
		/**
		 * Strips the U+FEFF mark that some servers put before a JSON body, which would otherwise
		 * make the JSONObject parse fail.
		 */
		String JSONTokener(String in) {
			if (in != null && in.startsWith("\ufeff")) {
				in = in.substring(1);
			}
			return in;
		}

	}
}
