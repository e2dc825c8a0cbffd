/*
 * Shows the details of one blacklisted driver and lets the passenger lift the block. The launching
 * Intent must carry a serialized GetBlackListFile.Response under the key "driver". onCreate binds
 * the views and listeners, then reads that extra and copies its fields into the text views.
 * Tapping remove starts RemoveBlackListTask: it builds the request on a background thread from the
 * passenger id and token in the "config" preferences plus the driver's id, and signs it. The reply
 * is then parsed on the UI thread, and on success code "0000" the screen closes; otherwise it
 * stays open.
 */
package com.pelratix.YCNetCarPassenger.controller.setting.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.controller.setting.gsonfile.GetBlackListFile;
import com.pelratix.YCNetCarPassenger.controller.setting.gsonfile.RemoveBlackListFile;
import com.pelratix.YCNetCarPassenger.utils.ApiUtils;
import com.pelratix.YCNetCarPassenger.utils.GsonFrame;
import com.pelratix.YCNetCarPassenger.utils.TLog;
import com.pelratix.YCNetCarPassenger.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SettingBlackListDetailsActivity extends Activity implements View.OnClickListener{
	private TextView name,carNum,carColor,time,start,termini,reason,remove;
	private ImageView back;
	/**
	 * The blacklisted driver record from the launching Intent; init() and the removal request both
	 * read it.
	 */
	private GetBlackListFile.Response response;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_blacklist_details);
		
		initView();
		initListener();
		Intent intent=getIntent();
		// The extra must be a GetBlackListFile.Response stored under "driver", because the cast
		// and the calls that follow depend on that type.
		response=(GetBlackListFile.Response) intent.getSerializableExtra("driver");
		Log.e("response ", "=  "+response.toString());
		init();
		
	}

	/**
	 * Must run after initView() and after response is set, since it writes into the bound
	 * TextViews from the record's fields.
	 */
	private void init() {
		name.setText(response.getName());
		carNum.setText(response.getPlateNum());
		carColor.setText(response.getCarColor());
		time.setText(response.getCreatTime());
		start.setText(response.getOrderStartAddress());
		termini.setText(response.getOrderEndAddress());
		reason.setText(response.getBlackDesc());
		
	}

	/**
	 * All view ids come from the setting_blacklistdetail layout set in onCreate, so this must run
	 * after setContentView.
	 */
	private void initView() {
		back = (ImageView) findViewById(R.id.setting_blacklistdetail_back);
		name = (TextView) findViewById(R.id.setting_blacklistdetail_name);
		carNum = (TextView) findViewById(R.id.setting_blacklistdetail_carnum);
		carColor = (TextView) findViewById(R.id.setting_blacklistdetail_carcolor);
		time = (TextView) findViewById(R.id.setting_blacklistdetail_time);
		start = (TextView) findViewById(R.id.setting_blacklistdetail_start);
		termini = (TextView) findViewById(R.id.setting_blacklistdetail_termini);
		reason = (TextView) findViewById(R.id.setting_blacklistdetail_reason);
		remove = (TextView) findViewById(R.id.setting_blacklistdetail_remove);
	}

	private void initListener() {
		back.setOnClickListener(this);
		remove.setOnClickListener(this);
		
	}

	/**
	 * Back closes the screen directly. Remove starts a new removal task on each tap, so repeated
	 * taps send repeated requests.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_blacklistdetail_back:
			finish();
			break;
			
		case R.id.setting_blacklistdetail_remove:
			new RemoveBlackListTask().execute();
			break;
			
		default:
			break;
		}
		
	}
	
	/**
	 * Sends the request to remove the driver from the blacklist off the UI thread, then reports
	 * the outcome on the UI thread.
	 */
	class RemoveBlackListTask extends AsyncTask<String,Void,String>{

		@Override
		protected String doInBackground(String... params) {
			String url="http://api.ridehail.example:8888";
			// passId and the token (saved under the key "tocken") default to empty strings when
			// nothing is stored.
			SharedPreferences  sp=getSharedPreferences("config", Activity.MODE_PRIVATE);
			String passId=sp.getString("passId", "");
			String tokenId=sp.getString("tocken", "");
			// These are the request's form parameters. The signature is appended last and computed
			// from the same key/value pairs.
			List<NameValuePair> list=new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("appKey", "android"));
			list.add(new BasicNameValuePair("passId", passId));
			list.add(new BasicNameValuePair("tokenId", tokenId));
			list.add(new BasicNameValuePair("driverId", response.getDrvId()));
			list.add(new BasicNameValuePair("messageFormat", "json"));
			list.add(new BasicNameValuePair("method", "passager.relieveBlack"));
			list.add(new BasicNameValuePair("v", "1.0"));
			// 参与签名的参数
			HashMap<String, String> map=new HashMap<String, String>();
			// The signed map must hold exactly the same keys and values as the request list above,
			// because the signature covers these entries.
			map.put("appKey", "android");
			map.put("passId", passId);
			map.put("tokenId", tokenId);
			map.put("driverId", response.getDrvId());
			map.put("messageFormat", "json");
			map.put("method", "passager.relieveBlack");
			map.put("v", "1.0");
			list.add(new BasicNameValuePair("sign", ApiUtils.sign(map, "APP_SECRET_PLACEHOLDER")));
			return GsonFrame.getData(url, list);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			TLog.e("解除黑名单\t"+result);
			// If parsing yields null, the else branch runs and the failure toast is shown.
			RemoveBlackListFile removeBlackListFile=new GsonFrame<RemoveBlackListFile>().parseDataWithGson(result,RemoveBlackListFile.class);
			// Only the code "0000" counts as success. That case shows a toast and finishes the
			// activity, returning to the previous screen.
			if(removeBlackListFile!=null&&removeBlackListFile.getCode().equals("0000")){
				ToastUtils.showTaost(SettingBlackListDetailsActivity.this, "解除成功");
				finish();
			}else {
				ToastUtils.showTaost(SettingBlackListDetailsActivity.this, "解除失败");
			}
		}
		
	}

}
