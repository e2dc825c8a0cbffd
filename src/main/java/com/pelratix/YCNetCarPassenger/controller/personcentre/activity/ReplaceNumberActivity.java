/*
 * Lets the user replace the account's phone number with two signed HTTP posts: one requests a
 * verification code, the other submits it. A text watcher enables the countdown TimeButton only
 * for eleven characters that pass StringUtils.isPhoneNumberValid. Tapping that button runs
 * ChackedNumber, which records the number. The confirm button then posts
 * passager.changeMobileNumber with that recorded number plus passId and the token read from
 * "config". A "0000" reply saves the number and returns to PersionMessageActivity; any other reply
 * has its sub-errors toasted, and an SMSReceiver can fill the code through onSmsReceive.
 */
package com.pelratix.YCNetCarPassenger.controller.personcentre.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.base.BaseTitleActivity;
import com.pelratix.YCNetCarPassenger.bean.ChangeNumberError;
import com.pelratix.YCNetCarPassenger.bean.ChangeNumberSuccress;
import com.pelratix.YCNetCarPassenger.bean.CodeData;
import com.pelratix.YCNetCarPassenger.bean.SecurityCodeData;
import com.pelratix.YCNetCarPassenger.controller.personcentre.utils.StringUtils;
import com.pelratix.YCNetCarPassenger.controller.personcentre.utils.TimeButton;
import com.pelratix.YCNetCarPassenger.utils.ApiUtils;
import com.pelratix.YCNetCarPassenger.utils.HttpUtil;
import com.pelratix.YCNetCarPassenger.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 更换手机号界面
 */
public class ReplaceNumberActivity extends BaseTitleActivity implements View.OnClickListener, SMSReceiver.ISMSListener {

	private SMSReceiver mReceiver;
	private EditText phoneNumberEd;
	private EditText authCodeEd;
	private TimeButton timeButton;
	private Button confirmChangeBt;
	private ProgressBar commitPb;
	Handler handler = new Handler();
	/**
	 * Static, so every instance shares it. It is set on each text change and read by onClick to
	 * refuse a code request when fewer than 11 characters were typed.
	 */
	public static String typedNumber;
	/**
	 * Set only in ChackedNumber, so the change request sends the number a code was last requested
	 * for, which need not match the field's current text.
	 */
	private String number;
	private SharedPreferences sp;
	private String passId;
	private String tokenId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_replace_number);

		mReceiver = new SMSReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		// Paired with unregisterReceiver in onDestroy; the two must stay together.
		this.registerReceiver(mReceiver, filter);

		initHead("手机号", false, "");
		this.initViews();
		this.initEvents();
		if (sp == null) {
			sp =getSharedPreferences("config", Context.MODE_PRIVATE);
		}
		// Both values are loaded before any click can send a request, so both requests see them;
		// missing keys give empty strings.
		passId = sp.getString("passId", "");
		tokenId =  sp.getString("tocken", "");
	}

	@Override
	public void confirmClick(View view) {

	}

	// 获取控件
	@Override
	public void initViews() {
		phoneNumberEd = (EditText) findViewById(R.id.replace_phone_number);
		authCodeEd = (EditText) findViewById(R.id.auth_code_ed);
		timeButton = (TimeButton) findViewById(R.id.time_button_bt);
		confirmChangeBt = (Button) findViewById(R.id.confirm_change_bt );
		commitPb = (ProgressBar) findViewById(R.id.commit_pb);
	}

	// 设置边听事件
	@Override
	public void initEvents() {

		phoneNumberEd.addTextChangedListener(new MyTextWatcher());
		// 设置文本
		timeButton.setTextAfter("秒可重发").setTextBefore("获取验证码").setLenght(60 * 1000);
		timeButton.setOnClickListener(this);
		timeButton.setEnabled(false);

		confirmChangeBt.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.time_button_bt:
			if (typedNumber.length() < 11) {
				ToastUtils.showTaost(v.getContext(), "手机号码格式不正确" + typedNumber);
			} else {
				// 验证获取验证码
				ChackedNumber();
			}
			break;
		case R.id.confirm_change_bt:
			// 验证
			
			String authCodeText = authCodeEd.getText().toString().trim();
			String phoneNumberText = phoneNumberEd.getText().toString().trim();
			
			// The single | evaluates both checks, and either one failing rejects the input. For
			// example, a 10-character entry is rejected by its length alone.
			if (phoneNumberText.length() < 11 | !StringUtils.isPhoneNumberValid(phoneNumberText)) {
				ToastUtils.showTaost(v.getContext(), "号码不满足要求");
				return;
			} else if (authCodeText.isEmpty() | authCodeText.length() < 6) {
				ToastUtils.showTaost(v.getContext(), "验证码为空或不满足要求");
				return;
			}
			
			String authCode = authCodeEd.getText().toString().trim();
			// The map holds the same fields as params except sign, so ApiUtils.sign covers exactly
			// the values sent.
			HashMap<String, String> map = new HashMap<>();
			map.put("method","passager.changeMobileNumber");
			map.put("appKey","android");
			map.put("v","1.0");
			map.put("messageFormat","json");
			map.put("loginMobile",number);
			map.put("passId",passId);
			map.put("code",authCode);
			map.put("tokenId",tokenId);
			
			RequestParams params = new RequestParams();
			params.put("method","passager.changeMobileNumber");
			params.put("appKey","android");
			params.put("v","1.0");
			params.put("messageFormat","json");
			params.put("loginMobile",number);
			params.put("passId",passId);
			params.put("code",authCode);
			params.put("tokenId",tokenId);
			params.put("sign", ApiUtils.sign(map, "YOUR_APP_SECRET"));
			
			HttpUtil.post("http://api.carservice.example:8888", params, new AsyncHttpResponseHandler(){

				@Override
				public void onSuccess(String content) {
					Gson gson = new Gson();
					CodeData codeInfo = gson.fromJson(content, CodeData.class);
					String code = codeInfo.getCode();
					// Only the code "0000" counts as success. The progress bar shown here is
					// hidden by the delayed task that ChangeSuccress schedules.
					if(code.equals("0000")) {
						commitPb.setVisibility(View.VISIBLE);
						ChangeSuccress(content);
					}else {
						ChangeFailure(content);
					}
				}

				@Override
				public void onFailure(Throwable error) {
					
				}
				
			});
			
			break;
		default:
			break;
		}

	}

	/**
	 * Saves the number under "phoneNumber" in "config", the key PhoneNumberActivity reads, and
	 * toasts the server message. After 2000 ms it hides the progress bar, opens
	 * PersionMessageActivity and posts the number on the BusFactory bus.
	 */
	protected void ChangeSuccress(String content) {
		if (sp == null) {
			sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		}
		Gson gson = new Gson();
		ChangeNumberSuccress info = gson.fromJson(content, ChangeNumberSuccress.class);
		ChangeNumberSuccress.ResponseBean response = info.getResponse();
		String msg = response.getMsg();

		SharedPreferences.Editor edit = sp.edit();
		edit.putString("phoneNumber", number);
		// commit() writes synchronously, so the number is stored before the delayed navigation
		// runs.
		edit.commit();
		
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				commitPb.setVisibility(View.GONE);
				startActivity(new Intent(ReplaceNumberActivity.this, PersionMessageActivity.class));
				BusFactory.getInstance().post(number);
			}
		}, 2000);
	}
	
	/**
	 * Toasts each sub-error message in order; an empty sub_errors list shows nothing.
	 */
	protected void ChangeFailure(String content) {
		Gson gson = new Gson();
		ChangeNumberError info = gson.fromJson(content, ChangeNumberError.class);
		List<ChangeNumberError.SubErrorsBean> subErrors = info.getSub_errors();
		for (ChangeNumberError.SubErrorsBean subErrorsBean : subErrors) {
			String msg = subErrorsBean.getMessage();
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}



	/** 获取验证码 */
	private void ChackedNumber() {
		// Capturing the number here ties the later change request to the number the code was sent
		// to.
		number = phoneNumberEd.getText().toString().trim();

		HashMap<String, String> map = new HashMap<>();
		map.put("method", "common.getCodeByPhone");
		map.put("appKey", "android");
		map.put("v", "1.0");
		map.put("messageFormat", "json");
		map.put("tokenId", tokenId);
		map.put("loginMobile", number);

		RequestParams params = new RequestParams();
		params.put("method", "common.getCodeByPhone");
		params.put("appKey", "android");
		params.put("v", "1.0");
		params.put("messageFormat", "json");
		params.put("tokenId", tokenId);
		params.put("loginMobile", number);
		params.put("sign", ApiUtils.sign(map, "YOUR_APP_SECRET"));

		HttpUtil.post("http://api.carservice.example:8888", params, new AsyncHttpResponseHandler() {

			// 请求成功
			@Override
			public void onSuccess(String content) {
				Gson gson = new Gson();
				SecurityCodeData dataInfo = gson.fromJson(content, SecurityCodeData.class);
				SecurityCodeData.ResponseBean response = dataInfo.getResponse();
				String msg = response.getMsg();
				ToastUtils.showTaost(ReplaceNumberActivity.this, msg);
			}

        	// 请求失败
			@Override
			public void onFailure(Throwable e) {
			}
		});

	}

	private class MyTextWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Runs on every edit. For example, ten typed characters disable the button, and the
			// eleventh triggers the validity check.
			typedNumber = s.toString();
			timeButton.setInput(typedNumber);
			if (typedNumber.length() == 11) {
				// 判断手机号码是否正确
				if (StringUtils.isPhoneNumberValid(typedNumber)) {
					// TimeButton.time is static, and any value above 1 keeps the button disabled.
					// The reset to 0 in onDestroy and onBackPressed allows re-enabling.
					if (TimeButton.time <= 1) {
						timeButton.setEnabled(true);
					}
  
				} else {
					ToastUtils.showTaost(ReplaceNumberActivity.this, "手机格式不正确");
				}
			} else {
				timeButton.setEnabled(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	}

	@Override
	protected void onDestroy() {
		timeButton.onDestroy();
		// Resetting the shared time lets the next instance of this screen enable the button as
		// soon as a valid number is typed.
		TimeButton.time = 0;
		this.unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		TimeButton.time = 0;
		super.onBackPressed();

	}

	@Override
	public void onSmsReceive(String strCode) {
		// Fills the code field with the code delivered by SMSReceiver, so the user need not type
		// it.
		Toast.makeText(this, "验证码为：" + strCode, Toast.LENGTH_SHORT).show();
		authCodeEd.setText(strCode);
	}

}
