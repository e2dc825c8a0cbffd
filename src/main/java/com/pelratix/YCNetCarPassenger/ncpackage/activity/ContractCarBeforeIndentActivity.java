/*
 * Confirmation screen for a charter order. It shows the trip details passed in the launching
 * Intent's extras, asks the server for a price estimate, and submits the order when the button is
 * pressed. onCreate reads passId, wires the button, and stores the extras in bundle before
 * initView and predictTripMoney read them. The estimate callback stores totalPrePrice, and
 * createOrder later copies it into the bundle for the next screen. An order placed before the
 * estimate returns therefore carries a null price. When the create response has code "0000", the
 * orderId is added and the whole bundle is forwarded to ContratCarAfterFragment.
 */
package com.pelratix.YCNetCarPassenger.ncpackage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.base.BaseActivity;
import com.pelratix.YCNetCarPassenger.base.BaseApplication;
import com.pelratix.YCNetCarPassenger.ncpackage.hyutils.DBHttpUtils;
import com.pelratix.YCNetCarPassenger.ncpackage.hyutils.DBRequestCallBack;
import com.pelratix.YCNetCarPassenger.ncpackage.hyutils.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ContractCarBeforeIndentActivity extends BaseActivity {
	/**
	 * Set only by a successful estimate response. Otherwise it stays null.
	 */
	private String totalPrePrice;
	private Button confirm_bn;
	private Bundle bundle;
	private String passId;
	private TextView day_tv,money_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contractcar_beforeindent);
		((TextView) findViewById(R.id.title_tv)).setText("待确认订单");
		passId=getIntent().getStringExtra("passId");
		confirm_bn=(Button)findViewById(R.id.confirm_bn);
		// The listener is attached before bundle is assigned. Clicks are delivered only after
		// onCreate returns, and by then getIntentData has already run.
		confirm_bn.setOnClickListener(new View.OnClickListener(){ @Override
			public void onClick(View v) {
			createOrder();
		}
			
		});

		// This must come before initView and predictTripMoney, because both dereference bundle.
		getIntentData();
		initView();
		predictTripMoney();

	}

	private void initView() {
		TextView start_address_tv = (TextView) findViewById(R.id.start_address_tv);
		TextView end_address_tv = (TextView) findViewById(R.id.end_address_tv);
		TextView car_type_tv = (TextView) findViewById(R.id.car_type_tv);
		TextView carNum_tv = (TextView) findViewById(R.id.carNum_tv);
		TextView peoplenum_tv = (TextView) findViewById(R.id.peoplenum_tv);
		day_tv = (TextView) findViewById(R.id.day_tv);
		TextView take_time_tv = (TextView) findViewById(R.id.take_time_tv);
		TextView take_address_tv = (TextView) findViewById(R.id.take_address_tv);
		money_tv = (TextView) findViewById(R.id.money_tv);
		
		start_address_tv.setText(bundle.getString("orderStartAddr")); 
		end_address_tv.setText(bundle.getString("orderEndAddr")); 
		car_type_tv.setText(bundle.getString("chartType")); 
		carNum_tv.setText(bundle.getString("carNum")); 
		peoplenum_tv.setText(bundle.getString("passNum")); 
		// The default "1" affects only the display. predictTripMoney sends the raw chartDays
		// value, which may be null.
		day_tv.setText(bundle.getString("chartDays", "1")); 
		take_time_tv.setText(bundle.getString("takeTime")); 
		take_address_tv.setText(bundle.getString("takeAddr")); 
	}

	private void getIntentData() {

		bundle = this.getIntent().getExtras();
	}

	private void predictTripMoney() {	
		RequestParams params = new RequestParams();
		// orderMile defaults to "0" for the estimate only. createOrder sends the raw value.
		params.addBodyParameter("orderMile", bundle.getString("orderMile","0"));
		params.addBodyParameter("method", "charter.predictTripMoney");
		params.addBodyParameter("carNum", bundle.getString("carNum"));
		params.addBodyParameter("orderStartTime", bundle.getString("orderStartTime"));
		params.addBodyParameter("takeTime", bundle.getString("takeTime"));
		params.addBodyParameter("roungStatus", bundle
				.getString("roungStatus"));
		params.addBodyParameter("chartDays", bundle.getString("chartDays"));
		params.addBodyParameter("carTypeId", bundle.getString("carTypeId"));
		// If waitTime is missing or "0", the request sends waitStatus "0" and no waitTime. Any
		// other value, for example "30", sends waitStatus "1" together with waitTime "30".
		String waitTime = bundle.getString("waitTime","0");
		if ("0".equals(waitTime)) {// 无等待时长
			params.addBodyParameter("waitStatus", "0");
		} else {
			params.addBodyParameter("waitStatus", "1");
			params.addBodyParameter("waitTime", waitTime);
		}
		DBHttpUtils.postRequest("http://api.carhire.example:8080", params,
				new DBRequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> result) {
						Log.e("包车预估费用成功返回", "=  " + result.result);
						try {
							JSONObject jsonObject=new JSONObject(result.result);
							String code=jsonObject.getString("code");
							// Only code "0000" counts as success. Any other code shows the failure
							// text instead of a price. A JSONException leaves money_tv unchanged.
							if("0000".equals(code)){
								JSONObject response=jsonObject.getJSONObject("response");
								totalPrePrice=response.getString("totalPrePrice");
								money_tv.setText(totalPrePrice);
							}
							else{
								money_tv.setText("获取预估金额失败(⊙o⊙)了");
								
							}
							
							
						} catch (JSONException e) {

							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e("包车包车预估失败返回", "error=  " + msg);
						money_tv.setText("获取预估金额失败(⊙o⊙)了");

					}
				});
	}
	/**
	 * Builds the create-order request from the same bundle the screen was filled from. The trip
	 * fields are always sent, and optional groups are sent only when their flags are set.
	 */
	private void createOrder() {

		RequestParams params = new RequestParams();
		params.addBodyParameter("startDistrictCode",bundle.getString("startDistrictCode"));
		params.addBodyParameter("startDistrictName",bundle.getString("startDistrictName"));
		params.addBodyParameter("orderStartAddr",bundle.getString("orderStartAddr"));
		params.addBodyParameter("endDistrictCode",bundle.getString("endDistrictCode"));
		params.addBodyParameter("endDistrictName",bundle.getString("endDistrictName"));
		params.addBodyParameter("orderEndAddr",bundle.getString("orderEndAddr"));
		params.addBodyParameter("takeAddr",bundle.getString("takeAddr"));
		// Concatenating with "" sends a missing passId as the string "null" rather than omitting
		// it.
		params.addBodyParameter("passId",passId+"");
		params.addBodyParameter("contactName",bundle.getString("contactName"));
		params.addBodyParameter("contactMobile",bundle.getString("contactMobile"));
		params.addBodyParameter("passNum",bundle.getString("passNum"));
		params.addBodyParameter("carNum",bundle.getString("carNum"));
		params.addBodyParameter("orderStartTime",bundle.getString("orderStartTime"));
		params.addBodyParameter("takeTime",bundle.getString("takeTime"));
		params.addBodyParameter("roungStatus",bundle.getString("roungStatus"));
		params.addBodyParameter("orderMile",bundle.getString("orderMile"));
		params.addBodyParameter("chartDays",bundle.getString("chartDays"));
		params.addBodyParameter("carTypeId",bundle.getString("carTypeId"));
		String waitTime = bundle.getString("waitTime","0");
		if ("0".equals(waitTime)) {// 无等待时长
			params.addBodyParameter("waitStatus", "0");
		} else {
			params.addBodyParameter("waitStatus", "1");
			params.addBodyParameter("waitTime", waitTime);
		}
		String passNote=bundle.getString("passNote");
		// halfAddr is added only when it is non-empty.
		if(!TextUtils.isEmpty(bundle.getString("halfAddr"))){
			params.addBodyParameter("halfAddr",bundle.getString("halfAddr"));
		}
		Log.e("TAGpassId", passId+bundle.getString("orderEndTime"));
		// The literal text "null" is treated as no note and sent as an empty passNote. Any other
		// text is sent as it is.
		if(passNote.equals("null")){
			params.addBodyParameter("passNote","");
		}
		else{

			params.addBodyParameter("passNote",passNote);
		}
		String orderEndTime=bundle.getString("orderEndTime");
		// The placeholder return-time text or "null" both mean no return time. In that case
		// orderEndTime is left out of the request and the displayed day count is reset to "1". Any
		// other value is sent.
		if(orderEndTime.equals("请选择还车时间 00:00:00")||orderEndTime.equals("null")){
			day_tv.setText("1");

		}
		else{

			params.addBodyParameter("orderEndTime",bundle.getString("orderEndTime"));
		}
		params.addBodyParameter("method", "charter.createOrder");
		params.addBodyParameter("invoiceSatus",bundle.getString("invoiceSatus"));
		// invoiceSatus is always sent. The five invoice detail fields are added only when it
		// equals "1".
		if("1".equals(bundle.getString("invoiceSatus"))){
			params.addBodyParameter("invoiceTitle",bundle.getString("invoiceTitle"));
			params.addBodyParameter("invoiceTaxNumber",bundle.getString("invoiceTaxNumber"));
			params.addBodyParameter("invoiceContactName",bundle.getString("invoiceContactName"));
			params.addBodyParameter("invoiceContactMobile",bundle.getString("invoiceContactMobile"));
			params.addBodyParameter("invoiceAddr",bundle.getString("invoiceAddr"));
		
		}
			// The return-leg pickup and drop-off addresses are added only when roungStatus is "1".
			if("1".equals(bundle.getString("roungStatus"))){
		
			params.addBodyParameter("orderBackTakeAddr",bundle.getString("orderBackTakeAddr"));
			params.addBodyParameter("orderBackDebusAddr",bundle.getString("orderBackDebusAddr"));
		}
		
		DBHttpUtils.postRequest("http://api.carhire.example:8080", params,
				new DBRequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> result) {
						Log.e("包车下单成功返回", "=  " + result.result);
						try {
							JSONObject jsonObject = new JSONObject(result.result);
							String info = jsonObject.getString("code");
							// On success the bundle gains orderId and totalPrePrice before it is
							// passed on. This activity is registered with BaseApplication.addView
							// before the next screen starts.
							if (info.equals("0000")){
								final String orderId = jsonObject.getJSONObject("response").getString("orderId");
								bundle.putString("orderId", orderId);
								bundle.putString("totalPrePrice", totalPrePrice);
								Intent intent = new Intent(ContractCarBeforeIndentActivity.this,ContratCarAfterFragment.class);
								intent.putExtra("bundle", bundle);
								BaseApplication.getInstance()
								.addView(ContractCarBeforeIndentActivity.this);
								ContractCarBeforeIndentActivity.this.startActivity(intent);
								
							}else {
								// A non-"0000" code, a JSON parse error and a transport failure
								// (onFailure) all show the same retry alert.
								DialogUtils.ShowAlert(ContractCarBeforeIndentActivity.this,"提示", "下单失败,请稍后重试" );
							}
						} catch (JSONException e) {
							DialogUtils.ShowAlert(ContractCarBeforeIndentActivity.this,"提示", "下单失败,请稍后重试" );
							e.printStackTrace();
						}
						
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e("包车下单失败返回", "error=  " + msg);
						DialogUtils.ShowAlert(ContractCarBeforeIndentActivity.this,"提示", "下单失败,请稍后重试" );
					}
				});
	}

}
