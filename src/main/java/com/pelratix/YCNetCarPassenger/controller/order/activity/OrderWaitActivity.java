/*
 * Shows a passenger's order from the wait for a driver through pickup and the trip: a map with the
 * planned driving route, a pager of driver cards, a menu popup that changes with the trip stage,
 * and dialogs for cancelling, asking for help and sharing. Status changes reach the screen three
 * ways: pushes handled by MsgReceiver, server polls in getOrderTpye (after the 8-second timer and
 * on each location fix), and intent extras read by reconnectionDriverInfo. Each path sets the
 * title, swaps the popup through initPopup and, once the trip completes, forwards orderId,
 * driverInfo and cashernum to a payment or comment screen and finishes. Handler message 1 polls
 * the driver position every 5 seconds and animates a car marker; message 2 shows a wait-timeout
 * dialog. initView must run before initListener, initMap and init, since they use the views it
 * looks up.
 */
package com.pelratix.YCNetCarPassenger.controller.order.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.OnMapScreenShotListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.pelratix.YCNetCarPassenger.Manifest;
import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.base.ActivityCollector;
import com.pelratix.YCNetCarPassenger.base.BaseActivity;
import com.pelratix.YCNetCarPassenger.base.BaseApplication;
import com.pelratix.YCNetCarPassenger.bean.DriverPositionFile;
import com.pelratix.YCNetCarPassenger.bean.OrderStatueBean;
import com.pelratix.YCNetCarPassenger.bean.TripSutas;
import com.pelratix.YCNetCarPassenger.controller.assist.activity.AssistActivity;
import com.pelratix.YCNetCarPassenger.controller.callcar.gsonfile.CallHelpFile;
import com.pelratix.YCNetCarPassenger.controller.callcar.gsonfile.CarPointFile;
import com.pelratix.YCNetCarPassenger.controller.callcar.gsonfile.DriverInfoFile;
import com.pelratix.YCNetCarPassenger.controller.callcar.gsonfile.NoPayDetailFile;
import com.pelratix.YCNetCarPassenger.controller.callcar.gsonfile.Response;
import com.pelratix.YCNetCarPassenger.controller.journey.activity.ComplainActivity;
import com.pelratix.YCNetCarPassenger.controller.journey.activity.UrgencyLinkmanActivity;
import com.pelratix.YCNetCarPassenger.controller.order.model.Route;
import com.pelratix.YCNetCarPassenger.push.PushManager;
import com.pelratix.YCNetCarPassenger.utils.ApiUtils;
import com.pelratix.YCNetCarPassenger.utils.CallPermission;
import com.pelratix.YCNetCarPassenger.utils.GsonFrame;
import com.pelratix.YCNetCarPassenger.utils.HttpUtil;
import com.pelratix.YCNetCarPassenger.utils.SPUtil;
import com.pelratix.YCNetCarPassenger.utils.TLog;
import com.pelratix.YCNetCarPassenger.utils.ToastUtils;
import com.pelratix.YCNetCarPassenger.view.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 类描述：等待派车
 */
public class OrderWaitActivity extends BaseActivity implements
		OnClickListener, LocationSource,
		RouteSearch.OnRouteSearchListener, OnMapScreenShotListener,
		OnPageChangeListener, AMapLocationListener {
	/**
	 * Holds at most the two latest driver positions. GetDriverPositionTask appends until there are
	 * two, then shifts index 1 into index 0 and stores the newest fix at index 1, so initRoadData
	 * animates the last leg.
	 */
	private List<LatLng> latLngList = new ArrayList<LatLng>();// 经纬度集合
	private MarkerOptions markerOptions;
	/**
	 * The title text also works as state: onKeyDown checks whether it contains the on-the-way text
	 * to decide whether the back key opens the cancel dialog.
	 */
	private TextView title;// 繁忙界面
	private AMap aMap;
	private MapView mMapView;
	private LinearLayout mVpLayout;
	/**
	 * Start point set by init; the pickup branches of getOrderTpye place the car marker here the
	 * first time they run.
	 */
	private LatLng latLng;
	private String address;
	private LatLng endLatLng;
	private Marker marker;
	/**
	 * Wraps the same driverInfo list object, so entries added or removed later appear after
	 * notifyDataSetChanged or setAdapter.
	 */
	private VpAdapter adapter;
	private ViewPager vp;
	private RequestParams params;
	/**
	 * Menu item views of the three popup layouts; find binds only the group that belongs to the
	 * layout being inflated.
	 */
	private LinearLayout pop1_item1, pop1_item2, pop2_item1, pop2_item2, pop2_item3, pop2_item4, pop3_item1,
			pop3_item2, pop3_item3, pop3_item4;
	/**
	 * popupWindow is replaced on every initPopup call, and onStop and several push branches
	 * dismiss the current one; sharePopupWindow holds the share sheet.
	 */
	private PopupWindow popupWindow,sharePopupWindow;
	private TextView termini, start;
	private LinearLayout orderinfo, timer;
	private CircleImageView smartCall;
	private View pView;
	private TextView more;
	private ImageView back;
	private Chronometer chronometer;
	// 延迟时间
	private static final int TIME_INTERVAL = 100;
	// 偏移距离
	private static final double DISTANCE = 0.00001;
	private String imgAvator,name;
	private CircleImageView circleImageView;
	private TextView driverName, driverCarId, drivercarModel, driverCarColor,
			driverCarBrand, driverCarScore;
	private RatingBar ratingBar;
	/**
	 * Dot that was last made green, so onPageSelected can turn it back to gray.
	 */
	private Button mPreSelectedBt;// 之前选中的button
	/**
	 * Static handle to the live activity; onCreate sets it and onDestroy clears it to null.
	 */
	public static OrderWaitActivity waitActivityInstance;
	// 定位当前位置并设定起点
	private LocationSource.OnLocationChangedListener mListener;
	private AMapLocationClient mLocationClient;
	private AMapLocationClientOption mLocationOption;
	/**
	 * The location client that activate creates and that deactivate and onDestroy shut down; null
	 * means no updates are running.
	 */
	private AMapLocationClient mlocationClient;
	/**
	 * Counts status-5 pushes received.
	 */
	private int commitSize;
	private SPUtil spUtil = new SPUtil();
	/**
	 * driverSize is refreshed from driverInfo after reconnection and after a driver-assigned push;
	 * the status-5 push leaves this screen only while it equals 1. icu is taken from the driver
	 * push and sent with a pickup cancel.
	 */
	private int driverSize, icu;
	private String type;
	private String optionType;
	/**
	 * These gate the two sleeps in the onCreate timer thread and are cleared whenever the screen
	 * moves on or stops.
	 */
	private boolean orderTripStatute = true, orderTripStat = true;
	/**
	 * Drivers shown in the pager; the same list is passed on as a Serializable extra to the
	 * payment or comment screen.
	 */
	private List<Response> driverInfo;
	/**
	 * One shared object that getOrderTpye fills with driver details the first time it finds
	 * driverInfo empty.
	 */
	private Response response = new Response();
	private PushManager pushManager;
	private MsgReceiver msgReceiver;
	/**
	 * passId and tokenId are reloaded from the config preferences in onResume and are used to sign
	 * the task requests.
	 */
	private String passId, tokenId, orderId, casherNum;
	/**
	 * List delivered in the resDvdInfo extra; getOrdertpy and reconnectionDriverInfo read the
	 * cashier number and trip status of its first entry.
	 */
	private ArrayList<Response> listObj;
	private IWXAPI api;
	private Intent assistIntent;
	private double startLat, startLon, endLat, endLon;
	private String plateNum, brand, plateColor, carType, carNat;
	/**
	 * stuts is compared only with "2" in getOrderTpye, where it forces the completed-trip branch.
	 */
	private String nickName, loginMobile, tripStatus,stuts;
	private Double avgEvalStar;
	/**
	 * Last successful location fix; activate centers the camera on it, which is 0,0 before any fix
	 * arrives.
	 */
	private double lat, lon;
	private SharedPreferences sp;
	CallPermission callPermission = new CallPermission();
	private String savedMsg;
	/**
	 * Receives the messages posted by the onCreate timer thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg1 123 triggers one poll of the passenger's ongoing order; a message carrying arg2
			// 456 leads to no action.
			if (msg.arg1 == 123) {
				getOrderTpye();
			} else if (msg.arg2 == 456) {
			}
		}
	};
	private String carModel;
	private String assetsCacheFile;
	private String phoneNumber = "";
	private String driverId;
	/**
	 * Cleared by init once the first route has been requested.
	 */
	private boolean firstRoute = true;
	/**
	 * Last optionType received by push. It starts as "-1", which matches no status, and
	 * getOrdertpy and the no-order branch of getOrderTpye also consult it.
	 */
	private String checkStatuString = "-1";
	/**
	 * Keeps the driver push only when the serveType extra is non-empty.
	 */
	DriverInfoFile driverInfoFiledaijia;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers with the WeChat SDK so WxShare can send requests through api.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");
		TLog.e("wait   onCreateonCreateonCreate");

		// The receiver gets the push JSON, and registering it with the JPush permission limits
		// senders to apps that hold it; onDestroy unregisters it.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.pelratix.NCNetCarPassenger.service");
		msgReceiver = new MsgReceiver();
		registerReceiver(msgReceiver, intentFilter, Manifest.permission.JPUSH_MESSAGE, null);
		setContentView(R.layout.order_wait);
		mMapView = (MapView) findViewById(R.id.order_wait_map);
		TextView service_tv = (TextView) findViewById(R.id.service_tv);
		assistIntent = new Intent(OrderWaitActivity.this,
				AssistActivity.class);

		// MapView must get onCreate with the saved state before initMap calls getMap.
		mMapView.onCreate(savedInstanceState);
		driverInfo = new ArrayList<Response>();// 司机集合
		// The adapter is created on the empty list here and attached to the pager only once
		// drivers exist.
		adapter = new VpAdapter(this, driverInfo);
		type = getIntent().getStringExtra("type");
		title = (TextView) findViewById(R.id.order_wait_title);
		// A non-empty serveType switches the title to waiting-for-answer wording; otherwise it
		// reads waiting for dispatch.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("serveType"))) {
			title.setText("等待应答");
			service_tv.setText("正在为您联系司机");
		}else{
			title.setText("等待派车");
		}
		orderId = getIntent().getStringExtra("orderId");
		// Starts the 5-second driver-position loop. The message is handled after onCreate returns,
		// so the views found below already exist.
		handler.sendEmptyMessage(1);
		waitActivityInstance = this;
		initView();
		orderinfo.setVisibility(View.VISIBLE);
		vp.setVisibility(View.GONE);
		smartCall.setVisibility(View.GONE);
		initListener();
		initMap();
		init();
		// Runs after init because it dismisses the popup init built and replaces it to match the
		// restored trip status.
		reconnectionDriverInfo();
		pushManager = new PushManager();
		pushManager.Connect();
		// Copies the app icon from assets to external storage once; showJourneyShare later uses
		// that file as its share image.
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/p2Name.png");
		if (!file.exists()) {
			assetsCacheFile = getAssetsCacheFile(this, "iconapp.png");
			saveBitmap(file2Bitmap());
		}

		// After 8 s this posts one order-status poll through mHandler, then after another 15 s
		// posts a message that leads to no action. Each flag is read only before its sleep, so
		// clearing it during the sleep does not stop the message that follows.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (orderTripStatute) {
					SystemClock.sleep(8 * 1000);
					Message message = new Message();
					message.arg1 = 123;
					mHandler.sendMessage(message);
				}

				if (orderTripStat) {
					SystemClock.sleep(15 * 1000);
					Message message = new Message();
					message.arg2 = 456;
					mHandler.sendMessage(message);
				}
			}
		}).start();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reads msg with a default of "0" and optionType with a default of null from the sp_demo
		// preferences.
		SharedPreferences sp = getSharedPreferences("sp_demo", Context.MODE_PRIVATE);
		savedMsg = sp.getString("msg", "0");
		optionType = sp.getString("optionType", null);
		Log.e("match1  json  ", savedMsg + optionType);
		if(savedMsg.equals("0000")){
			Log.e("TAG123456","");
		}
	}

	/**
	 * 测试推送
	 * @param optionType
	 */
	private void getOrdertpy(String optionType) {
		// 执行定时请求订单状态的接口
		new GetDriverPositionTask().execute();
		Log.e("TAG12345", "");
		// Statuses 0, 5 and 6 all show the pickup title and menu; 5 and 6 also hide the timer.
		if (optionType.equals("0")) {
			title.setText("等待接驾");
			initPopup(R.layout.order_wait_popup2);
		} else if (optionType.equals("5")) {
			timer.setVisibility(View.GONE);
			title.setText("等待接驾");
			initPopup(R.layout.order_wait_popup2);
		} else if (optionType.equals("6")) {
			timer.setVisibility(View.GONE);
			title.setText("等待接驾");
			initPopup(R.layout.order_wait_popup2);
		} else if (optionType.equals("1")) {// 正在路上
			// 执行定时定位司机的接口
			new GetDriverPositionTask().execute();
			timer.setVisibility(View.GONE);
			title.setText("正在路上");
			smartCall.setVisibility(View.VISIBLE);
			initPopup(R.layout.order_wait_popup3);
		}else if(optionType.equals("2")  || checkStatuString.equals("5")){
				timer.setVisibility(View.GONE);
				initPopup(R.layout.order_wait_popup3);
				smartCall.setVisibility(View.VISIBLE);
				Intent nextIntent = null;
				if (getIntent().getStringExtra("type") != null) {
					Log.e("TAGCallcarMainActivity",
							getIntent().getStringExtra("type"));
					if (getIntent().getStringExtra("type").equals(
							"CallcarMainActivity")) {
						String carNat = getIntent().getStringExtra("carNat");
						nextIntent = new Intent(OrderWaitActivity.this,
								OrderNoPayActivity.class);
						nextIntent.putExtra("carNat", carNat);
					} else {
						nextIntent = new Intent(OrderWaitActivity.this,
								OrderCommentAcitvity.class);
					}
				}
				nextIntent.putExtra("orderId", orderId);
				nextIntent.putExtra("driverInfo", (Serializable) driverInfo);
				nextIntent.putExtra("cashernum", listObj.get(0).getCasherNum());
				// Clearing both flags keeps the timer thread from posting its next message once
				// this screen is left.
				orderTripStatute = false;
				orderTripStat = false;
				startActivity(nextIntent);
				overridePendingTransition(R.anim.activity_enter,
						R.anim.activity_exit);
				finish();
		
		}  else {
			title.setText("正在路上");
			Toast.makeText(OrderWaitActivity.this, "正在路上", Toast.LENGTH_SHORT).show();
			initPopup(R.layout.order_wait_popup3);
			smartCall.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 根据orderId取出订单行程状态信息
	 */
	protected void getOrderStatus(String orderId) {
		// Asks order.getTripStatus for the given order; both outcomes are only logged.
		RequestParams requestParams = new RequestParams();
		requestParams.put("appKey", "android");
		requestParams.put("messageFormat", "json");
		requestParams.put("v", "1.0");
		requestParams.put("method", "order.getTripStatus");
		requestParams.put("orderId", orderId);
		// Unlike the signed AsyncTask requests, these HttpUtil posts carry no sign parameter.
		HttpUtil.post("http://api.carservice.example:8888", requestParams,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable error) {
						Log.e("TAGarg0", "getOrderStatusonFailure" + error);
					}

					@Override
					public void onSuccess(String content) {
						Log.e("TAGarg0", "getOrderStatusonSuccess" + content);
					}
				});
	}

	/**
	 * 根据passId 判断乘客是否有正在进行中的订单
	 */
	protected void getOrderTpye() {
		// Writes the current passId into the Login preferences before reading it back; the request
		// then uses the stored passId and tocken values, falling back to "defaultValue".
		spUtil.put(BaseApplication.getAppContext(), "Login", "passId",passId);
		Log.i("info", "login"+spUtil.get(BaseApplication.getAppContext(), "Login", "passId", "defaultValue").toString());
		Log.i("info", "login"+spUtil.get(BaseApplication.getAppContext(), "Login", "tocken", "defaultValue").toString());
		RequestParams requestParams = new RequestParams();
		requestParams.put("appKey", "android");
		requestParams.put("messageFormat", "json");
		requestParams.put("v", "1.0");
		requestParams.put("method", "passengers.remindPassOrder");
		requestParams.put("passId", spUtil.get(BaseApplication.getAppContext(), "Login", "passId", "defaultValue").toString());
		requestParams.put("tokenId",
				spUtil.get(BaseApplication.getAppContext(), "Login", "tocken", "defaultValue").toString());
		HttpUtil.post("http://api.carservice.example:8888", requestParams,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable error) {
					}

					@Override
					public void onSuccess(String content) {
						Log.e("TAGarg0", "onsuccess");
						Log.e("TAGarg0", "arg0" + content);
						Gson gson = new Gson();

						// remindPassOrder answers with the passenger's ongoing orders; only the
						// first entry of the response list is read.
						OrderStatueBean orderStatueBean = gson.fromJson(content,
								OrderStatueBean.class);
						if (orderStatueBean.getResponse() != null
								&& !orderStatueBean.getResponse().equals("")) {
							// The server's orderId replaces the one from the intent, and later
							// extras and requests use it.
							orderId = orderStatueBean.getResponse().get(0)
									.getOrderInfo().getOrderId();
							orderId = orderStatueBean.getResponse().get(0)
									.getOrderInfo().getOrderId();
							Log.e("TAGarg0", "orderId" + orderId);
							// Only an order status of 1 updates the screen; any other status
							// leaves it unchanged.
							if(orderStatueBean.getResponse().get(0)
									.getOrderInfo().getOrderStatus() == 1){
							// Stored in the field so that a later poll with no ongoing order can
							// check whether the trip had been under way.
							tripStatuss = orderStatueBean.getResponse().get(0)
									.getTripStatus();
							Log.e("TAGarg0", "tripStatussqqqqqqqqqqqq"
									+ tripStatuss);
							
							// Fills the driver card only once: when driverInfo is empty it copies
							// the first entry into the shared response object and swaps the order
							// info and timer for the pager.
							if(driverInfo.size()==0){
								driverId = orderStatueBean.getResponse().get(0).getDriverId();
								int icu = orderStatueBean.getResponse().get(0).getIcu();
								String name = orderStatueBean.getResponse().get(0).getName();
								String casherNum = orderStatueBean.getResponse().get(0).getCasherNum();	
								String driverId = orderStatueBean.getResponse().get(0).getDriverId();
								String nickName = orderStatueBean.getResponse().get(0).getName();
								String imgAvator = orderStatueBean.getResponse().get(0).getImgAvator();
								String loginMobile = orderStatueBean.getResponse().get(0).getLoginMobile();
								Double avgEvalStar = orderStatueBean.getResponse().get(0).getLevel();
								String plateNum = orderStatueBean.getResponse().get(0).getPlateNum();
								String brand = orderStatueBean.getResponse().get(0).getBrand();
								String plateColor = orderStatueBean.getResponse().get(0).getCarColor();
								String carType = orderStatueBean.getResponse().get(0).getOrderInfo().getCarType()+"";
								String carNat = orderStatueBean.getResponse().get(0).getOrderInfo().getCarNat()+"";
								response.setTripStatus(tripStatuss);
								response.setIcu(icu);
								response.setName(name);
								response.setCasherNum(casherNum);
								response.setDriverId(driverId);
								response.setNickName(nickName);
								response.setImgAvator(imgAvator);
								response.setLoginMobile(loginMobile);
								response.setAvgEvalStar(avgEvalStar);
								response.setPlateNum(plateNum);
								response.setBrand(brand);
								response.setPlateColor(plateColor);
								response.setCarType(carType);
								response.setCarNat(carNat);
							   driverInfo.add(response);
							vp.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							orderinfo.setVisibility(View.GONE);
							timer.setVisibility(View.GONE);
							vp.setVisibility(View.VISIBLE);
							}
							// A driver is known, so the pending wait-timeout dialog is cancelled.
							handler.removeMessages(2);
							// Statuses 0, 5 and 6 mean waiting for pickup. flagA is 1 only on the
							// first such poll, so the map is cleared and the marker drawn once;
							// flagA++ keeps later polls from redrawing.
							if (orderStatueBean.getResponse().get(0)
									.getTripStatus().equals("0")) {
								title.setText("等待接驾");
								// Example: first poll with status 0 has flagA 1, clears the map
								// and draws at latLng, then flagA becomes 2 and later polls skip
								// the redraw.
								if (flagA == 1) {
									aMap.clear();
									// 司机位置
									drawMarker(latLng);

								}
								timer.setVisibility(View.GONE);
								
								initPopup(R.layout.order_wait_popup2);
								flagA++;
								
								Log.e("TAGarg0", "onsuccess000");

							} else if (orderStatueBean.getResponse().get(0)
									.getTripStatus().equals("5")) {
								
								timer.setVisibility(View.GONE);
								title.setText("等待接驾");
								if (flagA == 1) {
									aMap.clear();
									// 司机位置
									drawMarker(latLng);

								}
								Log.e("TAGarg0", "onsuccess5555555555");
								initPopup(R.layout.order_wait_popup2);
								flagA++;
								

							} else if (orderStatueBean.getResponse().get(0)
									.getTripStatus().equals("6")) {
								timer.setVisibility(View.GONE);
								title.setText("等待接驾");
								if (flagA == 1) {
									aMap.clear();
									// 司机位置
									drawMarker(latLng);

								}
								Log.e("TAGarg0", "onsuccess666666666");
								initPopup(R.layout.order_wait_popup2);
								flagA++;
								

							} else if (orderStatueBean.getResponse().get(0)
									.getTripStatus().equals("1")) {

								// Status 1, on the way: on the first such poll (flagB 1) the map
								// is cleared and the start-to-end route is requested again.
								timer.setVisibility(View.GONE);	
								title.setText("正在路上");
								if (flagB == 1) {
									aMap.clear();
									
									initNavi(new LatLonPoint(startLat, startLon),
									new LatLonPoint(endLat, endLon));
								}
								Log.e("TAGarg0", "onsuccess1111111");
								smartCall.setVisibility(View.VISIBLE);
								initPopup(R.layout.order_wait_popup3);
								flagB++;

							} else if (orderStatueBean.getResponse().get(0)
									.getTripStatus().equals("2")
									|| "2".equals(stuts)) {
								// Completed trip, or stuts "2": picks the next screen by the type
								// extra in the same way as getOrdertpy.
								timer.setVisibility(View.GONE);
								initPopup(R.layout.order_wait_popup3);
								smartCall.setVisibility(View.VISIBLE);
								Log.e("TAGarg0", "onsuccess222222222222");
								Intent nextIntent = null;
								if (getIntent().getStringExtra("type") != null) {
									Log.e("TAGCallcarMainActivity",
											getIntent().getStringExtra("type"));
									if (getIntent().getStringExtra("type")
											.equals("CallcarMainActivity")) {
										String carNat = getIntent()
												.getStringExtra("carNat");
										Log.e("TAGarg0",
												"onsuccesspay999999999");
										nextIntent = new Intent(
												OrderWaitActivity.this,
												OrderNoPayActivity.class);
										nextIntent.putExtra("carNat", carNat);
									} else {
										nextIntent = new Intent(
												OrderWaitActivity.this,
												OrderCommentAcitvity.class);
									}
								}
								
									// The cashier number comes from this response rather than from
									// listObj.
									nextIntent.putExtra("orderId", orderId);
									nextIntent.putExtra("driverInfo",(Serializable) driverInfo);
									nextIntent.putExtra("cashernum", orderStatueBean.getResponse().get(0).getCasherNum());
									// Both timer flags are cleared before leaving.
									orderTripStatute = false;
									orderTripStat = false;
									startActivity(nextIntent);
									overridePendingTransition(
											R.anim.activity_enter, R.anim.activity_exit);
									finish();
										}
										
							}
						}else {
							// No ongoing order. If the last known trip status was "1", or the last
							// push was status 5 or 4, a background check for an unpaid order runs.
							// tripStatuss starts at "666", so this is skipped until a poll has
							// stored a real status.
							Log.e("TAGarg0", "onsuccesspay999999999进来了");
							Log.e("TAGarg0", "tripStatuss" + tripStatuss);
							if(tripStatuss.equalsIgnoreCase("1")||checkStatuString.equalsIgnoreCase("5") || checkStatuString.equalsIgnoreCase("4")){
								// 查询是否有未支付的订单
								new GetNoPayOrderTask().executeOnExecutor(
										Executors.newCachedThreadPool(), passId);
							}
						}
					}
				});
	}

	/**
	 * Keeps at most one marker drawn by this method by removing the previous one before adding a
	 * flat marker with the icon drawable at the given point.
	 */
	private void drawMarker(LatLng latLng) {
		// 清除车的marker，防止重复
		if (marker != null) {
			marker.remove();
		}
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(latLng);
		markerOption.draggable(false);
		markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
				.decodeResource(getResources(), R.drawable.icon)));
		markerOption.setFlat(true);
		marker = aMap.addMarker(markerOption);
	}

	/**
	 * Counters that make the pickup redraw (flagA) and the on-the-way route request (flagB) happen
	 * only on their first poll.
	 */
	private int flagA = 1;
	private int flagB = 1;

	/**
	 * Asks getDriverInfoAndTripStatus for the current order: status 1 switches to the on-the-way
	 * title and menu, status 2 forwards to the payment or comment screen and finishes.
	 */
	private void restartOrder() {
		RequestParams requestParams = new RequestParams();
		requestParams.put("appKey", "android");
		requestParams.put("messageFormat", "json");
		requestParams.put("v", "1.0");
		requestParams.put("method", "passenger.getDriverInfoAndTripStatus");
		requestParams.put("orderId", orderId);
		HttpUtil.post("http://api.carservice.example:8888", requestParams,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable error) {

					}

					@Override
					public void onSuccess(String content) {
						Intent nextIntent;
						Gson gson = new Gson();
						TripSutas tripSutas = gson.fromJson(content,
								TripSutas.class);
						Log.e("TAGarg1", content + tripSutas.getResponse());
						// A null response body leaves the screen as it is.
						if (tripSutas.getResponse() != null) {
							if (tripSutas.getResponse().getTripStatus()
									.equals("1")) {
								timer.setVisibility(View.GONE);
								title.setText("正在路上");
								smartCall.setVisibility(View.VISIBLE);
								initPopup(R.layout.order_wait_popup3);
							} else if (tripSutas.getResponse().getTripStatus()
									.equals("2")) {
								nextIntent = null;
								if (getIntent().getStringExtra("type") != null) {
									Log.e("TAGCallcarMainActivity",
											getIntent().getStringExtra("type"));
									if (getIntent().getStringExtra("type")
											.equals("CallcarMainActivity")) {
										String carNat = getIntent()
												.getStringExtra("carNat");
										nextIntent = new Intent(
												OrderWaitActivity.this,
												OrderNoPayActivity.class);
										nextIntent.putExtra("carNat", carNat);
									} else {
										nextIntent = new Intent(
												OrderWaitActivity.this,
												OrderCommentAcitvity.class);
									}
								}
								Log.e("TAGarg1", orderId + (Serializable) driverInfo + casherNum);
								nextIntent.putExtra("orderId", orderId);
								nextIntent.putExtra("driverInfo",(Serializable) driverInfo);
								nextIntent.putExtra("cashernum", casherNum);
								// Only orderTripStat is cleared in this path; orderTripStatute
								// keeps its value.
								orderTripStat = false;
								overridePendingTransition(R.anim.activity_enter,
										R.anim.activity_exit);
								startActivity(nextIntent);
								finish();
							}
						}
					}
				});
	}
/**
 * Last trip status seen by getOrderTpye; its initial value matches none of the statuses compared
 * against it.
 */
private String tripStatuss ="666";
	/**
	 * 1：定时请求司机位置；2：等待超时弹出提示框
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Each run starts GetDriverPositionTask on a new cached pool and schedules itself
			// again 5000 ms later, so polling runs until onDestroy removes message 1.
			if (msg.what == 1) {
				// 请求司机定位
					new GetDriverPositionTask().executeOnExecutor(
							Executors.newCachedThreadPool(), new String[0]);
				// 再次发送请求
				handler.sendEmptyMessageDelayed(1, 5000);
			} else if (msg.what == 2) {// 等待接单超过一定时间显示提示框
				initDialog4(R.layout.order_wait_dialog2);
			}
		}
	};

	/**
	 * Runs only when a checkCode extra is present: rebuilds the driver list from resDvdInfo and
	 * restores the title, menu and pager by the first driver's trip status.
	 */
	private void reconnectionDriverInfo() {
		if (getIntent().getStringExtra("checkCode") != null) {
			// Clearing first keeps a second call from duplicating drivers.
			driverInfo.clear();
			listObj = (ArrayList<Response>) getIntent().getSerializableExtra(
					"resDvdInfo");
			driverInfo.addAll(listObj);
			driverSize = driverInfo.size();
			addVpIndicator();
			vp.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			// Dismisses the waiting menu init created before the status branch builds the next
			// one.
			popupWindow.dismiss();
			orderinfo.setVisibility(View.GONE);
			timer.setVisibility(View.GONE);
			vp.setVisibility(View.VISIBLE);
			handler.removeMessages(2);
			// One extra position request at once, besides the handler loop.
			new GetDriverPositionTask().execute();
			// Same status mapping as getOrderTpye: 0, 5 and 6 are pickup, 1 is on the way, 2
			// leaves the screen, and any other value shows the on-the-way state.
			if (listObj.get(0).getTripStatus().equals("0")) {
				title.setText("等待接驾");
				initPopup(R.layout.order_wait_popup2);
			} else if (listObj.get(0).getTripStatus().equals("5")) {
				title.setText("等待接驾");
				initPopup(R.layout.order_wait_popup2);
			} else if (listObj.get(0).getTripStatus().equals("6")) {
				title.setText("等待接驾");
				initPopup(R.layout.order_wait_popup2);
			} else if (listObj.get(0).getTripStatus().equals("1")) {
				title.setText("正在路上");
				smartCall.setVisibility(View.VISIBLE);
				initPopup(R.layout.order_wait_popup3);
			} else if (listObj.get(0).getTripStatus().equals("2")) {
				// Completed trip: leaves for the payment or comment screen and finishes.
				initPopup(R.layout.order_wait_popup3);
				smartCall.setVisibility(View.VISIBLE);
				Intent nextIntent = null;
				if (getIntent().getStringExtra("type") != null) {
					Log.e("TAGCallcarMainActiv123",
							getIntent().getStringExtra("type"));
					if (getIntent().getStringExtra("type").equals(
							"CallcarMainActivity")) {
						String carNat = getIntent().getStringExtra("carNat");
						nextIntent = new Intent(OrderWaitActivity.this,
								OrderNoPayActivity.class);
						nextIntent.putExtra("carNat", carNat);
					} else {
						nextIntent = new Intent(OrderWaitActivity.this,
								OrderCommentAcitvity.class);
					}
				}
				nextIntent.putExtra("orderId", orderId);
				nextIntent.putExtra("driverInfo",(Serializable) driverInfo);
				nextIntent.putExtra("cashernum", listObj.get(0).getCasherNum());
				orderTripStat = false;
				startActivity(nextIntent);
				overridePendingTransition(R.anim.activity_enter,
						R.anim.activity_exit);
				finish();
			} else {
				title.setText("正在路上");
				initPopup(R.layout.order_wait_popup3);
				smartCall.setVisibility(View.VISIBLE);
			}

		}
	}

	// 初始化界面数据
	private void init() {

		// When the tag extra is 2, the two address strings are shown swapped.
		if (getIntent().getIntExtra("tag", 0) != 0
				&& getIntent().getIntExtra("tag", 0) == 2) {
			start.setText(getIntent().getStringExtra("terminiString"));
			termini.setText(getIntent().getStringExtra("startString"));
		}else {
		start.setText(getIntent().getStringExtra("startString"));
			termini.setText(getIntent().getStringExtra("terminiString"));
		}
		orderinfo.setVisibility(View.VISIBLE);
		vp.setVisibility(View.GONE);
		smartCall.setVisibility(View.GONE);
		// The chronometer counts the passenger's waiting time from this moment.
		chronometer.setBase(SystemClock.elapsedRealtime());
		chronometer.start();
		initPopup(R.layout.order_wait_popup1);
		// The start coordinates arrive as doubles defaulting to 0, but the end coordinates arrive
		// as strings, so callers must pass parseable endLat and endLon extras.
		startLat = getIntent().getDoubleExtra("startLat", 0);
		startLon = getIntent().getDoubleExtra("startLon", 0);
		endLat = Double.parseDouble(getIntent().getStringExtra("endLat"));
		endLon = Double.parseDouble(getIntent().getStringExtra("endLon"));
		latLng = new LatLng(startLat, startLon);
		endLatLng = new LatLng(endLat, endLon);
		// 开始绘制起点终点
		initNavi(new LatLonPoint(startLat, startLon), new LatLonPoint(endLat,
				endLon));
		// Marks that the first route has already been requested.
		firstRoute = false;
		vp.setOnPageChangeListener(this);
		// Shows the wait-timeout dialog after 5 minutes (5 * 60 * 1000 = 300000 ms) unless a
		// driver arrives first and removes message 2.
		handler.sendEmptyMessageDelayed(2, 5 * 60 * 1000);

	}

	/**
	 * Clears every overlay and places only start and end markers, without a route line.
	 */
	private void drawLine(LatLng start, LatLng end) {
		aMap.clear();
		aMap.addMarker(new MarkerOptions().position(start).title("起点")
				.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
						.decodeResource(getResources(),
								R.drawable.nav_route_result_start_point))));
		aMap.addMarker(new MarkerOptions().position(end).title("终点")
				.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
						.decodeResource(getResources(),
								R.drawable.nav_route_result_end_point))));
	}

	/**
	 * 添加ViewPager指示点
	 */
	private void addVpIndicator() {
		Button bt;
		// 获取资源图片的宽和高
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.callcar_slide_gray);
		// 循环添加指示点
		mVpLayout.removeAllViews();
		// One gray dot per driver, sized to the gray drawable's pixel width and height; the
		// removeAllViews call above keeps repeated calls from piling up dots.
		for (int i = 0; i < driverInfo.size(); i++) {
			bt = new Button(this);
			// 设置宽高
			bt.setLayoutParams(new ViewGroup.LayoutParams(bitmap.getWidth(),
					bitmap.getHeight()));
			bt.setBackgroundResource(R.drawable.callcar_slide_gray);// 设置样式
			// 添加到布局
			mVpLayout.addView(bt);
		}
	}

	/**
	 * Dialog fields kept so their click listeners can dismiss them.
	 */
	private AlertDialog dialog2, dialog3, dialog4,dialog;

	/**
	 * Continue-or-cancel dialog for push status 7, sized from the display: on a 1080x1920 screen
	 * the height is 1920 * 2 / 5 = 768 and the width 1080 / 4 * 3 = 810.
	 */
	private void initDialog2(int layoutResID) {
		dialog2 = new AlertDialog.Builder(OrderWaitActivity.this).create();
		dialog2.show();
		dialog2.setContentView(layoutResID);
		Window window = dialog2.getWindow();
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		android.view.WindowManager.LayoutParams params = window
				.getAttributes();
		// show() must come before setContentView and these size changes, since the window's
		// content and attributes are set on the dialog already shown.
		params.height = display.getHeight() * 2 / 5;
		params.width = display.getWidth() / 4 * 3;
		window.setAttributes(params);
		TextView okTextView = (TextView) window
				.findViewById(R.id.order_choicewait_dialog_btn1);
		// Keeping waiting sends ChoiceWaitTask, which dismisses this dialog only on a 0000 code.
		okTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new ChoiceWaitTask().execute();
			}
		});
		TextView cancelTextView = (TextView) window
				.findViewById(R.id.order_choicewait_dialog_btn2);
		// Cancelling opens the cancel screen with request code 3; onActivityResult finishes this
		// screen when it returns finishCheckCode 1.
		cancelTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderWaitActivity.this,
						OrderCancelOrderActivity.class);
				intent.putExtra("orderId", getIntent().getStringExtra("orderId"));
				intent.putExtra("type", type);
				intent.putExtra("orderType", getIntent().getStringExtra("orderType"));
				intent.putExtra("type", type);
				OrderWaitActivity.this.startActivityForResult(intent, 3);
			}
		});
	}

	/**
	 * Wait-timeout dialog shown by handler message 2, one third of the display height and three
	 * quarters of its width; the first button only closes it and the second opens the cancel
	 * screen with request code 4.
	 */
	private void initDialog4(int layoutResID) {
		dialog4 = new AlertDialog.Builder(OrderWaitActivity.this).create();
		dialog4.show();
		dialog4.setContentView(layoutResID);
		Window window = dialog4.getWindow();
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		android.view.WindowManager.LayoutParams params = window.getAttributes();
		params.height = display.getHeight() / 3;
		params.width = display.getWidth() / 4 * 3;
		window.setAttributes(params);
		TextView okTextView = (TextView) window
				.findViewById(R.id.order_wait_dialog2_btn1);
		okTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog4.dismiss();
			}
		});
		TextView cancelTextView = (TextView) window
				.findViewById(R.id.order_wait_dialog2_btn2);
		cancelTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderWaitActivity.this,
						OrderCancelOrderActivity.class);
				intent.putExtra("orderId", getIntent().getStringExtra("orderId"));
				intent.putExtra("orderType", getIntent().getStringExtra("orderType"));
				intent.putExtra("type", type);
				OrderWaitActivity.this.startActivityForResult(intent, 4);
			}
		});

	}

	/**
	 * Stores the cashier number under casherNum in the preferences file of the same name.
	 */
	private void saveCasherNum(String casherNum) {
		SharedPreferences sharedPreferences = getSharedPreferences("casherNum",
				Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();// 获取编辑器
		editor.putString("casherNum", casherNum);
		editor.commit();
	}

	/**
	 * Downloads a driver avatar and sets it on the image view captured when the task was created.
	 */
	class getImageTask extends AsyncTask<String, Void, Bitmap> {
		// this card's picture view, taken when the task is made: the pager makes the next card before the picture comes
		private final CircleImageView view = circleImageView;

		@Override
		protected Bitmap doInBackground(String... params) {
			// Runs on the background thread, so the network read never blocks the UI.
			return getImageForJava(params[0]);
		} 

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// A null bitmap leaves the view's current image in place.
			if (result != null) {
				view.setImageBitmap(result);

			}
		}
	}

	/**
	 * 返回一个bitmap
	 */
	private Bitmap getImageForJava(String path) {
		// Returns null when the server does not answer HTTP 200 or an IOException occurs, and the
		// caller then keeps the current image.
		URL picUrl = null;
		Bitmap img = null;
		InputStream in = null;
		// 打开输入流
		try {
			// 建立连接
			picUrl = new URL(path);
			HttpURLConnection connection = (HttpURLConnection) picUrl
					.openConnection();
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				in = connection.getInputStream();
				// 将字节流转为bitmap
				img = BitmapFactory.decodeStream(in);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		return img;
	}

	/**
	 * Help confirmation reached from the smart-call button: confirming sends CallHelpTask with
	 * helpType "0" and closes the dialog.
	 */
	private void initDialog(int layoutResID) {
		 dialog = new AlertDialog.Builder(OrderWaitActivity.this).create();
		dialog.show();
		dialog.setContentView(layoutResID);
		Window window = dialog.getWindow();
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		android.view.WindowManager.LayoutParams params = window
				.getAttributes();
		params.height = display.getHeight() / 3;
		params.width = display.getWidth() / 4 * 3;
		window.setAttributes(params);
		TextView okTextView = (TextView) window
				.findViewById(R.id.order_wait_smallcall_ok);
		TextView cancelTextView = (TextView) window
				.findViewById(R.id.order_wait_smallcall_cancel);
		
		okTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new CallHelpTask().execute("0");
				dialog.dismiss();
			}
		});
		cancelTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	// init view
	private void initView() {
		// Only layout lookups; initListener, init and the status handlers rely on these fields
		// being set first.
		start = (TextView) findViewById(R.id.callcar_wait_start);
		termini = (TextView) findViewById(R.id.callcar_wait_termini);
		smartCall = (CircleImageView) findViewById(R.id.order_wait_smartcall);
		orderinfo = (LinearLayout) findViewById(R.id.order_wait_orderinfo);
		more = (TextView) findViewById(R.id.order_wait_more);
		chronometer = (Chronometer) findViewById(R.id.order_wait_chronometer);
		timer = (LinearLayout) findViewById(R.id.order_wait_timer);
		vp = (ViewPager) findViewById(R.id.order_wait_vp);
		/**
		 * 添加viewpager滑动指示点
		 */
		mVpLayout = (LinearLayout) findViewById(R.id.llyt_order_wait_vp);
	}

	// init AMap
	private void initMap() {

		// Registering this activity as the location source makes the map call activate when the
		// location layer turns on.
		if (aMap == null) {
			aMap = mMapView.getMap();
		}
		aMap.getUiSettings().setMyLocationButtonEnabled(true);

		aMap.getUiSettings().setZoomControlsEnabled(false);// 设置缩放按钮是否显示
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setMyLocationEnabled(true);// 是否可触发定位并显示定位层
		aMap.setMyLocationType(2);

	}

	/**
	 * Fetches the assigned driver's last coordinates with a request signed by ApiUtils.sign over
	 * the same key-value pairs that are sent.
	 */
	class GetDriverPositionTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("appKey", "android"));
			list.add(new BasicNameValuePair("messageFormat", "json"));
			list.add(new BasicNameValuePair("method",
					"driver.getCarCoorByDriverId"));
			list.add(new BasicNameValuePair("driverId", driverId));
			list.add(new BasicNameValuePair("v", "1.0"));
			list.add(new BasicNameValuePair("tokenId", tokenId));
			// The map repeats the form fields so the signature covers exactly what is posted.
			HashMap<String, String> map = new HashMap<>();
			map.put("appKey", "android");
			map.put("messageFormat", "json");
			map.put("method", "driver.getCarCoorByDriverId");
			map.put("driverId", driverId);
			map.put("v", "1.0");
			map.put("tokenId", tokenId);
			list.add(new BasicNameValuePair("sign", ApiUtils.sign(map,
					"YOUR_SIGN_KEY")));
			return GsonFrame.getData("http://api.carservice.example:8888",
					list);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null result means no data arrived and nothing is drawn.
			if (result != null) {
				DriverPositionFile positionFile = new GsonFrame<DriverPositionFile>()
						.parseDataWithGson(result, DriverPositionFile.class);
				 // Concatenating with "" turns a missing response into the text "null", which is
				 // why both strings are checked below.
				 String responseText = ""+positionFile.getResponse();
				 Log.e("TAgresult", result+responseText);
				if (positionFile.getCode().equals("0000")) {
				if(!responseText.equals("") && !responseText.equals("null")){
					Double rcrdLng = positionFile.getResponse().getRcrdLng();
					Double rcrdLat = positionFile.getResponse().getRcrdLat();
					Log.e("TAgresult", rcrdLat+""+rcrdLng);
				//获取坐标集合
					if (latLngList.size() < 2) {
						// Example: fixes A, B, C give [A], then [A, B], then [B, C].
						latLngList.add(new LatLng(rcrdLat,rcrdLng));
					} else {
						// Shift the older fix down, then store the newest one in the second slot.
						latLngList.set(0, latLngList.get(1));
						latLngList.set(1, new LatLng(rcrdLat,rcrdLng));
					}
					initRoadData(latLngList);
				}
					
				} 
				
					
			} 
		}
	}
	/**
	 * 根据坐标集合绘制轨迹并移动车辆图标
	 * 
	 * @param latLonList
	 */
	private void initRoadData(List<LatLng> latLonList) {

		// Needs two points. It builds a transparent polyline through them, adds a car marker at
		// the first point turned toward the second, animates it with moveLooper, and removes the
		// marker after 5 s; the transparent polyline stays on the map.
		if(latLonList.size()>1){
			
			PolylineOptions polylineOptions = new PolylineOptions();
			for (int x = 0, len = latLonList.size(); x < len; x++) {
				
				polylineOptions.add(latLonList.get(x));
			}
			// Transparent, so the line only carries points for the animation and is not visible.
			polylineOptions.width(5).color(Color.TRANSPARENT);
			Polyline mVirtureRoad = aMap.addPolyline(polylineOptions);
			
			markerOptions = new MarkerOptions();
			markerOptions.setFlat(true);
			markerOptions.anchor(0.5f, 0.5f);
			markerOptions.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.car_white));
			// The marker starts at the older fix.
			markerOptions.position(polylineOptions.getPoints().get(0));
			final Marker mMoveMarker = aMap.addMarker(markerOptions);
		
			mMoveMarker.setRotateAngle((float)getAngle(0,mVirtureRoad));
			
			// The animation runs on its own thread and may still move the marker when the 5-second
			// removal thread fires.
			moveLooper(mMoveMarker,mVirtureRoad);
			//五秒后清除
			new Thread(new Runnable() {
				@Override
				public void run() {
					SystemClock.sleep(5000);
					mMoveMarker.remove();
				}
			}).start();
		}
	
		}
			
	
	/**
	 * 根据折线上的起始下标算取图标转的角度
	 * 
	 * @param startIndex
	 *            起始点在折线中的位置
	 * @param mVirtureRoad
	 *            折线
	 * @return 角度
	 */
	private double getAngle(int startIndex,Polyline mVirtureRoad) {
		// Throws when startIndex has no following point on the polyline.
		if ((startIndex + 1) >= mVirtureRoad.getPoints().size()) {
			throw new RuntimeException("index out of bonds");
		}
		LatLng startPoint = mVirtureRoad.getPoints().get(startIndex);
		LatLng endPoint = mVirtureRoad.getPoints().get(startIndex+1);
		return getAngle(startPoint, endPoint);
	}

	/**
	 * Heading in degrees from the slope. Example: (0,0) to (1,1) has slope 1, positive product,
	 * angle 45 - 90 = -45; (0,0) to (-1,-1) also has slope 1 but a negative product, so 45 + 180 -
	 * 90 = 135.
	 */
	private double getAngle(LatLng fromPoint, LatLng toPoint) {
		// 纬度
		double fromLat = fromPoint.latitude;
		double fromLng = fromPoint.longitude;
		double toLat = toPoint.latitude;
		double toLng = toPoint.longitude;
		// 斜率
		double slope = getSlope(fromPoint, toPoint);
		// 角度
		double slopeAngle = 0;
		// Same longitude: due north gives 0 and due south 180.
		if (slope == Double.MAX_VALUE) {
			if (toLat > fromLat) {
				slopeAngle = 0;
			} else {
				slopeAngle = 180;
			}
		} else {
			float deltAngle = 0;
			// When latitude change and slope differ in sign the direction lies in the other
			// half-plane, so 180 is added.
			if ((toLat - fromLat) * slope < 0) {
				deltAngle = 180;
			}
			slopeAngle = Math.atan(slope) / Math.PI * 180 + deltAngle - 90;
		}
		return slopeAngle;
	}

	/**
	 * 计算两点之间直线(线段)的截距
	 * 
	 * @param slope
	 *            直线的斜率
	 * @param point
	 *            线段内的任意点
	 */
	private double getInterception(double slope, LatLng point) {

		// From latitude = slope * longitude + intercept; example: point lat 2, lng 1 with slope 1
		// gives intercept 1.
		return point.latitude - slope * point.longitude;
	}
	/**
	 * 算取当前两个点之间的直线斜率
	 * 
	 * @param startIndex
	 *            当前第一个点坐标位于mVirtureRoad的位置
	 * @return 斜率
	 */
	private double getSlope(int startIndex, Polyline mVirtureRoad) {
		// Same bounds rule as the index form of getAngle.
		if ((startIndex + 1) >= mVirtureRoad.getPoints().size()) {
			throw new RuntimeException("index out of bonds");
		}
		LatLng startPoint = mVirtureRoad.getPoints().get(startIndex);
		LatLng endPoint = mVirtureRoad.getPoints().get(startIndex + 1);
		return getSlope(startPoint, endPoint);

	}

	/**
	 * 算取两个点之间的直线斜率
	 * 
	 * @param fromPoint
	 *            直线起始点坐标
	 * 
	 * @param toPoint
	 *            直线结束点坐标
	 * @return 直线斜率
	 */
	private double getSlope(LatLng fromPoint, LatLng toPoint) {
		// Equal longitudes give Double.MAX_VALUE as a vertical marker, which getAngle,
		// getXMoveDistance and moveLooper test for.
		if (toPoint.longitude == fromPoint.longitude) {
			return Double.MAX_VALUE; // 斜率无限大
		}
		return ((toPoint.latitude - fromPoint.latitude) / (toPoint.longitude - fromPoint.longitude));

	}
	/**
	 * 根据直线斜率计算每次移动在纬度方向上的偏移量
	 *
	 * @param slope
	 *            直线的斜率
	 * @return 坐标偏移量
	 */
	private double getXMoveDistance(double slope) {
		// A vertical line moves by the full DISTANCE in latitude.
		if (slope == Double.MAX_VALUE) {
			return DISTANCE;
		}
		// Latitude share of a step of length DISTANCE along the line, DISTANCE * |slope| / sqrt(1
		// + slope²); slope 1 gives about 0.00000707.
		return Math.abs((DISTANCE * slope) / Math.sqrt(1 + slope * slope));
	}



		
	/**
	 * 循环进行移动逻辑
	 */
	public void moveLooper(Marker mMoveMarker,Polyline mVirtureRoad) {
		// Background thread that walks each polyline segment: it puts the marker on the segment
		// start, turns it, then steps latitude by moveDistance every TIME_INTERVAL ms, computing
		// longitude from the line equation.
		new Thread() {
			
			public void run() {
				double slope = 0;
				double moveDistance = 0;
				// The polylines from initRoadData hold two points, so this outer loop runs once.
				for (int i=0;i<mVirtureRoad.getPoints().size()-1;i++) {
					LatLng startPoint = mVirtureRoad.getPoints().get(i);
					LatLng endPoint = mVirtureRoad.getPoints().get(i+1);
					mMoveMarker.setPosition(startPoint);
					mMoveMarker.setRotateAngle((float) getAngle(startPoint,endPoint));
					// Slope and intercept are recomputed per segment.
					slope = getSlope(startPoint,endPoint);
						// 是不是正向的标示
						boolean isReverse = (startPoint.latitude
								>= endPoint.latitude);
						// isReverse is true when heading south or level; moveDistance is then
						// positive, so j = j - moveDistance lowers latitude, while heading north
						// makes it negative so latitude rises.
						double intercept = getInterception(slope, startPoint);
						if (isReverse) {
							moveDistance = getXMoveDistance(slope);
						} else {
							moveDistance = -1 * getXMoveDistance(slope);
						}
						// The condition runs while j <= end latitude heading north and while j >
						// end latitude heading south. Example: a 0.0001 northward rise at slope 1
						// takes about 15 steps, roughly 1.5 s.
						for (double j = startPoint.latitude;!((j > endPoint.latitude) ^ isReverse);j = j - moveDistance) {
							LatLng latLng;
							if (slope != Double.MAX_VALUE) {
								// Longitude from latitude = slope * longitude + intercept,
								// rearranged as (latitude - intercept) / slope.
								latLng=new LatLng(j,(j - intercept) / slope);
							}else{
								latLng = new LatLng(j,startPoint.longitude);
							}
							
							mMoveMarker.setPosition(latLng);;
							try{
								// TIME_INTERVAL of 100 ms sets the animation's frame rate.
								Thread.sleep(TIME_INTERVAL);
							}catch(InterruptedException e){
								
								e.printStackTrace();
							}
						}
				}
			};
		}.start();
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	/**
	 * Swaps dot colors: the previously selected dot (or dot 0 on the first change) turns gray and
	 * the dot at position turns green, which requires one dot per page.
	 */
	@Override
	public void onPageSelected(int position) {
		/**
		 * 点位切换
		 */
		// 判断上一个选中的button是否存在
		if (mPreSelectedBt != null) {
			// 改变上一个指示点样式
			mPreSelectedBt.setBackgroundResource(R.drawable.callcar_slide_gray);
		} else {
			Button currentBt1 = (Button) mVpLayout.getChildAt(0);
			// 将当前指示点样式改变
			currentBt1.setBackgroundResource(R.drawable.callcar_slide_gray);
		}
		// 将当前指示点样式改变
		Button currentBt = (Button) mVpLayout.getChildAt(position);
		currentBt.setBackgroundResource(R.drawable.callcar_slide_green);
		// 记录上一个位置
		mPreSelectedBt = currentBt;
	}

	/**
	 * Builds one driver card per entry of the shared list.
	 */
	class VpAdapter extends PagerAdapter {

		private Context context;
		private List<Response> list;

		public VpAdapter(Context ctx, List<Response> list) {
			this.context = ctx;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so identity comparison is
			// enough.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/**
		 * A new card is inflated for every page position.
		 */
		@SuppressWarnings("deprecation")
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.order_wait_vp, null);
			Button phoneButton = (Button) view
					.findViewById(R.id.order_wait_phone);
			Button messageButton = (Button) view
					.findViewById(R.id.order_wait_message);
			// Reassigns the activity's view fields to this page's views, so getImageTask created
			// below captures this card's image view.
			circleImageView = (CircleImageView) view
					.findViewById(R.id.order_wait_driver_img);
			driverName = (TextView) view.findViewById(R.id.order_wait_driver_name);
			driverCarId = (TextView) view
					.findViewById(R.id.order_wait_driver_car_id);
			drivercarModel = (TextView) view
					.findViewById(R.id.order_wait_driver_car_model);
			driverCarColor = (TextView) view
					.findViewById(R.id.order_wait_driver_car_color);
			driverCarBrand = (TextView) view
					.findViewById(R.id.order_wait_driver_car_brand);
			ratingBar = (RatingBar) view
					.findViewById(R.id.order_wait_driver_score_ratingbar);
			driverCarScore = (TextView) view
					.findViewById(R.id.order_wait_driver_score_txt);
			final String driverNumber = list.get(position).getLoginMobile();
				String name =	list.get(position).getName();
					// Shows the first character of the driver's name followed by a fixed
					// honorific.
					String surname = ""+name.substring(0, 1);
					driverName.setText(surname+"师傅");
					driverCarId.setText(list.get(position).getPlateNum());
					drivercarModel.setText(list.get(position).getCarModel());
					driverCarColor.setText(list.get(position).getPlateColor());
					driverCarBrand.setText(list.get(position).getBrand());
					
					if(list.get(position).getAvgEvalStar()!=null){
						// The rounded score fills the text and the exact value the stars: 4.6
						// shows "5" with 4.6 stars. A null score leaves both untouched.
						long star = Math.round(list.get(position).getAvgEvalStar());
						driverCarScore.setText(star + "");
						ratingBar.setRating(Float.parseFloat(list.get(position).getAvgEvalStar().toString()));
					}
					// An empty avatar URL uses the bundled placeholder instead of a download.
					if(!TextUtils.isEmpty(list.get(position).getImgAvator())){
						new getImageTask().execute(list.get(position).getImgAvator());
				}else{
					circleImageView.setImageResource(R.drawable.balance_photo);
				
				}
			phoneButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dials only when CALL_PHONE is granted, otherwise requests it with code
					// 10001.
					if(OrderWaitActivity.this.hasPermission(android.Manifest.permission.CALL_PHONE,android.Manifest.permission.CALL_PHONE)){
						dialDriver(driverNumber);
					}else {
						requestPermission(10001, android.Manifest.permission.CALL_PHONE);
					}
					
				}
			});
			messageButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_SENDTO);
					// The smsto: URI opens a message composer addressed to the driver.
					intent.setData(Uri.parse("smsto:" + driverNumber));
					startActivity(intent);
				}
			});
			container.addView(view);
			return view;
		}

		/**
		 * ACTION_DIAL only fills the dialer; the user places the call.
		 */
		protected void dialDriver(String driverNumber) {
			Intent it = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + driverNumber));
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(it);
			
		}

	}

	/**
	 * Tells the server the passenger keeps waiting, and dismisses dialog2 only when the reply
	 * parses and has code 0000.
	 */
	class ChoiceWaitTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("appKey", "android"));
			list.add(new BasicNameValuePair("messageFormat", "json"));
			list.add(new BasicNameValuePair("method",
					"passenger.passIsContinueWaitSendCar"));
			list.add(new BasicNameValuePair("v", "1.0"));
			list.add(new BasicNameValuePair("tokenId", tokenId));
			// The posted orderId comes from the intent extra while the signed map uses the orderId
			// field.
			list.add(new BasicNameValuePair("orderId", getIntent()
					.getStringExtra("orderId")));
			HashMap<String, String> map = new HashMap<>();
			map.put("appKey", "android");
			map.put("messageFormat", "json");
			map.put("method", "passenger.passIsContinueWaitSendCar");
			map.put("v", "1.0");
			map.put("tokenId", tokenId);
			map.put("orderId", orderId);
			list.add(new BasicNameValuePair("sign", ApiUtils.sign(map,
					"YOUR_SIGN_KEY")));
			return GsonFrame.getData("http://api.carservice.example:8888",
					list);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			CarPointFile carPointFile = new GsonFrame<CarPointFile>()
					.parseDataWithGson(result, CarPointFile.class);
			if (carPointFile != null && carPointFile.getCode().equals("0000")) {
				dialog2.dismiss();
			}
		}
	}

	/**
	 * Checks whether the passenger has an unpaid order and, when the response state is "1",
	 * forwards to OrderNoPayActivity with carNat, orderId and driverInfo, then finishes.
	 */
	class GetNoPayOrderTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("appKey", "android"));
			list.add(new BasicNameValuePair("messageFormat", "json"));
			list.add(new BasicNameValuePair("method",
					"passengers.passNoPayOrder"));
			list.add(new BasicNameValuePair("v", "1.0"));
			list.add(new BasicNameValuePair("passId", passId));
			list.add(new BasicNameValuePair("tokenId", tokenId));
			HashMap<String, String> map = new HashMap<>();
			map.put("appKey", "android");
			map.put("messageFormat", "json");
			map.put("method", "passengers.passNoPayOrder");
			map.put("v", "1.0");
			map.put("passId", passId);
			map.put("tokenId", tokenId);
			list.add(new BasicNameValuePair("sign", ApiUtils.sign(map,
					"YOUR_SIGN_KEY")));
			return GsonFrame.getData("http://api.carservice.example:8888",
					list);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.e("检车是否有未支付订单", "=  " + result);
			NoPayDetailFile noPayDetailFile = new GsonFrame<NoPayDetailFile>()
					.parseDataWithGson(result, NoPayDetailFile.class);
			if (noPayDetailFile != null && noPayDetailFile.getCode().equals("0000")) {
				// Any state other than "1" leaves the screen in place.
				if (noPayDetailFile.getResponse().getState().equals("1")) {
					String carNat = getIntent().getStringExtra("carNat");
					
						Log.e("TAGarg0", "onsuccesspay999999999");
						Intent nextIntent = new Intent(OrderWaitActivity.this,
								OrderNoPayActivity.class);
						nextIntent.putExtra("carNat", carNat);
						nextIntent.putExtra("orderId", orderId);
						nextIntent.putExtra("driverInfo",(Serializable) driverInfo);
						orderTripStatute = false;
						orderTripStat = false;
						Log.e("TAGarg0", "orderId"+orderId);
						Log.e("TAGarg0", "sss"+carNat);
						startActivity(nextIntent);
						overridePendingTransition(
								R.anim.activity_enter, R.anim.activity_exit);
						finish();
				
			}
		}
		}
	}

	/**
	 * 求助
	 * */
	class CallHelpTask extends AsyncTask<String, Void, String> {
		/**
		 * Sends a help request with helpType, the last fix from lat and lon and the address from
		 * onLocationChanged; before any fix these are 0 and null.
		 */
		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("appKey", "android"));
			list.add(new BasicNameValuePair("passId", passId));
			list.add(new BasicNameValuePair("messageFormat", "json"));
			list.add(new BasicNameValuePair("v", "1.0"));
			list.add(new BasicNameValuePair("helpType", params[0]));
			list.add(new BasicNameValuePair("helpLat", lat + ""));
			list.add(new BasicNameValuePair("helpLng", lon + ""));
			list.add(new BasicNameValuePair("helpAddr", address));
			list.add(new BasicNameValuePair("tokenId", tokenId));
			list.add(new BasicNameValuePair("orderId", getIntent()
					.getStringExtra("orderId")));
			list.add(new BasicNameValuePair("method",
					"user.userSeekHelpInfo"));
			HashMap<String, String> map = new HashMap<>();
			map.put("appKey", "android");
			map.put("passId", passId);
			map.put("messageFormat", "json");
			map.put("v", "1.0");
			map.put("helpType", params[0]);
			map.put("helpLat", lat + "");
			map.put("helpLng", lon + "");
			map.put("helpAddr", address);
			map.put("tokenId", tokenId);
			map.put("orderId", orderId);
			map.put("method", "user.userSeekHelpInfo");
			list.add(new BasicNameValuePair("sign", ApiUtils.sign(map,
					"YOUR_SIGN_KEY")));
			return GsonFrame.getData("http://api.carservice.example:8888",
					list);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			CallHelpFile callHelpFile = new GsonFrame<CallHelpFile>()
					.parseDataWithGson(result, CallHelpFile.class);
			// Unparseable reply shows a network-error toast, code 0000 shows the server's response
			// text, and any other code shows its message.
			if (callHelpFile == null) {
				ToastUtils.showTaost(OrderWaitActivity.this, "网络错误，求助失败！");
			} else if (callHelpFile.getCode().equals("0000")) {
				ToastUtils.showTaost(OrderWaitActivity.this, callHelpFile.getResponse());
			} else {
				ToastUtils.showTaost(OrderWaitActivity.this, callHelpFile.getMsg());
			}
		}
	}

	private void initListener() {
		more.setOnClickListener(this);
		smartCall.setOnClickListener(this);
		// Looks up driver-card views in the activity layout; instantiateItem later points these
		// fields at the views of the newest card.
		circleImageView = (CircleImageView) findViewById(R.id.order_wait_driver_img);
		driverName = (TextView) findViewById(R.id.order_wait_driver_name);
		driverCarId = (TextView) findViewById(R.id.order_wait_driver_car_id);
		drivercarModel = (TextView) findViewById(R.id.order_wait_driver_car_model);
		driverCarColor = (TextView) findViewById(R.id.order_wait_driver_car_color);
		driverCarBrand = (TextView) findViewById(R.id.order_wait_driver_car_brand);
		ratingBar = (RatingBar) findViewById(R.id.order_wait_driver_score_ratingbar);
		driverCarScore = (TextView) findViewById(R.id.order_wait_driver_score_txt);

	}

	// 高德地图开始
	private void initNavi(LatLonPoint mFromPoint, LatLonPoint mToPoint) {
		// Requests a driving route asynchronously; the result arrives in onDriveRouteSearched.
		RouteSearch mRouteSearch = new RouteSearch(this);
		mRouteSearch.setRouteSearchListener(this);
		final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
				mFromPoint, mToPoint);
		// Mode 0 with no waypoints, avoid areas or avoid road.
		RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
				fromAndTo, 0, null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示计算路径的模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
		mRouteSearch.calculateDriveRouteAsyn(query);
	}

	// 显示popwindow
	private void initPopup(int LayoutId) {
		// Builds a fresh popup one third of the screen wide (360 px on a 1080-px display) without
		// showing it; the more button shows it.
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);// 窗口服务
		int width = wm.getDefaultDisplay().getWidth();
		pView = LayoutInflater.from(OrderWaitActivity.this).inflate(LayoutId,
				null);
		find(LayoutId, pView);
		// The final true makes the popup focusable, so it takes touches while shown.
		popupWindow = new PopupWindow(pView, width / 3,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.CityListAnimation); // 设置动画效果

		// 触摸弹窗内容时关闭弹窗
		pView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				// Returning false lets item clicks still reach their listeners after the popup is
				// dismissed.
				return false;
			}
		});
	}

	/**
	 * 为弹窗中的条目绑定点击事件
	 * 
	 * @param layoutId
	 *            弹窗布局id
	 * @param parent
	 */
	private void find(int layoutId, View parent) {
		// Uses the layout id to know which item ids exist in the inflated view.
		if (layoutId == R.layout.order_wait_popup1) {
			pop1_item1 = (LinearLayout) parent
					.findViewById(R.id.order_wait_pop1_item1);
			pop1_item2 = (LinearLayout) parent
					.findViewById(R.id.order_wait_pop1_item2);
			pop1_item1.setOnClickListener(this);
			pop1_item2.setOnClickListener(this);
		} else if (layoutId == R.layout.order_wait_popup2){
			pop2_item1 = (LinearLayout) parent
					.findViewById(R.id.order_wait_pop2_item1);
			pop2_item2 = (LinearLayout) parent
					.findViewById(R.id.order_wait_pop2_item2);
			pop2_item3 = (LinearLayout) parent
					.findViewById(R.id.order_wait_pop2_item3);
			pop2_item4 = (LinearLayout) parent
					.findViewById(R.id.order_wait_pop2_item4);
			pop2_item1.setOnClickListener(this);
			pop2_item2.setOnClickListener(this);
			pop2_item3.setOnClickListener(this);
			pop2_item4.setOnClickListener(this);

		}else if(layoutId == R.layout.order_wait_popup3){
			pop3_item1 = (LinearLayout) parent
					.findViewById(R.id.order_wait_pop3_item1);
			pop3_item2 = (LinearLayout) parent
					.findViewById(R.id.order_wait_pop3_item2);
			pop3_item3 = (LinearLayout) parent
					.findViewById(R.id.order_wait_pop3_item3);
			pop3_item4 = (LinearLayout) parent
					.findViewById(R.id.order_wait_pop3_item4);
			pop3_item1.setOnClickListener(this);
			pop3_item2.setOnClickListener(this);
			pop3_item3.setOnClickListener(this);
			pop3_item4.setOnClickListener(this);
			
		}
	
	}

	@Override
	public void onClick(View v) {
		// Menu choices for the three stages; cancel screens use request codes 1 and 2 and
		// complaints code 3.
		switch (v.getId()) {
		case R.id.order_wait_more:
			// Shows the popup most recently built by initPopup below the more button.
			popupWindow.showAsDropDown(more);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			break;
		case R.id.order_wait_smartcall:
			initDialog(R.layout.order_wait_smartcall_dialog);
			break;
		case R.id.order_wait_pop1_item1:
			Intent waitCancelIntent = new Intent(OrderWaitActivity.this,
					com.pelratix.YCNetCarPassenger.controller.order.activity.OrderCancelOrderActivity.class);
			waitCancelIntent.putExtra("orderId", orderId);
			waitCancelIntent.putExtra("orderType",getIntent().getStringExtra("orderType") );
			waitCancelIntent.putExtra("type", type);
			startActivityForResult(waitCancelIntent, 1);
			overridePendingTransition(R.anim.activity_enter,
					R.anim.activity_exit);
			break;
		case R.id.order_wait_pop1_item2:
			// 拨打客服
			if(callPermission.getCallPer(this, this)){
				Callkefu();
			}

			break;
		case R.id.order_wait_pop2_item1:
			// 取消行程
			Intent pickupCancelIntent = new Intent(OrderWaitActivity.this,
					com.pelratix.YCNetCarPassenger.controller.order.activity.OrderCancelOrderActivity.class);
			pickupCancelIntent.putExtra("orderId", orderId);
			pickupCancelIntent.putExtra("orderType",getIntent().getStringExtra("orderType") );
			pickupCancelIntent.putExtra("type", type);
			// Pickup-stage cancels of orderType "1" also carry icu, the value taken from the
			// driver push.
			if(getIntent().getStringExtra("orderType").equals("1")){
				pickupCancelIntent.putExtra("icu",icu+"");
			}
			startActivityForResult(pickupCancelIntent, 2);
			overridePendingTransition(R.anim.activity_enter,
					R.anim.activity_exit);
			break;
		case R.id.order_wait_pop2_item2:
			showShareDialog();
			break;
		case R.id.order_wait_pop2_item3:
			// 意见投诉
			Intent pickupComplainIntent = new Intent(OrderWaitActivity.this,ComplainActivity.class);
			pickupComplainIntent.putExtra("orderId", orderId);
		
			startActivityForResult(pickupComplainIntent, 3);
			overridePendingTransition(R.anim.activity_enter,
					R.anim.activity_exit);
	
			break;
		case R.id.order_wait_pop2_item4:
			// 联系客服
			if(callPermission.getCallPer(this, this)){
				Callkefu();
			}
			break;
		case R.id.order_wait_pop3_item1:
			showShareDialog();
			// 分享行程
			break;
		case R.id.order_wait_pop3_item2:
			Intent tripComplainIntent = new Intent(OrderWaitActivity.this,
					
					ComplainActivity.class);
			tripComplainIntent.putExtra("orderId", orderId);
			startActivity(tripComplainIntent);
			overridePendingTransition(R.anim.activity_enter,
					R.anim.activity_exit);
			break;
		case R.id.order_wait_pop3_item3:
			// 联系客服
			if(callPermission.getCallPer(this, this)){
				Callkefu();
			}
			break;
		case R.id.order_wait_pop3_item4:
			Intent intentAdd = new Intent(OrderWaitActivity.this,
					UrgencyLinkmanActivity.class);
			intentAdd.putExtra("orderId", orderId);
			startActivity(intentAdd);
			break;

		default:
			break;
		}
	}

	/**
	 * @Description:微信分享
	 *
	 */
	private void showShareDialog() {
		// Full-screen share sheet anchored at the bottom; tapping the backdrop or cancel closes
		// it.
		View contentView = View.inflate(this, R.layout.share_layout, null);
		sharePopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		sharePopupWindow.setOutsideTouchable(true);
		sharePopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		sharePopupWindow
				.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
		showSharePopupView(contentView);
	}
	private void showSharePopupView(View contentView) {
		TextView cancleTv = (TextView) contentView
				.findViewById(R.id.cancle_t);
		TextView confirmTv = (TextView) contentView
				.findViewById(R.id.base_confirm_t);
		friendsTv = (TextView) contentView.findViewById(R.id.main_t);
		momentsTv = (TextView) contentView.findViewById(R.id.woman_t);
		LinearLayout ll = (LinearLayout) contentView
				.findViewById(R.id.ll);
		cancleTv.setOnClickListener(shareClickListener);
		confirmTv.setOnClickListener(shareClickListener);
		friendsTv.setOnClickListener(shareClickListener);
		momentsTv.setOnClickListener(shareClickListener);
		ll.setOnClickListener(shareClickListener);
	}

	/**
	 * Default share target. Choosing an option copies that label's text, and confirm compares it
	 * with two fixed strings, so the layout labels must read exactly those.
	 */
	private String shareTarget = "微信好友";
	private TextView friendsTv, momentsTv;
	/**
	 * Handles every view of the share sheet: backdrop and cancel close it, confirm shares to the
	 * chosen target, and the two options recolor themselves.
	 */
	private OnClickListener shareClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll:

				sharePopupWindow.dismiss();
				break;
			case R.id.cancle_t:
				sharePopupWindow.dismiss();
				break;
			case R.id.base_confirm_t:
				sharePopupWindow.dismiss();
				if (shareTarget.equals("微信好友")) {
					WxShare(SendMessageToWX.Req.WXSceneSession);
				} else if (shareTarget.equals("朋友圈")) {
					WxShare(SendMessageToWX.Req.WXSceneTimeline);
				}
				break;
			case R.id.main_t:
				friendsTv.setTextColor(Color.BLACK);
				momentsTv.setTextColor(Color.GRAY);
				shareTarget = friendsTv.getText().toString();
				break;
			case R.id.woman_t:
				friendsTv.setTextColor(Color.GRAY);
				momentsTv.setTextColor(Color.BLACK);
				shareTarget = momentsTv.getText().toString();
				break;
			}
		}
	};

	/**
	 * Sends a web-page card to WeChat; flag selects a chat session or the timeline.
	 */
	private void WxShare(int flag) {
		Log.e("TAG", "wcnm");
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://app.carservice.example/dl/android/p/index.html";
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "畅达";
		msg.description = "宜昌本地约车神器畅达邀请你参与公测啦！有速度，优服务，品质出行美好体验就在畅达！";
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.mipmap.app_icom);
		msg.setThumbImage(thumb);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as a unique transaction id for the request.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = flag;
		Log.e("TAG", "wcnm");
		api.sendReq(req);
	}

	/**
	 * Opens the dialer with the fixed customer-service number, the same way as dialDriver.
	 */
	private void Callkefu() {
		String kefuNum = "4000000000";
		Intent intent = new Intent("android.intent.action.DIAL",
				Uri.parse("tel:" + kefuNum));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		
	}

	// 路线规划开始
	@Override
	public void onBusRouteSearched(BusRouteResult result, int resultCode) {
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult driveRouteResult,
			int resultCode) {
		// Only a success code with at least one path draws anything, and the first path is used.
		if (resultCode == AMapException.CODE_AMAP_SUCCESS) {
			if (driveRouteResult != null && driveRouteResult.getPaths() != null
					&& driveRouteResult.getPaths().size() > 0) {
				DrivePath drivePath = driveRouteResult.getPaths().get(0);
				// Clearing the map also removes any car marker or start/end markers drawn earlier.
				aMap.clear();// 清理地图上的所有覆盖物
				Route driveRouteOverlay = new Route(OrderWaitActivity.this,
						aMap, drivePath, driveRouteResult.getStartPos(),
						driveRouteResult.getTargetPos());
				drivePath.getDistance();
				drivePath.getDuration();
				driveRouteResult.getTaxiCost();
				// Removing first keeps the overlay from being added twice before zoomToSpan fits
				// the route on screen.
				driveRouteOverlay.removeFromMap();
				driveRouteOverlay.addToMap();
				driveRouteOverlay.setNodeIconVisibility(false);
				driveRouteOverlay.zoomToSpan();// 智能缩放地图使路线显示在屏幕内
			}
		}
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int resultCode) {

	}

	// 路线规划结束

	/**
	 * 停止轮询并关闭弹窗
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// ThreadFlag is static and so shared by all instances; onStop, onPause and onDestroy clear
		// it.
		ThreadFlag = false;
		orderTripStatute = false;
		orderTripStat = false;
		// Dismisses the popup built most recently.
		popupWindow.dismiss();
	}

	/**
	 * 页面销毁时释放地图与接收器
	 */
private static boolean ThreadFlag = true;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ThreadFlag = false;
		TLog.e("wait   onDestroyonDestroyonDestroy");
		mMapView.onDestroy();

		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(msgReceiver);

		// Removing message 1 ends the 5-second position loop, and removing message 2 drops any
		// pending timeout dialog.
		handler.removeMessages(1);
		handler.removeMessages(2);

		// Cleared so the static field does not keep a destroyed activity.
		waitActivityInstance = null;
		mHandler.removeMessages(123);
		mHandler.removeMessages(456);

		orderTripStat = false;
		orderTripStatute = false;
		// 页面销毁时将定位停止掉
		if (mlocationClient != null) {
			// 关闭定位
			mlocationClient.onDestroy();
		}

	}

	/**
	 * 回到前台时读取登录信息
	 */
	@Override
	protected void onResume() {
		super.onResume();
		TLog.e("wait   onResumeonResumeonResume");
		mMapView.onResume();

		SharedPreferences preferences = getSharedPreferences("config",
				Context.MODE_PRIVATE);
		// These values sign the AsyncTask requests and default to "" when the config preferences
		// lack them.
		passId = preferences.getString("passId", "");
		tokenId = preferences.getString("tocken", "");
	}

	@Override
	protected void onPause() {
		ThreadFlag = false;
		super.onPause();
		TLog.e("wait   onPauseonPauseonPause");
		mMapView.onPause();
	}

	/**
	 * 保存地图状态
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Passes state to the map view alongside the activity's own state.
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);

	}

	/**
	 * 回调函数抓屏
	 */
	@Override
	public void onMapScreenShot(Bitmap bitmap) {

	}

	/**
	 * 回调函数抓屏
	 */
	@Override
	public void onMapScreenShot(Bitmap bitmap, int status) {
		// File name carries a yyyyMMddHHmmss timestamp so each capture gets its own file on
		// external storage.
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss");
		String date = sdf1.format(new Date());
		String pagerpath = Environment.getExternalStorageDirectory()
				.toString();
		String filepath = pagerpath + "/netcar_" + date + ".jpg";

		// A null capture writes nothing and shows no toast.
		if (null == bitmap) {
			return;
		}

		try {
			FileOutputStream fos = new FileOutputStream(filepath);
			// The toast reports whether compress succeeded; a missing directory ends in
			// FileNotFoundException and no toast.
			boolean saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			try {
				fos.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (saved) {
				ToastUtils.showTaost(this, "截屏成功");
			} else {
				ToastUtils.showTaost(this, "截屏失败");
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Receives the pushes for this order and updates the screen by optionType.
	 */
	public class MsgReceiver extends BroadcastReceiver
	{
		@SuppressWarnings("unused")
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The JSON arrives in the json extra of the broadcast.
			String json = intent.getStringExtra("json");
			// 接受推送 开始刷新界面
			Log.d("TAG", "获取推送siji  "+ json);
			
					DriverInfoFile driverInfoFile = new GsonFrame<DriverInfoFile>().parseDataWithGson(json, DriverInfoFile.class);
					// A push without optionType is ignored; a non-0000 code shows the server
					// message.
					if(driverInfoFile.getOptionType()!=null){
					if(driverInfoFile.getCode().equals("0000")){
						Log.d("TAG", "获取推送siji  "+ driverInfoFile.getOptionType());
						checkStatuString = driverInfoFile.getOptionType();
						// Status 1, driver assigned: builds a card from the push, adds it only
						// when the list is empty, rebuilds the dots with dot 0 green, cancels the
						// timeout and switches to the pickup menu.
						if (checkStatuString.equals("1") ) {
							// 开始刷新页面
							Response response = new Response();
							// The top-level driverId is replaced by the one inside the response
							// object.
							driverId = driverInfoFile.getDriverId();
							Log.e("TAG123", driverId+"");
							driverId = driverInfoFile.getResponse().getDriverId();
							Log.e("TAG1234", driverId+"");
							if(!TextUtils.isEmpty(getIntent().getStringExtra("serveType"))){
								driverInfoFiledaijia  = driverInfoFile;
							}
							
							Log.e("获取推送siji", "2222 "+ driverInfoFile.toString());
							
							casherNum = driverInfoFile.getResponse().getCasherNum();
							icu =driverInfoFile.getResponse().getIcu();
							response.setCasherNum(driverInfoFile.getResponse().getCasherNum());
							response.setDriverId(driverInfoFile.getResponse().getDriverId()
									);
							icu =driverInfoFile.getResponse().getIcu();
							response.setIcu(driverInfoFile
									.getResponse().getIcu());
							response.setLoginMobile(driverInfoFile
									.getResponse().getLoginMobile());
							response.setName(driverInfoFile
									.getResponse().getName());
							response.setPlateNum(driverInfoFile
									.getResponse().getPlateNum());
							response.setCarModel(driverInfoFile
									.getResponse().getCarModel());
							// Empty plate color and avatar are stored as "" so the card shows
							// blank text or the placeholder image.
							if(!TextUtils.isEmpty(driverInfoFile
									.getResponse().getPlateColor())){
								response.setPlateColor(driverInfoFile
										.getResponse()
										.getPlateColor());	
							}else{
								response.setPlateColor("");	
							}
							response.setBrand(driverInfoFile
									.getResponse().getBrand());
							response.setAvgEvalStar(driverInfoFile
									.getResponse().getAvgEvalStar());
							if(!TextUtils.isEmpty(driverInfoFile
									.getResponse().getImgAvator())){
								response.setImgAvator(driverInfoFile
										.getResponse().getImgAvator());
								}else{
								response.setImgAvator("");
								}
							if(driverInfo.size()==0){
								driverInfo.add(response);
								}
							driverSize = driverInfo
									.size();
							// Dots are rebuilt before setAdapter so getChildAt(0) finds the first
							// one.
							addVpIndicator();
							adapter.notifyDataSetChanged();
							vp.setAdapter(adapter);
							// 选中第一个指示点
							((Button) mVpLayout.getChildAt(0)).setBackgroundResource(R.drawable.callcar_slide_green);
						
							// Status 1 has a driver, so the wait-timeout dialog is cancelled.
							handler.removeMessages(2);
							title.setText("等待接驾");
							popupWindow.dismiss();
							initPopup(R.layout.order_wait_popup2);
							orderinfo.setVisibility(View.GONE);
							timer.setVisibility(View.GONE);
							vp.setVisibility(View.VISIBLE);
					
						
						} else if (checkStatuString.equals("2")) {
							// Statuses 2 and 3 only set the pickup title and cancel the timeout.
							title.setText("等待接驾");
							handler.removeMessages(2);
						} else 
							if (checkStatuString.equals("3")) {
							title.setText("等待接驾");
							handler.removeMessages(2);
						} else if (checkStatuString.equals("4")) {
							// 行程中
							title.setText("正在路上");
							// Status 4, trip under way: switches to the trip menu with the help
							// button, and finishes the matching screen if it is still open.
							popupWindow.dismiss();
							handler.removeMessages(2);
							smartCall.setVisibility(View.VISIBLE);
							initPopup(R.layout.order_wait_popup3);
							// 关闭匹配页面
							if (OrderMatchingActivity.instance != null) {
								OrderMatchingActivity.instance.finish();
							}
						} else if (checkStatuString.equals("5")) {
							// Status 5, trip done: leaves only when exactly one driver card exists
							// and a type extra is present; service orders add serveType "daijia"
							// for the next screen.
							commitSize++;
							handler.removeMessages(2);
							// Example: with driverSize 0, because no driver push arrived, the push
							// is only counted and the screen stays.
							if (1 == driverSize) {
								Log.e("获取推送siji", "1");
								popupWindow.dismiss();
								if (getIntent().getStringExtra("type") != null) {
									Log.e("获取推送siji", "2");
									Intent nextIntent = null;
									if (getIntent().getStringExtra("type").equals(
											"CallcarMainActivity")) {
										Log.e("获取推送siji", "3");
										// 跳转到支付页面
										String carNat = getIntent().getStringExtra("carNat");
										nextIntent = new Intent(OrderWaitActivity.this,
												OrderNoPayActivity.class);
										nextIntent.putExtra("carNat", carNat);
									} else {
										Log.e("获取推送siji", "7");
										nextIntent = new Intent(OrderWaitActivity.this,
												OrderCommentAcitvity.class);
									}
									
									if(!TextUtils.isEmpty(getIntent().getStringExtra("serveType"))){
										
										nextIntent.putExtra("orderId", getIntent().getStringExtra("orderId"));
										nextIntent.putExtra("cashernum",
												casherNum);
										nextIntent.putExtra("driverInfo",
												(Serializable) driverInfo);
												
											nextIntent.putExtra("serveType", "daijia");
									}else{
										nextIntent.putExtra("orderId", getIntent().getStringExtra("orderId"));
										nextIntent.putExtra("driverInfo",(Serializable) driverInfo);
										nextIntent.putExtra("cashernum",casherNum);
									}
									// Only orderTripStat is cleared here before leaving.
									orderTripStat = false;
									startActivity(nextIntent);
									overridePendingTransition(R.anim.activity_enter,
											R.anim.activity_exit);
									finish();
								}
							}
							Log.e("获取推送siji", "8");
						}else if(checkStatuString.equals("6")){
							// 司机取消订单
							ToastUtils.showTaost(OrderWaitActivity.this, "司机取消订单");
							// 只有一个司机时
							if (driverInfo.size() == 1) {
								// Status 6 with one driver: back to the waiting layout, the list
								// emptied and the timeout rescheduled for 300000 * 3 = 900000 ms,
								// 15 minutes.
								orderinfo.setVisibility(View.VISIBLE);
								timer.setVisibility(View.VISIBLE);
								vp.setVisibility(View.GONE);
								smartCall.setVisibility(View.GONE);
								driverInfo.clear();
								title.setText("等待派车");
								handler.sendEmptyMessageDelayed(2, 300000 * 3);
							}else{
								//有多个司机时的逻辑
								String driverId = driverInfoFile.getDriverId();
								// 移除取消订单的司机
								for (int i = 0; i < driverInfo.size(); i++) {
									// Removes the card of the cancelling driver, matched by the
									// push's top-level driverId, from both list and pager.
									if (driverId.equals(driverInfo.get(i).getDriverId())) {
										driverInfo.remove(i);
										vp.removeViewAt(i);
										adapter.notifyDataSetChanged();
									}
								}// for end
								// If none remain, the screen returns to waiting as in the
								// one-driver case; otherwise the dots and pager are rebuilt.
								if(driverInfo.size()==0){
									orderinfo.setVisibility(View.VISIBLE);
									timer.setVisibility(View.VISIBLE);
									vp.setVisibility(View.GONE);
									smartCall.setVisibility(View.GONE);
									title.setText("等待派车");
									handler.sendEmptyMessageDelayed(2, 300000 * 3);
								}else{
									addVpIndicator();
									vp.setAdapter(adapter);
								}
								
							}
							
						}else if(checkStatuString.equals("7")){
							// 继续等待或者取消订单
							initDialog2(R.layout.order_waitchoice_dialog);
						}else if(checkStatuString.equals("8")){
							// 账号在其他设备登录：删除本地图片并清除SP保存的数据
						        File f = new File(Environment.getExternalStorageDirectory(),
						        		"/download_test/photo.jpg");						        
						
						       // Status 8, account signed in elsewhere: the downloaded photo is
						       // deleted, the config preferences are cleared and every tracked
						       // activity finishes.
						       f.delete();
							if(sp == null){  
								sp = getSharedPreferences("config", Context.MODE_PRIVATE);
								}
			  					Editor editor = sp.edit();
								editor.clear();
			  					editor.commit();
			  					ToastUtils.showTaost(OrderWaitActivity.this, "你的账号已被其他设备登录");
			  					ActivityCollector.finishAll();
						}
					}else{
						ToastUtils.showTaost(OrderWaitActivity.this,driverInfoFile.getMsg());
					}
			} 
		
		}
	}
	/**
	 * Places a car marker at one coordinate when both values are non-zero and removes it after 5 s
	 * from a background thread.
	 */
	private void initRoadData(Double rcrdLat, Double rcrdLng) {
		if (rcrdLat != 0 && rcrdLng != 0) {
			LatLng latLng = new LatLng(rcrdLat, rcrdLng);
			MarkerOptions options2 = new MarkerOptions();
			options2.position(latLng);
			options2.draggable(true);
			options2.visible(true);
			options2.anchor(0.5f, 0.5f);
			options2.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.car_white));
			options2.setFlat(true);
			final Marker mMoveMarker = aMap.addMarker(options2);
			// 五秒后清除
			new Thread(new Runnable() {
				@Override
				public void run() {
					SystemClock.sleep(5000);
					mMoveMarker.remove();
				}
			}).start();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Until the title shows the on-the-way text, back opens a cancel confirmation instead of
		// closing the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& !(title.getText().toString().trim().contains("正在路上"))) {
			initDialog3(R.layout.order_wait_dialog);	
			// Returning without calling super keeps the activity open.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * Confirming opens the cancel screen with request code 3 and closes the dialog; the other
	 * button only closes it.
	 */
	private void initDialog3(int layoutResID) {
		View view = View.inflate(OrderWaitActivity.this, layoutResID, null);
		 dialog3 = new AlertDialog.Builder(OrderWaitActivity.this)
				.create();
		dialog3.setView(view);
		dialog3.show();
		TextView okTextView = (TextView) view
				.findViewById(R.id.order_wait_dialog_ok);
		okTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到取消页面
				Intent intent = new Intent(OrderWaitActivity.this,
						OrderCancelOrderActivity.class);
				intent.putExtra("orderId", getIntent().getStringExtra("orderId"));
				intent.putExtra("type", type);
				intent.putExtra("orderType", getIntent().getStringExtra("orderType"));
				TLog.e("orderwait   orderType5"+getIntent().getStringExtra("orderType"));
				OrderWaitActivity.this.startActivityForResult(intent, 3);

				dialog3.dismiss();
			}
		});
		TextView cancelTextView = (TextView) view
				.findViewById(R.id.order_wait_dialog_cancel);
		cancelTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog3.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		TLog.logWithTag("onActivityResult", "onActivityResult" + requestCode
				+ "- " + resultCode);
		// A child screen that returns no data leaves this one open.
		if (data == null) {
			return;
		}
		// Only finishCheckCode 1 finishes this screen; other values cause no action.
		if (data.getIntExtra("finishCheckCode", 0) == 1) {
			finish();
		}else if(data.getIntExtra("finishCheckCode", 2) == 2){
		}else if(data.getIntExtra("finishCheckCode", 4) == 4){
		}
		
	}

	/**
	 * 定位回调
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// Kept so onLocationChanged can feed fixes to the map's location layer.
		mListener = listener;
		// Zoom 17 centered on the last stored fix.
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
				new LatLng(lat, lon), 17));
		// Created once: fixes every 10000 ms with address lookup in high-accuracy mode, delivered
		// to onLocationChanged.
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(this);
			mLocationOption = new AMapLocationClientOption();
			mlocationClient.setLocationListener(this);
			mLocationOption.setInterval(10000);
			mLocationOption.setNeedAddress(true);
			mLocationOption.setWifiActiveScan(true);
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

			mlocationClient.setLocationOption(mLocationOption);
			mlocationClient.startLocation();
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// Stops updates and drops the client, so the next activate builds a new one.
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}

	/**
	 * 更新定位
	 * 
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {

		// Only error code 0 fixes reach the map's location dot.
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null && amapLocation.getErrorCode() == 0) {
				// 显示系统小蓝点

				mListener.onLocationChanged(amapLocation);

			}
		}
		// Runs on every location callback, even a failed fix, so the ongoing-order poll repeats
		// about every 10 s.
		getOrderTpye();
		if (amapLocation != null) {
			if (amapLocation.getErrorCode() == 0) {
				// 定位成功回调信息，设置相关消息
				lat = amapLocation.getLatitude();// 获取纬度
				// The stored fix and address are what CallHelpTask reports and where activate
				// centers the camera.
				lon = amapLocation.getLongitude();// 获取经度
				address = amapLocation.getAddress();
				if (!firstRoute) {
				}
			}

		}
	}

	/**
	 * @param context
	 * @param fileName
	 * @return 将assets目录下的文件复制到缓存目录，返回其路径。
	 */
	public String getAssetsCacheFile(Context context, String fileName) {
		// Copies the asset in 1024-byte chunks; the path is returned even if the copy failed,
		// leaving a missing or partial file.
		File cacheFile = new File(context.getCacheDir(), fileName);
		try {
			InputStream inputStream = context.getAssets().open(fileName);
			try {
				FileOutputStream outputStream = new FileOutputStream(cacheFile);
				try {
					byte[] buf = new byte[1024];
					int len;
					while ((len = inputStream.read(buf)) > 0) {
						outputStream.write(buf, 0, len);
					}
				} finally {
					outputStream.close();
				}
			} finally {
				inputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return cacheFile.getAbsolutePath();
	}

	/**
	 * 图片获得Bitmap对象。
	 * 
	 * @return 返回Bitmap对象
	 */
	public Bitmap file2Bitmap() {
		// Decodes the file named by assetsCacheFile, so getAssetsCacheFile must run first, as
		// onCreate does.
		return BitmapFactory.decodeFile(assetsCacheFile);
	}

	/**
	 * 保存Bitmap到本地
	 * 
	 * @param bm
	 */
	public void saveBitmap(Bitmap bm) {
		// Replaces any existing p2Name.png with a PNG at quality 90.
		File f = new File(Environment.getExternalStorageDirectory(),
				"p2Name.png");
		if (f.exists()) {
			f.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.PNG, 90, out);

			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * One-click share via ShareSDK with the user's phone number from the config preferences and
	 * the p2Name.png image that onCreate writes to external storage.
	 */
	private void showJourneyShare() {
		if (sp == null) {
			sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		}
		String phoneNumber = sp.getString("phoneNumber", "");
		// 实例化sharesdk
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 标题
		oks.setTitle("畅达乘客端");
		// 设置分享内容跳转URL
		oks.setTitleUrl("http://api.sharelink.example:8888/html/");
		// text是分享文本
		oks.setText("你的好友" + phoneNumber + "使用畅达打车从到快来体验吧");

		// imagePath是图片的本地路径
		oks.setImagePath(Environment.getExternalStorageDirectory()
				+ "/p2Name.png");
		// 好友收到消息跳转指定页面
		oks.setUrl("http://api.sharelink.example:8888/html/");
		// comment是对这条分享的评论
		oks.setComment("畅达就是好");
		// site是分享此内容的网站名称
		oks.setSite("畅达");
		//启动分享GUI
		oks.show(OrderWaitActivity.this);

	}

	
}
