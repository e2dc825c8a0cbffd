/*
 * Shows one charter order's details, fetched from the server using the "orderId" string extra the
 * caller put in the intent. onCreate sets the title and back button, then initView binds the views
 * and initData posts the request. The response callback stores the parsed order in orderInfo and
 * calls refreshData, which fills the text views and decides whether to show the pay button. The
 * pay button reads orderInfo when tapped. It can only be tapped after refreshData has made it
 * visible, which happens only once orderInfo is set.
 */
package com.pelratix.YCNetCarPassenger.ncpackage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.base.BaseActivity;
import com.pelratix.YCNetCarPassenger.ncpackage.bean.OrderInfo;
import com.pelratix.YCNetCarPassenger.ncpackage.hyutils.DBHttpUtils;
import com.pelratix.YCNetCarPassenger.ncpackage.hyutils.DBRequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class ContractCarhistoryOrderDetailActivity extends BaseActivity {

	private TextView orderId_tv;
	private TextView orderStartAddr_tv;
	private TextView orderEndAddr_tv;
	private TextView orderStartTime_tv;
	private TextView orderEndTime_tv;
	private TextView createTime_tv;
	private TextView contactName_tv;
	private TextView contactMobile_tv;
	private TextView takeAddr_tv;
	private TextView takeTime_tv;
	private TextView chartType_tv;
	private TextView carNum_tv;
	private TextView passNum_tv;
	private TextView orderState_tv;
	private TextView payState_tv;
	private TextView totalMoney_tv;
	/**
	 * Stays null until a response with code "0000" arrives; both refreshData and the pay click
	 * dereference it.
	 */
	private OrderInfo orderInfo;
	private Button payOrder_bn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contractcar_historyorder_datail);
		TextView contractcar_tv = (TextView) findViewById(R.id.title_tv);

		contractcar_tv.setText("订单查询");

		ImageButton back_bn = (ImageButton) findViewById(R.id.back_bn);
		back_bn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContractCarhistoryOrderDetailActivity.this.finish();
			}
		});
		initView();
		initData();
	}

	private void initView() {
		orderId_tv = (TextView) findViewById(R.id.orderId_tv);
		orderStartAddr_tv = (TextView) findViewById(R.id.orderStartAddr_tv);
		orderEndAddr_tv = (TextView) findViewById(R.id.orderEndAddr_tv);
		orderStartTime_tv = (TextView) findViewById(R.id.orderStartTime_tv);
		orderEndTime_tv = (TextView) findViewById(R.id.orderEndTime_tv);
		createTime_tv = (TextView) findViewById(R.id.createTime_tv);
		contactName_tv = (TextView) findViewById(R.id.contactName_tv);
		contactMobile_tv = (TextView) findViewById(R.id.contactMobile_tv);
		takeAddr_tv = (TextView) findViewById(R.id.takeAddr_tv);
		takeTime_tv = (TextView) findViewById(R.id.takeTime_tv);
		chartType_tv = (TextView) findViewById(R.id.chartType_tv);
		carNum_tv = (TextView) findViewById(R.id.carNum_tv);
		passNum_tv = (TextView) findViewById(R.id.passNum_tv);
		orderState_tv = (TextView) findViewById(R.id.orderState_tv);
		payState_tv = (TextView) findViewById(R.id.payState_tv);
		totalMoney_tv = (TextView) findViewById(R.id.totalMoney_tv);
		payOrder_bn = (Button) findViewById(R.id.payOrder_bn);
		// Hidden from the start so it cannot be tapped before orderInfo exists; refreshData is the
		// only place that shows it.
		payOrder_bn.setVisibility(View.INVISIBLE);
		payOrder_bn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						ContractCarhistoryOrderDetailActivity.this,
						TeamActivity.class);
				// Prefixing with "" turns both values into String extras, so TeamActivity must
				// read them with getStringExtra.
				intent.putExtra("totalmoney", ""+orderInfo.totalMoney);
				intent.putExtra("orderId", ""+orderInfo.orderId);
				startActivity(intent);

			}
		});
	}

	private void initData() {
		// Passed to the request unchanged, so a missing extra sends a null orderId.
		String orderId = getIntent().getStringExtra("orderId");
		RequestParams params = new RequestParams();
		params.addBodyParameter("orderId", orderId);
		params.addBodyParameter("method", "charter.getOrderDetailInfoByOrderId");
		DBHttpUtils.postRequest("http://api.carservice.example:8888", params,
				new DBRequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> result) {
						Log.e("包车订单闲情=", "" + result.result);
						Gson gson = new Gson();
						try {
							JSONObject jsonObject = new JSONObject(result.result);
							// Any other code is ignored and the fields stay empty; a missing
							// "code" key throws JSONException, which the catch below only prints.
							if ("0000".equals(jsonObject.getString("code"))) {
								// The nested "response" object is turned back into a string
								// because Gson parses text here, not a JSONObject.
								orderInfo = gson.fromJson(
										jsonObject.getJSONObject("response").toString(), OrderInfo.class);
								refreshData();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						// Failure is only logged, so the screen stays on its empty layout with the
						// pay button hidden.
						Log.e("包车订单闲情fail=", "" + msg);
					}
				});

	}

	void refreshData() {
		orderId_tv.setText(orderInfo.orderId);
		orderStartAddr_tv.setText(orderInfo.orderStartAddr);
		orderEndAddr_tv.setText(orderInfo.orderEndAddr);
		orderStartTime_tv.setText(orderInfo.orderStartTime);
		orderEndTime_tv.setText(orderInfo.orderEndTime);
		createTime_tv.setText(orderInfo.createTime);
		contactName_tv.setText(orderInfo.contactName);
		contactMobile_tv.setText(orderInfo.contactMobile);
		takeAddr_tv.setText(orderInfo.takeAddr);
		takeTime_tv.setText(orderInfo.takeTime);
		chartType_tv.setText(orderInfo.chartType);
		// Count fields get a unit suffix; concatenation also makes these the text overload of
		// setText.
		carNum_tv.setText(orderInfo.carNum+"辆");
		passNum_tv.setText(orderInfo.passNum+"人");

		// Only 0, 1 and 3 have their own labels; every other value, for example 2, gets the last
		// label.
		if (orderInfo.orderState == 0) {
			orderState_tv.setText("未确认");
			// Keeps the pay button hidden for an order in state 0.
			payOrder_bn.setVisibility(View.INVISIBLE);
		} else if (orderInfo.orderState == 1) {
			orderState_tv.setText("已确认");
		} else if (orderInfo.orderState == 3) {
			orderState_tv.setText("订单作废(下单两小时内未支付)");
		} else {
			orderState_tv.setText("已退款");
		}
		// The button is shown only when payState is 0 and orderState is 1. For example, payState 0
		// with orderState 3 shows the unpaid label in the highlight colour but no button.
		if (orderInfo.payState == 0) {
			payState_tv.setText("未支付");
			payState_tv.setTextColor(getResources().getColor(R.color.ffe67a78));
			if (orderInfo.orderState == 1) {
				payOrder_bn.setVisibility(View.VISIBLE);
			}
		} else {
			payState_tv.setText("已支付");
		}
		// Appending "" makes setText take text, so a numeric total is never treated as a resource
		// id.
		totalMoney_tv.setText(orderInfo.totalMoney +"");

	}

}
