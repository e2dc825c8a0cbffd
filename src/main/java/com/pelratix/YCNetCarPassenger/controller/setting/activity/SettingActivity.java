/*
 * Hosts the settings menu, where each row opens a sub-screen, one row starts an update check and
 * the quit row logs the passenger out through a signed HTTP request. onCreate binds the views,
 * loads the session token, passenger id and phone number from the "config" preferences when a
 * token is stored, then registers listeners. A successful logout stops the push service, deletes a
 * cached photo, wipes the preferences and returns to the login screen.
 */
package com.pelratix.YCNetCarPassenger.controller.setting.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.bean.CodeData;
import com.pelratix.YCNetCarPassenger.ncpackage.activity.LoginMainActivity;
import com.pelratix.YCNetCarPassenger.push.PushService;
import com.pelratix.YCNetCarPassenger.utils.ApiUtils;
import com.pelratix.YCNetCarPassenger.utils.DownLoadUtils;
import com.pelratix.YCNetCarPassenger.utils.GetUUID;
import com.pelratix.YCNetCarPassenger.utils.HttpUtil;
import com.pelratix.YCNetCarPassenger.utils.TLog;
import com.pelratix.YCNetCarPassenger.utils.ToastUtils;

import java.io.File;
import java.util.HashMap;

public class SettingActivity extends Activity implements View.OnClickListener {

	private RelativeLayout contactItem;
	private RelativeLayout safeItem;
	private RelativeLayout addressItem;
	private RelativeLayout blackListItem;
	private RelativeLayout aboutUsItem;
	private RelativeLayout updateItem;
	private TextView quit;
	private ImageView back;
	/**
	 * Session token stored under the key "tocken"; it stays null when none is stored and is sent
	 * as sessionId on logout.
	 */
	private String tokenId;
	private SharedPreferences preferences;
	private String phoneNumber;
	private String passId;
	private String deviceId;
	/**
	 * Created lazily in the logout callback; it opens the same "config" file as preferences.
	 */
	private SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		initView();
		preferences=getSharedPreferences("config", MODE_PRIVATE);
		// The three session fields are read only when a non-empty token exists; otherwise they
		// remain null.
		if (!TextUtils.isEmpty(preferences.getString("tocken", ""))){
			tokenId=preferences.getString("tocken", "");
			passId=preferences.getString("passId", "");
			phoneNumber=preferences.getString("phoneNumber", "");
		}
		initListener();
	}

	private void initView() {
		contactItem = (RelativeLayout) findViewById(R.id.setting_item1);
		safeItem = (RelativeLayout) findViewById(R.id.setting_item2);
		addressItem = (RelativeLayout) findViewById(R.id.setting_item3);
		blackListItem = (RelativeLayout) findViewById(R.id.setting_item4);
		aboutUsItem = (RelativeLayout) findViewById(R.id.setting_item5);
		updateItem = (RelativeLayout) findViewById(R.id.setting_item6);
		quit = (TextView) findViewById(R.id.setting_qiut);
		back=(ImageView) findViewById(R.id.setting_main_back);
	}

	private void initListener() {

		contactItem.setOnClickListener(this);
		safeItem.setOnClickListener(this);
		addressItem.setOnClickListener(this);
		blackListItem.setOnClickListener(this);
		aboutUsItem.setOnClickListener(this);
		updateItem.setOnClickListener(this);
		quit.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_main_back:
			finish();
			break;
		case R.id.setting_item1:
			startActivity(new Intent(this,SettingContactActivity.class));
			break;
		case R.id.setting_item2:
			startActivity(new Intent(this, SettingSafeSwitchActivity.class));
			break;
		case R.id.setting_item3:
			startActivity(new Intent(this,SettingAddressActivity.class));
			break;
		case R.id.setting_item4:
			startActivity(new Intent(this, SettingBlackListActivity.class));
			break;
		case R.id.setting_item6:
			checkUpdate();
			break;
		case R.id.setting_item5:
			startActivity(new Intent(this, SettingAboutUsActivity.class));
			break;
		case R.id.setting_qiut:
			httpQuit();
			break;
		}
	}
	
	/**
	 * The worker thread immediately posts back to the UI thread, so DownLoadUtils.updateApk runs
	 * on the main thread with this activity and the app's package name.
	 */
	private void checkUpdate() {
		new Thread() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						DownLoadUtils.updateApk(SettingActivity.this, "com.pelratix.YCNetCarPassenger");
					}
				});
			}
		}.start();
	}
	/**
	 * The same six key/value pairs go into both sign_map and params; the signature is computed
	 * from sign_map alone, so a parameter added to only one map would make the signed set differ
	 * from the sent set.
	 */
	private void httpQuit() {
		// The device id is fetched afresh on every quit attempt.
		deviceId = GetUUID.getUDID(this);
		HashMap<String, String> sign_map = new HashMap<String, String>();
		sign_map.put("method", "passager.logout");
		sign_map.put("appKey", "android");
		sign_map.put("v", "1.0");
		sign_map.put("messageFormat", "json");
		sign_map.put("deviceId", deviceId);
		sign_map.put("sessionId", tokenId);
		RequestParams params = new RequestParams();
		params.put("method","passager.logout");
		params.put("appKey","android");
		params.put("v","1.0");
		params.put("messageFormat","json");
		params.put("deviceId",deviceId);
		params.put("sessionId",tokenId);
		// The sign value is added to params only after signing, so it is not part of its own
		// input.
		String sign = ApiUtils.sign(sign_map,"YOUR_APP_SECRET");
		params.put("sign",sign);
		HttpUtil.post("http://api.service.example:8888", params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				Gson gson = new Gson();
				// The JSON body is mapped onto CodeData, and only its code field is read.
				CodeData codeData = gson.fromJson(content,CodeData.class);
				String errorCode = codeData.getCode();
				TLog.e("退出登录   "+content);
				// "0000" is the success code; any other code shows a retry toast and leaves the
				// session and preferences untouched.
				if (errorCode.equals("0000")){
					if (sp==null){
						sp=getSharedPreferences("config",MODE_PRIVATE);
					}
					stopService(new Intent(SettingActivity. this, PushService.class));
					// Removes photo.jpg under download_test on external storage; the delete result
					// is ignored, so a missing file does not stop the logout.
					File file = new File(Environment.getExternalStorageDirectory(),"/download_test/photo.jpg");
					file.delete();
					SharedPreferences.Editor edit = sp.edit();
					// clear wipes every key in "config", not just the session fields; commit
					// writes synchronously, so the data is gone before the login screen starts.
					edit.clear();
					edit.commit();
					startActivity(new Intent(SettingActivity.this, LoginMainActivity.class));
					// Finishing here keeps the Back button from returning to settings after
					// logout.
					SettingActivity.this.finish();
				}else {
					ToastUtils.showTaost(SettingActivity.this,"网络错误，请重试");
				}
			}

			@Override
			public void onFailure(Throwable throwable) {

			}
		});
	}

}
