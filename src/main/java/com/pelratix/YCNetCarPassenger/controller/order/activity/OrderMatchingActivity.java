/*
 * Shows a ride-share order while it waits to fill up: start, end, departure time, a running wait
 * timer, and a car picture for how many riders have joined. Seat counts come from the launching
 * intent, from the "msg" preference in onStart, and from MsgReceiver broadcasts, and all of them
 * go through countView. When the car reaches its full count with code 2, countView shows the
 * matched dialog and posts message 1, which forwards the order to OrderWaitActivity and finishes.
 * After fifteen minutes, message 2 opens the no-match dialog (buy the remaining tickets, close, or
 * cancel). Each cancel path opens OrderCancelOrderActivity with request code 1, whose result can
 * close this screen.
 */
package com.pelratix.YCNetCarPassenger.controller.order.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelratix.YCNetCarPassenger.Manifest;
import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.base.BaseActivity;
import com.pelratix.YCNetCarPassenger.controller.callcar.gsonfile.CarPointFile;
import com.pelratix.YCNetCarPassenger.controller.callcar.gsonfile.StateInfoFile;
import com.pelratix.YCNetCarPassenger.utils.ApiUtils;
import com.pelratix.YCNetCarPassenger.utils.GsonFrame;
import com.pelratix.YCNetCarPassenger.utils.TLog;
import com.pelratix.YCNetCarPassenger.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OrderMatchingActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Set at the end of onCreate to the most recently created screen, so code elsewhere can reach
	 * it.
	 */
	public static OrderMatchingActivity instance;
	private TextView more,pop_item1,pop_item2;
	private View pView,dialogView,noDialogView;
	private PopupWindow popupWindow;
	private AlertDialog dialog,dialog2;
	private Chronometer chronometer;
	private TextView time;
	private TextView btn1,btn2,btn3;
	private TextView  start,termini,startTime,pNumTxt;
	private ImageView carPNG;
	private MsgReceiver msgReceiver;
	/**
	 * personNum is the seat count string last passed to countView, and buyTicket parses it into a
	 * ticket count. type is the "type" extra, passed on to the wait, pay and cancel screens.
	 */
	private String personNum,type;
	private int ttime = 3;
	private String savedMsg;
	/**
	 * Time of the last back press that showed the hint toast. It starts at zero, so the first
	 * press always shows the toast.
	 */
	private long exitTime;
	/**
	 * Runs on the thread that creates the activity. Message 1 is the hand-off after a match, and
	 * message 2 is the no-match prompt posted by init.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Start and end come from the displayed text rather than the extras, so for tag 2 the
			// swapped addresses are what OrderWaitActivity receives.
			if(msg.what == 1){
				chronometer.stop();
				Intent intent = new Intent(OrderMatchingActivity.this, OrderWaitActivity.class);
				intent.putExtra("type", type);
				intent.putExtra("startString", OrderMatchingActivity.this.start.getText().toString());
				intent.putExtra("terminiString", OrderMatchingActivity.this.termini.getText().toString());
				// Start coordinates travel as doubles and end coordinates as strings, so the
				// receiving screen must read them with the same types.
				intent.putExtra("startLat", OrderMatchingActivity.this.getIntent().getDoubleExtra("startLat", 0));
				intent.putExtra("startLon", OrderMatchingActivity.this.getIntent().getDoubleExtra("startLon", 0));
				intent.putExtra("endLat", OrderMatchingActivity.this.getIntent().getStringExtra("endLat"));
				intent.putExtra("endLon", OrderMatchingActivity.this.getIntent().getStringExtra("endLon"));
				intent.putExtra("orderId", OrderMatchingActivity.this.getIntent().getStringExtra("orderId"));
				intent.putExtra("orderType", OrderMatchingActivity.this.getIntent().getStringExtra("orderType"));
				TLog.e("orderMatch    orderTyoe"+OrderMatchingActivity.this.getIntent().getStringExtra("orderType"));
				intent.putExtra("tag",OrderMatchingActivity.this.getIntent().getIntExtra("tag", 0));
				startActivity(intent);
				finish();
			}else if(msg.what == 2){

				// Shows the no-match view inflated in initView, whose three buttons were wired in
				// initListener.
				initDialog(noDialogView);
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.order_matching);
		// initView must run first, because initListener and init use the views it looks up. type
		// is read before init, whose countView can post the hand-off that forwards type.
		initView();
		type = getIntent().getStringExtra("type");
		initListener();
		init();
		instance = this;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 避免重复注册，先注销上一次注册的广播接收器
		if(msgReceiver!= null){
			unregisterReceiver(msgReceiver);
		}
		// onStart can run several times for one onDestroy, so the receiver is replaced here and
		// the last one is unregistered in onDestroy.
		msgReceiver = new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// Broadcasts are matched on this exact action string, so it must equal the one the sender
		// uses.
		intentFilter.addAction("com.pelratix.NCNetCarPassenger.service");
		// From Android 13, runtime receivers must state whether they are exported. This broadcast
		// comes from inside the app, so it is not exported; below 13 only a sender holding the app's
		// own signature permission reaches it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(msgReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(msgReceiver, intentFilter, Manifest.permission.JPUSH_MESSAGE, null);
		}
		// The "sp_demo" preferences keep the last push's "msg" and "optionType". Both are null
		// when nothing has been saved.
		SharedPreferences sp = getSharedPreferences("sp_demo", MODE_PRIVATE);
		savedMsg = sp.getString("msg", null);
		String optionType = sp.getString("optionType",null);
		Log.e("match1  json  ",savedMsg+optionType);
		// Re-applies the last seat count kept in preferences (the msg of a push 7), so the view
		// catches up on any change made while the screen was stopped.
		if ("7".equals(optionType)) countView(savedMsg,2);

	}
	/**
	 * Sets the charter label first, so a missing count or a count of 1 shows charter on both the
	 * popup item and the dialog button.
	 */
	private void init() {
		pop_item1.setText("包车");
		btn1.setText("包车");

		Intent intent = getIntent();
		// Tag 2 swaps start and end on screen. Any other tag, including the default 0, shows them
		// as given.
		if(getIntent().getIntExtra("tag", 0)!=0 && getIntent().getIntExtra("tag", 0)==2){
			start.setText(intent.getStringExtra("terminiString"));
			termini.setText(intent.getStringExtra("startString"));
		}else{
			start.setText(intent.getStringExtra("startString"));
			termini.setText(intent.getStringExtra("terminiString"));
		}

		// If both countPass and seatNumber are present, seatNumber wins because it is applied
		// second.
		if(intent.getStringExtra("countPass")!= null){
			pNumTxt.setText("已有"+intent.getStringExtra("countPass")+"人合乘");
			Log.e("TAGhechegn", intent.getStringExtra("countPass"));
			countView(intent.getStringExtra("countPass"),2);//排单
		}

		if(intent.getStringExtra("seatNumber")!= null){
			pNumTxt.setText("已有"+intent.getStringExtra("seatNumber")+"人合乘");
			Log.e("TAGhechegn", intent.getStringExtra("countPass")+"qaq");
			countView(intent.getStringExtra("seatNumber"),2);//排单
		}
		// Departure time falls back in order: startTimeString, then orderTime, then the literal
		// "now".
		if(TextUtils.isEmpty(intent.getStringExtra("startTimeString"))){
			if(!TextUtils.isEmpty(intent.getStringExtra("orderTime"))){
				startTime.setText(intent.getStringExtra("orderTime"));
			}
			else {
				startTime.setText("现在");

			}
		}else{
			startTime.setText(intent.getStringExtra("startTimeString"));

		}
		//用于设置chronometer的文字格式
		chronometer.setFormat("您已等待：%s"); 
		//把时间显示成系统运行的时间
		chronometer.setBase(SystemClock.elapsedRealtime()); 
		//开始计时
		chronometer.start(); 
		// 1000*60*15 = 900000 ms, i.e. fifteen minutes after creation. onDestroy removes the
		// message if the screen goes away first.
		handler.sendEmptyMessageDelayed(2, 1000*60*15);

	}
	/**
	 * Code 2 is the only value passed here, and it lets a full car trigger the hand-off. Example:
	 * carType "2" with extra "3" shows "3 riders already sharing", img_three, and the "buy more
	 * tickets" label. A count outside the listed values changes only personNum.
	 */
	private void countView(String extra,int code) {
		personNum = extra;
		Log.e("TAGTAGhechegn",extra+personNum);
		// countView dereferences the "carType" extra, the count string and, on the fourth branch
		// of the else side, savedMsg without a null check. savedMsg comes from the "msg" preference,
		// which defaults to null in onStart.
		if(getIntent().getStringExtra("carType").equals("2")){
		// Six-seat layout (carType "2"): counts 1 to 7 each get their own picture, and 7 is the
		// full car.
		if(extra.equals("1")){
			pop_item1.setText("包车");
			btn1.setText("包车");
			pNumTxt.setText("已有1人合乘");
			if(getIntent().getStringExtra("carType").equals("2")){
				carPNG.setImageResource(R.drawable.img_one);

			}else{
				carPNG.setImageResource(R.drawable.car_one);

			}

		}else if(extra.equals("2")){
			pop_item1.setText("多买票");
			btn1.setText("多买票");
			pNumTxt.setText("已有2人合乘");
			if(getIntent().getStringExtra("carType").equals("2")){
				carPNG.setImageResource(R.drawable.img_two);

			}else{
				carPNG.setImageResource(R.drawable.car_two);

			}

		}
		else if(extra.equals("3")){
			pop_item1.setText("多买票");
			btn1.setText("多买票");
			pNumTxt.setText("已有3人合乘");
			if(getIntent().getStringExtra("carType").equals("2")){
				carPNG.setImageResource(R.drawable.img_three);

			}else{
				carPNG.setImageResource(R.drawable.car_three);
			}
		}else if(extra.equals("4")){
			pop_item1.setText("多买票");
			btn1.setText("多买票");
			pNumTxt.setText("已有4人合乘");
			if(getIntent().getStringExtra("carType").equals("2")){
			carPNG.setImageResource(R.drawable.img_four);

			}else{
				carPNG.setImageResource(R.drawable.car_four);
			}


		}else if(extra.equals("5")){
			pop_item1.setText("多买票");
			btn1.setText("多买票");
			pNumTxt.setText("已有5人合乘");
			// Counts 5 and 6 exist only in this branch, so they have no car_ variant.
			carPNG.setImageResource(R.drawable.img_five);

		}else if(extra.equals("6")){
			pop_item1.setText("多买票");
			btn1.setText("多买票");
			pNumTxt.setText("已有6人合乘");
			carPNG.setImageResource(R.drawable.img_six);

		}else if(extra.equals("7")){
			// The button labels are left as the previous count set them, since the screen is about
			// to hand off.
			pNumTxt.setText("已有7人合乘");
			carPNG.setImageResource(R.drawable.img_seven);
			if(code == 2){
				initDialog1(dialogView);
				handler.sendEmptyMessage(1);
			}
		}
		}else{
			// Four-seat layout: uses the car_ pictures, and 4 is the full car.
			personNum = extra;
			Log.e("TAGTAGhechegn",extra+personNum);
			if(extra.equals("1")){
				pop_item1.setText("包车");
				btn1.setText("包车");
				pNumTxt.setText("已有"+extra+"人合乘");
				carPNG.setImageResource(R.drawable.car_one);

			}else if(extra.equals("2")){
				pop_item1.setText("多买票");
				btn1.setText("多买票");
				pNumTxt.setText("已有"+extra+"人合乘");
				carPNG.setImageResource(R.drawable.car_two);


			}
			else if(extra.equals("3")){
				pop_item1.setText("多买票");
				btn1.setText("多买票");
				pNumTxt.setText("已有"+extra+"人合乘");
				carPNG.setImageResource(R.drawable.car_three);

			}else if(extra.equals("4")||savedMsg.equals("4")){
				pNumTxt.setText("已有"+extra+"人合乘");
				carPNG.setImageResource(R.drawable.car_four);
				// A full 4-seat car counts as matched, and the same hand-off to OrderWaitActivity
				// runs. savedMsg, the last "msg" kept in preferences, can trigger this even when
				// extra is not "4".
				if(code == 2){
					initDialog1(dialogView);
					handler.sendEmptyMessage(1);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(msgReceiver!= null){
			unregisterReceiver(msgReceiver);
		}
		// Only the pending no-match prompt is removed. A posted hand-off message is left in the
		// queue.
		handler.removeMessages(2);
	}	

	/**
	 * Dismisses an earlier choice dialog first, so repeated optionType "0" pushes leave just one
	 * on screen.
	 */
	private void initDialog2(int layout) {
		if(dialog2!=null){
			dialog2.dismiss();
		}
		dialog2 = new AlertDialog.Builder(this).create();
		// The layout is set after show(), and its buttons are then looked up through the dialog's
		// window.
		dialog2.show();
		dialog2.setContentView(layout);
		Window alertWindow = dialog2.getWindow();
		WindowManager windowManager = getWindowManager();
		@SuppressWarnings("deprecation")
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams Params = alertWindow.getAttributes();
		// Integer sizing: on a 1080x1920 display this gives height 1920/3 = 640 and width 1080/4*3
		// = 270*3 = 810.
		Params.height = display.getHeight()/3;
		Params.width = display.getWidth()/4*3;
		alertWindow.setAttributes(Params);
		TextView okTextView = (TextView) alertWindow.findViewById(R.id.order_choicewait_dialog_btn1);
		okTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks the server to keep waiting for this order. onPostExecute decides whether
				// the dialog closes.
				new ChoiceWaitTask().execute();

			}
		});
		TextView cancelTextView = (TextView) alertWindow.findViewById(R.id.order_choicewait_dialog_btn2);
		cancelTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderMatchingActivity.this,OrderCancelOrderActivity.class);
				intent.putExtra("orderId", OrderMatchingActivity.this.getIntent().getStringExtra("orderId"));
				intent.putExtra("type", type);
				intent.putExtra("orderType", OrderMatchingActivity.this.getIntent().getStringExtra("orderType"));
				startActivityForResult(intent, 1);
			}
		});

	}	
	private void initView() {
		more = (TextView) findViewById(R.id.order_matching_more);
		// The popup and dialog views are inflated once with no parent and reused for every popup
		// or dialog shown.
		pView = LayoutInflater.from(this).inflate(R.layout.order_matching_popup, null);
		pop_item1 = (TextView) pView.findViewById(R.id.order_matching_pop_item1);
		pop_item2 = (TextView) pView.findViewById(R.id.order_matching_pop_item2);
		dialogView = LayoutInflater.from(this).inflate(R.layout.order_matching_ok_dialog,null);
		time = (TextView) dialogView.findViewById(R.id.order_matching_ok_dialog_time);
		chronometer = (Chronometer) findViewById(R.id.order_matching_chronometer);

		noDialogView = LayoutInflater.from(this).inflate(R.layout.order_matching_no_dialog, null);
		btn1 = (TextView) noDialogView.findViewById(R.id.order_matching_no_dialog_btn1);
		btn2 = (TextView) noDialogView.findViewById(R.id.order_matching_no_dialog_btn2);
		btn3 = (TextView) noDialogView.findViewById(R.id.order_matching_no_dialog_btn3);

		start = (TextView) findViewById(R.id.order_matching_start);
		termini = (TextView) findViewById(R.id.order_matching_termini);
		startTime = (TextView) findViewById(R.id.order_matching_starttime);
		carPNG = (ImageView) findViewById(R.id.order_matching_carpng);
		pNumTxt = (TextView) findViewById(R.id.order_matching_personnum);


		// Must come after pView is inflated, since the popup wraps it.
		initPopup();
	}

	private void initListener() {
		more.setOnClickListener(this);
		pop_item1.setOnClickListener(this);
		pop_item2.setOnClickListener(this);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
	}
	/**
	 * Shows the view at the dialog's default size and keeps it open on outside touches. Button 2
	 * of this view closes it.
	 */
	private void initDialog(View view) {
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
	}
	private void initDialog1(View view) {

		if(view.getParent() != null)  
		{  
			((ViewGroup) view.getParent()).removeAllViews();// 因为一个View对象只能有一个父View，所以如果要将它添加到另一个View上的话，必须先将它父View上移除
		}   
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		Window alertWindow = dialog.getWindow();
		WindowManager windowManager = getWindowManager();
		@SuppressWarnings("deprecation")
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams Params = alertWindow.getAttributes();
		// A quarter of the display height and three quarters of its width, e.g. 480 x 810 on
		// 1080x1920.
		Params.height = display.getHeight()/4;
		Params.width = display.getWidth()/4*3;
		alertWindow.setAttributes(Params);

	}
	@Override
	public void onClick(View v) {
		// The popup item 1 and the dialog button 1 both call buyTicket. Their label, charter or
		// buy more tickets, depends on the count countView last applied.
		switch (v.getId()) {
		case R.id.order_matching_more:
			popupWindow.showAsDropDown(more);
			break;
		case R.id.order_matching_pop_item1:

				buyTicket();


			break;
		case R.id.order_matching_pop_item2:
			Intent menuCancelIntent = new Intent(OrderMatchingActivity.this,OrderCancelOrderActivity.class);
			menuCancelIntent.putExtra("orderId", getIntent().getStringExtra("orderId"));
			menuCancelIntent.putExtra("type", type);
			menuCancelIntent.putExtra("orderType", getIntent().getStringExtra("orderType"));
			startActivityForResult(menuCancelIntent, 1);
			overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
			popupWindow.dismiss();
			break;

		case R.id.order_matching_no_dialog_btn1:

			buyTicket();


			break;
		case R.id.order_matching_no_dialog_btn2:
			// Closes only the no-match dialog. The timer and the receiver keep running, so a later
			// count can still complete the match.
			dialog.dismiss();
			break;
		case R.id.order_matching_no_dialog_btn3:
			Intent dialogCancelIntent = new Intent(OrderMatchingActivity.this,OrderCancelOrderActivity.class);
			dialogCancelIntent.putExtra("orderId", getIntent().getStringExtra("orderId"));
			dialogCancelIntent.putExtra("orderType", getIntent().getStringExtra("orderType"));
			dialogCancelIntent.putExtra("type", type);
			startActivityForResult(dialogCancelIntent, 1);
			overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
			break;
		default:
			break;
		}
	}
	/**
	 * Forwards route, price, car type and order ids to the pay screen with request code 2.
	 * onActivityResult acts only on request code 1, so the pay result changes nothing here.
	 */
	void buyTicket(){
		Intent intent = new Intent(OrderMatchingActivity.this,OrderSecondPayActivity.class);
		intent.putExtra("from", "OrderMatchingActivity");
		intent.putExtra("startCityName", getIntent().getStringExtra("startCityName"));
		intent.putExtra("endCityName", getIntent().getStringExtra("endCityName"));
		intent.putExtra("startString", start.getText().toString());
		intent.putExtra("terminiString", termini.getText().toString());
		intent.putExtra("startLat", getIntent().getDoubleExtra("startLat", 0));
		intent.putExtra("startLon", getIntent().getDoubleExtra("startLon", 0));
		intent.putExtra("endLat", getIntent().getStringExtra("endLat"));
		intent.putExtra("endLon", getIntent().getStringExtra("endLon"));
		intent.putExtra("singlePrice", getIntent().getStringExtra("singlePrice"));
		intent.putExtra("carType",getIntent().getStringExtra("carType"));
		intent.putExtra("orderId", getIntent().getStringExtra("orderId"));
		intent.putExtra("orderType", getIntent().getStringExtra("orderType"));
		intent.putExtra("type", type);
		// A lone rider buys all remaining seats: 6 for carType "2", otherwise 3. With more riders,
		// the seats left are bought. Example: personNum "3" gives 7-3 = 4 tickets for carType "2",
		// and 4-3 = 1 otherwise.
		if(personNum.equals("1")){
			intent.putExtra("flag", 1);//独享１，合乘0
			if(getIntent().getStringExtra("carType").equals("2")){
				intent.putExtra("ticketNum", 6);
			}else{
				intent.putExtra("ticketNum", 3);
			}
		}else{
			intent.putExtra("flag", 0);//独享１，合乘0
			if(getIntent().getStringExtra("carType").equals("2")){
				intent.putExtra("ticketNum", 7-Integer.parseInt(personNum));
			}else{
				intent.putExtra("ticketNum", 4-Integer.parseInt(personNum));
			}
		}
		startActivityForResult(intent, 2);
		overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
	}
	/**
	 * The popup is a third of the screen width and focusable, so touches outside it dismiss it.
	 */
	private void initPopup() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		popupWindow = new PopupWindow(pView, width/3,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setAnimationStyle(R.style.CityListAnimation);
		pView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null&& popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				// Returning false leaves the touch unconsumed, so the item click listeners still
				// fire after the dismiss.
				return false;
			}           
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		super.onActivityResult(requestCode, resultCode, data);
		TLog.e("onActivityResultMat"+"	"+requestCode+"	- "+resultCode);
		// Closes this screen only when the cancel screen returns RESULT_FIRST_USER with
		// finishCheckCode 1. Any other result keeps the order waiting.
		if(requestCode == 1 && resultCode == RESULT_FIRST_USER&&data.getIntExtra("finishCheckCode",-1)==1){
			OrderMatchingActivity.this.finish();
		}
	}
	/**
	 * Parses the "json" extra into StateInfoFile and dispatches on optionType. A null optionType
	 * is ignored.
	 */
	public class MsgReceiver extends BroadcastReceiver						{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			Log.e("match1  json  ",context+"ggg"+intent);
			String json = intent.getStringExtra("json");
			Log.e("match1  json  ",json);
			GsonFrame<StateInfoFile> gsonFrame = new GsonFrame<StateInfoFile>();
			StateInfoFile stateInfo = gsonFrame.parseDataWithGson(json, StateInfoFile.class);
			// "7" carries a new seat count in msg. "0" means no driver was found, so the
			// keep-waiting-or-cancel dialog opens. Any other type just toasts msg.
			if(stateInfo.getOptionType() != null){
			if(stateInfo.getOptionType().equals("7")){
				Log.e("match1	json ", stateInfo.getMsg());
				personNum = stateInfo.getMsg();
				countView(stateInfo.getMsg(),2);
			}else if(stateInfo.getOptionType().equals("0")){
				initDialog2(R.layout.order_waitchoice_dialog);
				ToastUtils.showTaost(OrderMatchingActivity.this, "附近没有找到司机");
			}else{
				ToastUtils.showTaost(OrderMatchingActivity.this, stateInfo.getMsg());


			}
			}
		
	}

	}

	/**
	 * Network work runs in doInBackground, and onPostExecute runs on the main thread, where it
	 * touches dialog2.
	 */
	class ChoiceWaitTask extends AsyncTask<String,Void,String>{

		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("appKey","android"));
			param.add(new BasicNameValuePair("messageFormat","json"));
			param.add(new BasicNameValuePair("method","passenger.passIsContinueWaitSendCar"));
			param.add(new BasicNameValuePair("v","1.0"));
			param.add(new BasicNameValuePair("orderId",getIntent().getStringExtra("orderId")));
			HashMap<String, String> signMap = new HashMap<String,String>();
			signMap.put("appKey","android");
			signMap.put("messageFormat","json");
			signMap.put("method","passenger.passIsContinueWaitSendCar");
			signMap.put("v","1.0");
			signMap.put("orderId",getIntent().getStringExtra("orderId"));
			// signMap mirrors the five fields in param, so the signature covers every field sent
			// except the signature itself. A field added to one must be added to the other.
			param.add(new BasicNameValuePair("sign",ApiUtils.sign(signMap, "APP_SECRET_PLACEHOLDER")));
			return GsonFrame.getData("http://api.netcar.example:8888", param);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			GsonFrame<CarPointFile> gsonFrame = new GsonFrame<CarPointFile>();
			CarPointFile carPointFile = gsonFrame.parseDataWithGson(result, CarPointFile.class);
			// Code "0000" means the wait goes on, so only the choice dialog closes. Any other code, or
			// no answer, leaves it open for the rider to cancel or ask again.
			if(carPointFile != null && carPointFile.getCode().equals("0000")){
				dialog2.dismiss();
			}else{
				ToastUtils.showTaost(OrderMatchingActivity.this, "对不起，仍然没找到司机，您是否取消重新下单");
			}

		}

	}
	/**
	 * 连按两次返回键取消订单
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back never leaves this screen directly. exit() handles it, and returning false without
		// calling super skips the default close.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			exit();
			return false;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	public void exit() {

		// Two presses within 2000 ms open the cancel screen. Presses at t and t+1500 cancel, while
		// t and t+2500 just show the hint again.
		if ((System.currentTimeMillis() - exitTime) > 2000) {

			Toast.makeText(getApplicationContext(), "在按一次取消订单", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			// Uses request code 1, like the other cancel paths, so onActivityResult can close this
			// screen after a confirmed cancel.
			Intent cancelIntent = new Intent(OrderMatchingActivity.this,OrderCancelOrderActivity.class);
			cancelIntent.putExtra("orderId", getIntent().getStringExtra("orderId"));
			cancelIntent.putExtra("orderType", getIntent().getStringExtra("orderType"));
			cancelIntent.putExtra("type", type);
			startActivityForResult(cancelIntent, 1);
			overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);

		}
	}
}
