/*
 * Screen that lets a passenger blacklist the driver of an order. A tap on the black_ll row reads
 * the passenger's id and token from the "config" preferences and the order and driver ids from the
 * launching Intent. It then signs the request parameters with ApiUtils.sign and posts them through
 * HttpUtil. The reply code decides the feedback: success updates the text and disables the row,
 * while a duplicate only shows a toast.
 */
package com.pelratix.YCNetCarPassenger.controller.journey.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.base.BaseTitleActivity;
import com.pelratix.YCNetCarPassenger.bean.ChangeNumberSuccress;
import com.pelratix.YCNetCarPassenger.bean.CodeData;
import com.pelratix.YCNetCarPassenger.utils.ApiUtils;
import com.pelratix.YCNetCarPassenger.utils.HttpUtil;
import com.pelratix.YCNetCarPassenger.utils.TLog;

import java.util.HashMap;

public class BlacklistActivity extends BaseTitleActivity implements View.OnClickListener{

	private LinearLayout blackLl ;
	private TextView blackDetail;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_journey_blacklist);
		initHead("黑名单",false,"");
		initViews();
		initEvents();
	}

	@Override
	public void initViews() {
		blackLl = (LinearLayout) findViewById(R.id.black_ll);
		blackDetail = (TextView) findViewById(R.id.black_detail_tv);
	}

	@Override
	public void initEvents() {
		blackLl.setOnClickListener(this);
	}

	@Override
	public void confirmClick(View v) {

	}

	@Override
	public void onClick(View v) {
		// Preferences are loaded on the first tap and reused for later taps.
		if (sp==null){ sp= this.getSharedPreferences("config", MODE_PRIVATE);}
		String passId = sp.getString("passId", "");
		String tokenId = sp.getString("tocken", "");
		//得到司机订单编号
		Intent intent = getIntent();
		// Both extras must be supplied by whoever starts this activity; getStringExtra returns
		// null when one is absent.
		String orderId = intent.getStringExtra("orderId");
		String driverId = intent.getStringExtra("driverId");
		TLog.e("driverId	"+driverId);
		String url = "http://api.carservice.example:8888";
		// The signing map repeats every request parameter except sign itself, so the signature
		// covers the same fields that are sent; keep the two lists in step when adding or renaming
		// a parameter.
		HashMap<String,String> sign = new HashMap<>();
		sign.put("method", "passager.addBlack");
		sign.put("orderId",orderId);
		sign.put("driverId", driverId);
		sign.put("tokenId", tokenId);
		sign.put("messageFormat", "json");
		sign.put("v", "1.0");
		sign.put("appKey", "android");
		sign.put("passId", passId);

		RequestParams params = new RequestParams();
		params.put("method", "passager.addBlack");
		params.put("orderId",orderId);
		params.put("driverId", driverId);
		params.put("tokenId", tokenId);
		params.put("messageFormat", "json");
		params.put("v", "1.0");
		params.put("appKey","android");
		params.put("passId", passId);
		params.put("sign", ApiUtils.sign(sign,"YOUR_APP_SECRET"));

		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String s) {
				TLog.e("黑名单	"+s);
				Gson gson = new Gson();
				CodeData codeData = gson.fromJson(s, CodeData.class);
				String code = codeData.getCode();
				// Only "0000" and "0009" are handled; any other code, and a transport failure
				// below, leave the screen unchanged with no message.
				if (code.equals("0000")){
					ChangeNumberSuccress succressInfo = gson.fromJson(s, ChangeNumberSuccress.class);
					String msg = succressInfo.getMsg();
					Toast.makeText(getApplicationContext(),"已经将该司机加入黑名单",Toast.LENGTH_SHORT).show();
					blackDetail.setText("操作成功，已将该司机加入黑名单!");
					// Disabling the row after success stops further taps from sending the same
					// request again.
					blackLl.setEnabled(false);
				}else if (code.equals("0009")){//（已经加入黑名单，请勿重复加入）
					Toast.makeText(getApplicationContext(),"该司机已经在黑名单中了",Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable throwable) {

			}
		});
	}
}
