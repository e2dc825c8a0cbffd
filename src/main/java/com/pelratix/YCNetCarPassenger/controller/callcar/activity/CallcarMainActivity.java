/*
 * Runs the passenger's main ride-hailing screen: a map with a bouncing pickup pin and animated
 * nearby cars, plus a bottom panel where the user picks private car, taxi or designated driver, a
 * booking time, an extra fee, another passenger and a message. Continuous location fixes and
 * camera moves feed the shared pickup coordinates (lat, lon) and device coordinates (lat2, lon2).
 * Reverse geocoding fills the start text, and a chosen destination triggers route planning, whose
 * distance drives the price estimate. Placing an order runs a chain: GetNoPayOrderTask, then
 * ReconnectionTask, then checkOrderInfo, which posts through daijiaCarOrder or OrderInfoTask.
 * Network checks, the push-socket login, the JPush alias, the side menu with profile data and
 * logout are handled here too. Most of the state sits in activity fields that the click handler,
 * map callbacks and AsyncTasks all read and write.
 */
package com.pelratix.YCNetCarPassenger.controller.callcar.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.base.ActivityCollector;
import com.pelratix.YCNetCarPassenger.bean.CodeData;
import com.pelratix.YCNetCarPassenger.bean.LoginSuccessBean;
import com.pelratix.YCNetCarPassenger.bean.UserInfo;
import com.pelratix.YCNetCarPassenger.controller.assist.activity.AssistActivity;
import com.pelratix.YCNetCarPassenger.controller.callcar.gsonfile.CallcarFile;
import com.pelratix.YCNetCarPassenger.controller.callcar.gsonfile.FuturePriceFile;
import com.pelratix.YCNetCarPassenger.controller.callcar.gsonfile.NoPayDetailFile;
import com.pelratix.YCNetCarPassenger.controller.callcar.gsonfile.Response;
import com.pelratix.YCNetCarPassenger.controller.callcar.utils.WheelView;
import com.pelratix.YCNetCarPassenger.controller.journey.activity.MyJourneyActivity;
import com.pelratix.YCNetCarPassenger.controller.moneypackage.activity.MoneyPackageActivity;
import com.pelratix.YCNetCarPassenger.controller.order.activity.OrderMatchingActivity;
import com.pelratix.YCNetCarPassenger.controller.order.activity.OrderWaitActivity;
import com.pelratix.YCNetCarPassenger.controller.personcentre.activity.MoreNoticeActivity;
import com.pelratix.YCNetCarPassenger.controller.personcentre.activity.PersionMessageActivity;
import com.pelratix.YCNetCarPassenger.controller.personcentre.activity.SMSReceiver;
import com.pelratix.YCNetCarPassenger.controller.personcentre.utils.LoginPopup;
import com.pelratix.YCNetCarPassenger.controller.personcentre.utils.StringUtils;
import com.pelratix.YCNetCarPassenger.controller.setting.activity.SettingActivity;
import com.pelratix.YCNetCarPassenger.ncpackage.activity.BusActivity;
import com.pelratix.YCNetCarPassenger.ncpackage.activity.ContractCarActivity;
import com.pelratix.YCNetCarPassenger.ncpackage.activity.LoginMainActivity;
import com.pelratix.YCNetCarPassenger.ncpackage.activity.RentCarActivity;
import com.pelratix.YCNetCarPassenger.ncpackage.hyutils.DBHttpUtils;
import com.pelratix.YCNetCarPassenger.ncpackage.hyutils.DBRequestCallBack;
import com.pelratix.YCNetCarPassenger.push.PushManager;
import com.pelratix.YCNetCarPassenger.push.PushService;
import com.pelratix.YCNetCarPassenger.utils.ApiUtils;
import com.pelratix.YCNetCarPassenger.utils.DownLoadUtils;
import com.pelratix.YCNetCarPassenger.utils.GetUUID;
import com.pelratix.YCNetCarPassenger.utils.GsonFrame;
import com.pelratix.YCNetCarPassenger.utils.HttpUtil;
import com.pelratix.YCNetCarPassenger.utils.SPUtil;
import com.pelratix.YCNetCarPassenger.utils.TLog;
import com.pelratix.YCNetCarPassenger.utils.ToastUtils;
import com.pelratix.YCNetCarPassenger.utils.WaitingLayer;

import java.io.File;
import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 叫车主界面
 */
public class CallcarMainActivity extends Activity implements View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener, LocationSource, AMap.OnCameraChangeListener, AMap.OnMapClickListener, AdapterView.OnItemClickListener, SMSReceiver.ISMSListener, RouteSearch.OnRouteSearchListener, AMap.OnMapLoadedListener, Animation.AnimationListener, LoginPopup.LoginBack, ActivityCompat.OnRequestPermissionsResultCallback {
    //定位蓝点
    private MapView mMapView;
    /**
     * Map controller, taken from mMapView the first time initMap runs and kept afterwards. The
     * location source, camera listener and click listener are all attached to it there.
     */
    private AMap aMap;
    /**
     * Rebuilt on every initMap call. The previous client is destroyed first, so only one client at
     * a time keeps posting fixes every 3 s.
     */
    private AMapLocationClient mLocationClient;
    /**
     * Shared by getAddress (reverse geocoding for the start text) and getPointer. Results arrive
     * in onRegeocodeSearched and onGeocodeSearched.
     */
    private GeocodeSearch geocoderSearch;

    /**
     * Call bar. It stays hidden until a destination comes back from the address picker. It is
     * disabled while a price or order request is running, so a second tap cannot start a parallel
     * request.
     */
    private RelativeLayout call;//叫车布局
    private TextView callHint;
    private View pView;//popu选择时间布局
    private View pViewMoney;
    /**
     * Clock reading taken when the time wheel is built and on every day change. The minute
     * trimming for '今天' is computed from this and minuteOfHour.
     */
    private int hourOfDay;//小时
    private int minuteOfHour;//分钟
    private int height;//屏幕高
    private int width;//屏幕宽
    private PopupWindow popupWindow;//popu选择时间布局
    private PopupWindow popupWindow2;
    private LinearLayout detailInfo;//详细信息
    private ImageView expand;//展开
    //小汽车弹出框和代驾弹出框
    private LinearLayout detailInfo2;//详细信息
    private RelativeLayout choiceTime;//选择时间布局
    private LinearLayout cxter_ll;//车型和车座布局
    private RelativeLayout daijia_rl;//代驾费用布局
    private LinearLayout money_ll;//费用切换布局
    private LinearLayout terminiLayout;//终点布局
    //popwindow动画
    private int mHiddenViewMeasuredHeight;//隐藏类容区域的高度
    private float mDensity;//屏幕密度
    /**
     * Step length in degrees along a car track. moveLooper advances a marker by one such step per
     * tick.
     */
    private static final double DISTANCE = 0.00001;//汽车移动的偏移量
    //小汽车弹出框和代驾弹出框
    public static boolean isTaxi = false;
    private static ArrayList<String> pathList;
    //popupWindow选择时间弹框
    private TextView wheel_cancel;
    private TextView wheel_ok;
    /**
     * Milliseconds the car-moving thread sleeps between steps, giving one DISTANCE step every 100
     * ms.
     */
    private static final int TIME_INTERVAL = 100;
    public static final int ISCITY = 0;
    /**
     * Selected day label, one of DAY. '现在' makes checkOrderInfo stamp the current time and ignore
     * hour and minutes.
     */
    private String day;//天
    private String hour;//小时
    private String minutes;//分钟
    //上部分四个选项
    private ImageView msg;//信息
    private ImageView login;//登录
    private TextView item1;//小汽车
    private TextView item2;//出租车
    private TextView item3;//顺风车
    private TextView item4;//代驾
    private TextView textViewCity;//城市
    private TextView noPincheOldPrice;
    private TextView daijia_price_tv;//代驾价格
    private TextView callcar_main_call1;//叫车和呼叫代驾
    private String startString;//起点
    private String terminiString;//终点

    /**
     * Set to 1 once a destination is picked. onResume then reopens the detail panel if it was
     * closed.
     */
    private int check = 0;//判断当前是否选择了目的地
    /**
     * animateOpen picks the panel height from this value. checkOrderInfo sends item 3 through
     * daijiaCarOrder and every other value through OrderInfoTask.
     */
    private int item = 1;//判断当前弹框类型 1是小汽车 2是出租车 3是代驾 默认小汽车
    private String addressDetail;//详细地址
    private LinearLayout allService_bn;//更多服务布局
    private PopupWindow slidingPopupWindow;

    private String districtCode;//区域代码
    private String districtName;//区域名字
    /**
     * Device position from the latest successful fix. It is kept apart from lat/lon, which follow
     * the map centre and the start picker.
     */
    private double lat2 = 0;
    private double lon2 = 0;
    /**
     * Pickup coordinate. A location fix copies the device position here only while lat is still 0.
     * After that, camera stops and the start picker overwrite it. It is sent as
     * orderStartLat/orderStartLng.
     */
    private double lat = 0;//存储当前位置的lat
    private double lon = 0;//存储当前位置的lon

    private String orderTime = "";//下单时间  拼接
    private String isOther = "0";//是否是代叫 0表示不是；1表示是；如果不是，姓名和电话号码都为空
    private String otherName = "";//代叫者姓名
    private String otherPhone = "";//代叫者电话
    private String carBusn = "0";//0:市内；1:跨地市；2:空港
    private String carNat = "0";//0：专车；1：出租
    private String carType = "3";//车型
    /**
     * Derived in checkOrderInfo from day and isNow rather than set by a tap.
     */
    private String orderPrescptType = "0";//0表示实时订单；1表示预约订单
    private String orderType = "0";//订单类型
    /**
     * Recomputed in checkOrderInfo from the money2 label: '0元' gives '0', any other label gives
     * '1'.
     */
    private String isAddFee = "0";//是否加价 0表示不加价；1表示加价
    private String feeMoney = "0";//加价金额
    private String comment = "";//留言
    private String countPass = "1";//乘坐人数
    private String carNum = "1";
    /**
     * Parsed from the visible price label in checkOrderInfo. OrderInfoTask sends preNewMoney in
     * its place, and daijiaCarOrder sends daijiaMoney.
     */
    private String preMoney = "";
    /**
     * Discounted estimate (ruleRateMoney) from the last successful GetFutureMoneyTask.
     * OrderInfoTask sends it as preMoney.
     */
    private String preNewMoney = "";
    private String preStartTime = "";//预计起始时间
    private String preEndTime = "";//预计结束时间
    /**
     * Route distance in kilometres as text with two decimals, written by onDriveRouteSearched. It
     * stays '0' until a route has been planned, and both price requests send it.
     */
    private String preMile = "0";//预计行驶里程
    /**
     * 0 while the reservation box is unchecked. checkOrderInfo treats 0 as an immediate order,
     * whatever the wheel shows.
     */
    private int isNow = 0;//判断是否是当前时间

    /**
     * Order parameters built by checkOrderInfo. OrderInfoTask adds protocol keys to this same map
     * to compute its signature.
     */
    private HashMap<String, String> map;
    /**
     * The 'config' preferences, fetched lazily. They hold passId, tocken, phoneNumber, imageUrl
     * and the profile fields written by showSuerData.
     */
    private SharedPreferences sp;
    private String street;
    private String passId;
    private String tokenId;
    private String tockenStr;
    private String phoneNumber = "";

    /**
     * Reads and writes the 'other' flag that onResume checks for a sign-in on another device.
     */
    private SPUtil spUtil = new SPUtil();
    //==================姓名和电话开始===================
    private TextView somebody;//代叫
    private TextView leaveword;//留言
    /**
     * Progress dialog. Besides blocking the screen, the field being non-null is what lets
     * ReconnectionTask go on to place an order.
     */
    private WaitingLayer waitingLayer;//圆圈转圈圈
    //==================姓名和电话结束===================
    //====================价格Start======================
    //加价金额
    private static final String[] MONEY = {"0元", "1元", "2元", "3元", "4元",
            "5元", "6元", "7元", "8元", "9元", "10元"};
    private LinearLayout money;//加价布局
    private TextView money2;
    private LinearLayout pinche;
    private RelativeLayout nopinche;
    private TextView noPinchePrice;

    private LinearLayout cityList;

    private TextView pinchePrice;
    private TextView callcar_main_pinche;
    private ImageView localPoint;//定位点

    //两种图像、颜色
    private LinearLayout car1;//轿车
    private LinearLayout car2;//商务
    private LinearLayout car3;//舒适
    private ImageView car11, car22, car33;//图片
    private TextView cart1, cart2, cart3;//字体

    private String currentCity;//当前城市
    private String currentCityCode;//当前城市编码
    private String provinceCode;//省code
    private String provinceName;//省名字
    /**
     * Six-digit city code built from the fix's adcode: its first four digits plus '00'.
     */
    private String cityCode;//城市code
    private String sum;
    private PushManager pushManager;

    //声明推送服务的intent
    private Intent pushService;
    /**
     * Mobile-data cue dialog. It is kept apart from dialog so NetWorkReceiver can close either
     * one.
     */
    private AlertDialog dialog2;
    /**
     * Shared by every other dialog built here. Each new dialog replaces the reference to the
     * previous one, so only the latest can be checked or dismissed through it.
     */
    private AlertDialog dialog;
    private IntentFilter filter;
    private SMSReceiver mReceiver;
    /**
     * Builder for the moving car markers, replaced for each track in initRoadData.
     */
    private MarkerOptions markerOptions;
    private MarkerOptions markerOptions2;
    /**
     * Filled from the profile response in showSuerData and shown in the side menu header.
     */
    private String nickName;
    private RequestParams params;


    /**
     * Setup order matters. initView must run before initListener and both popup builders, which
     * use its views. mMapView.onCreate must receive the saved state before the map is used.
     * checkNetwork starts location through initMap only when a network is up. GetPassInfoTask
     * loads passId before the reconnection check at the end.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.callcar_activity_main);
        //开启推送服务
        pushService = new Intent(this, PushService.class);
        // Started here; stopped in onDestroy and again on a successful logout in httpQuit.
        startService(pushService);
        //初始化极光推送  true开启调式模式
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);

        Log.e("CallcarMainActivity", "= " + this.toString());

        Log.e("CallcarMainActivity", "getName= " + Thread.currentThread().getName());
        Log.e("CallcarMainActivity", "getId= " + Thread.currentThread().getId());

        // Static handle to the live instance, cleared in onDestroy.
        instans = this;
        //注册广播
        mReceiver = new SMSReceiver(this);
        filter = new IntentFilter();
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(mReceiver, filter);
        //定位蓝点
        mMapView = (MapView) findViewById(R.id.callcar_main_map);
        mMapView.onCreate(savedInstanceState);// 此方法必须重写
        //初始化
        initView();
        //监听
        initListener();
        //叫车的popupwindow
        initPopup();
        //价格的弹框
        initPopup2();
        //检测网络
        checkNetwork();
        //检查升级
        checkUpdate();

        GetPassInfoTask();

        // The bounce animations must exist before the first camera stop, because
        // onCameraChangeFinish starts ani_1.
        localPointAnima();

        //检查位置信息权限
        checkLocationPermission();

        showSuerData();

        // Must be assigned before onMapLoaded calls init(), which sends the socket login through
        // this manager.
        manager = PushManager.getInstance();
        // 重连接
        if (passId != null && !passId.equals("")) {
            new ReconnectionTask().execute(passId);
        }
    }

    private void checkUpdate() {
        // The background thread only posts back to the main thread, so updateApk itself runs on
        // the UI thread.
        new Thread() {
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //检查是否有新版本
                        DownLoadUtils.updateApk(CallcarMainActivity.this, "com.pelratix.YCNetCarPassenger");
                    }
                });
            }
        }.start();
    }

    /**
     * Removes a leading byte-order mark (U+FEFF), which would otherwise make JSONObject parsing
     * fail. Any other input, including null, comes back unchanged.
     */
    public String JSONTokener(String in) {
        if (in != null && in.startsWith("\ufeff")) {
            in = in.substring(1);
        }
        return in;
    }

    /**
     * 弹框
     */
    private void initDialog2(int layoutResID, String orderInfo, final Intent intent) {
        // Unfinished-order dialog: it shows orderInfo, and its button starts the prepared intent.
        // The window is a third of the screen high and three quarters wide; for example 1080x1920
        // gives 640 px high and 1080/4*3 = 810 px wide. It replaces the shared dialog field and
        // re-enables the call bar.
        dialog = new AlertDialog.Builder(CallcarMainActivity.this).create();
        // show() comes before setContentView because AlertDialog installs its own layout when it
        // is first shown, which would replace content set earlier.
        dialog.show();
        dialog.setContentView(layoutResID);
        Window alertWindow = dialog.getWindow();
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams Params = alertWindow.getAttributes();
        Params.height = display.getHeight() / 3;
        Params.width = display.getWidth() / 4 * 3;
        alertWindow.setAttributes(Params);
        TextView info = (TextView) alertWindow.findViewById(R.id.order_reconnection_dialog_info);
        info.setText(orderInfo);
        TextView okTextView = (TextView) alertWindow.findViewById(R.id.order_reconnection_dialog_btn);
        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(intent);
                dialog.dismiss();
            }
        });
        call.setEnabled(true);
    }


    /**
     * 检查定位权限
     */
    private void checkLocationPermission() {

        int permissionState = getPackageManager().checkPermission(
                Manifest.permission.ACCESS_COARSE_LOCATION, "com.pelratix.NCNetCarPassenger.netcar");
        final boolean isGranted = permissionState == PackageManager.PERMISSION_GRANTED;
        // Only coarse location is checked. Request code 3 is the value onRequestPermissionsResult
        // matches.
        if (!isGranted) {
            ActivityCompat.requestPermissions(CallcarMainActivity.this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 3);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Both outcomes go through handler after 500 ms. Message 2 centres the camera on the
        // device once a fix exists; message 3 shows a hint toast.
        switch (requestCode) {
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    handler.sendEmptyMessageDelayed(2, 500);
                } else {
                    handler.sendEmptyMessageDelayed(3, 500);
                }
                break;
        }
    }

    /**
     * 得到passId
     */
    private void GetPassInfoTask() {
        // Loads login data from 'config'. The fields change only when a passId is stored, so an
        // empty store leaves passId, tokenId and phoneNumber as they were.
        SharedPreferences preferences = getSharedPreferences("config", Context.MODE_PRIVATE);
        if (!TextUtils.isEmpty(preferences.getString("passId", ""))) {
            passId = preferences.getString("passId", "");
            tokenId = preferences.getString("tocken", "");
            phoneNumber = preferences.getString("phoneNumber", "");

        }
    }

    private void initDialog(int layoutResID) {
        // Unpaid-order dialog with the same sizing as initDialog2. Its button opens the journey
        // list and closes the dialog.
        dialog = new AlertDialog.Builder(CallcarMainActivity.this).create();
        dialog.show();
        dialog.setContentView(layoutResID);
        Window alertWindow = dialog.getWindow();
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams Params = alertWindow.getAttributes();
        Params.height = display.getHeight() / 3;
        Params.width = display.getWidth() / 4 * 3;
        alertWindow.setAttributes(Params);
        TextView okTextView = (TextView) alertWindow.findViewById(R.id.order_nopay_dialog_btn);
        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CallcarMainActivity.this, MyJourneyActivity.class));
                dialog.dismiss();
            }
        });
    }


    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handed to exit() and super is skipped, so the default back handling never closes
        // the activity by itself.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private long exitTime;

    public void exit() {

        // Two back presses less than 2000 ms apart finish the screen. For example, presses at 0 ms
        // and 1500 ms close it; presses at 0 ms and 2500 ms only show the toast again and restart
        // the window.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    /**
     * 检测网络
     */
    private NetWorkReceiver netWorkReceiver;

    /**
     * Day column of the time wheel. checkOrderInfo turns indices 1 to 3 into today, tomorrow and
     * the day after.
     */
    public static final String[] DAY = {"现在", "今天", "明天", "后天"
    };
    public static final String[] HOUR = {"0点", "1点", "2点", "3点", "4点", "5点",
            "6点", "7点", "8点", "9点", "10点", "11点", "12点", "13点",
            "14点", "15点", "16点", "17点", "18点", "19点", "20点", "21点",
            "22点", "23点"};
    public static final String[] MINUTES = {"0分", "10分", "20分", "30分", "40分",
            "50分"};
    public static final String[] HOUR1 = {"-"};
    public static final String[] MINUTES1 = {"-"};


    public static CallcarMainActivity instans;

    private void checkNetwork() {
        // Registers NetWorkReceiver first, then classifies the current connection into
        // networkStatus: 3 for WiFi, 2 for mobile data while the cue is still enabled, 1 for no
        // network. Mobile data with the cue set to 'never' leaves networkStatus unchanged.
        // Location and map setup start only when a network is available; otherwise the receiver
        // calls initMap later.
        netWorkReceiver = new NetWorkReceiver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netWorkReceiver, mFilter);
        ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
            if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                networkStatus = 3;
            } else {
                if (!getSharedPreferences("isShowWIFICue", Context.MODE_PRIVATE).getString("status", "").equals("never")) {
                    initNetworkDialog2();
                    networkStatus = 2;
                }
            }
            initMap();
        } else {
            networkStatus = 1;
            initNetworkDialog();
        }
    }

    /**
     * Tick state of the 'never show again' box in initNetworkDialog2. Being static it outlives
     * each dialog, and it is written to preferences only when the dialog closes through OK or
     * cancel.
     */
    private static boolean noShowNetworkCue = false;
    /**
     * -1 until checkNetwork runs. A value of 1 makes the login, message and call buttons show the
     * no-network dialog instead of acting.
     */
    public static int networkStatus = -1;

    private void initNetworkDialog() {
        // No-network dialog, sized like the others. OK opens the system Settings app through an
        // explicit component; cancel just closes the dialog.
        View networkDialog = LayoutInflater.from(CallcarMainActivity.this).inflate(R.layout.callcar_main_network_dialog, null);
        dialog = new AlertDialog.Builder(CallcarMainActivity.this).create();
        dialog.show();
        dialog.setContentView(networkDialog);
        Window alertWindow = dialog.getWindow();
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams Params = alertWindow.getAttributes();
        Params.height = display.getHeight() / 3;
        Params.width = display.getWidth() / 4 * 3;
        alertWindow.setAttributes(Params);
        TextView networkDialogOk = (TextView) alertWindow.findViewById(R.id.callcar_main_network_dialog_ok);
        TextView networkDialogCancel = (TextView) alertWindow.findViewById(R.id.callcar_main_network_dialog_cancel);
        networkDialogOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings"));
                intent.setAction("android.intent.action.VIEW");
                startActivity(intent);
                dialog.dismiss();
            }
        });
        networkDialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void initNetworkDialog2() {
        // Mobile-data cue. OK switches WiFi on if it is off; both buttons close the dialog.
        View networkDialog2 = LayoutInflater.from(CallcarMainActivity.this).inflate(R.layout.callcar_main_network_dialog2, null);
        dialog2 = new AlertDialog.Builder(CallcarMainActivity.this).create();
        dialog2.show();
        dialog2.setContentView(networkDialog2);
        Window alertWindow = dialog2.getWindow();
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams Params = alertWindow.getAttributes();
        Params.height = display.getHeight() / 3;
        Params.width = display.getWidth() / 4 * 3;
        alertWindow.setAttributes(Params);
        TextView networkDialog2Ok = (TextView) alertWindow.findViewById(R.id.callcar_main_network_dialog2_ok);
        TextView networkDialog2Cancel = (TextView) alertWindow.findViewById(R.id.callcar_main_network_dialog2_cancel);
        final ImageView networkDialog2Nevershow = (ImageView) alertWindow.findViewById(R.id.callcar_main_network_dialog2_tick);
        networkDialog2Ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                if (!wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(true);
                }
                // The tick becomes the stored 'never' only here and in cancel. Once stored,
                // checkNetwork and NetWorkReceiver skip this dialog.
                if (noShowNetworkCue) {
                    SharedPreferences.Editor editor = getSharedPreferences("isShowWIFICue", Activity.MODE_PRIVATE).edit();
                    editor.putString("status", "never");
                    editor.commit();
                }
                dialog2.dismiss();
            }
        });
        networkDialog2Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noShowNetworkCue) {
                    SharedPreferences.Editor editor = getSharedPreferences("isShowWIFICue", Activity.MODE_PRIVATE).edit();
                    editor.putString("status", "never");
                    editor.commit();
                }
                dialog2.dismiss();
            }
        });
        networkDialog2Nevershow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the tick image and the static flag together, so the flag always matches
                // what the user sees.
                if (noShowNetworkCue == false) {
                    networkDialog2Nevershow.setImageResource(R.drawable.order_checkbox_down);
                    noShowNetworkCue = true;
                } else {
                    networkDialog2Nevershow.setImageResource(R.drawable.order_checkbox_up);
                    noShowNetworkCue = false;
                }
            }
        });
    }

    private void initMap() {
        // initMap can run again on every connectivity change, so any running client is destroyed
        // before a new one is made.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //地图查询
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);

        // The map object is reused across calls; only the location client and the geocoder are
        // rebuilt.
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        aMap.setLocationSource(this);
        aMap.setOnMapLoadedListener(this);
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setMyLocationEnabled(true);
        aMap.setMyLocationType(2);
        aMap.setOnCameraChangeListener(this);
        aMap.setOnMapClickListener(this);
        setMapOption();
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                // Called every 3 s. A fix with error code 0 refreshes region names and codes, the
                // device coordinates and the device marker. The first such fix also moves the
                // camera there at zoom 17.
                if (amapLocation != null) {
                    if (amapLocation.getErrorCode() == 0) {
                        locationErrorCode = 0;
                        amapLocation.getAddress();
                        // adcode slicing: for example, '123456' gives provinceCode '12', cityCode
                        // '123400' and districtCode '123456'.
                        provinceCode = amapLocation.getAdCode().substring(0, 2);
                        provinceName = amapLocation.getProvince();
                        cityCode = amapLocation.getAdCode().substring(0, 4) + "00";
                        currentCity = amapLocation.getCity();
                        currentCityCode=amapLocation.getCityCode();
                        districtCode = amapLocation.getAdCode();
                        districtName = amapLocation.getDistrict();
                        // An empty province, city or district name only triggers a warning; the
                        // fix is still used.
                        if (provinceName == null || provinceName.equals("") ||
                                currentCity == null || currentCity.equals("") ||
                                districtName == null || districtName.equals("")) {
                            ToastUtils.showTaost(CallcarMainActivity.this, "定位错误，请重试");
                        }
                        lat2 = amapLocation.getLatitude();
                        lon2 = amapLocation.getLongitude();
                        street = amapLocation.getStreet();
                        // The pickup follows the device only until it is first set. After that,
                        // the map centre and the start picker own it.
                        if (lat == 0) {
                            lat = lat2;
                            lon = lon2;
                        }
                        // isFirst becomes 1 after the first fix. Later fixes then leave the camera
                        // where the user put it, and onCameraChangeFinish starts fetching nearby
                        // cars.
                        if (isFirst == 0) {
                            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(lat2, lon2), 17f, 0, 0)));
                        }

                        // The device marker is removed and added again on every fix rather than
                        // moved.
                        if (marker != null) {
                            marker.remove();
                        }

                        MarkerOptions markerOptions2 = new MarkerOptions();
                        markerOptions2.position(new LatLng(lat2, lon2));
                        markerOptions2.visible(true);
                        markerOptions2.anchor(0.5f, 0.5f);
                        markerOptions2.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon));
                        marker = aMap.addMarker(markerOptions2);
                        isFirst = 1;
                    } else {
                        Log.e("AmapError", "location Error, ErrCode:"
                                + amapLocation.getErrorCode() + ", errInfo:"
                                + amapLocation.getErrorInfo());

                        // Errors 12 and 4 both set locationErrorCode to 1, but only 12 shows the
                        // permission toast. Other error codes are only logged.
                        if (amapLocation.getErrorCode() == 12) {
                            locationErrorCode = 1;
                            ToastUtils.showTaost(CallcarMainActivity.this, "请检查定位权限是否打开");
                        } else if (amapLocation.getErrorCode() == 4) {
                            locationErrorCode = 1;
                        }
                    }
                }
            }
        });
    }

    private void setMapOption() {
        // Continuous high-accuracy fixes every 3000 ms with address data, no location cache and no
        // active WiFi scan. startLocation begins the stream; it stops in onDestroy or when the
        // next initMap destroys the client.
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setOnceLocation(false);
        mLocationOption.setInterval(3000);
        mLocationOption.setNeedAddress(true);
        mLocationOption.setWifiActiveScan(false);
        mLocationOption.setLocationCacheEnable(false);
        mLocationClient.setLocationOption(mLocationOption);
        // 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
        // 注意设置合适的定位时间的间隔（最小间隔支持为1000ms），并且在合适时间调用stopLocation()方法来取消定位请求
        // 在定位结束后，在合适的生命周期调用onDestroy()方法
        // 在单次定位情况下，定位无论成功与否，都无需调用stopLocation()方法移除请求，定位sdk内部会移除
        mLocationClient.startLocation();
    }

    private void initView() {
        // Binds every view and sets the starting layout. The call bar, both detail panels, the
        // more-services menu, the driver-fee row, the fee switch row and the time row all start
        // hidden.
        noPincheOldPrice = (TextView) findViewById(R.id.callcar_main_noPinche_oldprice);
        daijia_price_tv = (TextView) findViewById(R.id.daijia_price_tv);
        callcar_main_call1 = (TextView) findViewById(R.id.callcar_main_call1);

        money_ll = (LinearLayout) findViewById(R.id.money_ll);
        money_ll.setVisibility(View.GONE);
        termsCheckBox = (CheckBox) findViewById(R.id.termsCheckBox);
        termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecked means an immediate ride: isNow 0 and the time row hidden, so
                // checkOrderInfo ignores any wheel choice. Checked shows the time row.
                if (!isChecked) {//未选中表示立即用车
                    pinche.setVisibility(View.VISIBLE);
                    isNow = 0;
                    choiceTime.setVisibility(View.GONE);
                } else {//选中表示预约
                    isNow = 1;
                    choiceTime.setVisibility(View.VISIBLE);
                    if (carNat.equals("0")) {

                    }
                }
            }
        });

        // The seven service tiles of the more-services menu all route to onClick.
        RelativeLayout relativebn_1 =(RelativeLayout)findViewById(R.id.relativebn_1);
        RelativeLayout relativebn_2 =(RelativeLayout)findViewById(R.id.relativebn_2);
        RelativeLayout relativebn_3 =(RelativeLayout)findViewById(R.id.relativebn_3);
        RelativeLayout relativebn_4 =(RelativeLayout)findViewById(R.id.relativebn_4);
        RelativeLayout relativebn_5 =(RelativeLayout)findViewById(R.id.relativebn_5);
        RelativeLayout relativebn_6 =(RelativeLayout)findViewById(R.id.relativebn_6);
        RelativeLayout relativebn_7 =(RelativeLayout)findViewById(R.id.relativebn_7);
        relativebn_1.setOnClickListener(this);
        relativebn_2.setOnClickListener(this);
        relativebn_3.setOnClickListener(this);
        relativebn_4.setOnClickListener(this);
        relativebn_5.setOnClickListener(this);
        relativebn_6.setOnClickListener(this);
        relativebn_7.setOnClickListener(this);

        allService_bn = (LinearLayout) findViewById(R.id.allService_bn);
        allService_bn.setVisibility(View.GONE);//设置为隐藏

        ImageButton close_ib = (ImageButton) findViewById(R.id.close_ib);
        daijia_rl = (RelativeLayout) findViewById(R.id.daijia_rl);
        daijia_rl.setVisibility(View.GONE);

        ImageButton callcar_more_ib = (ImageButton) findViewById(R.id.callcar_more_ib);//更多服务按钮
        // The more button and the close button toggle the same menu between visible and hidden.
        callcar_more_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allService_bn.getVisibility() == View.VISIBLE) {
                    allService_bn.setVisibility(View.GONE);//设置为隐藏
                } else {
                    allService_bn.setVisibility(View.VISIBLE);
                }
            }
        });

        cxter_ll = (LinearLayout) findViewById(R.id.cxter_ll);

        detailInfo2 = (LinearLayout) findViewById(R.id.callcar_main_detailinfo2);//包含车型的子布局
        call = (RelativeLayout) findViewById(R.id.callcar_main_call);//不管哪种情况一开始都是隐藏的
        call.setVisibility(View.GONE);
        detailInfo2.setVisibility(View.GONE);

        choiceTime = (RelativeLayout) findViewById(R.id.callcar_choice_time);
        choiceTime.setVisibility(View.GONE);

        close_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allService_bn.getVisibility() == View.VISIBLE) {
                    allService_bn.setVisibility(View.GONE);//设置为隐藏
                } else {
                    allService_bn.setVisibility(View.VISIBLE);
                }
            }
        });

        login = (ImageView) findViewById(R.id.callcar_main_login);
        msg = (ImageView) findViewById(R.id.callcar_main_msg);
        item1 = (TextView) findViewById(R.id.callcar_main_item1);
        item2 = (TextView) findViewById(R.id.callcar_main_item2);
        item3 = (TextView) findViewById(R.id.callcar_main_item3);
        item4 = (TextView) findViewById(R.id.callcar_main_item4);
        textViewCity = (TextView) findViewById(R.id.callcar_main_item_city);

        start = (TextView) findViewById(R.id.callcar_main_start);
        termini = (TextView) findViewById(R.id.callcar_main_termini);//终点
        somebody = (TextView) findViewById(R.id.callcar_main_somebody);
        leaveword = (TextView) findViewById(R.id.callcar_main_leaveword);

        detailInfo = (LinearLayout) findViewById(R.id.callcar_main_detailInfo);
        detailInfo.setVisibility(View.GONE);

        //popu选择时间
        pView = LayoutInflater.from(CallcarMainActivity.this).inflate(
                R.layout.callcar_main_wheelview, null);
        // Both wheel layouts are inflated once and reused. initPopup and initPopup2 wrap them in
        // PopupWindows.
        pViewMoney = LayoutInflater.from(CallcarMainActivity.this).inflate(
                R.layout.callcar_main_wheelview2, null);

        // The wheels are found inside the popup layouts, not in the activity layout.
        dayWheel = (WheelView) pView.findViewById(R.id.main_wv);
        hourWheel = (WheelView) pView.findViewById(R.id.main_wv1);
        minuteWheel = (WheelView) pView.findViewById(R.id.main_wv2);
        moneyWheel = (WheelView) pViewMoney.findViewById(R.id.main_wvaMoney);
        wheel_cancel = (TextView) pView
                .findViewById(R.id.callcar_main_wheelview_cancel);
        wheel_ok = (TextView) pView
                .findViewById(R.id.callcar_main_wheelview_ok);
        wheel2_cancel = (TextView) pViewMoney
                .findViewById(R.id.callcar_main_wheelview2_cancel);
        wheel2_ok = (TextView) pViewMoney
                .findViewById(R.id.callcar_main_wheelview2_ok);

        time = (TextView) findViewById(R.id.callcar_main_time);

        localPoint = (ImageView) findViewById(R.id.callcar_main_localpoint);//定位的图片

        car1 = (LinearLayout) findViewById(R.id.callcar_main_car1);//轿车
        car2 = (LinearLayout) findViewById(R.id.callcar_main_car2);//商务车
        car3 = (LinearLayout) findViewById(R.id.callcar_main_car3);//舒适

        car11 = (ImageView) findViewById(R.id.callcar_main_car11);//轿车
        cart1 = (TextView) findViewById(R.id.callcar_main_cart1);
        car22 = (ImageView) findViewById(R.id.callcar_main_car22);//商务车
        cart2 = (TextView) findViewById(R.id.callcar_main_cart2);
        car33 = (ImageView) findViewById(R.id.callcar_main_car33);//舒适
        cart3 = (TextView) findViewById(R.id.callcar_main_cart3);

        money = (LinearLayout) findViewById(R.id.callcar_main_money);//加价
        money2 = (TextView) findViewById(R.id.callcar_main_money2);

        nopinche = (RelativeLayout) findViewById(R.id.callcar_main_nopin);
        pinche = (LinearLayout) findViewById(R.id.callcar_main_pin);//拼车

        noPinchePrice = (TextView) findViewById(R.id.callcar_main_noPinche_price);//不拼车的价格
        pinchePrice = (TextView) findViewById(R.id.callcar_main_pinche_price);//拼车的价格

        callcar_main_pinche = (TextView) findViewById(R.id.callcar_main_pinche);


        expand = (ImageView) findViewById(R.id.callcar_main_expand);
        terminiLayout = (LinearLayout) findViewById(R.id.callcar_main_terminilayout);
    }

    /**
     * 监听的方法
     */
    private void initListener() {
        // Routes every tap to onClick, so it must run after initView. The text watcher attached to
        // start and termini has empty callbacks.
        login.setOnClickListener(this);
        msg.setOnClickListener(this);
        item1.setOnClickListener(this);
        item2.setOnClickListener(this);
        item3.setOnClickListener(this);
        textViewCity.setOnClickListener(this);
        item4.setOnClickListener(this);
        choiceTime.setOnClickListener(this);
        start.setOnClickListener(this);
        termini.setOnClickListener(this);
        somebody.setOnClickListener(this);
        car1.setOnClickListener(this);
        car2.setOnClickListener(this);
        car3.setOnClickListener(this);


        leaveword.setOnClickListener(this);
        call.setOnClickListener(this);
        wheel_cancel.setOnClickListener(this);
        wheel_ok.setOnClickListener(this);
        wheel2_cancel.setOnClickListener(this);
        wheel2_ok.setOnClickListener(this);
        money.setOnClickListener(this);
        pinche.setOnClickListener(this);
        nopinche.setOnClickListener(this);
        expand.setOnClickListener(this);

        start.addTextChangedListener(textWatcher);
        termini.addTextChangedListener(textWatcher);
    }

    /**
     * 价格弹出的查询条件
     */
    private void initPopup2() {
        // Extra-fee picker. The wheel writes the chosen label, such as '3元', into sum. Only the OK
        // button copies sum into money2, from which checkOrderInfo derives isAddFee and feeMoney.
        sum = "0元";
        moneyWheel.setItems(Arrays.asList(MONEY));
        moneyWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(boolean isUserScroll, int selectedIndex,
                                   String item) {
                sum = item;
            }
        });

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        // Full width and a third of the screen height; focusable, so it receives touches and the
        // back key.
        popupWindow2 = new PopupWindow(pViewMoney, ViewGroup.LayoutParams.MATCH_PARENT,
                height / 3, true);
        popupWindow2.setAnimationStyle(R.style.PopBottom);
        // Touches that no child takes, such as taps on the empty area, dismiss the popup.
        // Returning false leaves the event unconsumed.
        pViewMoney.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow2 != null && popupWindow2.isShowing()) {
                    popupWindow2.dismiss();
                }
                return false;
            }
        });
    }

    /**
     * 叫车的popupwindow判断现在此刻是否能在3天之类预约叫车
     */
    List<String> dayList = new ArrayList<>();
    /**
     * Backing lists for the hour and minute wheels. They are rebuilt in place on each day change
     * and handed to the wheels again with setItems.
     */
    List<String> hourList = new ArrayList<>();
    List<String> minutesList = new ArrayList<>();

    /**
     * Attached to start and termini in initListener; all three callbacks are empty.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private void initPopup() {
        // Builds the booking-time picker. At first only '现在' is meaningful, and the hour and
        // minute wheels show a single '-'. Every day selection rebuilds the hour and minute lists
        // and replaces the wheels' listeners, which write hour and minutes.
        Calendar c = Calendar.getInstance();
        hourOfDay = c.get(Calendar.HOUR_OF_DAY);
        minuteOfHour = c.get(Calendar.MINUTE);
        day = "现在";
        hour = "";
        minutes = "";

        dayList.clear();
        for (int j = 0; j < DAY.length; j++) {
            dayList.add(DAY[j]);
        }

        hourList.clear();
        minutesList.clear();
        hourList.add("-");
        minutesList.add("-");

        hourWheel.setItems(hourList);
        minuteWheel.setItems(minutesList);
        dayWheel.setItems(dayList);

        /**选择第一列滚轮所选的item时提时*/
        dayWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
                // The clock is read again on each day change, so the trimming for today reflects
                // the current time.
                day = item;
                Calendar c = Calendar.getInstance();
                hourOfDay = c.get(Calendar.HOUR_OF_DAY);
                minuteOfHour = c.get(Calendar.MINUTE);

                if (day.equals("现在")) {
                    hourList.clear();
                    minutesList.clear();

                    hourList.add("-");
                    minutesList.add("-");

                    hourWheel.setItems(hourList);
                    minuteWheel.setItems(minutesList);
                    hourWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                        @Override
                        public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
                            hour = item;
                        }
                    });

                    minuteWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                        @Override
                        public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
                            minutes = item;
                        }
                    });
                } else if (day.equals("今天")) {
                    hourOfDay = c.get(Calendar.HOUR_OF_DAY);
                    minuteOfHour = c.get(Calendar.MINUTE);

                    hourList.clear();
                    // Hours before the current one are dropped for today. For example, at 14:25
                    // the list starts at '14点'.
                    for (int i = 0; i < HOUR.length; i++) {
                        hourList.add(HOUR[i]);
                    }
                    for (int i = 0; i < hourOfDay; i++) {
                        hourList.remove(0);
                    }

                    minutesList.clear();
                    for (int j = 0; j < MINUTES.length; j++) {
                        minutesList.add(MINUTES[j]);
                    }

                    /*去掉当前时刻之后约半小时内的分钟选项，不够时顺延到下一小时*/
                    int slot = ((minuteOfHour / 10) + 3);
                    if (slot < 6) {
                        for (int j = 0; j < slot; j++) {
                            minutesList.remove(0);
                        }
                    } else {
                        hourList.remove(0);
                        for (int k = 0; k < (slot - 6); k++) {
                            minutesList.remove(0);
                        }
                    }

                    hourWheel.setItems(hourList);
                    minuteWheel.setItems(minutesList);
                    hourWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                        @Override
                        public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
                            hour = item;
                            // Any hour after the first offers all six minutes. Going back to the
                            // first hour re-applies the trimming from the stored clock reading.
                            if (selectedIndex != 0) {
                                minutesList.clear();
                                for (int j = 0; j < MINUTES.length; j++) {
                                    minutesList.add(MINUTES[j]);
                                }
                                minuteWheel.setItems(minutesList);
                            } else {
                                minutesList.clear();
                                for (int j = 0; j < MINUTES.length; j++) {
                                    minutesList.add(MINUTES[j]);
                                }
                                int slot = ((minuteOfHour / 10) + 3);
                                if (slot < 6) {
                                    for (int j = 0; j < slot; j++) {
                                        minutesList.remove(0);
                                    }
                                } else {
                                    hourList.remove(0);
                                    for (int k = 0; k < (slot - 6); k++) {
                                        minutesList.remove(0);
                                    }
                                }
                                minuteWheel.setItems(minutesList);
                            }
                        }
                    });

                    minuteWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                        @Override
                        public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
                            minutes = item;
                        }
                    });
                } else {
                    // Tomorrow and the day after offer every hour and minute.
                    hourList.clear();
                    for (int i = 0; i < HOUR.length; i++) {
                        hourList.add(HOUR[i]);
                    }
                    minutesList.clear();
                    for (int j = 0; j < MINUTES.length; j++) {
                        minutesList.add(MINUTES[j]);
                    }
                    hourWheel.setItems(hourList);
                    minuteWheel.setItems(minutesList);
                    hourWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                        @Override
                        public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
                            hour = item;
                        }
                    });

                    minuteWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                        @Override
                        public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
                            minutes = item;
                        }
                    });
                }
            }
        });

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        // Same bottom-sheet sizing as the fee picker; touching empty space dismisses it.
        popupWindow = new PopupWindow(pView, ViewGroup.LayoutParams.MATCH_PARENT, height / 3,
                true);
        popupWindow.setAnimationStyle(R.style.PopBottom);
        pView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });
    }

    /**
     * 上面四个按钮的监听
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        // Single dispatcher for the panel rows, wheel buttons, car types and service tiles. Taps
        // that affect an order mostly update String fields, which checkOrderInfo later copies into
        // the order map.
        switch (v.getId()) {
            //左上角的登录
            case R.id.callcar_main_login:

                // With no network, login, messages and call only show the no-network dialog.
                if (networkStatus == 1) {
                    initNetworkDialog();
                } else {
                    //获取登录信息
                    GetPassInfoTask();
                    // Logged-out users get the login popup and the login screen. Logged-in users
                    // get the side menu. getPopupWindow is followed by showSuerData, which builds
                    // slidingPopupWindow again, so the window shown is always a fresh one with
                    // current data.
                    if (TextUtils.isEmpty(getSharedPreferences("config", Context.MODE_PRIVATE).getString("passId", ""))) {
                        new LoginPopup().showLoginPopupWindow(v);
                        Toast.makeText(CallcarMainActivity.this, "您还未登录", Toast.LENGTH_LONG).show();
                        startActivity(new Intent(this, LoginMainActivity.class));
                    } else {
                        data = getData();
                        getPopupWindow();
                        showSuerData();
                        slidingPopupWindow.showAtLocation(v, Gravity.TOP | Gravity.LEFT, 0, 0);
                        // showNumber reads sp, which showSuerData has already set.
                        showNumber(v);
                    }
                }
                break;
            //消息的监听
            case R.id.callcar_main_msg:
                if (networkStatus == 1) {
                    initNetworkDialog();
                } else {
                    //获取登录信息
                    GetPassInfoTask();
                    if (TextUtils.isEmpty(getSharedPreferences("config", Context.MODE_PRIVATE).getString("passId", ""))) {
                        new LoginPopup().showLoginPopupWindow(v);
                    } else {
                        startActivity(new Intent(this, MoreNoticeActivity.class));
                    }
                }
                break;
            case R.id.callcar_main_item2:
                ToastUtils.showTaost(this, "此功能暂未开放使用，敬请期待！");
                break;
            // The private-car tile opens a separate screen, passing the current city, its code and
            // passId.
            case R.id.callcar_main_item1:
            case R.id.relativebn_1:
                intent = new Intent(CallcarMainActivity.this, ContractCarActivity.class);
                intent.putExtra("currentCity",currentCity);
                intent.putExtra("currentCityCode",currentCityCode);
                intent.putExtra("passId",passId);
                startActivity(intent);
                break;
            case R.id.callcar_main_item3:
            case R.id.relativebn_3:
                // Switches the panel to the private-car layout with carNat '0' and refreshes
                // nearby cars for that type. carType is recovered from whichever car label is
                // orange: car1 gives '1', car2 gives '3', anything else '2'.
                callcar_main_call1.setText("确认叫车");
                nopinche.setVisibility(View.GONE);
                callcar_main_pinche.setVisibility(View.GONE);
                daijia_rl.setVisibility(View.GONE);
                somebody.setVisibility(View.VISIBLE);
                money_ll.setVisibility(View.VISIBLE);
                cxter_ll.setVisibility(View.VISIBLE);
                termsCheckBox.setVisibility(View.VISIBLE);
                detailInfo2.setVisibility(View.VISIBLE);
                item3.setTextColor(getResources().getColor(R.color.ffe67a78));
                item2.setTextColor(getResources().getColor(R.color.ff9b9b9b));
                item1.setTextColor(getResources().getColor(R.color.ff9b9b9b));
                item4.setTextColor(getResources().getColor(R.color.ff9b9b9b));
                isTaxi = false;
                carNat = "0";

                new CarPointTask().execute("" + lat, "" + lon);

                if (cart1.getCurrentTextColor() == getResources().getColor(R.color.orange)) {
                    carType = "1";
                } else if (cart2.getCurrentTextColor() == getResources().getColor(R.color.orange)) {
                    carType = "3";
                } else {
                    carType = "2";
                }
                // Coming from taxi or designated-driver mode, the detail panel collapses so it can
                // reopen at the private-car height. Each estimate then gets its own single-thread
                // executor, so estimates from repeated taps can run at the same time.
                if (item == 2 || item == 3) {
                    animateClose(detailInfo);
                    if (detailInfo.getVisibility() == View.VISIBLE) {
                        animationIvClose();
                    }
                    item = 1;
                }
                //预估价格
                new GetFutureMoneyTask().executeOnExecutor(Executors.newSingleThreadExecutor());
                break;
            case R.id.callcar_main_item4:
            case R.id.relativebn_4:
                // Designated-driver mode: hides the car type, reservation and other-passenger
                // rows, shows the driver fee row and changes the button text. The estimate comes
                // from getDaiJiaFuturePrice, not from GetFutureMoneyTask.
                isTaxi = false;
                item1.setTextColor(getResources().getColor(R.color.ff9b9b9b));
                item4.setTextColor(getResources().getColor(R.color.ffe67a78));
                item3.setTextColor(getResources().getColor(R.color.ff9b9b9b));
                item2.setTextColor(getResources().getColor(R.color.ff9b9b9b));
                termsCheckBox.setVisibility(View.GONE);
                somebody.setVisibility(View.GONE);
                detailInfo2.setVisibility(View.GONE);
                daijia_rl.setVisibility(View.VISIBLE);
                money_ll.setVisibility(View.GONE);
                money.setVisibility(View.VISIBLE);
                cxter_ll.setVisibility(View.GONE);
                callcar_main_call1.setText("呼叫代驾");

                if (item == 1 || item == 2) {
                    animateClose(detailInfo);
                    if (detailInfo.getVisibility() == View.VISIBLE) {
                        animationIvClose();
                    }
                    item = 3;
                }
                getDaiJiaFuturePrice();
                break;
            case R.id.callcar_main_item_city:
                ToastUtils.showTaost(this, "此功能暂未开放使用，敬请期待！");
                break;
            case R.id.callcar_choice_time:
                // The time picker slides up anchored to the bottom of the call bar.
                popupWindow.showAtLocation(call, Gravity.BOTTOM, 0, 0);
                break;
            //起点的上车点
            case R.id.callcar_main_start:
                // Request code 1 returns the picked start. onActivityResult parses its coordinates
                // and moves the camera there.
                Intent i1 = new Intent(CallcarMainActivity.this, CallcarChoiceAddressActivity.class);
                i1.putExtra("from", "CallcarMainActivity");
                i1.putExtra("fromWhere", "CallcarMainActivityStart");
                i1.putExtra("cityName", currentCity);
                startActivityForResult(i1, 1);
                break;
            //终点的上车点
            case R.id.callcar_main_termini:
                // Request code 2 returns the destination. The device position is passed along with
                // the city.
                Intent i2 = new Intent(CallcarMainActivity.this, CallcarChoiceAddressActivity.class);
                i2.putExtra("from", "CallcarMainActivity");
                i2.putExtra("fromWhere", "CallcarMainActivityTermini");
                i2.putExtra("cityName", currentCity);
                i2.putExtra("lat2", lat2);
                i2.putExtra("lon2", lon2);
                startActivityForResult(i2, 2);
                break;
            case R.id.callcar_main_expand:
                // Toggles the detail panel and rotates the arrow to match.
                if (detailInfo.getVisibility() == View.GONE) {
                    animateOpen(detailInfo);
                    animationIvOpen();
                } else {
                    animateClose(detailInfo);
                    animationIvClose();
                }
                break;
            //三种车
            case R.id.callcar_main_car1:
                // Each car tile highlights itself, greys the other two and sets carType: car1 '1',
                // car2 '3', car3 '2'. It then requests a new estimate.
                car11.setImageResource(R.drawable.callcar_carb1);
                cart1.setTextColor(getResources().getColor(R.color.orange));
                car22.setImageResource(R.drawable.callcar_carc2);
                cart2.setTextColor(getResources().getColor(R.color.callcar_gray_txt));
                car33.setImageResource(R.drawable.callcar_card2);
                cart3.setTextColor(getResources().getColor(R.color.callcar_gray_txt));
                carType = "1";
                new GetFutureMoneyTask().execute();
                break;
            case R.id.callcar_main_car2:
                car11.setImageResource(R.drawable.callcar_carb2);
                cart1.setTextColor(getResources().getColor(R.color.callcar_gray_txt));
                car22.setImageResource(R.drawable.callcar_carc1);
                cart2.setTextColor(getResources().getColor(R.color.orange));
                car33.setImageResource(R.drawable.callcar_card2);
                cart3.setTextColor(getResources().getColor(R.color.callcar_gray_txt));
                carType = "3";
                //预估价格
                new GetFutureMoneyTask().executeOnExecutor(Executors.newSingleThreadExecutor());
                break;
            case R.id.callcar_main_car3:
                car11.setImageResource(R.drawable.callcar_carb2);
                cart1.setTextColor(getResources().getColor(R.color.callcar_gray_txt));
                car22.setImageResource(R.drawable.callcar_carc2);
                cart2.setTextColor(getResources().getColor(R.color.callcar_gray_txt));
                car33.setImageResource(R.drawable.callcar_card1);
                cart3.setTextColor(getResources().getColor(R.color.orange));
                carType = "2";
                new GetFutureMoneyTask().executeOnExecutor(Executors.newSingleThreadExecutor());
                break;
            //加价的监听
            case R.id.callcar_main_money:
                popupWindow2.showAtLocation(call, Gravity.BOTTOM,0,0);
                break;
            //点击其他人的时候输入其他的人的信息
            case R.id.callcar_main_somebody:
                // isOther is cleared here. onActivityResult sets it again from the name and phone
                // returned under request code 4.
                isOther = "0";
                intent = new Intent(CallcarMainActivity.this, CallcarSomebodyActivity.class);
                intent.putExtra(otherName, otherName);
                intent.putExtra(otherPhone, otherPhone);
                startActivityForResult(intent, 4);
                break;
            //留言的监听
            case R.id.callcar_main_leaveword:
                intent = new Intent(CallcarMainActivity.this, CallcarMsgActivity.class);
                startActivityForResult(intent, 5);
                break;
            //点击不拼的时候
            case R.id.callcar_main_nopin:

                // Both price rows only swap which label is highlighted; orderType stays '0' either
                // way.
                pinchePrice.setTextColor(getResources().getColor(R.color.ffe67a78));
                noPinchePrice.setTextColor(getResources().getColor(R.color.ff9b9b9b));
                orderType = "0";
                break;
            //点击拼的时候
            case R.id.callcar_main_pin:
                orderType = "0";
                noPinchePrice.setTextColor(getResources().getColor(R.color.ffe67a78));
                pinchePrice.setTextColor(getResources().getColor(R.color.ff9b9b9b));
                break;
            //立即叫车
            case R.id.callcar_main_call:

                // Order entry point. It needs a network, a stored passId and non-empty start and
                // destination texts. The button is disabled and the waiting layer shown before
                // GetNoPayOrderTask starts the check chain, which may end in checkOrderInfo.
                if (networkStatus == 1) {
                    initNetworkDialog();
                } else {
                    //打开push服务
                    startService(new Intent(CallcarMainActivity.this ,PushService.class ));
                    if (TextUtils.isEmpty(getSharedPreferences("config", Context.MODE_PRIVATE).getString("passId", ""))) {
                        new LoginPopup().showLoginPopupWindow(v);
                    } else {
                        //获取登录信息
                        GetPassInfoTask();
                        startString = start.getText().toString().trim();
                        terminiString = termini.getText().toString().trim();
                        // An empty start with a filled destination falls through without any
                        // message.
                        if (!TextUtils.isEmpty(startString) && !TextUtils.isEmpty(terminiString)) {
                            call.setEnabled(false);
                            waitingLayer = new WaitingLayer(this, R.style.WaitingLayer);
                            waitingLayer.setCancelable(true);
                            waitingLayer.show();
                            new GetNoPayOrderTask().executeOnExecutor(Executors.newCachedThreadPool(), passId);
                        } else if (TextUtils.isEmpty(terminiString)) {
                            Toast.makeText(CallcarMainActivity.this, "请填入目的地！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            //时间点击取消
            case R.id.callcar_main_wheelview_cancel:
                popupWindow.dismiss();
                break;
            //弹出的时间点击确定
            case R.id.callcar_main_wheelview_ok:

                // A booking shows as day, hour and minute labels, e.g. '明天 9点:30分'; '现在' shows
                // alone.
                if (day.equals("现在")) {
                    time.setText(day);
                } else {
                    hour = hourWheel.getSelectedItem();
                    minutes = minuteWheel.getSelectedItem();
                    time.setText(day + " " + hour + ":" + minutes);
                }
                popupWindow.dismiss();
                break;
            case R.id.callcar_main_wheelview2_cancel:
                popupWindow2.dismiss();
                break;
            case R.id.callcar_main_wheelview2_ok:
                // Only OK copies the wheel's last selection into the visible fee label.
                money2.setText(sum);
                popupWindow2.dismiss();
                break;
            //出租车
            case R.id.relativebn_2:
                // Taxi mode: carNat '1', carType '0', and any extra fee is reset to none. The
                // detail panel closes so it reopens at the taxi height without the car-type row.
                callcar_main_call1.setText("确认叫车");
                callcar_main_pinche.setVisibility(View.GONE);
                nopinche.setVisibility(View.GONE);
                daijia_rl.setVisibility(View.GONE);
                somebody.setVisibility(View.VISIBLE);
                somebody.setVisibility(View.VISIBLE);
                money_ll.setVisibility(View.VISIBLE);
                cxter_ll.setVisibility(View.VISIBLE);
                termsCheckBox.setVisibility(View.VISIBLE);
                detailInfo2.setVisibility(View.GONE);

                item1.setTextColor(getResources().getColor(R.color.ff9b9b9b));
                item2.setTextColor(getResources().getColor(R.color.ffe67a78));
                item3.setTextColor(getResources().getColor(R.color.ff9b9b9b));
                item4.setTextColor(getResources().getColor(R.color.ff9b9b9b));
                isTaxi = true;
                carNat = "1";
                carType = "0";

                isAddFee = "0";
                feeMoney = "0";

                new CarPointTask().execute("" + lat, "" + lon);

                if (item == 1 || item == 3) {
                    animateClose(detailInfo);
                    if (detailInfo.getVisibility() == View.VISIBLE) {
                        animationIvClose();
                    }
                    item = 2;
                }
                new GetFutureMoneyTask().execute();
                break;
            //巴士车
            case R.id.relativebn_7:
                startActivity(new Intent(this, BusActivity.class));
                break;
            //租车
            case R.id.relativebn_5:
                Intent inten = new Intent(this,RentCarActivity.class);
                inten.putExtra("districtCode",districtCode);
                inten.putExtra("passId",passId);
                startActivity(inten);
                break;
            //城际
            case R.id.relativebn_6:
                // Intercity screen. It needs the region names from a successful fix. item is
                // forwarded as '1' for private car and '2' for any other mode, and the result
                // returns under request code 6.
                callcar_main_call1.setText("叫车");
                isTaxi = false;
                Intent i = new Intent(CallcarMainActivity.this, CallcarIntercityActivity.class);
                Log.i("provinceName", provinceName + "");
                Log.i("currentCity", currentCity + "");
                Log.i("districtName", districtName + "");
                if (provinceName != null && currentCity != null && districtName != null) {
                    i.putExtra("provinceCode", provinceCode);
                    i.putExtra("provinceName", provinceName);
                    i.putExtra("cityCode", cityCode);
                    i.putExtra("cityName", currentCity);
                    i.putExtra("districtCode", districtCode);
                    i.putExtra("districtName", districtName);
                    i.putExtra("addressDetail", addressDetail);

                    i.putExtra("lat2", lat2 + "");
                    i.putExtra("lon2", lon2 + "");
                    i.putExtra("lat", lat + "");
                    i.putExtra("lon", lon + "");
                    if (item == 1) {
                        i.putExtra("item", "1");
                    } else {
                        i.putExtra("item", "2");
                    }
                    if (!TextUtils.isEmpty(start.getText().toString()))
                        i.putExtra("start", start.getText().toString());
                    startActivityForResult(i, 6);
                } else
                    Toast.makeText(CallcarMainActivity.this, "出错了啊", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * 获取订单信息
     */
    private void checkOrderInfo() {
        // Turns the panel state into the order map and submits it. Immediate orders stamp the
        // current time with orderPrescptType '0'. Bookings build the time from the wheel labels:
        // hour '9点' and minutes '30分' become '9:30:00'. '今天' uses an unpadded year-month-day; '明天'
        // and '后天' use yyyy-MM-dd.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        // isNow 0 overrides the wheel, so an unchecked box always means now.
        if (day.equals("现在") || isNow == 0) {
            orderTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            orderPrescptType = "0";
        } else if (day.equals("今天")) {
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH) + 1;
            int day = c.get(Calendar.DAY_OF_MONTH);
            String hourInt = hour.substring(0, hour.indexOf("点"));
            String minutesInt = minutes.substring(0, minutes.indexOf("分"));
            orderTime = year + "-" + month + "-" + day + " " + hourInt + ":" + minutesInt + ":00";
            orderPrescptType = "1";
        } else if (day.equals("明天")) {
            c.add(Calendar.DAY_OF_MONTH, 1);
            String hourInt = hour.substring(0, hour.indexOf("点"));
            String minutesInt = minutes.substring(0, minutes.indexOf("分"));
            orderTime = sdf.format(c.getTime()) + " " + hourInt + ":" + minutesInt + ":00";
            orderPrescptType = "1";
        } else if (day.equals("后天")) {
            c.add(Calendar.DATE, 2);
            String hourInt = hour.substring(0, hour.indexOf("点"));
            String minutesInt = minutes.substring(0, minutes.indexOf("分"));
            orderTime = sdf.format(c.getTime()) + " " + hourInt + ":" + minutesInt + ":00";
            orderPrescptType = "1";
        }
        // Ordering for oneself blanks the name and phone, so earlier values are not sent.
        if (isOther.equals("0")) {
            otherName = "";
            otherPhone = "";
        }
        // feeMoney is the text before '元', e.g. '3元' gives '3'. A '0元' label sets isAddFee '0' but
        // leaves feeMoney unchanged.
        if (money2.getText().toString().equals("0元")) {
            isAddFee = "0";
        } else {
            isAddFee = "1";
            feeMoney = money2.getText().toString().substring(0, money2.getText().toString().indexOf("元"));
        }
        // The price source depends on the mode: the driver estimate for item 3; otherwise the
        // label with its first and last characters cut, e.g. '约8元' gives '8'.
        if (item == 3) {
            preMoney = daijiaMoney;
        } else if (orderType.equals("0")) {
            preMoney = noPinchePrice.getText().toString().substring(1, noPinchePrice.getText().toString().length() - 1);
        } else {
            preMoney = pinchePrice.getText().toString().substring(1, pinchePrice.getText().toString().length() - 1);
        }
        map = new HashMap<>();
        map.put("passId", passId);
        map.put("tokenId", tokenId);
        map.put("isOther", isOther);
        map.put("otherName", otherName);
        map.put("otherPhone", otherPhone);
        map.put("provinceCode", provinceCode);
        map.put("provinceName", provinceName);
        map.put("cityCode", cityCode);
        map.put("cityName", currentCity);
        map.put("districtCode", districtCode);
        map.put("districtName", districtName);
        map.put("addressDetail", addressDetail);
        map.put("orderLng", lon2 + "");
        map.put("orderLat", lat2 + "");
        map.put("orderStartLng", lon + "");
        map.put("orderStartLat", lat + "");
        map.put("orderStartAddress", startAddress);
        map.put("orderEndLng", endlon);
        map.put("orderEndLat", endlat);
        map.put("orderEndCityCode", terminiCityCode);
        map.put("orderEndCityName", terminiCityName);
        map.put("orderEndAddress", terminiAddress);
        map.put("orderTime", orderTime);
        map.put("carBusn", carBusn);
        map.put("carNat", carNat);
        map.put("carType", carType);
        map.put("orderPrescptType", orderPrescptType);
        map.put("orderType", orderType);
        map.put("isAddFee", isAddFee);
        map.put("feeMoney", feeMoney);
        map.put("comment", comment);
        map.put("countPass", countPass);
        map.put("carNum", carNum);
        map.put("preMoney", preMoney);
        map.put("preStartTime", preStartTime);
        map.put("preEndTime", preEndTime);
        map.put("preMile", preMile);
        // Nothing is posted without a destination address. The reminder toast appears only when a
        // passId exists.
        if (terminiAddress == null || terminiAddress.equals("")) {
            if (passId == null || passId.equals("")) {
            } else {
                ToastUtils.showTaost(this, "请输入目的地");
            }
        } else {
            if (item == 3) {
                daijiaCarOrder(map);
            } else {
                new OrderInfoTask().executeOnExecutor(Executors.newCachedThreadPool(), map);
            }
        }
    }

    /**
     * 代驾下单
     */
    private void daijiaCarOrder(Map<String, String> map) {

        // Posts the designated-driver order through xUtils. Its fields are copied from the order
        // map, preMoney comes from daijiaMoney, and no signature is added. A '0000' code opens the
        // wait screen tagged serveType 'daijia'. Other codes show a toast, and transport failures
        // are only logged.
        com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
        params.addBodyParameter("preMile", map.get("preMile"));
        params.addBodyParameter("passId", map.get("passId"));
        params.addBodyParameter("provinceName", map.get("provinceName"));
        params.addBodyParameter("cityName", map.get("cityName"));
        params.addBodyParameter("districtName", map.get("districtName"));
        params.addBodyParameter("orderLng", map.get("orderLng"));
        params.addBodyParameter("orderLat", map.get("orderLat"));
        params.addBodyParameter("orderStartLng", map.get("orderStartLng"));
        params.addBodyParameter("orderStartLat",map.get("orderStartLat"));
        params.addBodyParameter("orderStartAddress", map.get("orderStartAddress"));
        params.addBodyParameter("orderEndLng", map.get("orderEndLng"));
        params.addBodyParameter("orderEndLat",map.get("orderEndLat"));
        params.addBodyParameter("orderEndCityCode", map.get("orderEndCityCode"));
        params.addBodyParameter("orderEndCityName", map.get("orderEndCityName"));
        params.addBodyParameter("orderEndAddress", map.get("orderEndAddress"));
        params.addBodyParameter("preMoney",""+ daijiaMoney);
        params.addBodyParameter("isAddFee", map.get("isAddFee"));
        params.addBodyParameter("feeMoney", map.get("feeMoney"));
        params.addBodyParameter("tokenId", map.get("tokenId"));
        params.addBodyParameter("method", "dsnorder.placeCarOrder");

        DBHttpUtils.postRequest("http://api.ridehail.example:8888", params, new DBRequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> result) {
                Log.e("代驾下单suc", "= " + result.result);

                try {
                    JSONObject jsonObject = new JSONObject(result.result);
                    // orderId is read from the nested response object and passed to the wait
                    // screen.
                    if (jsonObject.getString("code").equals("0000")) {
                        String orderId = jsonObject.getJSONObject("response").getString("orderId");

                        Intent intent = new Intent(CallcarMainActivity.this, OrderWaitActivity.class);
                        intent.putExtra("type", "CallcarMainActivity");
                        intent.putExtra("startString", startString);
                        intent.putExtra("terminiString", terminiString);
                        intent.putExtra("startLat", lat);
                        intent.putExtra("startLon", lon);
                        intent.putExtra("endLat", endlat);
                        intent.putExtra("endLon", endlon);
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("orderType", orderType);
                        intent.putExtra("serveType","daijia");
                        TLog.e("callcarmain   ordertype0" + orderType);
                        startActivity(intent);
                    } else {
                        Toast.makeText(CallcarMainActivity.this, "访问异常", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException exception, String s) {
                Log.e("代驾下单fail", "= " + s);
            }
        });

    }


    /**
     * Starts an asynchronous driving-route query from pickup to destination with default mode and
     * no waypoints or avoid areas. onDriveRouteSearched turns the result into preMile and
     * refreshes the price.
     */
    private void initNavi(LatLonPoint mFromPoint, LatLonPoint mToPoint) {
        RouteSearch routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(mFromPoint, mToPoint);
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 0, null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
        routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
    }

    private TextView start;
    private TextView termini;
    private TextView time;
    private CheckBox termsCheckBox;

    /**
     * 接收所需的代叫人信息和所需地址
     */
    private String terminiCityName;
    /**
     * Destination city code: the picker's value with '00' appended, matching the six-digit form
     * used for cityCode.
     */
    private String terminiCityCode;
    /**
     * Destination coordinates kept as the picker's strings. They are parsed to doubles for routing
     * and sent unchanged in the order.
     */
    private String endlat;
    private String endlon;
    private String startAddress;
    private String terminiAddress;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request and result codes are matched as pairs: 1/1 start, 2/1 destination, 4/2 other
        // passenger, 5/4 message, 6/1 and 7/1 service highlight, 22/22 new avatar. Any other pair
        // is ignored.
        super.onActivityResult(requestCode, resultCode, data);
        TLog.e("requestCode  " + requestCode + "  resultCode  " + resultCode);
        if (requestCode == 1 && resultCode == 1) {
            start.setText(data.getStringExtra("nameResult"));
            lon = Double.parseDouble(data.getStringExtra("cityLon"));
            lat = Double.parseDouble(data.getStringExtra("cityLat"));
            startAddress = data.getStringExtra("address");
            // Moving the camera ends in onCameraChangeFinish, which takes lat/lon from the new
            // centre again and refreshes the start text by reverse geocoding.
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 17));
        } else if (requestCode == 2 && resultCode == 1) {
            endlon = data.getStringExtra("cityLon");
            endlat = data.getStringExtra("cityLat");
            termini.setText(data.getStringExtra("nameResult"));
            terminiAddress=data.getStringExtra("nameResult");
            TLog.e("terminiAddress\t\t"+terminiAddress);
            terminiCityCode = data.getStringExtra("cityCode")+"00";
            terminiCityName = data.getStringExtra("cityName");
            // The call bar and expand arrow first appear here, once a destination exists.
            if (call.getVisibility() == View.GONE) {
                call.setVisibility(View.VISIBLE);
                expand.setVisibility(View.VISIBLE);
            }
            check = 1;
            // Each new destination plans the route again, and the route refreshes preMile and the
            // estimate.
            initNavi(new LatLonPoint(lat, lon), new LatLonPoint(Double.parseDouble(endlat), Double.parseDouble(endlon)));
        } else if (requestCode == 3 && resultCode == 1) {

        } else if (requestCode == 4 && resultCode == 2) {
            otherName = data.getStringExtra("name");
            otherPhone = data.getStringExtra("number");
            // Both fields empty means ordering for oneself again, and the label returns to its
            // default text.
            if (TextUtils.isEmpty(otherName) && TextUtils.isEmpty(otherPhone)) {
                isOther = "0";
                somebody.setText("换乘车人");
            } else {
                isOther = "1";
                somebody.setText(otherName);
            }
        } else if (requestCode == 5 && resultCode == 4) {
            comment = data.getStringExtra("comment");
            Log.e("TAGcomment", comment);
            leaveword.setText(comment);
            if (TextUtils.isEmpty(comment)) {

            }
        } else if (requestCode == 6 && resultCode == 1) {
            if (data.getStringExtra("item").equals("2")) {
                item2.setTextColor(getResources().getColor(R.color.ffe67a78));
                item3.setTextColor(getResources().getColor(R.color.ff9b9b9b));
            } else {
                Log.e("sssss", "11");
                item3.setTextColor(getResources().getColor(R.color.ffe67a78));
                item2.setTextColor(getResources().getColor(R.color.ff9b9b9b));
            }

        } else if (requestCode == 7 && resultCode == 1) {
            if (data.getStringExtra("item").equals("1")) {
                item1.setTextColor(getResources().getColor(R.color.ffe67a78));
                item4.setTextColor(getResources().getColor(R.color.ff9b9b9b));
            } else {
                Log.e("sssss", "22");
                item2.setTextColor(getResources().getColor(R.color.ffe67a78));
                item4.setTextColor(getResources().getColor(R.color.ff9b9b9b));
            }

        }else if (requestCode==22&&resultCode==22){
            if (data.getStringExtra("photoUrl")!=null) {
                TLog.e("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa" + data.getStringExtra("photoUrl"));
                Picasso.with(this).load(data.getStringExtra("photoUrl")).into(photoIv);
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Releases the map and location client and drops pending handler messages, which ends the
        // 15 s car refresh loop. It also stops the push service and unregisters the two receivers
        // registered in onCreate and checkNetwork.
        super.onDestroy();
        //退出时销毁定位
        mMapView.onDestroy();
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        handler.removeCallbacksAndMessages(null);

        //关闭push服务
        stopService(pushService);
        //反注册网络监听广播
        unregisterReceiver(netWorkReceiver);
        unregisterReceiver(mReceiver);

        instans = null;

    }

    @Override
    protected void onResume() {
        super.onResume();
        //获取存储定位值信息的位置
        SharedPreferences preferences = getSharedPreferences("config", Context.MODE_PRIVATE);

        // Once a fix has named a city, the city, street and device coordinates are saved to
        // 'config' on every resume.
        if (currentCity != null && !currentCity.equals("")) {
            //创建一个编辑器来进行修改
            SharedPreferences.Editor edit = preferences.edit();

            edit.putString("currentCity", currentCity);
            edit.putString("street", street);
            TLog.e("street\t" + street);
            edit.putString("lat2", lat2 + "");
            edit.putString("lon2", lon2 + "");
            edit.commit();
        }
        //账号在其他设备登录时弹窗
        if (spUtil.get(CallcarMainActivity.this,"other","other","").equals("other")) {
            spUtil.put(CallcarMainActivity.this,"other","other","n");
            showUpdateDialog(CallcarMainActivity.this);
        }else {
        }


        call.setEnabled(true);

        // Returning to the screen while offline shows the no-network dialog again if it is not
        // already up.
        if (networkStatus == 1 && !dialog.isShowing()) {
            initNetworkDialog();
        }
        mMapView.onResume();
        // After a destination has been chosen, a collapsed detail panel reopens on return.
        if (check == 1 && detailInfo.getVisibility() == View.GONE) {
            animateOpen(detailInfo);
            animationIvOpen();
        }
        if (!isTaxi) {

        }
        // Nearby cars are refetched on every resume for the current pickup point.
        new CarPointTask().execute(lat + "", lon + "");

    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onSmsReceive(String verifyCode) {
        // Shows the code and fills it into the login popup through its static field.
        Toast.makeText(this, "验证码为：" + verifyCode, Toast.LENGTH_SHORT).show();
        LoginPopup.verifyNumber.setText(verifyCode);
    }

    /**
     * 逆地址
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        // Reverse geocoding within 100 m in AMap coordinates; the answer arrives in
        // onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 100, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    /**
     * 地址名称转经纬度
     */
    private void getPointer(String address, String cityName) {
        // Forward geocoding by address and city; its callback reads only the first result's point.
        GeocodeQuery query2 = new GeocodeQuery(address,
                cityName);// 第一个参数表示地址，第二个参数表示查询城市，中文或者中文全拼，citycode、adcode，
        geocoderSearch.getFromLocationNameAsyn(query2);// 设置异步地理编码请求
    }

    /**
     * 地图解析回到
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // On success the start text keeps only what follows the first '市', e.g. 'A市B路附近' becomes
        // 'B路附近'. Without '市', indexOf returns -1, so the whole address stays. addressDetail keeps
        // the first address found.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            Log.e("bbbbbbbbbbbbbbb", "" + result.getRegeocodeAddress().getAdCode());
            Log.e("bbbbbbbbbbbbbbb1", "" + result.getRegeocodeAddress().getCityCode());
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                startAddress = result.getRegeocodeAddress().getFormatAddress()
                        + "附近";
                if (TextUtils.isEmpty(addressDetail)) {
                    addressDetail = startAddress;
                }
                start.setText(startAddress.substring(startAddress.indexOf("市", 0) + 1));

            }
        }

    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rcode) {
        GeocodeAddress address = result.getGeocodeAddressList().get(
                0);
        LatLonPoint latLonPoint = address.getLatLonPoint();// 经纬度
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // Runs when the map's location layer is enabled. It only recentres on the device position
        // and does not keep the listener it receives.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat2, lon2), 17));
    }


    @Override
    public void deactivate() {

    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {

        // After every camera stop, the pin bounces. Once the first fix has arrived, nearby cars
        // are refetched for the new centre. The centre becomes the pickup and is reverse-geocoded,
        // and with a destination set the route and price are recomputed.
        localPoint.startAnimation(ani_1);
        if (isFirst == 1)
            new CarPointTask().execute(cameraPosition.target.latitude + "", cameraPosition.target.longitude + "");
        lat = cameraPosition.target.latitude;
        lon = cameraPosition.target.longitude;
        getAddress(new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude));
        if (cameraPosition.target != null && !TextUtils.isEmpty(termini.getText())) {
            initNavi(new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude), new LatLonPoint(Double.parseDouble(endlat), Double.parseDouble(endlon)));
        }
    }

    /**
     * 选择的popupwindow点击展开
     *
     * @param v 设置布局的动画形式
     */
    private void animateOpen(View v) {
        // Only the detail panel is animated. Its height depends on item: for example 192 dp at
        // density 3 is 192*3+0.5 = 576.5, truncated to 576 px. Designated-driver mode also swaps
        // which rows are visible.
        v.setVisibility(View.VISIBLE);
        //更新屏幕密度
        mDensity = getResources().getDisplayMetrics().density;
        if (v.getId() == R.id.callcar_main_detailInfo) {
            money_ll.setVisibility(View.VISIBLE);
            if (item == 1) {
                detailInfo2.setVisibility(View.VISIBLE);
                mHiddenViewMeasuredHeight = (int) ((192 * mDensity) + 0.5);
            } else if (item == 2) {
                detailInfo2.setVisibility(View.GONE);
                mHiddenViewMeasuredHeight = (int) ((140 * mDensity) + 0.5);
            } else if (item == 3) {
                detailInfo2.setVisibility(View.VISIBLE);
                mHiddenViewMeasuredHeight = (int) ((100 * mDensity) + 0.5);
                /*代驾和叫车不一样的地方*/
                somebody.setVisibility(View.GONE);
                detailInfo2.setVisibility(View.GONE);
                daijia_rl.setVisibility(View.VISIBLE);
                money_ll.setVisibility(View.GONE);
                money.setVisibility(View.VISIBLE);
            }
            //布局的属性
            ValueAnimator animator = createDropAnimator(v, 0, mHiddenViewMeasuredHeight);
            //布局弹出
            animator.start();
        }
    }

    /**
     * 选择的popupwindow点击收起
     *
     * @param view 布局将其中一个布局添加动画变成隐藏
     */
    private void animateClose(final View view) {
        // Animates from the current height to 0 and hides the view only when the animation ends.
        // The panel is left GONE with height 0, which is the state animateOpen expands from.
        final int origHeight = view.getHeight();

        ValueAnimator animator = createDropAnimator(view, origHeight, 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    /**
     * 动画的设置高度
     *
     * @param v     所需要的view
     * @param start 开始高度
     * @param end   结束高度
     * @return 改变view高度的动画
     */
    private ValueAnimator createDropAnimator(final View v, int start, int end) {
        // Writes the animated value into the view's layout height on every frame; the caller has
        // to start the returned animator.
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                layoutParams.height = value;
                v.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    /**
     * 动画的形式
     */
    private void animationIvOpen() {
        //角度的变化
        RotateAnimation animation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        //设置保持动画最后的状态
        animation.setFillAfter(true);
        //时间
        animation.setDuration(300);
        //启动
        expand.startAnimation(animation);
    }

    /**
     * 动画的形式
     */
    private void animationIvClose() {
        // Turns the arrow back from 180 to 0 degrees in 300 ms; fillAfter keeps the final angle,
        // matching the opening rotation.
        RotateAnimation animation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setFillAfter(true);
        animation.setDuration(300);
        expand.startAnimation(animation);
    }

    /**
     * 地图监听的点击事件
     */
    @Override
    public void onMapClick(LatLng latLng) {
        // Tapping the map collapses an open detail panel.
        if (detailInfo.getVisibility() == View.VISIBLE) {
            animateClose(detailInfo);
            animationIvClose();
        }
    }
    /**
     * Device-position marker, replaced on every location fix.
     */
    public Marker marker;


    /**
     * 汽车的数据的条数
     * 显示汽车的图片
     */
    private void initRoadData(List<LatLng> latLonList) {
        // Animates one car along a track of at least two points. The track is stored as an
        // invisible polyline. The marker is placed at the first point, turned to face the first
        // segment and recorded in markerList, so the next CarPointTask can remove it.
        if (latLonList.size() != 0) {
            PolylineOptions polylineOptions = new PolylineOptions();

            for (int x = 0; x < latLonList.size(); x++) {
                polylineOptions.add(latLonList.get(x));
            }
            polylineOptions.width(5f);
            polylineOptions.color(Color.TRANSPARENT);

            Polyline mVirtureRoad = aMap.addPolyline(polylineOptions);
            markerOptions = new MarkerOptions();
            markerOptions.setFlat(true);
            markerOptions.anchor(0.5f, 0.5f);

            if (isTaxi) {
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.car_yellow));//黄色
            } else {
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.car_white));
                //白色
            }

            markerOptions.position(polylineOptions.getPoints().get(0));
            Marker mMoveMarker = aMap.addMarker(markerOptions);
            markerList.add(mMoveMarker);
            mMoveMarker.setRotateAngle((float) getAngle(0, mVirtureRoad));

            moveLooper(mMoveMarker, mVirtureRoad);
        }
    }


    /**
     * Heading of the segment starting at startIndex. A following point is required, otherwise it
     * throws.
     */
    private double getAngle(int startIndex, Polyline mVirtureRoad) {
        if ((startIndex + 1) >= mVirtureRoad.getPoints().size()) {
            throw new RuntimeException("index out of bonds");
        }
        LatLng startPoint = mVirtureRoad.getPoints().get(startIndex);
        LatLng endPoint = mVirtureRoad.getPoints().get(startIndex + 1);
        return getAngle(startPoint, endPoint);
    }

    /**
     * Rotation in degrees from slope = dLat/dLng. A vertical segment gives 0 going north and 180
     * going south. Otherwise the result is atan(slope) in degrees, plus 180 when the latitude
     * change and slope differ in sign, minus 90. For example, (0,0) to (1,1) has slope 1, giving
     * 45 + 0 - 90 = -45.
     */
    private double getAngle(LatLng fromPoint, LatLng toPoint) {
        double slope = getSlope(fromPoint, toPoint);
        if (slope == Double.MAX_VALUE) {
            if (toPoint.latitude > fromPoint.latitude) {
                return 0;
            } else {
                return 180;
            }
        }
        float deltAngle = 0;
        if ((toPoint.latitude - fromPoint.latitude) * slope < 0) {
            deltAngle = 180;
        }
        double radio = Math.atan(slope);
        return 180 * (radio / Math.PI) + deltAngle - 90;
    }

    /**
     * Intercept b of lat = slope*lng + b through the point; moveLooper uses it to turn a latitude
     * back into a longitude.
     */
    private double getInterception(double slope, LatLng point) {

        return point.latitude - slope * point.longitude;
    }

    /**
     * Slope of the segment starting at startIndex; like getAngle, it needs a following point.
     */
    private double getSlope(int startIndex, Polyline mVirtureRoad) {
        if ((startIndex + 1) >= mVirtureRoad.getPoints().size()) {
            throw new RuntimeException("index out of bonds");
        }
        LatLng startPoint = mVirtureRoad.getPoints().get(startIndex);
        LatLng endPoint = mVirtureRoad.getPoints().get(startIndex + 1);

        return getSlope(startPoint, endPoint);
    }

    /**
     * Latitude change per unit of longitude. Equal longitudes return Double.MAX_VALUE, which the
     * other helpers test as the vertical case.
     */
    private double getSlope(LatLng fromPoint, LatLng toPoint) {
        if (toPoint.longitude == fromPoint.longitude) {
            return Double.MAX_VALUE;
        }
        return ((toPoint.latitude - fromPoint.latitude) / (toPoint.longitude - fromPoint.longitude));

    }

    /**
     * Latitude part of one DISTANCE step along the line: DISTANCE*|slope|/sqrt(1+slope²). Slope 1
     * gives about 0.00000707. A vertical line gives the full DISTANCE, and slope 0 gives 0.
     */
    private double getXMoveDistance(double slope) {
        if (slope == Double.MAX_VALUE) {
            return DISTANCE;
        }
        return Math.abs((DISTANCE * slope) / Math.sqrt(1 + slope * slope));
    }

    /**
     * 汽车开始移动
     */
    public void moveLooper(final Marker mMoveMarker, final Polyline mVirtureRoad) {
        // Runs on a plain background thread. For each segment it places the marker at the segment
        // start and sets its heading. It then steps the latitude every TIME_INTERVAL ms, taking
        // the longitude from the line equation, until the end latitude is passed. The thread ends
        // after the last segment.
        new Thread() {

            public void run() {
                for (int i = 0; i < mVirtureRoad.getPoints().size() - 1; i++) {

                    float rotate = 0;
                    LatLng startPoint = mVirtureRoad.getPoints().get(i);
                    LatLng endPoint = mVirtureRoad.getPoints().get(i + 1);
                    mMoveMarker.setPosition(startPoint);
                    rotate = (float) getAngle(startPoint, endPoint);
                    mMoveMarker.setRotateAngle(rotate);
                    double slope = getSlope(startPoint, endPoint);
                    // isReverse means heading south. The step's sign is chosen so that j always
                    // moves toward the end latitude.
                    boolean isReverse = (startPoint.latitude > endPoint.latitude);
                    double intercept = getInterception(slope, startPoint);
                    double xMoveDistance = isReverse ? getXMoveDistance(slope) : -1 * getXMoveDistance(slope);
                    // Going north, the loop continues while j is at most the end latitude; going
                    // south, while j is above it. A zero step, from a horizontal segment, skips
                    // the inner steps, and the marker jumps to the next segment start.
                    for (double j = startPoint.latitude; xMoveDistance != 0 && !((j > endPoint.latitude) ^ isReverse); j = j - xMoveDistance) {
                        LatLng latLng = null;
                        if (slope != Double.MAX_VALUE) {
                            latLng = new LatLng(j, (j - intercept) / slope);
                        } else {
                            latLng = new LatLng(j, startPoint.longitude);
                        }
                        mMoveMarker.setPosition(latLng);
                        try {
                            Thread.sleep(TIME_INTERVAL);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {


    }

    /*
    获取公交信息
     */
    @Override
    public void onBusRouteSearched(BusRouteResult result, int resultCode) {
    }

    /*
  获取驾车信息
   */
    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int resultCode) {
        // Uses only the first path. Its distance in metres becomes preMile in kilometres, rounded
        // half-up to two decimals; e.g. 12345 m gives about '12.35'. The estimate is then
        // refreshed for the current mode. The duration and the map's taxi cost are read but not
        // sent.
        if (resultCode == AMapException.CODE_AMAP_SUCCESS) {
            if (driveRouteResult != null && driveRouteResult.getPaths() != null
                    && driveRouteResult.getPaths().size() > 0) {
                final DrivePath drivePath = driveRouteResult.getPaths()
                        .get(0);
                preMile = new BigDecimal(drivePath.getDistance() / 1000).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue() + "";//预计行驶里程 单位为公里
                float dur = drivePath.getDuration();

                final float coast = driveRouteResult.getTaxiCost();

                Log.e("地图返回的预估车费", " ,,  " + coast);
                //预估价格
                if (item == 3) {
                    getDaiJiaFuturePrice();
                } else {
                    new GetFutureMoneyTask().execute();
                }
            }
        }
    }

    /*
     获取步行信息
   */
    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int resultCode) {
    }

    //====================代驾窗口==========================

    private String daijiaMoney;

    /**
     * 获取代驾的预估金额
     */
    private void getDaiJiaFuturePrice() {

        // Requests the designated-driver estimate for the current preMile with fixed city and
        // district codes. On '0000' it stores response.money in daijiaMoney, which checkOrderInfo
        // and daijiaCarOrder later send, and shows it. Other codes and failures show a timeout
        // toast.
        com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();

        params.addBodyParameter("preMile", preMile);
        params.addBodyParameter("cityCode","340100");
        params.addBodyParameter("distCode","340104");
        params.addBodyParameter("method","dsnorder.getFuturePrice" );

        DBHttpUtils.postRequest("http://api.ridehail.example:8888", params, new DBRequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> result) {
                Log.e("获取代驾预估金额suc", "=  " + result.result);

                try {
                    JSONObject jsonObject = new JSONObject(result.result);

                    if (jsonObject.getString("code").equals("0000")) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("response");
                        daijiaMoney = jsonObject1.getString("money");
                        daijia_price_tv.setText(jsonObject1.getString("money"));

                    } else {
                        Toast.makeText(CallcarMainActivity.this, "网络请求超时", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("获取代驾预估金额suc", "=  " + s);
                Toast.makeText(CallcarMainActivity.this, "网络请求超时 " + s, Toast.LENGTH_SHORT).show();

            }
        });

    }

    //=====================获取预估金额===================
    /**
     * 获取预估金额的异步访问
     */
    @SuppressWarnings("rawtypes")
    class GetFutureMoneyTask extends AsyncTask<Void, Void, String> {

        /**
         * Price estimate for private car and taxi. The call button is disabled on the UI thread
         * before the request and re-enabled only by a '0000' reply. The signature covers the same
         * key/value pairs as the request, minus sign itself.
         */
        @Override
        protected String doInBackground(Void... param) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    call.setEnabled(false);
                }
            });
            List<NameValuePair> list = new ArrayList<>();
            list.add(new BasicNameValuePair("appKey", "android"));
            list.add(new BasicNameValuePair("passId", passId));
            list.add(new BasicNameValuePair("messageFormat", "json"));
            list.add(new BasicNameValuePair("v", "1.0"));
            list.add(new BasicNameValuePair("carNat", carNat));
            list.add(new BasicNameValuePair("carType", carType));
            list.add(new BasicNameValuePair("preMile", preMile));
            list.add(new BasicNameValuePair("method", "order.getFuturePrice"));
            list.add(new BasicNameValuePair("tokenId", tokenId));
            list.add(new BasicNameValuePair("cityCode", cityCode));
            list.add(new BasicNameValuePair("distCode", districtCode));

            HashMap<String, String> map = new HashMap<>();
            map.put("appKey", "android");
            map.put("method", "order.getFuturePrice");
            map.put("v", "1.0");
            map.put("messageFormat", "json");
            map.put("tokenId", tokenId);
            map.put("carNat", carNat);
            map.put("carType", carType);
            map.put("preMile", preMile);
            map.put("passId", passId);
            map.put("cityCode", cityCode);
            map.put("distCode", districtCode);

            list.add(new BasicNameValuePair("sign", ApiUtils.sign(map, "SIGN_KEY_PLACEHOLDER")));
            return GsonFrame.getData("http://api.ridehail.example:8888", list);
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("获取市内订单预估金额", "=  " + result);
            FuturePriceFile futurePriceFile = new GsonFrame<FuturePriceFile>().parseDataWithGson(result, FuturePriceFile.class);

            // On '0000' the main label shows the discounted price, and the old-price line shows
            // the undiscounted price with the discount. A rate of exactly '1.0' hides the
            // old-price line and drops the word for discount. The discount shown is 100 minus the
            // rate in percent: rate '0.8' gives '20%'.
            if (futurePriceFile != null && futurePriceFile.getCode().equals("0000")) {
                call.setEnabled(true);
                noPincheOldPrice.setVisibility(View.VISIBLE);
                noPinchePrice.setText("折扣后约 " + futurePriceFile.getResponse().getRuleRateMoney() + "元");
                if(futurePriceFile.getResponse().getRuleRate().equalsIgnoreCase("1.0")){
                    noPincheOldPrice.setVisibility(View.GONE);
                    noPinchePrice.setText("约 " + futurePriceFile.getResponse().getRuleRateMoney() + "元");
                }
                // The carpool label takes bMoney, and preNewMoney keeps the discounted amount for
                // OrderInfoTask. Other codes show the first sub_errors message.
                noPincheOldPrice.setText("折扣前约" + futurePriceFile.getResponse().getaMoney() + "元  折扣率"+ (100-(int) (Float.valueOf(futurePriceFile.getResponse().getRuleRate())*100)) +"%");
                pinchePrice.setText("约" + futurePriceFile.getResponse().getbMoney() + "元");

                preNewMoney = futurePriceFile.getResponse().getRuleRateMoney();

            } else if(futurePriceFile == null){
                ToastUtils.showTaost(CallcarMainActivity.this, "预估金额获取失败,网络错误");
            }else{
                try {
                    ToastUtils.showTaost(CallcarMainActivity.this, new JSONObject(result).getJSONArray("sub_errors").getJSONObject(0).getString("message"));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }


    /**
     * Main-thread message loop. Message 1 refreshes nearby cars and reschedules itself every 15 s;
     * init sends the first one after the map loads. Message 2 centres the camera on the device,
     * polling every 500 ms until a fix has set lat2. Message 3 shows the location hint.
     */
    Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                new CarPointTask().execute(lat + "", lon + "");
                handler.sendEmptyMessageDelayed(1, 15 * 1000);//每隔15s更新一次车点请求
            } else if (msg.what == 2) {
                if (lat2 != 0) {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat2, lon2), 17));
                } else {
                    handler.sendEmptyMessageDelayed(2, 500);
                }
            } else if (msg.what == 3) {
                Toast.makeText(CallcarMainActivity.this, "开启定位能更准确获取您的位置", Toast.LENGTH_SHORT).show();
            }

        }

    };

    /**
     *存放汽车的图片的集合
     */
    public List<Marker> markerList=new ArrayList<>();

    /**
     * Scratch list for the track currently being parsed in CarPointTask.
     */
    private List<LatLng> xyList;
    /**
     * Tracks from the latest CarPointTask reply, recreated in its onPreExecute.
     */
    private List<List<LatLng>> latLngList;

    /**
     * 进行汽车的访问请求
     */
    class CarPointTask extends AsyncTask<String, Void, String> {

        /**
         * Fetches nearby cars around the given latitude and longitude strings for the current
         * carNat. onPreExecute runs on the UI thread and removes the previous round's markers
         * before new ones are drawn.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            latLngList = new ArrayList<>();
            for (int i = 0; i < markerList.size(); i++) {
                markerList.get(i).remove();
            }
        }

        @Override
        protected String doInBackground(String... param) {
            // Signed like the other requests: the map mirrors the listed pairs, and its signature
            // is appended as sign.
            List<NameValuePair> list = new ArrayList<>();
            list.add(new BasicNameValuePair("appKey", "android"));
            list.add(new BasicNameValuePair("messageFormat", "json"));
            list.add(new BasicNameValuePair("method", "common.getRandomCarXy"));
            list.add(new BasicNameValuePair("v", "1.0"));
            list.add(new BasicNameValuePair("lat", param[0]));
            list.add(new BasicNameValuePair("lng", param[1]));
            list.add(new BasicNameValuePair("carNat", carNat));
            list.add(new BasicNameValuePair("tokenId", tokenId));

            HashMap<String, String> map = new HashMap<>();
            map.put("appKey", "android");
            map.put("messageFormat", "json");
            map.put("method", "common.getRandomCarXy");
            map.put("v", "1.0");
            map.put("lat", param[0]);
            map.put("lng", param[1]);
            map.put("carNat", carNat);
            map.put("tokenId", tokenId);

            list.add(new BasicNameValuePair("sign", ApiUtils.sign(map, "SIGN_KEY_PLACEHOLDER")));
            return GsonFrame.getData("http://api.ridehail.example:8888", list);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    Log.e("TAGresutl", "" + result);
                    JSONObject response = jsonObj.getJSONObject("response");
                    Log.e("TAGresutl", "" + response.getInt("carNum"));
                    // Tracks are drawn only when carNum is not 0. Each posList entry names, in its
                    // 'icu' field, the key that holds its point array.
                    if (response.getInt("carNum") != 0) {
                        JSONArray posList = response.getJSONArray("posList");
                        for (int i = 0; i < posList.length(); i++) {
                            JSONObject data = posList.getJSONObject(i);
                            JSONArray dataArray = data.getJSONArray(data.getString("icu"));
                            xyList = new ArrayList<>();
                            for (int x = 0; x < dataArray.length(); x++) {
                                JSONObject latLonData = dataArray.getJSONObject(x);
                                xyList.add(new LatLng(Double.parseDouble(latLonData.getString("lat")), Double.parseDouble(latLonData.getString("long"))));
                            }
                            // A single point has no segment to face along, so only tracks with two
                            // or more points are kept.
                            if (xyList.size() > 1) {
                                latLngList.add(xyList);
                            }
                        }
                        for (int i = 0; i < latLngList.size(); i++) {
                            initRoadData(latLngList.get(i));//初始化
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
            }
        }

    }

    /**
     * First step of placing an order: it asks whether the passenger has an unpaid order. State '1'
     * shows the unpaid dialog and stops. Any other state goes on to ReconnectionTask, which may
     * place the order. The button is re-enabled when this step ends.
     */
    class GetNoPayOrderTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... param) {

            List<NameValuePair> list = new ArrayList<>();
            list.add(new BasicNameValuePair("appKey", "android"));
            list.add(new BasicNameValuePair("messageFormat", "json"));
            list.add(new BasicNameValuePair("method", "passengers.passNoPayOrder"));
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

            list.add(new BasicNameValuePair("sign", ApiUtils.sign(map, "SIGN_KEY_PLACEHOLDER")));
            return GsonFrame.getData("http://api.ridehail.example:8888", list);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissing does not clear the field, so ReconnectionTask still sees waitingLayer as
            // non-null and goes on to order.
            waitingLayer.dismiss();
            Log.e("检车是否有未支付订单", "=  " + result);
            NoPayDetailFile noPayDetailFile = new GsonFrame<NoPayDetailFile>().parseDataWithGson(result, NoPayDetailFile.class);
            if (noPayDetailFile == null) {
                ToastUtils.showTaost(CallcarMainActivity.this, "网络错误,请检查网络！");
            } else if (noPayDetailFile.getCode().equals("0000")) {
                if (noPayDetailFile.getResponse().getState().equals("1")) {
                    // Prevents a second unpaid dialog from opening on top of a visible one.
                    if (dialog == null || !dialog.isShowing()) {
                        initDialog(R.layout.order_nopay_dialog);
                    }
                } else {
                    new ReconnectionTask().executeOnExecutor(Executors.newCachedThreadPool(), passId);
                }
            } else {
                try {
                    new JSONObject(result).getJSONArray("sub_errors").getJSONObject(0).getString("message");
                    call.setEnabled(true);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            call.setEnabled(true);
        }
    }


    /* *
     * 判断订单是否提交成功
     * */

    class OrderInfoTask extends AsyncTask<HashMap<String, String>, Void, String> {
        /**
         * Posts the private-car or taxi order. Request fields come from the map passed in, but
         * preMoney is preNewMoney from the last estimate. The signature is computed over the
         * activity's map field, which is the same order map with the protocol keys added below.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            waitingLayer = new WaitingLayer(CallcarMainActivity.this, R.style.WaitingLayer);// 创建自定义样式dialog
            waitingLayer.setCancelable(true);// 可以用“返回键”取消
            waitingLayer.show();
        }

        @Override
        protected String doInBackground(HashMap<String, String>... param) {
            List<NameValuePair> list = new ArrayList<>();
            list.add(new BasicNameValuePair("appKey", "android"));
            list.add(new BasicNameValuePair("passId", param[0].get("passId")));
            Log.e("TAGpassid", param[0].get("passId"));
            list.add(new BasicNameValuePair("isOther", param[0].get("isOther")));
            list.add(new BasicNameValuePair("otherName", param[0].get("otherName").trim()));
            list.add(new BasicNameValuePair("otherPhone", param[0].get("otherPhone").trim()));
            list.add(new BasicNameValuePair("provinceCode", param[0].get("provinceCode")));
            list.add(new BasicNameValuePair("provinceName", param[0].get("provinceName")));
            list.add(new BasicNameValuePair("cityCode", param[0].get("cityCode")));
            list.add(new BasicNameValuePair("cityName", param[0].get("cityName")));
            list.add(new BasicNameValuePair("districtCode", param[0].get("districtCode")));
            list.add(new BasicNameValuePair("districtName", param[0].get("districtName")));
            list.add(new BasicNameValuePair("addressDetail", param[0].get("addressDetail")));
            list.add(new BasicNameValuePair("orderLng", param[0].get("orderLng")));
            list.add(new BasicNameValuePair("orderLat", param[0].get("orderLat")));
            list.add(new BasicNameValuePair("orderStartLng", param[0].get("orderStartLng")));
            list.add(new BasicNameValuePair("orderStartLat", param[0].get("orderStartLat")));
            list.add(new BasicNameValuePair("orderStartAddress", param[0].get("orderStartAddress")));
            list.add(new BasicNameValuePair("orderEndLng", param[0].get("orderEndLng")));
            list.add(new BasicNameValuePair("orderEndLat", param[0].get("orderEndLat")));
            list.add(new BasicNameValuePair("orderEndCityCode", param[0].get("orderEndCityCode")));
            list.add(new BasicNameValuePair("orderEndCityName", param[0].get("orderEndCityName")));
            list.add(new BasicNameValuePair("orderEndAddress", param[0].get("orderEndAddress")));
            list.add(new BasicNameValuePair("orderTime", param[0].get("orderTime")));
            list.add(new BasicNameValuePair("carBusn", param[0].get("carBusn")));
            list.add(new BasicNameValuePair("carNat", param[0].get("carNat")));
            list.add(new BasicNameValuePair("carType", param[0].get("carType")));
            list.add(new BasicNameValuePair("orderPrescptType", param[0].get("orderPrescptType")));
            list.add(new BasicNameValuePair("orderType", param[0].get("orderType")));
            list.add(new BasicNameValuePair("isAddFee", param[0].get("isAddFee")));
            list.add(new BasicNameValuePair("feeMoney", param[0].get("feeMoney")));
            list.add(new BasicNameValuePair("countPass", param[0].get("countPass")));
            list.add(new BasicNameValuePair("preMoney", preNewMoney));
            list.add(new BasicNameValuePair("preStartTime", param[0].get("preStartTime")));
            list.add(new BasicNameValuePair("preEndTime", param[0].get("preEndTime")));
            list.add(new BasicNameValuePair("preMile", param[0].get("preMile")));
            list.add(new BasicNameValuePair("comment", param[0].get("comment")));
            list.add(new BasicNameValuePair("carNum", param[0].get("carNum")));
            list.add(new BasicNameValuePair("method", "order.placeCarOrder"));
            list.add(new BasicNameValuePair("tokenId", param[0].get("tokenId")));
            list.add(new BasicNameValuePair("v", "1.0"));
            // A device identifier from GetUUID is attached to the order.
            String deviceId = GetUUID.getUDID(CallcarMainActivity.this);
            list.add(new BasicNameValuePair("deviceId", deviceId));

            list.add(new BasicNameValuePair("deviceId", deviceId));

            // These keys are added to the order map built by checkOrderInfo before signing.
            map.put("appKey", "android");
            map.put("method", "order.placeCarOrder");
            map.put("v", "1.0");
            map.put("messageFormat", "json");
            map.put("tokenId", param[0].get("tokenId"));
            list.add(new BasicNameValuePair("sign", ApiUtils.sign(map, "SIGN_KEY_PLACEHOLDER")));
            return GsonFrame.getData("http://api.ridehail.example:8888", list);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            TLog.logWithTag("TTT", "乘客下单   " + result);
            Gson gson = new Gson();
            CallcarFile callcarFile = gson.fromJson(result, CallcarFile.class);

            // With '0000', the wait screen receives the addresses, coordinates, new orderId,
            // orderType and carNat. Every outcome closes the waiting layer and re-enables the call
            // bar.
            if (callcarFile == null) {
                waitingLayer.dismiss();
                ToastUtils.showTaost(CallcarMainActivity.this, "网络错误,请检查网络！");
            } else if (callcarFile.getCode().equals("0000")) {
                waitingLayer.dismiss();
                Intent intent = new Intent(CallcarMainActivity.this, OrderWaitActivity.class);
                intent.putExtra("type", "CallcarMainActivity");
                intent.putExtra("startString", startString);
                intent.putExtra("terminiString", terminiString);
                intent.putExtra("startLat", lat);
                intent.putExtra("startLon", lon);
                intent.putExtra("endLat", endlat);
                intent.putExtra("endLon", endlon);
                intent.putExtra("orderId", callcarFile.getResponse().getOrderId());
                intent.putExtra("orderType", orderType);
                intent.putExtra("carNat",carNat);
                TLog.e("callcarmain   ordertype0" + orderType);
                startActivity(intent);
            } else {
                try {
                    new JSONObject(result).getJSONArray("sub_errors").getJSONObject(0).getString("message");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                waitingLayer.dismiss();
            }
            call.setEnabled(true);
        }

    }

    /**
     * On each connectivity broadcast it closes whichever network dialog is open, with dialog
     * checked first, then repeats the checkNetwork classification. It restarts location through
     * initMap whenever a network is available.
     */
    class NetWorkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                } else if (dialog2 != null && dialog2.isShowing()) {
                    dialog2.dismiss();
                }
                if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
                    if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        networkStatus = 3;
                    } else {
                        if (!getSharedPreferences("isShowWIFICue", Context.MODE_PRIVATE).getString("status", "").equals("never")) {
                            initNetworkDialog2();
                            networkStatus = 2;
                        }
                    }
                    initMap();
                } else {
                    initNetworkDialog();
                    networkStatus = 1;
                }
            }
        }
    }


    /**
     * 推送服务重连
     */
    private PushManager manager;

    /**
     * Asks the server for the passenger's unfinished orders. If one exists, it builds an intent
     * for the matching screen and offers it in a dialog instead of ordering. With none and a
     * waiting layer present, which means a call is in progress, it continues to checkOrderInfo.
     * Every path re-enables the call bar.
     */
    class ReconnectionTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... param) {
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(new BasicNameValuePair("appKey", "android"));
            list.add(new BasicNameValuePair("messageFormat", "json"));
            list.add(new BasicNameValuePair("method", "passengers.remindPassOrder"));
            list.add(new BasicNameValuePair("v", "1.0"));
            list.add(new BasicNameValuePair("passId", param[0]));
            Log.d("TAG", "main remindPassOrder     " + tokenId);
            list.add(new BasicNameValuePair("tokenId", tokenId));
            HashMap<String, String> map = new HashMap<>();
            map.put("appKey", "android");
            map.put("messageFormat", "json");
            map.put("v", "1.0");
            map.put("method", "passengers.remindPassOrder");
            map.put("passId", passId);
            map.put("tokenId", tokenId);
            list.add(new BasicNameValuePair("sign", ApiUtils.sign(map, "SIGN_KEY_PLACEHOLDER")));

            return GsonFrame.getData("http://api.ridehail.example:8888", list);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (result != null) {
                    Log.d("TAG", "main remindPassOrder     " + result + "");

                    Gson gson = new Gson();
                    JSONTokener(result);
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray response = null;
                    JSONObject resObj = null;

                    if (jsonObject != null) {
                        // response is an array; the first entry's orderInfo describes the order.
                        if (!jsonObject.isNull("response")) {
                            response = jsonObject.getJSONArray("response");
                            if (response.length() != 0) {
                                JSONObject jsonObject2 = response.getJSONObject(0);
                                resObj = jsonObject2.getJSONObject("orderInfo");
                            }
                        }
                        if (jsonObject.getString("code").equals("0000")) {
                            if (response != null && response.length() != 0) {//有未完成的订单
                                Intent intent = null;
                                //如果是未被接单
                                if (resObj.getInt("orderStatus") == 0) {
                                    if (resObj.getInt("orderType") == 1 && resObj.getInt("carBusn") != 0) {
                                        //如果是拼车 就进这个界面
                                        if (!resObj.isNull("seatNumber")) {
                                            intent = new Intent(CallcarMainActivity.this, OrderMatchingActivity.class);
                                            intent.putExtra("seatNumber", resObj.getString("seatNumber"));
                                            intent.putExtra("singlePrice", resObj.getString("price"));
                                        } else {
                                            intent = new Intent(CallcarMainActivity.this, OrderWaitActivity.class);
                                        }
                                    } else {
                                        intent = new Intent(CallcarMainActivity.this, OrderWaitActivity.class);
                                    }
                                } else {//被接单了
                                    // Accepted orders: each array entry is read as one driver's
                                    // details into a Response bean. The list is passed as a
                                    // Serializable extra.
                                    List<Response> resDvdInfo = new ArrayList<Response>();

                                    for (int i = 0; i < response.length(); i++) {
                                        Log.e("TAGjsonObject2", "" + response.toString());
                                        JSONObject jsonObject2 = response.getJSONObject(i);
                                        Response bean = new Response();
                                        bean.setName(jsonObject2.getString("name"));// 司机姓名
                                        bean.setLoginMobile(jsonObject2.getString("loginMobile"));// 司机电话
                                        bean.setPlateNum(jsonObject2.getString("plateNum"));// 车牌号
                                        if (!jsonObject2.isNull("imgAvator")) {
                                            bean.setImgAvator(jsonObject2.getString("imgAvator"));// 司机头像
                                        }
                                        bean.setDriverId(jsonObject2.getString("driverId"));// 司机ID
                                        bean.setCasherNum(jsonObject2.getString("casherNum"));// 收款帐号
                                        bean.setPlateColor(jsonObject2.getString("carColor"));// 车牌颜色
                                        bean.setBrand(jsonObject2.getString("brand"));// 车型
                                        bean.setAvgEvalStar(jsonObject2.getDouble("level"));// 司机星级
                                        bean.setTripStatus(jsonObject2.getString("tripStatus"));// 结单状态标识

                                        resDvdInfo.add(bean);
                                    }
                                    intent = new Intent(CallcarMainActivity.this, OrderWaitActivity.class);
                                    intent.putExtra("checkCode", "checkCode");
                                    intent.putExtra("resDvdInfo", (Serializable) resDvdInfo);
                                }
                                //将未超时的订单信息数据放入
                                intent.putExtra("carType", resObj.getInt("carType") + "");// 车辆类型
                                intent.putExtra("orderId", resObj.getString("orderId"));
                                intent.putExtra("orderPrescptType", resObj.getInt("orderPrescptType"));
                                intent.putExtra("orderType", resObj.getInt("orderType") + "");
                                intent.putExtra("orderStatus", resObj.getInt("orderStatus"));
                                intent.putExtra("startString", resObj.getString("orderStartAddress"));
                                intent.putExtra("startLat", resObj.getDouble("orderStartLat"));
                                intent.putExtra("startLon", resObj.getDouble("orderStartLng"));
                                intent.putExtra("terminiString", resObj.getString("orderEndAddress"));
                                intent.putExtra("endLat", resObj.getDouble("orderEndLat") + "");
                                intent.putExtra("endLon", resObj.getDouble("orderEndLng") + "");
                                intent.putExtra("orderTime", resObj.getString("orderTime") + "");
                                if(!resObj.isNull("carNat")) {
                                    if (resObj.getInt("carNat") == 1) {
                                        CallcarMainActivity.isTaxi = true;
                                    }
                                }
                                // carBusn 0, 1 and 2 set which calling screen the wait screen is
                                // told it came from.
                                if (resObj.getInt("carBusn") == 0) {
                                    intent.putExtra("type", "CallcarMainActivity");
                                } else if (resObj.getInt("carBusn") == 1) {
                                    intent.putExtra("type", "CallcarIntercityActivity");
                                } else if (resObj.getInt("carBusn") == 2) {
                                    intent.putExtra("type", "CallcarAirportActivity");
                                }
                                String info;
                                // Immediate orders list the start and end; bookings also show the
                                // order time.
                                if (resObj.getInt("orderPrescptType") == 0) {//实时

                                    info = "您有未完成订单：" + "起点：" + resObj.getString("orderStartAddress") + ",终点：" + resObj.getString("orderEndAddress");
                                } else {
                                    info = "您有未完成订单：" + "时间：" + resObj.getString("orderTime") + ",起点：" + resObj.getString("orderStartAddress") + ",终点：" + resObj.getString("orderEndAddress");
                                }
                                initDialog2(R.layout.order_reconnection_dialog, info, intent);
                            } else if (waitingLayer != null) {//叫车时才下单, 启动时的检查不下单
                                checkOrderInfo();
                            }

                            if (passId == null || passId.equals("")) {
                                ToastUtils.showTaost(CallcarMainActivity.this, "网络错误，检查失败！");
                            }
                            call.setEnabled(true);
                        } else {
                            if (waitingLayer != null) {
                                waitingLayer.dismiss();
                            }
                            call.setEnabled(true);
                        }
                    } else {
                        if (waitingLayer != null) {
                            waitingLayer.dismiss();
                        }
                        call.setEnabled(true);
                    }
                } else {
                    if (waitingLayer != null) {
                        waitingLayer.dismiss();
                    }
                    call.setEnabled(true);
                    ToastUtils.showTaost(CallcarMainActivity.this, "网络错误,请检查网络！");
                }
            } catch (JSONException e) {
                if (waitingLayer != null) {
                    waitingLayer.dismiss();
                }
                e.printStackTrace();
                Log.d("TAG", e.toString());
                call.setEnabled(true);
            }
        }

    }

    //弹框
    private List<Map<String, Object>> data;
    public ImageView photoIv;//头像
    private TextView numberTv;//昵称

    /**
     * 0 until the first successful fix, then 1. Fixes use it to move the camera only once, and
     * camera stops use it to start fetching cars.
     */
    private int isFirst = 0;
    /**
     * 1 after location errors 12 or 4, back to 0 on the next good fix.
     */
    private int locationErrorCode = 0;


    /**
     * LoginPopup callback; reloads passId, token and phone after a login.
     */
    @Override
    public void loginSeccess() {
        GetPassInfoTask();
    }

    //账号在其他设备登录的弹框
    public void showUpdateDialog(Context context) {

        // Non-cancelable prompt. Both buttons log out through httpQuit: type 1 then reopens login,
        // type 2 exits the app.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle("提示");
        builder.setMessage("您的账号已在其他设备登录，请退出或重新登录！");
        builder.setCancelable(false);
        builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                httpQuit(1);
            }
        });
        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                httpQuit(2);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * Logs out with a signed request. On '0000' it stops the push service, deletes the cached
     * photo on external storage and clears all 'config' preferences. Then it either finishes every
     * collected activity and calls System.exit (quitType 2) or shows the login popup. Failures and
     * other codes change nothing.
     */
    private void httpQuit(final int quitType) {
        String deviceId = GetUUID.getUDID(this);

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("method", "passager.logout");
        map.put("appKey", "android");
        map.put("v", "1.0");
        map.put("deviceId", deviceId);
        map.put("sessionId", tokenId);

        RequestParams params = new RequestParams();
        params.put("method", "passager.logout");
        params.put("appKey", "android");
        params.put("v", "1.0");
        params.put("deviceId", deviceId);
        params.put("sessionId", tokenId);
        params.put("sign", ApiUtils.sign(map, "SIGN_KEY_PLACEHOLDER"));

        HttpUtil.post("http://api.ridehail.example:8888", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                Gson gson = new Gson();
                CodeData data = gson.fromJson(content, CodeData.class);
                if (data.getCode().equals("0000")) {
                    //关闭push服务
                    stopService(pushService);
                    File f = new File(Environment.getExternalStorageDirectory(), "/download_test/photo.jpg");
                    f.delete();

                    //清空登录信息
                    if (sp == null) {
                        sp = getSharedPreferences("config", Context.MODE_PRIVATE);
                    }
                    SharedPreferences.Editor edit = sp.edit();
                    edit.clear();
                    edit.commit();

                    if (quitType == 2) {
                        ActivityCollector.finishAll();
                        System.exit(0);
                    } else {
                        new LoginPopup().showLoginPopupWindow(getWindow().getDecorView());
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
    }


    /**
     * ================popup弹框开始==========================
     */

    private void getPopupWindow() {
        // An existing side menu is dismissed and the method returns without building one; only a
        // null field leads to a new window.
        if (slidingPopupWindow != null) {
            slidingPopupWindow.dismiss();
            return;
        } else {
            initPopuptWindow();

        }
    }

    /**
     * Side menu two thirds of the screen wide, e.g. 1080 - 1080/3 = 720 px, at full height. The
     * back key or a touch on its empty area dismisses it and clears the field, so the next open
     * builds a fresh one.
     */
    protected void initPopuptWindow() {

        View popupWindow = LayoutInflater.from(this).inflate(R.layout.sliding_menu, null, false);
        initViews(popupWindow);
        //popupWindow宽高
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        int width = display.getWidth() - display.getWidth() / 3;
        int height = ViewGroup.LayoutParams.MATCH_PARENT;

        slidingPopupWindow = new PopupWindow(popupWindow, width, height, true);// 创建PopupWindow实例,返回,宽度，高度,
        slidingPopupWindow.setAnimationStyle(R.style.AnimationFade);


        popupWindow.setFocusable(true);
        popupWindow.setFocusableInTouchMode(true);
        popupWindow.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (slidingPopupWindow != null) {
                        slidingPopupWindow.dismiss();
                        slidingPopupWindow = null;
                    }
                    return false;
                }
                return false;
            }
        });
        popupWindow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (slidingPopupWindow != null && slidingPopupWindow.isShowing()) {
                    slidingPopupWindow.dismiss();
                    slidingPopupWindow = null;
                }
                return false;
            }
        });

    }

    /**
     * 初始化页面布局里的控件
     *
     * @param popupWindow
     */
    private void initViews(View popupWindow) {
        // The list binds to data from getData, so data must be set before this runs.
        ListView personCenterLv = (ListView) popupWindow.findViewById(R.id.person_center_lv);
        photoIv = (ImageView) popupWindow.findViewById(R.id.persion_photo_iv);
        numberTv = (TextView) popupWindow.findViewById(R.id.sliding_number_tv);
        personCenterLv.setAdapter(new SimpleAdapter(popupWindow.getContext(),
                data,
                R.layout.view_person_list_item,
                new String[]{"img", "title"},
                new int[]{R.id.iv_icon, R.id.tv_title}));
        personCenterLv.setDividerHeight(0);
        //给popupWindow中的listView添加item点击事件
        personCenterLv.setOnItemClickListener(popOnItemListener);

        // The avatar opens the profile screen under request code 22. A new photo URL returned
        // there is loaded into photoIv.
        photoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), PersionMessageActivity.class);
                intent.putExtra("photoUrl",imgUrl);
                startActivityForResult(intent,22);
                slidingPopupWindow.dismiss();
                slidingPopupWindow = null;

            }
        });
        //显示昵称
        numberTv.setText(nickName);

    }

    //标题图片
    private String[] title = new String[]{"行程", "钱包", "推荐", "帮助", "设置"};
    /**
     * Icons in the same order as title. getData pairs them by index, and popOnItemListener acts on
     * those positions.
     */
    private int[] imag = new int[]{R.drawable.leftbar_info, R.drawable.leftbar_list, R.drawable.leftbar_service, R.drawable.leftbar_complaint, R.drawable.balance_icon_set};

    /**
     * One map per menu entry with keys 'img' and 'title', matching the SimpleAdapter's from-array
     * in initViews.
     */
    private List<Map<String, Object>> getData() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < title.length; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("img", imag[i]);
            map.put("title", title[i]);
            list.add(map);
        }
        return list;
    }

    //ListView添加点击监听事件
    private AdapterView.OnItemClickListener popOnItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions follow title: 0 trips, 1 wallet, 2 a not-available toast, 3 help, 4
            // settings. Each opened screen also closes and clears the menu.
            switch (position) {
                case 0:
                    startActivity(new Intent(CallcarMainActivity.this, AllJourneyActivity.class));
                    slidingPopupWindow.dismiss();
                    slidingPopupWindow = null;
                    break;
                case 1:
                    startActivity(new Intent(view.getContext(), MoneyPackageActivity.class));
                    slidingPopupWindow.dismiss();
                    slidingPopupWindow = null;
                    break;
                case 2:
                    ToastUtils.showTaost(view.getContext(), "此功能暂未开放，敬请期待！");
                    break;
                case 3:
                    startActivity(new Intent(view.getContext(), AssistActivity.class));
                    slidingPopupWindow.dismiss();
                    slidingPopupWindow = null;

                    break;
                case 4:
                    startActivity(new Intent(view.getContext(), SettingActivity.class));
                    slidingPopupWindow.dismiss();
                    slidingPopupWindow = null;
                    break;
                default:


            }

        }
    };

    /**
     * 注册订阅者
     *
     * @param number 说明：当返回数据后会调用这个参数 ,所以要注册到CallcarMainActivity
     */
    @Subscribe
    public void setNumber(String number) {
        // Otto subscriber. A valid phone number is masked into numberTv, and the label is then set
        // to nickName.
        if (StringUtils.isPhoneNumberValid(number)) {
            StringUtils.missNumber(numberTv, number);
            numberTv.setText(nickName);
        }
    }


    /**
     * Reads the stored phone through sp, which showSuerData sets during onCreate, then shows the
     * nickname.
     */
    private void showNumber(View v) {
        String numberStr = sp.getString("phoneNumber", "");
        if (numberStr != null) {
            StringUtils.missNumber(numberTv, numberStr);
            numberTv.setText(nickName);
        }
    }

    /**
     * Rebuilds the side menu and shows the cached avatar, then fetches the passenger profile with
     * a signed request. A '0000' reply sets the nickname and shows the server avatar only when
     * none is cached, or a default image if that is empty too. It writes name, email, passId,
     * cashrNum, imageUrl and sex to 'config'; sex 1 is stored as '女', anything else as '男'.
     */
    private void showSuerData() {
        //加载侧边菜单数据
        data = getData();

        initPopuptWindow();
        if (sp == null) {
            sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        imgUrl = sp.getString("imageUrl", "");
        Log.i("test", imgUrl + "url");
        if (!TextUtils.isEmpty(imgUrl)) {
            Picasso.with(this).load(imgUrl).into(photoIv);
        }
        String passId = sp.getString("passId", "");
		HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("method", "passager.showPassInfo");
        hashMap.put("appKey", "android");
        hashMap.put("v", "1.0");
        hashMap.put("passId", passId);
		params = new RequestParams();
        params.put("method", "passager.showPassInfo");
        params.put("appKey", "android");
        params.put("v", "1.0");
        params.put("passId", passId);
		params.put("sign", ApiUtils.sign(hashMap,"SIGN_KEY_PLACEHOLDER"));
		HttpUtil.post("http://api.ridehail.example:8888", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String data) {
                Log.i("TAG", "data" + data + "======" + "qingqu" + "===============");
	            LoginSuccessBean loginSuccessBean = new Gson().fromJson(data, LoginSuccessBean.class);
                if(loginSuccessBean.getCode().equals("0000")) {
                    UserInfo.ResponseBean userInfoBean= new Gson().fromJson(data, UserInfo.class).getResponse();
	                Log.i("test", "userInfoBean++++++++++++++++++++" + userInfoBean);
                    if (userInfoBean != null) {
                        int sex = userInfoBean.getSex();
                        Log.i("test", "sex================" + sex);
                        nickName = userInfoBean.getNickName();
                        numberTv.setText(nickName);
                        String email = userInfoBean.getEmail();
                        String passId = userInfoBean.getPassId();
                        String imgAvator = userInfoBean.getImgAvator();
                        String cashrNum = userInfoBean.getCashrNum();
                        Log.i("test", "imgAvator================" + imgAvator);
                        if (TextUtils.isEmpty(imgUrl)) {
                            if (TextUtils.isEmpty(imgAvator)) {
                                photoIv.setImageResource(R.drawable.balance_photo);
                            } else {
                                Picasso.with(CallcarMainActivity.this).load(imgAvator).resize(100,100).centerCrop().into(photoIv);
                            }
                        }
                        if (sp == null) {
                            sp = getSharedPreferences("config", Context.MODE_PRIVATE);
                        }
                        SharedPreferences.Editor edit = sp.edit();
                        edit.putString("name", nickName);
                        edit.putString("email", email);
                        edit.putString("passId", passId);
                        edit.putString("cashrNum", cashrNum);
                        Log.i("test", passId + "passID");
	                    edit.putString("imageUrl", imgAvator);
                        Log.i("test", passId + "passIDddd");
                        if (sex == 1) {
                            edit.putString("sex", "女");
                        } else {
                            edit.putString("sex", "男");
                        }
	                    edit.commit();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {

            }
        });
    }

     /*================popup弹框结束==========================*/

    /**
     * 地图加载完成
     */
    @Override
    public void onMapLoaded() {
        // Map loaded: start the car refresh loop and the push login.
        init();
    }

    /**
     * Starts the 15 s car refresh loop. For a stored phone number it then sends a JSON login
     * message of type 0x0100 through PushManager and sets the JPush alias to passId with tag '0'.
     * The sign covers the same keys as the JSON body, minus sign itself.
     */
    private void init() {
        handler.sendEmptyMessageDelayed(1, 15 * 1000);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("loginMobile", phoneNumber);
        map.put("appKey", "android");
        map.put("messageFormat", "json");
        map.put("userType", "2"); //2乘客，1 司机
        map.put("tokenId", tokenId);
        map.put("icu", "0");
        map.put("version", "1.0");
        String sign = ApiUtils.sign(map, "SIGN_KEY_PLACEHOLDER");//格式化传入的参数及签名

        String loginMsg = " {\"loginMobile\":\"" + phoneNumber + "\"," +
                "\"appKey\":\"android\"," +
                "\"messageFormat\":\"json\"," +
                "\"userType\":\"2\"," +//2乘客 1，司机
                "\"sign\":\"" + sign + "\"," +
                "\"tokenId\":\"" + tokenId + "\"," +
                "\"icu\":\"0\"," +
                "\"version\":\"" + 1.0 + "\"}";
        int msgType = 0x0100;

        if (phoneNumber != null && !phoneNumber.equals("")) {
            Log.e("socket连接一 ", "var=  " + loginMsg);
            manager.sendMsg(msgType, 0, loginMsg);

            String alisa = passId;
            Set<String> tags = new HashSet<>();
            tags.add("0");
            //极光代码
            JPushInterface.setAliasAndTags(CallcarMainActivity.this, alisa, tags, new TagAliasCallback() {
                @Override
                public void gotResult(int i, String s, Set<String> set) {
                    if (i == 0) {
                        Log.i("tags", set.toString());
                    }
                }
            });

            TLog.e("极光设置分组");
        }
    }

    /**
     * Pin bounce: ani_1 lifts the pin by 20% of its own height in 400 ms, and onAnimationEnd then
     * starts ani_2 to bring it back. fillAfter holds each end position, so there is no jump
     * between the two.
     */
    void localPointAnima() {

        ani_1 = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -0.2f);
        ani_2 = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_SELF, -0.2f, Animation.RELATIVE_TO_SELF, 0.0f);

        ani_1.setInterpolator(new AccelerateDecelerateInterpolator());
        ani_1.setDuration(400);
        ani_1.setFillEnabled(true);
        ani_1.setFillAfter(true);
        ani_1.setAnimationListener(this);

        ani_2.setInterpolator(new AccelerateDecelerateInterpolator());
        ani_2.setDuration(400);
        ani_2.setFillEnabled(true);
        ani_2.setFillAfter(true);
        ani_2.setAnimationListener(this);
    }

    private Animation ani_1;
    private Animation ani_2;

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Only the end of the lift starts the drop; the end of ani_2 starts nothing, so each
        // camera stop bounces once.
        if (animation == ani_1) {
            localPoint.startAnimation(ani_2);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Wheels bound in initView from the two popup layouts; read by the OK button and by the day
     * listener in initPopup.
     */
    private WheelView dayWheel;
    private WheelView hourWheel;
    private WheelView minuteWheel;
    private WheelView moneyWheel;
    private TextView wheel2_cancel;
    private TextView wheel2_ok;

    private String imgUrl;


}
