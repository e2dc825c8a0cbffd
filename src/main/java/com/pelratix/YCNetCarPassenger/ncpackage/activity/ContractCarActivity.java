/*
 * Collects a group charter order through a form and hands it on as Bundle extras to
 * ContractCarBeforeIndentActivity once toNext finds the required fields filled. Addresses come
 * back from CallcarChoiceAddressActivity under request 101. Result code 101 is the start, 102 the
 * end and 103 one of up to five stops. The car type comes from ChoiseCarActivity under request 1.
 * Two bottom popups share state with the click handlers: timeType tells the day/hour/minute popup
 * whether it sets the start or the end, and tagType tells the number popup which count field to
 * write. Once both endpoints have coordinates, an AMap driving-route search fills orderMile, and
 * initView has to run before initPopup, which fills the wheels initView creates.
 */
package com.pelratix.YCNetCarPassenger.ncpackage.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.RouteSearch.OnRouteSearchListener;
import com.amap.api.services.route.WalkRouteResult;
import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.base.BaseActivity;
import com.pelratix.YCNetCarPassenger.base.BaseApplication;
import com.pelratix.YCNetCarPassenger.controller.callcar.activity.CallcarChoiceAddressActivity;
import com.pelratix.YCNetCarPassenger.controller.callcar.gsonfile.HistoryAddressFile;
import com.pelratix.YCNetCarPassenger.controller.callcar.utils.WheelView;
import com.pelratix.YCNetCarPassenger.controller.callcar.utils.WheelView.OnWheelViewListener;
import com.pelratix.YCNetCarPassenger.utils.ToastUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 团体包车填写订单
 */
public class ContractCarActivity extends BaseActivity implements OnClickListener{

	/**
	 * Wheels of the shared date popup inside pView; the day wheel's listener in initPopup rebuilds
	 * the hour and minute items each time a day is chosen.
	 */
	private WheelView dayWheel,hourWheel, minuteWheel;
	private RelativeLayout choise_peopleNum, carNum_rl, waitTime_rl;
	/**
	 * Filled once by initPopup; an entry's index on the day wheel is what begin and end record.
	 */
	List<String> dayList = new ArrayList<String>();
	/**
	 * Copied into hourList each time a day is chosen, so trimming the past hours of today removes
	 * from the copy and this array stays whole.
	 */
	public static final String[] HOUR = {"0点","1点", "2点", "3点", "4点", "5点",
		   "6点", "7点", "8点", "9点", "10点","11点", "12点", "13点", "14点", "15点","16点", "17点", "18点", "19点", "20点","21点", "22点", "23点"};
	/**
	 * Six ten-minute slots, so any time picked on the minute wheel is a multiple of ten minutes.
	 */
	public static final String[] MINUTES = {"0分","10分", "20分", "30分", "40分", "50分"};
	List<String> hourList = new ArrayList<String>();
	List<String> minutesList = new ArrayList<String>();
	/**
	 * selectedDate is set by the date popup's confirm as yyyy-MM-dd and is read again by the
	 * return-trip dialog.
	 */
	private String hour,minutes,selectedDate;
	private TextView time_tv,minute_tv, starttime_tv,orderEndTime,choise_type;
	/**
	 * Indexes on dayWheel of the start and end day, both taken from the same list, so their
	 * difference is a day count.
	 */
	private int begin,end;
	private WheelView numWheel;
	private TextView peoplenum_tv;
	private View pView,numView;
	/**
	 * 0 makes the date popup's confirm fill the start fields; any other value records end and
	 * reopens the return-trip dialog.
	 */
	private int timeType  = 0;
	private PopupWindow popupWindow,numPopupWindow;
	private TextView waitTime_tv,carNum_tv;
	private EditText peoplenu_tv;
	private TextView carType_tv ;
	private String  chartTypeId,chartType,  currentCity ,currentCityCode;
	/**
	 * Becomes 1 when any radioGroup choice other than radioButton1 is checked; toNext then also
	 * sends the return-leg addresses.
	 */
	private int roungStatus = 0;//默认单边用车
	/**
	 * Becomes 1 when any radioGroup1 choice other than radioButton3 is checked; toNext then sends
	 * the five invoice fields as the invoice dialog last saved them, null if it was never
	 * confirmed.
	 */
	private int invoiceSatus = 0;
	private EditText extreInfo_et;
	private RelativeLayout halfAddr_rl;
	private TextView halfAddr_tv;
	private int hourOfDay,minuteOfHour;
	private String day;
	private TextView callcar_airport_start,callcar_airport_termini;
	private LatLonPoint srartLatLonPoint,endLatLonPoint;
	private String terminiCityName1;
	private String terminiCityName2;
	private  TextView userName_tv,phone_number_tv,take_address_tv;
	private Button choisecar_bn;
	private String passId;
	private String areaCode1,areaCode2,district1,district2;
	
	/**
	 * Reads passId and the current city from the launching intent; passId is forwarded to the next
	 * screen and currentCity is the city handed to every address search.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contractcar);
		
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText("团体包车");
		passId = getIntent().getStringExtra("passId");
		ImageButton back_bn = (ImageButton) findViewById(R.id.back_bn);
		back_bn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same exit as onBackPressed: the activity finishes and the application object's
				// clearView is called.
				finish();
				BaseApplication.getInstance().clearView();
			}
		});
		currentCity = getIntent().getStringExtra("currentCity");
		currentCityCode = getIntent().getStringExtra("currentCityCode");
		
		choisecar_bn = (Button) findViewById(R.id.choisecar_bn);
		choisecar_bn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toNext();
			}
		});
		// initView must come first because it inflates pView and the three wheels that initPopup
		// fills; initNumPopup only uses its own layout.
		initView();
		initNumPopup();
		initPopup();
	}
	/**
	 * Builds the count popup once: a wheel of "0" to "99" whose confirm writes the chosen number,
	 * with a unit, into the field that tagType names.
	 */
	private void initNumPopup(){
		numView = LayoutInflater.from(this).inflate(R.layout.callcar_intercity_wheelview3, null);
		numWheel = (WheelView) numView.findViewById(R.id.wheel1);//乘车人数popwindow
		choise_type = (TextView) numView.findViewById(R.id.choise_type);
		Button cancle_bn = (Button) numView.findViewById(R.id.cancle_bn);
		Button confirm_bn = (Button) numView.findViewById(R.id.confirm_bn);
		confirm_bn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.e("tagType=", ""+tagType);
				String s = numWheel.getSelectedItem();
				// tagType is set by the row click just before the popup shows: 0 people, 1 cars,
				// any other value waiting hours. Example: tagType 1 and wheel item "3" write "3辆".
				if (tagType == 0) {
					peoplenum_tv.setText(s+"人");
				}else if (tagType == 1) {
					carNum_tv.setText(s+"辆");
				}else {
					waitTime_tv.setText(s+"小时");
				}
				numPopupWindow.dismiss();
			}
		});
		cancle_bn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				numPopupWindow.dismiss();
			}
		});
		// Cleared first so the wheel holds exactly 100 entries, "0" through "99".
		numList.clear();
		for (int i = 0; i < 100; i++) {
			numList.add(""+i);
		}
		numWheel.setItems(numList);
		numWheel.setOnWheelViewListener(new OnWheelViewListener() {
			
			@Override
			public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
			}
		});
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		int height = wm.getDefaultDisplay().getHeight();
		// Full width and one third of the display height; the true flag makes the popup focusable,
		// so it takes touches and the back key closes it.
		numPopupWindow = new PopupWindow(numView,LayoutParams.MATCH_PARENT, height/3,true);
		numPopupWindow.setAnimationStyle(R.style.PopBottom);//设置动画
		
		//消失
		numView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch that reaches the popup's root view itself, not one taken by a button or
				// the wheel, closes it; returning false lets normal touch handling go on.
				if (numPopupWindow != null && numPopupWindow.isShowing()) {
					numPopupWindow.dismiss();
				}
				return false;
			}
		});
	}
	List<String> numList = new ArrayList<String>();
	/**
	 * Shows the count popup at the bottom of the window; choisecar_bn only supplies the window it
	 * is shown in.
	 */
	private void choiseNum(View view){
		
		numPopupWindow.showAtLocation(choisecar_bn, Gravity.BOTTOM, 0, 0);
	}
	/**
	 * Text for start, end and the latest stop: the picker's "address" extra followed by its
	 * "nameResult".
	 */
	private String  address2,address1,address3;
	/**
	 * Driving distance in km with two decimals, set by getDistance's callback; stays "" until a
	 * route search succeeds.
	 */
	private String orderMile = "";
	
	
	
	/**
	 * Checks the required text fields for emptiness after stripping their unit suffixes and only
	 * then builds and sends the Bundle; otherwise it shows one toast and nothing is sent. Example:
	 * "5辆" gives "5" and passes, while "辆" alone gives "" and fails.
	 */
	private void toNext(){
		if (!TextUtils.isEmpty(take_address_tv.getText().toString().trim())&&!TextUtils.isEmpty(peoplenu_tv.getText().toString().replace("人", "").trim())&&!TextUtils.isEmpty(carNum_tv.getText().toString().replace("辆", "").trim())&&!TextUtils.isEmpty(userName_tv.getText().toString().trim())&&!TextUtils.isEmpty(phone_number_tv.getText().toString().trim())&&!TextUtils.isEmpty(starttime_tv.getText().toString().trim())&&!TextUtils.isEmpty(orderEndTime.getText().toString().trim())&&!TextUtils.isEmpty(starttime_tv.getText().toString().trim())&&!TextUtils.isEmpty(carType_tv.getText().toString().trim())&&!TextUtils.isEmpty(waitTime_tv.getText().toString().replace("小时", "").trim())) {
			Bundle bundle = new Bundle();
			// The start and end addresses are not part of the emptiness check, so an endpoint that
			// was never picked is sent as null here.
			bundle.putString("startDistrictCode", areaCode1);
			bundle.putString("startDistrictName", district1);
			bundle.putString("orderStartAddr", address1);
			
			bundle.putString("endDistrictCode", areaCode2);
			bundle.putString("endDistrictName", district2);
			bundle.putString("orderEndAddr", address2);
			
			// Overwritten below whenever addressFileList holds at least one stop.
			bundle.putString("halfAddr", address3);
			
			bundle.putString("takeAddr", take_address_tv.getText().toString());
			
			// The passenger count comes from the EditText peoplenu_tv, not from peoplenum_tv,
			// which the count popup writes.
			bundle.putString("passNum", peoplenu_tv.getText().toString().replace("人", "").trim());
			
			bundle.putString("carNum", carNum_tv.getText().toString().replace("辆", "").trim());
			
			bundle.putString("contactName", userName_tv.getText().toString().trim());
			
			bundle.putString("contactMobile", phone_number_tv.getText().toString().trim());
			
			// Start and end dates are whole days, yyyy-MM-dd from the date popup plus " 00:00:00";
			// the chosen hour and minute go only into takeTime.
			bundle.putString("orderStartTime", starttime_tv.getText().toString().trim()+" 00:00:00");
			bundle.putString("orderEndTime", orderEndTime.getText().toString().trim()+" 00:00:00");
			// minute_tv holds text such as "9点30分"; 点 and 分 both become ":" and "00" is appended,
			// giving "9:30:00", so takeTime reads "2026-03-05 9:30:00" with an unpadded hour, and
			// "0分" gives "9:0:00".
			String s = minute_tv.getText().toString().replace("点", ":").replace("分", ":")+"00";
			bundle.putString("takeTime", starttime_tv.getText().toString().trim()+" "+s);
			bundle.putString("roungStatus", ""+roungStatus);//返回 0 ,单边用车 1 包车
			bundle.putString("carTypeId", chartTypeId);
			bundle.putString("chartType", chartType);
			bundle.putString("invoiceSatus", ""+invoiceSatus);//是否开发票 0 不开 1 开
			bundle.putString("orderMile", ""+orderMile);
			// Charter days count both ends. Example: start index 2 and end index 4 give 3 days.
			bundle.putString("chartDays",""+(end - begin+1));
			// Return-leg addresses are sent only for the round trip; they hold what the return
			// dialog last saved, or null.
			if (roungStatus == 1) {//包车
				bundle.putString("orderBackTakeAddr", orderBackTakeAddr);
				bundle.putString("orderBackDebusAddr", orderBackDebusAddr);
			}
			if (invoiceSatus == 1) {//开发票
				bundle.putString("invoiceTitle", invoiceTitle);
				bundle.putString("invoiceTaxNumber", invoiceTaxNumber);
				bundle.putString("invoiceContactName", invoiceContactName);
				bundle.putString("invoiceContactMobile", invoiceContactMobile);
				bundle.putString("invoiceAddr", invoiceAddr);
			}
			if (addressFileList.size()>0) {
				
				// Builds a bracketed list by hand: each address is appended as ' " A " ,', then
				// the final comma is cut and "]" added, so stops A and B give '[ " A " , " B " ]'.
				String halfAddr = "[";
				// slots may be filled out of order, so walk the stored entries
				for (HistoryAddressFile addressFile : addressFileList.values()) {
					halfAddr = halfAddr+" \" "+addressFile.getAddress()+" \" ,";
				}
				halfAddr = halfAddr.substring(0, halfAddr.length()-1)+"]";
				bundle.putString("halfAddr", halfAddr);
				Log.e("halfAddr", "= "+halfAddr);
			}
			
			String passNote = extreInfo_et.getText().toString().trim();
			// waitTime is sent as "0" whatever waitTime_tv holds; initView hides that row.
			bundle.putString("waitTime", "0");
			// An empty note is sent as the text "null", so the passNote key is present in every
			// Bundle.
			if (!TextUtils.isEmpty(passNote)) {
				bundle.putString("passNote", passNote);
			}else {
				bundle.putString("passNote", "null");
			}
			
			Intent intent = new Intent(this, ContractCarBeforeIndentActivity.class);
			intent.putExtra("passId", passId);
			intent.putExtras(bundle);
			// The application object's addView receives this activity before the next one starts;
			// both back paths here call clearView on the same object.
			BaseApplication.getInstance().addView(this);
			startActivity(intent);
		}else {
			ToastUtils.showTaost(this, "信息填写不能为空!!!");
		}
	}
	
	private RelativeLayout takeCar_rl ;
	/**
	 * Looks up the form views and wires their clicks, and also inflates pView, the date popup's
	 * content, whose wheels initPopup fills later. The wait-time row and its text are hidden, so
	 * that row cannot be tapped.
	 */
	private void initView(){
		
		halfAddr_rl = (RelativeLayout) findViewById(R.id.halfAddr_rl);
		halfAddr_tv = (TextView) findViewById(R.id.halfAddr_tv);
		halfAddr_rl.setOnClickListener(this);
		
		extreInfo_et = (EditText) findViewById(R.id.extreInfo_et);

		//乘车人数
		peoplenu_tv = (EditText) findViewById(R.id.peoplenu_tv);
		choise_peopleNum = (RelativeLayout) findViewById(R.id.choise_peopleNum);
		carNum_rl = (RelativeLayout) findViewById(R.id.carNum_rl);//车辆数
		waitTime_rl = (RelativeLayout) findViewById(R.id.waitTime_rl);
		waitTime_rl.setVisibility(View.GONE);
		choise_peopleNum.setOnClickListener(this);//乘车人数
		carNum_rl.setOnClickListener(this);
		waitTime_rl.setOnClickListener(this);

		waitTime_tv = (TextView) findViewById(R.id.waitTime_tv);
		waitTime_tv.setVisibility(View.GONE);
		
		take_address_tv = (TextView) findViewById(R.id.take_address_tv);
		takeCar_rl = (RelativeLayout) findViewById(R.id.takeCar_rl);
		takeCar_rl.setOnClickListener(this);
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		RadioGroup radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
		
		// Any choice other than radioButton1 makes the trip a round trip and opens the return
		// dialog at once. Going back to radioButton1 keeps the saved return addresses, but toNext
		// stops sending them.
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				if (checkedId == R.id.radioButton1) {
					roungStatus = 0; 
				}else {
					showEndAddressDialog();
					roungStatus = 1; 
				}
			}
		});
		// Mirrors the trip choice: any choice other than radioButton3 opens the invoice dialog,
		// and the saved invoice fields are kept when the choice is switched back.
		radioGroup1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.radioButton3) {
					invoiceSatus = 0; //0 不开 1 开
				}else {
					showBillDialog();
					invoiceSatus = 1; //0 不开 1 开
				}
				
			}
		});
		carNum_tv = (TextView) findViewById(R.id.carNum_tv);
		peoplenum_tv = (TextView) findViewById(R.id.peoplenum_tv);
		
		userName_tv = (TextView) findViewById(R.id.userName_tv);
		phone_number_tv = (TextView) findViewById(R.id.phone_number_tv);
		
		callcar_airport_start = (TextView) findViewById(R.id.callcar_airport_start);
		callcar_airport_termini = (TextView) findViewById(R.id.callcar_airport_termini);
		callcar_airport_start.setOnClickListener(this);
		callcar_airport_termini.setOnClickListener(this);
		
		
		RelativeLayout carType_rl = (RelativeLayout) findViewById(R.id.carType_rl);
		carType_rl.setOnClickListener(this);
		carType_tv = (TextView) findViewById(R.id.carType_tv);
		
		LinearLayout startTime_ll = (LinearLayout) findViewById(R.id.startTime_ll);
		startTime_ll.setOnClickListener(this);
		LinearLayout endtime_ll = (LinearLayout) findViewById(R.id.endtime_ll);
		endtime_ll.setOnClickListener(this);
		
		pView = LayoutInflater.from(this).inflate(R.layout.callcar_main_wheelview, null);
		dayWheel =(WheelView) pView.findViewById(R.id.main_wv);//日期
		hourWheel =(WheelView) pView.findViewById(R.id.main_wv1);//小时
		minuteWheel =(WheelView) pView.findViewById(R.id.main_wv2);//分钟
		TextView callcar_main_wheelview_ok = (TextView) pView.findViewById(R.id.callcar_main_wheelview_ok);
		callcar_main_wheelview_ok.setOnClickListener(this);
		
		starttime_tv = (TextView) findViewById(R.id.starttime_tv);
		
		orderEndTime = (TextView) findViewById(R.id.orderEndTime);
		//出发时间
		time_tv = (TextView) findViewById(R.id.time_tv);
		minute_tv = (TextView) findViewById(R.id.minute_tv);
	}
	/**
	 * Stop slot, 0 to 4, that the next result with code 103 fills; set by the stop dialog's field
	 * clicks.
	 */
	private int halfAddr = 0;
	/**
	 * Stops keyed by slot. A slot picked twice keeps only the last address, and only the stop
	 * dialog's cancel empties the map.
	 */
	Map<Integer, HistoryAddressFile> addressFileList = new HashMap<Integer, HistoryAddressFile>();
	/**
	 * Invoice dialog. Its fields start from the values last confirmed, confirm saves all five
	 * including empty ones, and cancel keeps the earlier values while invoiceSatus stays 1.
	 */
	public void showBillDialog() {
		View view = View.inflate(this, R.layout.contractbill_dialog, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window window = dialog.getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);
		window.setContentView(view);

		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);    //必须加这个才能弹出输入法

		final EditText bill1_et = (EditText) view.findViewById(R.id.bill1_et);
		final EditText bill2_et = (EditText) view.findViewById(R.id.bill2_et);
		final EditText bill3_et = (EditText) view.findViewById(R.id.bill3_et);
		final EditText bill4_et = (EditText) view.findViewById(R.id.bill4_et);
		final EditText bill5_et = (EditText) view.findViewById(R.id.bill5_et);
		final RadioGroup radioGrou = (RadioGroup) view.findViewById(R.id.radioGrou);
		if (!TextUtils.isEmpty(invoiceTitle)) {
			bill1_et.setText(invoiceTitle);
		}
		if (!TextUtils.isEmpty(invoiceTaxNumber)) {
			bill2_et.setText(invoiceTaxNumber);
		}
		if (!TextUtils.isEmpty(invoiceContactName)) {
			bill3_et.setText(invoiceContactName);
		}
		if (!TextUtils.isEmpty(invoiceContactMobile)) {
			bill4_et.setText(invoiceContactMobile);
		}
		if (!TextUtils.isEmpty(invoiceAddr)) {
			bill5_et.setText(invoiceAddr);
		}
		radioGrou.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Choosing radioButto2 only warns when the mailing-address field is empty; it
				// blocks neither the choice nor confirm, and the choice itself is not stored.
				if (checkedId == R.id.radioButto) {
					
				}else if (checkedId == R.id.radioButto2) {
					if (bill5_et.getText().toString().equals("")||bill5_et.getText().equals("null")) {
						ToastUtils.showTaost(ContractCarActivity.this, "邮寄发票地址不能为空");
					}
				}
			}
		});
		Button cancle_bn = (Button) view.findViewById(R.id.cancle_bn);
		Button confirm_bn = (Button) view.findViewById(R.id.confirm_bn);
		
		confirm_bn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				invoiceTitle = bill1_et.getText().toString();
				invoiceTaxNumber = bill2_et.getText().toString();
				invoiceContactName = bill3_et.getText().toString();
				invoiceContactMobile = bill4_et.getText().toString();
				invoiceAddr = bill5_et.getText().toString();
				dialog.dismiss();
			}
		});
		cancle_bn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	/**
	 * Return-trip dialog. Tapping the time field saves both addresses, sets timeType to 1 and
	 * opens the date popup. That popup's confirm records end and calls this method again, so the
	 * dialog reopens with the date. orderEndTime is written only here, which is also how the
	 * end-date row gets filled.
	 */
	public void showEndAddressDialog() {
		View view = View.inflate(this, R.layout.contract_endaddress_dialog, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window window = dialog.getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);
		window.setContentView(view);

		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);    //必须加这个才能弹出输入法

		final EditText end1_et = (EditText) view.findViewById(R.id.end1_et);
		final EditText end2_et = (EditText) view.findViewById(R.id.end2_et);
		final TextView end3_et = (TextView) view.findViewById(R.id.end3_et);
		if (!TextUtils.isEmpty(orderBackTakeAddr)) {
			end1_et.setText(orderBackTakeAddr);
		}
		if (!TextUtils.isEmpty(orderBackDebusAddr)) {
			end2_et.setText(orderBackDebusAddr);
		}
		// returnTimePicked becomes 1 once the return time has been picked through this dialog. After that,
		// reopening it shows the last date and the current wheel hour and minute.
		if (returnTimePicked==1) {
			
			end3_et.setText(selectedDate+"  "+hourWheel.getSelectedItem()+minuteWheel.getSelectedItem());
		}
		// Copies the latest selected date into the end-date field whenever this dialog opens, even
		// before an end date is picked; the day count then ends on that date.
		orderEndTime.setText(selectedDate);
		end = dayWheel.getSelectedIndex();
		end3_et.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The typed addresses are saved before the dialog closes, because the reopened
				// dialog is a new view that refills its fields from these two values.
				dialog.dismiss();
				timeType=1;
				returnTimePicked=1;
				orderBackTakeAddr = end1_et.getText().toString();
				orderBackDebusAddr = end2_et.getText().toString();
				popupWindow.showAtLocation(choisecar_bn, Gravity.BOTTOM, 0, 0);
				end3_et.setText(selectedDate+"  "+hourWheel.getSelectedItem()+minuteWheel.getSelectedItem());
			}
		});
		Button cancle_bn = (Button) view.findViewById(R.id.cancle_bn);
		Button confirm_bn = (Button) view.findViewById(R.id.confirm_bn);
		
		confirm_bn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Saves both fields as they stand, empty text included.
				orderBackTakeAddr = end1_et.getText().toString();
				orderBackDebusAddr = end2_et.getText().toString();
				dialog.dismiss();
			}
		});
		cancle_bn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	private	String invoiceTitle,invoiceTaxNumber,invoiceContactName,invoiceContactMobile,invoiceAddr,orderBackTakeAddr,orderBackDebusAddr;
	private void showAddrDialog() {
		View view = View.inflate(this, R.layout.contract_addr_dialog, null);
	}
	/**
	 * Fields of the stop dialog opened last, in slot order 0 to 4; onActivityResult writes picked
	 * stops into them while that dialog is showing.
	 */
	List<TextView> textList = new ArrayList<TextView>();
	/**
	 * Stop dialog with five slots filled from addressFileList. Tapping a slot records its index in
	 * halfAddr and opens the address picker. The 103 result then stores the pick under that index
	 * and refreshes these fields while the dialog stays open.
	 */
	public void showHalfAddrDialog() {
		textList.clear();
		View view = View.inflate(this, R.layout.contract_halfaddr_dialog, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window window = dialog.getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);
		window.setContentView(view);

		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);    //必须加这个才能弹出输入法

		final TextView halfAddr1_et = (TextView) view.findViewById(R.id.halfAddr1_et);
		final TextView halfAddr2_et = (TextView) view.findViewById(R.id.halfAddr2_et);
		final TextView halfAddr3_et = (TextView) view.findViewById(R.id.halfAddr3_et);
		final TextView halfAddr4_et = (TextView) view.findViewById(R.id.halfAddr4_et);
		final TextView halfAddr5_et = (TextView) view.findViewById(R.id.halfAddr5_et);
		textList.add(halfAddr1_et);
		textList.add(halfAddr2_et);
		textList.add(halfAddr3_et);
		textList.add(halfAddr4_et);
		textList.add(halfAddr5_et);
		for (int i = 0; i < textList.size(); i++) {
			if (addressFileList.containsKey(i)) {
				textList.get(i).setText(addressFileList.get(i).getAddress());
			}
		}
		OnClickListener clickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.halfAddr1_et:
					halfAddr = 0;
					break;
				case R.id.halfAddr2_et:
					halfAddr = 1;
					break;
				case R.id.halfAddr3_et:
					halfAddr = 2;
					break;
				case R.id.halfAddr4_et:
					halfAddr = 3;
					break;
				case R.id.halfAddr5_et:
					halfAddr = 4;
					break;
				default:
					break;
				}
				Intent intent = new Intent(ContractCarActivity.this, CallcarChoiceAddressActivity.class);
				intent.putExtra("from", "contractCarActivity");
				intent.putExtra("fromWhere", "contractCarActivityhalfAddr");
				intent.putExtra("cityName", currentCity);
				startActivityForResult(intent, 101);
			}
		};
		halfAddr1_et.setOnClickListener(clickListener);
		halfAddr2_et.setOnClickListener(clickListener);
		halfAddr3_et.setOnClickListener(clickListener);
		halfAddr4_et.setOnClickListener(clickListener);
		halfAddr5_et.setOnClickListener(clickListener);
		
		Button cancle_bn = (Button) view.findViewById(R.id.cancle_bn);
		Button confirm_bn = (Button) view.findViewById(R.id.confirm_bn);
		
		confirm_bn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Confirm only marks the row as chosen; each stop was already stored when it was
				// picked.
				halfAddr_tv.setText("已选择");
				for (int i = 0; i < textList.size(); i++) {
				}
				dialog.dismiss();
			}
		});
		cancle_bn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel drops every stored stop, including those picked in earlier sessions of
				// this dialog.
				halfAddr_tv.setText("未选择");
				dialog.dismiss();
				addressFileList.clear();
				address3 = null;
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.callcar_airport_start:
			Intent startIntent = new Intent(this, CallcarChoiceAddressActivity.class);
			startIntent.putExtra("from", "contractCarActivity");
			startIntent.putExtra("fromWhere", "contractCarActivityStart");
			startIntent.putExtra("cityName", currentCity);
			startActivityForResult(startIntent, 101);
			break;
		case R.id.callcar_airport_termini:
			Intent endIntent = new Intent(this, CallcarChoiceAddressActivity.class);
			endIntent.putExtra("from", "contractCarActivity");
			endIntent.putExtra("fromWhere", "contractCarActivityEnd");
			endIntent.putExtra("cityName", currentCity);
			startActivityForResult(endIntent, 101);
			break;
		// Both date rows share one popup; timeType, set just before it shows, decides what its
		// confirm writes.
		case R.id.startTime_ll:
			timeType=0;
			popupWindow.showAtLocation(choisecar_bn, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.endtime_ll:
			timeType=1;
			popupWindow.showAtLocation(choisecar_bn, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.carType_rl:
			startActivityForResult(new Intent(this, ChoiseCarActivity.class), 1);
			break;
			
		// tagType is set before choiseNum so that the popup's confirm writes into the matching
		// field.
		case R.id.carNum_rl:
			tagType = 1;
			choiseNum(v);
			break;
		case R.id.waitTime_rl:
			tagType = 2;
			choiseNum(v);
			break;
		case R.id.halfAddr_rl:
			showHalfAddrDialog();
			break;
		// Confirm in the date/time popup. The year is the current one, or the next for a wheel month
		// before this month (the wheel wrapped past 12), and "MM月DD号" becomes "MM-DD". "今天" is
		// replaced with today's month and day, zero-padded the same way. Example: "03月05号" becomes
		// "2026-03-05" in 2026.
		case R.id.callcar_main_wheelview_ok:
			
			String  item = dayWheel.getSelectedItem();
			selectedDate = Calendar.getInstance().get(Calendar.YEAR)+(item.compareTo(String.format("%02d月", Calendar.getInstance().get(Calendar.MONTH)+1))<0?1:0)+"-"+item.replace("月", "-").replace("号", "");
			if (item.equals("今天")) {
				Calendar c = Calendar.getInstance();
				int month = c.get(Calendar.MONTH)+1;
				int days = c.get(Calendar.DAY_OF_MONTH);
				selectedDate = Calendar.getInstance().get(Calendar.YEAR)+String.format("-%02d-%02d", month, days);
			}
			
			// A start confirm fills three fields: starttime_tv and time_tv get the date, and
			// minute_tv gets the hour and minute labels joined, for example "9点30分". An end
			// confirm stores only the index and leaves the date to showEndAddressDialog.
			if (timeType==0) {
				begin = dayWheel.getSelectedIndex();
				starttime_tv.setText(selectedDate);
				time_tv.setText(selectedDate);
				minute_tv.setText(hourWheel.getSelectedItem()+minuteWheel.getSelectedItem());
			}else {
				end = dayWheel.getSelectedIndex();
				Log.e("begin11end", "= "+begin);
				Log.e("endbegin11", "= "+end);
				showEndAddressDialog();
			}
			popupWindow.dismiss();
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == 1) {
			chartType = data.getStringExtra("chartType");
			chartTypeId = data.getStringExtra("chartTypeId");
			carType_tv.setText(chartType+" ");
		}else if (requestCode == 101 && resultCode == 101) {
			String starlon = data.getStringExtra("cityLon");
			String starlat = data.getStringExtra("cityLat");
			// cityLat and cityLon arrive as strings, and a missing or non-numeric one makes
			// Double.parseDouble throw. LatLonPoint takes latitude first.
			srartLatLonPoint = new LatLonPoint(Double.parseDouble(starlat),Double.parseDouble(starlon));
			String terminiAddress = data.getStringExtra("nameResult");
			String s = data.getStringExtra("cityCode")+"00";
			terminiCityName1 = data.getStringExtra("cityName");
			district1 = data.getStringExtra("district");
			areaCode1 = data.getStringExtra("areaCode");
			address1 = data.getStringExtra("address")+terminiAddress;
			callcar_airport_start.setText(address1);
			// Each endpoint pick retries the route search. It runs only once both points exist,
			// and a new success replaces orderMile.
			getDistance();
		}else if (requestCode == 101 && resultCode == 102) {
			String endlon = data.getStringExtra("cityLon");
			String endlat = data.getStringExtra("cityLat");
			endLatLonPoint = new LatLonPoint(Double.parseDouble(endlat),Double.parseDouble(endlon));
			
			String terminiAddress = data.getStringExtra("nameResult");
			String s = data.getStringExtra("cityCode")+"00";
			terminiCityName2 = data.getStringExtra("cityName");
			district2 = data.getStringExtra("district");
			areaCode2 = data.getStringExtra("areaCode");
			address2 = data.getStringExtra("address")+terminiAddress;
			callcar_airport_termini.setText(address2);
			getDistance();
		}else if (requestCode == 101 && resultCode == 103) {
			String endlon = data.getStringExtra("cityLon");
			String endlat = data.getStringExtra("cityLat");
			
			String tAddress = data.getStringExtra("nameResult");
			String iCityCode = data.getStringExtra("cityCode")+"00";
			// These three are locals with the end point's field names, so a stop pick leaves the
			// end point's city, district and area code unchanged.
			String terminiCityName2 = data.getStringExtra("cityName");
			String district2 = data.getStringExtra("district");
			String areaCode2 = data.getStringExtra("areaCode");
			address3 = data.getStringExtra("address")+tAddress;
			
			HistoryAddressFile historyAddressFile = new HistoryAddressFile();
			historyAddressFile.setAddress(address3);
			historyAddressFile.setCityCode(iCityCode);
			historyAddressFile.setCityLat(endlat);
			historyAddressFile.setCityLon(endlon);
			historyAddressFile.setCityName(terminiCityName2);
			// The district is stored under nameResult.
			historyAddressFile.setNameResult(district2);
			historyAddressFile.setAreaCode(areaCode2);
			
			// Stored under the slot tapped last, so picking the same slot again replaces it.
			// Example: with slots 0 and 2 filled, fields 1, 3 and 4 keep their text.
			addressFileList.put(halfAddr, historyAddressFile);
			for (int i = 0; i < textList.size(); i++) {
				if (addressFileList.containsKey(i)) {
					textList.get(i).setText(addressFileList.get(i).getAddress());
				}
			}
		}
	}
	/**
	 * Asks AMap for a driving route between the two endpoints. On success with at least one path,
	 * it keeps the first path's length as orderMile in km. Nothing changes when either point is
	 * missing or the search fails.
	 */
	private void getDistance(){
		Log.e("地图返回的预估距离0", " ,,  ");
		if (srartLatLonPoint==null||endLatLonPoint==null) {
			return ;
		}
		Log.e("地图返回的预估距离000", " ,,  ");
		RouteSearch routeSearch = new RouteSearch(this);
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
				srartLatLonPoint, endLatLonPoint);
		RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 0, null,
				null, "");
		routeSearch.calculateDriveRouteAsyn(query);
		routeSearch.setRouteSearchListener(new OnRouteSearchListener() {
			@Override
			public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int rCode) {
			}
			@Override
			public void onDriveRouteSearched(DriveRouteResult driveRouteResult,
					int rCode) {
				if (rCode == AMapException.CODE_AMAP_SUCCESS) {
					if (driveRouteResult != null && driveRouteResult.getPaths() != null
							&& driveRouteResult.getPaths().size() > 0) {
						final DrivePath drivePath = driveRouteResult.getPaths().get(0);
						
						// Metres to km, then rounded half up to two decimals: 25678 m gives 25.678
						// and orderMile "25.68".
						float f = drivePath.getDistance()/1000.0f;
						Log.e("地图返回的预估距离1", " ,,  "+f);
						orderMile = ""+new BigDecimal(f).setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
						Log.e("地图返回的预估距离2", " ,,  "+orderMile);
						// Duration and taxi cost are read but not kept; only the distance leaves
						// this callback.
						drivePath.getDuration();
						float coast = driveRouteResult.getTaxiCost();
						Log.e("地图返回的预估车费", " ,,  "+coast);
					}
				}
			}
			@Override
			public void onBusRouteSearched(BusRouteResult busRouteResult, int rCode) {
			}
		});
	}
	
	private int tagType = 0;
	/**
	 * Builds the date popup. It fills the day list, gives the hour and minute wheels a "-"
	 * placeholder, installs the day listener and runs it once for the first entry. It then creates
	 * the popup at one third of the screen height.
	 */
	private void initPopup() {
		Calendar c = Calendar.getInstance();
		int month = c.get(Calendar.MONTH)+1;//获取月份
		int days = c.get(Calendar.DAY_OF_MONTH);//获取当前天数
		int dayWeek = c.get(Calendar.DAY_OF_WEEK);// 获取当前是一周中的第几天
		hourOfDay = c.get(Calendar.HOUR_OF_DAY);//小时
		minuteOfHour = c.get(Calendar.MINUTE);//分钟
		day = "现在";
		hour = "";
		minutes = "";
		dayList.clear();
		int monthDays = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		// "今天" is left out once no time of today is left (from 23:30 the earliest time is tomorrow).
		if (hourOfDay<23||minuteOfHour<30) {
			dayList.add("今天");
		}
		for (int i = 0; i < 30; i++) {
			// When the day counter reaches the month length it resets to 0, the month advances and
			// the length becomes the new month's own. Example: month 1 and day 31 give "01月31号",
			// then the next entry is "02月01号", and "12月31号" is followed by "01月01号".
			if (days>= monthDays) {
				days = 0;
				month = month%12+1;
				c.add(Calendar.MONTH, 1);
				monthDays = c.getActualMaximum(Calendar.DAY_OF_MONTH);
			}
			// Day numbers below 10 get a leading zero: days 8 becomes "09号" and days 9 becomes
			// "10号". The month is padded the same way, so October prints as "10月".
			if (days<9) {
				days = days+1;
				if (month<10) {
					dayList.add("0"+month+"月0"+days+"号");
				}else {
					dayList.add(month+"月0"+days+"号");
				}
			}else {
				if (month<10) {
					dayList.add("0"+month+"月"+(days+1)+"号");
				}else {
					dayList.add(month+"月"+(days+1)+"号");
				}
				days = days+1;
			}
		}
		hourList.clear();
		minutesList.clear();
		hourList.add("-");
		minutesList.add("-");
		hourWheel.setItems(hourList);
		minuteWheel.setItems(minutesList);
		// hourWheel and minuteWheel start with a single "-" entry, until the day listener fills them for the
		// first day, which the wheel shows unturned, and then for each day the wheel stops on.
		dayWheel.setItems(dayList);
		OnWheelViewListener dayListener = new OnWheelViewListener() {
			
			@Override
			public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
				String s = item.replace("月", "-").replace("号", "");
				Log.e("ssssssssssss  ", "2017-"+s);
				day = item;
				// The clock is read again on each selection, so today's trimming follows the time
				// when the day is chosen, not when the popup was built.
				Calendar c = Calendar.getInstance();
				hourOfDay = c.get(Calendar.HOUR_OF_DAY);
				minuteOfHour = c.get(Calendar.MINUTE);
				if (day.equals("今天")) {
					hourOfDay = c.get(Calendar.HOUR_OF_DAY);//小时
					minuteOfHour = c.get(Calendar.MINUTE);//分钟
					hourList.clear();
					for (int i = 0; i < HOUR.length; i++) {
						hourList.add(HOUR[i]);
					}
					// Removes hours already past today. hourList then starts at the current hour,
					// so index 0 of hourWheel is the current hour until the minute rule below drops it
					// too.
					for (int i = 0; i < hourOfDay; i++) {
						hourList.remove(0);
					}
					// Builds the day wheel: "今天" first while a time of it is left, then the next 30
					// days as "MM月DD号" with month and day zero-padded to two digits. The wheel's
					// index is later used as a day offset from its first day.
					minutesList.clear();
					for (int i = 0; i < MINUTES.length; i++) {
						minutesList.add(MINUTES[i]);
					}
					// result is the tens digit of the minute plus 3, which puts the earliest offer
					// 21 to 30 minutes ahead. At 14:25 result is 5, so five slots go and only
					// "50分" is left. At 14:47 result is 7, so "14点" is dropped too and one slot
					// goes, leaving 15:10 onward.
					int result = minuteOfHour/10;
					result = result+3;
					if (result < 6) {
						for (int i = 0; i < result; i++) {
							minutesList.remove(0);
						}
					}else {
						// Reached only when the minute is 30 or more, and today is then listed
						// only if the hour is before 23, so at least "23点" remains after this
						// removal.
						hourList.remove(0);
						for (int i = 0; i < result-6; i++) {
							minutesList.remove(0);
						}
					}
					hourWheel.setItems(hourList);
					minuteWheel.setItems(minutesList);
					hourWheel.setOnWheelViewListener(new OnWheelViewListener() {
						
						@Override
						public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
							hour = item;
							// Only the first hour on today's list gets the trimmed minute list,
							// and every later hour offers all six slots.
							if (selectedIndex==0) {
								minutesList.clear();
								for (int i = 0; i < MINUTES.length; i++) {
									minutesList.add(MINUTES[i]);
								}
								int result = minuteOfHour/10;
								result = result+3;
								if (result < 6) {
									for (int i = 0; i < result; i++) {
										minutesList.remove(0);
									}
								}else {
									// Here index 0 is already the following hour, so only result -
									// 6 slots go, matching the list built when the day was chosen.
									for (int i = 0; i < result-6; i++) {
										minutesList.remove(0);
									}
								}
								minuteWheel.setItems(minutesList);
							}else {
								minutesList.clear();
								for (int i = 0; i < MINUTES.length; i++) {
									minutesList.add(MINUTES[i]);
								}
								minuteWheel.setItems(minutesList);
							}
						}
					});
					minuteWheel.setOnWheelViewListener(new OnWheelViewListener() {
						
						@Override
						public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
							minutes = item;
						}
					});
				}else {
					// Any other day lies wholly ahead, so every hour and minute is offered and the
					// wheels only record the selection.
					hourList.clear();
					for (int i = 0; i < HOUR.length; i++) {
						hourList.add(HOUR[i]);
					}
					minutesList.clear();
					for (int i = 0; i < MINUTES.length; i++) {
						minutesList.add(MINUTES[i]);
					}
					hourWheel.setItems(hourList);
					minuteWheel.setItems(minutesList);
					hourWheel.setOnWheelViewListener(new OnWheelViewListener() {
						
						@Override
						public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
							hour = item;
						}
					});
					minuteWheel.setOnWheelViewListener(new OnWheelViewListener() {
						
						@Override
						public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
							minutes = item;
						}
					});
				}
			}
		};
		dayWheel.setOnWheelViewListener(dayListener);
		dayListener.onSelected(false, 0, dayList.get(0));
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		int height = wm.getDefaultDisplay().getHeight();
		popupWindow = new PopupWindow(pView,LayoutParams.MATCH_PARENT, height/3,true);
		popupWindow.setAnimationStyle(R.style.PopBottom);//设置动画
		//消失
		pView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				return false;
			}
		});
		
	}
	int returnTimePicked=0;
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		BaseApplication.getInstance().clearView();
	}
}
