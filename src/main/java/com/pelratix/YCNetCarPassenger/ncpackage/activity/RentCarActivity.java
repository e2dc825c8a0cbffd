/*
 * Runs the car-rental booking screen, which gathers a pickup place, a return place, a return
 * method and pickup and return times, then opens the rental car list. Both places come from
 * RentCarChoiseAddressActivity under request code 102, and onActivityResult tells the answers
 * apart by result code. Both times share one bottom popup of day, hour and minute wheels, and
 * timeStatusType decides which time its OK button writes. Each OK press rebuilds startTime or
 * endTime, checks their order and sets sumDays, which the booking button requires to be other than
 * -1. initView must run before initPopup, because initPopup fills the wheels that initView finds.
 */
package com.pelratix.YCNetCarPassenger.ncpackage.activity;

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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.base.BaseActivity;
import com.pelratix.YCNetCarPassenger.base.BaseApplication;
import com.pelratix.YCNetCarPassenger.controller.callcar.utils.WheelView;
import com.pelratix.YCNetCarPassenger.controller.callcar.utils.WheelView.OnWheelViewListener;
import com.pelratix.YCNetCarPassenger.utils.ToastUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * 汽车租赁
 */
public class RentCarActivity extends BaseActivity implements OnClickListener {

	private Button choisecar_bn;// 预约
	private TextView dayNum_tv;// 天数
	/**
	 * Labels for the hour wheel, in order from 0 to 23. The OK handler turns an hour label into
	 * the hour part of a time string, and today's trimming removes leading entries by position, so
	 * the order matters.
	 */
	public static final String[] HOUR = new String[] { "0点", "1点", "2点", "3点",
			"4点", "5点", "6点", "7点", "8点", "9点", "10点", "11点", "12点", "13点",
			"14点", "15点", "16点", "17点", "18点", "19点", "20点", "21点", "22点",
			"23点" };
	/**
	 * Ten-minute steps, in order. Today's trimming drops leading entries by count, so this order
	 * sets the earliest minute offered.
	 */
	public static final String[] MINUTES = new String[] { "0分", "10分", "20分",
			"30分", "40分", "50分" };

	// 取车地点
	private TextView takeCar_tv;
	// 取车时间
	private TextView starttime_tv;
	// 还车时间
	private TextView endtime_tv;
	private TextView end_address_tv;// 还车地点
	/**
	 * 0 means the popup's OK writes the pickup time and 1 means it writes the return time. onClick
	 * sets it before showing the popup.
	 */
	private int timeStatusType = 0;
	/**
	 * Starts at 1, which matches spinner position 0, so a user who never touches the spinner still
	 * sends the outlet return method.
	 */
	private int collectCatType = 1;// 还车方式
	private final int COLLECT_INHOME = 2;// 配送回家
	private final int COLLECT_INSHOP = 1;// 网点取车
	/**
	 * cmpyId and districtCode come only from a store picked with result code 103. districtCo is
	 * the code this screen was launched with, and it is passed on to the address chooser.
	 */
	private String cmpyId;
	private String districtCo;
	private String districtCode;

	public RentCarActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rentcar);
		((TextView) findViewById(R.id.title_tv)).setText("汽车租赁");
		// Read once here and sent unchanged with both address requests in onClick.
		districtCo = getIntent().getStringExtra("districtCode");
		dayNum_tv = (TextView) findViewById(R.id.dayNum_tv);// 天数
		// 返回按钮事件
		ImageButton back_bn = (ImageButton) findViewById(R.id.back_bn);
		back_bn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
				// clearView here pairs with the addView call made just before RentGetCarActivity
				// is started. onBackPressed does the same.
				BaseApplication.getInstance().clearView();
			}
		});

		// 跳转到可以租赁的车辆列表
		choisecar_bn = (Button) findViewById(R.id.choisecar_bn);
		choisecar_bn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// sumDays stays -1 until both times are picked in the right order, so this one
				// test covers both time fields as well as the two address texts.
				if(!TextUtils.isEmpty(takeCar_tv.getText().toString().trim())&&!TextUtils.isEmpty(end_address_tv.getText().toString().trim())&&sumDays!=-1){
					Bundle bundle = new Bundle();
					bundle.putString("cmpanyId", cmpyId);
					bundle.putString("districtCode", districtCode);
					// Inside the bundle, collectCatType and rentDays are sent as strings.
					bundle.putString("collectCatType", "" + collectCatType);
					bundle.putString("takePosition", takeCarAddress);
					bundle.putString("rentBeginTime", startTime);
					bundle.putString("rentEndTime", endTime);
					bundle.putString("rentDays", "" + sumDays);
					Log.e("startTime", "= " + startTime);
					Log.e("startTime1", "= " + endTime);
					Intent intent = new Intent(RentCarActivity.this,
							RentGetCarActivity.class);
					intent.putExtra("bundle", bundle);
					// The same values are sent again as top-level extras. Here collectCatType is
					// an int, while rentDays is still a string.
					intent.putExtra("cmpanyId", cmpyId);
					intent.putExtra("districtCode", districtCode);
					intent.putExtra("collectCatType", collectCatType);
					intent.putExtra("takePosition", takeCarAddress);
					intent.putExtra("rentBeginTime", startTime);
					intent.putExtra("rentEndTime", endTime);
					intent.putExtra("rentDays", "" + sumDays);
					BaseApplication.getInstance().addView(RentCarActivity.this);
					startActivity(intent);
				}else{
					ToastUtils.showTaost(RentCarActivity.this, "信息填写不能为空!!!");
				}
			}
		});

		// 还车方式
		Spinner spinner = (Spinner) findViewById(R.id.spinner);
		final String[] mItems = getResources().getStringArray(
				R.array.collection_car);
		ArrayAdapter<String> _Adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, mItems);
		_Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(_Adapter);
		// The first item returns at the outlet (1), the second is collected at home (2).
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				String[] str = getResources().getStringArray(
						R.array.collection_car);
				collectCatType = pos == 0 ? COLLECT_INSHOP : COLLECT_INHOME;
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// initPopup reads dayWheel, hourWheel, minuteWheel and pView, which initView assigns, so
		// these two calls must keep this order.
		initView();
		initPopup();
	}

	/** 初始化界面各组件 */
	private void initView() {
		end_address_tv = (TextView) findViewById(R.id.end_address_tv);
		end_address_tv.setOnClickListener(this);
		takeCar_tv = (TextView) findViewById(R.id.takeCar_tv);
		takeCar_tv.setOnClickListener(this);
		LinearLayout getCarTime_ll = (LinearLayout) findViewById(R.id.getCarTime_ll);// 用车时间
		LinearLayout endtime_ll = (LinearLayout) findViewById(R.id.endtime_ll);// 还车时间
		getCarTime_ll.setOnClickListener(this);
		endtime_ll.setOnClickListener(this);
		pView = LayoutInflater.from(RentCarActivity.this).inflate(
				R.layout.callcar_main_wheelview, null);
		dayWheel = (WheelView) pView.findViewById(R.id.main_wv);
		hourWheel = (WheelView) pView.findViewById(R.id.main_wv1);
		minuteWheel = (WheelView) pView.findViewById(R.id.main_wv2);
		TextView callcar_main_wheelview_ok = (TextView) pView
				.findViewById(R.id.callcar_main_wheelview_ok); // 设置button
		callcar_main_wheelview_ok.setOnClickListener(this);
		starttime_tv = (TextView) findViewById(R.id.starttime_tv);// 用车时间
		endtime_tv = (TextView) findViewById(R.id.endtime_tv);// 还车时间

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getCarTime_ll:// 取车时间
			timeStatusType = 0;
			// The popup is anchored to choisecar_bn only to reach its window, and it opens at the
			// bottom of the screen.
			popupWindow.showAtLocation(choisecar_bn, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.endtime_ll:// 还车时间
			timeStatusType = 1;
			popupWindow.showAtLocation(choisecar_bn, Gravity.BOTTOM, 0, 0);
			break;
		// 取车地点
		case R.id.takeCar_tv:// 取车地点
			Log.e("COLLECT_INHOME", "" + COLLECT_INHOME);
			Intent intent = new Intent(RentCarActivity.this,
					RentCarChoiseAddressActivity.class);
			intent.putExtra("districtCode", districtCo);
			// Flag 0 for pickup and flag 1 for return are the only difference between the two
			// chooser requests.
			intent.setFlags(0);
			// Both places use request code 102. Result codes 102 and 103 fill the pickup field,
			// and 104 fills the return field.
			startActivityForResult(intent, 102);
			break;
		case R.id.end_address_tv: // 还车地点
			Log.e("COLLECT_INHOME", "" + COLLECT_INHOME);
			Intent returnIntent = new Intent(RentCarActivity.this,
					RentCarChoiseAddressActivity.class);
			returnIntent.putExtra("districtCode", districtCo);
			returnIntent.setFlags(1);
			startActivityForResult(returnIntent, 102);
			break;
		case R.id.callcar_main_wheelview_ok:
			String dayStr = dayWheel.getSelectedItem();
			// The year is the current one, or the next for a wheel month before this month (the wheel
			// wrapped past 12). Month and day come from the wheel.
			String year = Calendar.getInstance().get(Calendar.YEAR) + (dayStr.compareTo(String.format("%02d月", Calendar.getInstance().get(Calendar.MONTH) + 1)) < 0 ? 1 : 0) + "-";
			// With the current year Y, a wheel item of 05月01号 becomes Y-05-01.
			String day = year + dayStr.replace("月", "-").replace("号", "");
			// "今天" contains neither 月 nor 号, so the replace above leaves it unchanged. The date is
			// rebuilt here from the current Calendar month and day, zero-padded as the wheel's are.
			if (dayStr.equals("今天")) {
				Calendar calendar = Calendar.getInstance();
				int month = calendar.get(Calendar.MONTH) + 1;
				int day1 = calendar.get(Calendar.DAY_OF_MONTH);
				day = year + String.format("%02d-%02d", month, day1);
			}
			if (timeStatusType == 0) {
				// The pickup and return days are kept as dayWheel indices. Both come from the same
				// list, so their difference counts days whether or not 今天 is present.
				beginTime = dayWheel.getSelectedIndex();
				String hourStr = hourWheel.getSelectedItem();
				String minutesStr = minuteWheel.getSelectedItem();
				starttime_tv.setText(day
						+ "\n"
						+ hourStr
						+ minutesStr);
				String time = day + " ";
				String hour = hourWheel.getSelectedItem();
				String minutes = minuteWheel.getSelectedItem();
				String minutes2 = minutes.replace("分", ":");
				// Hour 9点 and minute 10分 become "9:10:00", so startTime reads as the day, a space,
				// then "9:10:00".
				startTime = time + hour.replace("点", ":" + minutes2 + "00");
			} else {
				end = dayWheel.getSelectedIndex();
				String minutesStr = minuteWheel.getSelectedItem();
				String time = day + " ";
				String hour = hourWheel.getSelectedItem();
				String minutes = minuteWheel.getSelectedItem();
				String minutes2 = minutes.replace("分", ":");
				endTime = time + hour.replace("点", ":" + minutes2 + "00");
				endtime_tv.setText(day + "\n "
						+ hourWheel.getSelectedItem() + minutesStr);

			}
			// Closes the popup before the order check, so a reversed pair still closes it and
			// shows the toast.
			popupWindow.dismiss();
			// Both times must be picked (not -1) before the order is checked. On a reversed pair
			// (an earlier day, or an earlier time on the same day) the toast shows and sumDays goes
			// back to -1, which blocks booking.
			if(end!=-1&&beginTime!=-1&&(end<beginTime||end==beginTime&&Timestamp.valueOf(endTime).before(Timestamp.valueOf(startTime)))){
				ToastUtils.showTaost(RentCarActivity.this, "用车时间不可大于还车时间");
				sumDays = -1;
				return;
			}
			if(end!=-1&&beginTime!=-1){
				// The count is inclusive, using dayWheel indices (0 is "今天" while a time of it is left).
				// Begin index 2 and end index 5 give 4 days, and the same day gives 1. The indices
				// count list positions, so the count depends on dayList holding consecutive days.
				sumDays = (end - beginTime)+1;
				// Recomputed on every OK press while both indices are set, so changing either time
				// updates the count.
				dayNum_tv.setText(sumDays+"天");
			}
			break;
		}
	}

	private String takeCarAddress;
	private int sumDays=-1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/** 取车地点*/
		if (requestCode == 102 && resultCode == 102) {
			// Result 102 shows the address text plus nameResult in the pickup field. It leaves
			// takeCarAddress, cmpyId and districtCode as they were.
			String lon = data.getStringExtra("cityLon");
			String lat = data.getStringExtra("cityLat");
			String nameResult = data.getStringExtra("nameResult");
			String cityCode = data.getStringExtra("cityCode");
			String cityName = data.getStringExtra("cityName");
			String district = data.getStringExtra("district");
			String areaCode = data.getStringExtra("areaCode");
			String address = data.getStringExtra("address") + nameResult;
			String adcode = cityCode + "00";
			takeCar_tv.setText(address);
			takeCar_tv.setTextColor(getResources().getColor(R.color.ff000000));

		} else if (requestCode == 102 && resultCode == 103) {
			// Result 103 carries a store map whose name, id and districtCode fill the pickup text
			// and the values sent on booking.
			Map<String, String> store = (Map<String, String>) data
					.getSerializableExtra("address");
			takeCarAddress = store.get("name");
			takeCar_tv.setText(store.get("name"));
			takeCar_tv.setTextColor(getResources().getColor(R.color.ff000000));
			cmpyId = store.get("id");
			districtCode = store.get("districtCode");
		} else if (requestCode == 102 && resultCode == 104) {
			// Result 104 only sets the return field's text. No return-store id or code is kept.
			Map<String, String> store = (Map<String, String>) data
					.getSerializableExtra("address");
			end_address_tv.setText(store.get("name"));
			end_address_tv.setTextColor(getResources().getColor(
					R.color.ff000000));
		}
	}

	/** 设置时间选择 */
	private WheelView dayWheel;
	private WheelView hourWheel;
	private WheelView minuteWheel;

	/**
	 * Holds the day wheel's labels. Its positions are the indices stored in beginTime and end.
	 */
	List<String> dayList = new ArrayList<String>(); // 数据源

	private int hourOfDay;// 当前时
	private int minuteOfHour;// 当前分

	/**
	 * The wheel listeners update day, hour and minutes, but the OK handler reads the wheels
	 * directly.
	 */
	private String day;
	private String hour;
	private String minutes;
	private PopupWindow popupWindow;
	private View pView;

	List<String> hourList = new ArrayList<String>();
	List<String> minutesList = new ArrayList<String>();

	/**
	 * -1 means no time has been chosen yet. Both indices must leave -1 before sumDays is computed.
	 */
	private int beginTime=-1;
	private int end=-1;
	private String startTime;
	private String endTime;

	/**
	 * 初始化Popup
	 */
	private void initPopup() {
		Calendar calendar = Calendar.getInstance();
		int month = calendar.get(Calendar.MONTH) + 1;
		int day1 = calendar.get(Calendar.DAY_OF_MONTH);
		int day3 = calendar.get(Calendar.DAY_OF_WEEK);
		hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		minuteOfHour = calendar.get(Calendar.MINUTE);
		day = "现在";
		hour = "";
		minutes = "";
		// The length of the current month. The loop below refreshes it each time the month rolls
		// over.
		int monthDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		dayList.clear();
		// "今天" is left out once no time of today is left (from 23:30 the earliest time is tomorrow).
		if (hourOfDay < 23 || minuteOfHour < 30) {
			dayList.add("今天");
		}
		// "今天" is followed by 30 more days. day1 wraps to 0 once it has reached the month length monthDays,
		// which is then the next month's, and is incremented before it is formatted. From April 30
		// this gives 05月01号, and from February 28 of a common year 03月01号.
		for (int i = 0; i < 30; i++) {
			if (day1 >= monthDays) {
				day1 = 0;
				// December wraps to January: 12 % 12 + 1 gives 1.
				month = month % 12 + 1;
				// The calendar is moved forward only so that getActualMaximum returns the new
				// month's length.
				calendar.add(Calendar.MONTH, 1);
				monthDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			}
			// A value below 9 becomes a single digit once incremented, so a 0 is written before
			// it. For example, 8 becomes 09号.
			if (day1 < 9) {
				day1 += 1;
				if (month < 10) {
					dayList.add("0" + month + "月0" + day1 + "号");
				} else {
					dayList.add(month + "月0" + day1 + "号");
				}
			} else {
				if (month < 10) {
					dayList.add("0" + month + "月" + (day1 += 1) + "号");
				} else {
					dayList.add(month + "月" + (day1 += 1) + "号");
				}
			}
		}

		hourList.clear();
		minutesList.clear();
		// The hour and minute wheels hold "-" only until the listener below fills them for the first day.
		hourList.add("-");
		minutesList.add("-");
		hourWheel.setItems(hourList);
		minuteWheel.setItems(minutesList);

		dayWheel.setItems(dayList); // 数据源
		// Each day selection replaces the hour and minute lists and their listeners. Choosing "今天"
		// applies the minimum-time rules, and any other day offers all hours and minutes. The first
		// day, which the wheel shows unturned, is filled in the same way right away.
		WheelView.OnWheelViewListener dayListener = new WheelView.OnWheelViewListener() {

			@Override
			public void onSelected(boolean isUserScroll, int selectedIndex,
					final String soureceDate) {
				// The replaced text is used only in the log line below.
				String replace = soureceDate.replace("月", "-").replace("号", "");
				Log.e("ssssssssssss  ", "2017-" + replace);
				day = soureceDate;
				Calendar calendar = Calendar.getInstance();
				hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
				minuteOfHour = calendar.get(Calendar.MINUTE);
				if (day.equals("今天")) {
					hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
					minuteOfHour = calendar.get(Calendar.MINUTE);
					// 清除小时
					hourList.clear();

					for (int i = 0; i < HOUR.length; i++) {
						hourList.add(HOUR[i]);
					}
					// Drops the hours already past. At 14:05, 14 entries are removed, so the list
					// starts at 14点.
					for (int i = 0; i < hourOfDay; i++) {
						hourList.remove(0);
					}

					// 清除分钟

					minutesList.clear();
					for (int i = 0; i < MINUTES.length; i++) {
						minutesList.add(MINUTES[i]);
					}
					// Before minute 30, x is below 6 and x leading minute steps are removed. At
					// 14:05, x is 3, so the earliest time is 14:30.
					int x = (minuteOfHour / 10) + 3;

					if (x < 6) {
						for (int i = 0; i < x; i++) {
							minutesList.remove(0);
						}
					} else {
						// From minute 30, the current hour is dropped as well and x - 6 steps are
						// removed. At 14:45, x is 7, so the earliest time is 15:10. At 23:30 or
						// later this would leave no hour at all.
						hourList.remove(0);
						for (int i = 0; i < x - 6; i++) {
							minutesList.remove(0);
						}
					}


					hourWheel.setItems(hourList);
					minuteWheel.setItems(minutesList);
					// 设置选中的小时和分
					hourWheel.setOnWheelViewListener(new OnWheelViewListener() {

						@Override
						public void onSelected(boolean isUserScroll,
								int selectedIndex, String item) {
							hour = item;
							// Only the first hour in the list carries the minimum-minute rule. Any
							// later hour gets all six minute steps back.
							if (selectedIndex != 0) {
								minutesList.clear();
								for (int i = 0; i < MINUTES.length; i++) {
									minutesList.add(MINUTES[i]);
								}
								minuteWheel.setItems(minutesList);
							} else {
								minutesList.clear();
								for (int i = 0; i < MINUTES.length; i++) {
									minutesList.add(MINUTES[i]);
								}

								// Repeats the cut made when 今天 was chosen, using the minuteOfHour
								// read at that time. This keeps the first hour's earliest minute
								// the same after scrolling back to it.
								int x = (minuteOfHour / 10)
										+ 3;

								if (x < 6) {
									for (int i = 0; i < x; i++) {
										minutesList.remove(0);
									}
								} else {
									for (int i = 0; i < x - 6; i++) {
										minutesList.remove(0);
									}
								}
								minuteWheel.setItems(minutesList);
							}

						}
					});
					minuteWheel.setOnWheelViewListener(new OnWheelViewListener() {
						@Override
						public void onSelected(boolean isUserScroll,
								int selectedIndex, String item) {

							minutes = item;
						}
					});
				} else {
					// 清除小时
					hourList.clear();
					// A day after today has no lower limit, so the full lists are restored and the
					// hour listener never trims minutes.
					for (int i = 0; i < HOUR.length; i++) {
						hourList.add(HOUR[i]);
					}

					// 清除分钟
					minutesList.clear();
					for (int i = 0; i < MINUTES.length; i++) {
						minutesList.add(MINUTES[i]);
					}

					hourWheel.setItems(hourList);
					minuteWheel.setItems(minutesList);
					// 设置选中的小时和分
					hourWheel.setOnWheelViewListener(new OnWheelViewListener() {

						@Override
						public void onSelected(boolean isUserScroll,
								int selectedIndex, String item) {
							hour = item;
						}
					});
					minuteWheel.setOnWheelViewListener(new OnWheelViewListener() {
						@Override
						public void onSelected(boolean isUserScroll,
								int selectedIndex, String item) {
							minutes = item;
						}
					});

				}
			}
		};
		dayWheel.setOnWheelViewListener(dayListener);
		// The loop always adds 30 days, so dayList.get(0) exists even when 今天 is left out.
		dayListener.onSelected(false, 0, dayList.get(0));
		WindowManager wm = (WindowManager) RentCarActivity.this
				.getSystemService(Context.WINDOW_SERVICE);
		int height = wm.getDefaultDisplay().getHeight();
		popupWindow = new PopupWindow(pView, ViewGroup.LayoutParams.MATCH_PARENT,
				height / 3, true);
		popupWindow.setAnimationStyle(R.style.PopBottom);
		pView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch that reaches pView closes the popup. Returning false leaves the event
				// unconsumed.
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				return false;
			}
		});

	}

	@Override
	public void onBackPressed() {
		// Clears the views registered through addView, as the back button does.
		super.onBackPressed();
		BaseApplication.getInstance().clearView();
	}
}
