/*
 * Shows the phone number saved under "phoneNumber" in the private "config" preferences, formatted
 * through StringUtils.missNumber into phone_number_tv. Tapping the change button opens
 * ReplaceNumberActivity.
 */
package com.pelratix.YCNetCarPassenger.controller.personcentre.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.base.BaseTitleActivity;
import com.pelratix.YCNetCarPassenger.controller.personcentre.utils.StringUtils;

public class PhoneNumberActivity extends BaseTitleActivity{

	private TextView phoneNumber;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_phone_number);
		initHead("手机号", false, "");
		this.initViews();
		this.initEvents();
	}
	
	//获取控件
	public void initViews() {
		phoneNumber = (TextView) findViewById(R.id.phone_number_tv);
	}

	//显示保存的手机号
	public void initEvents() {
		if (sp == null) {
			sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		}
		//获取number,使用工具类转换格式
		String numberStr = sp.getString("phoneNumber", "");
		// A missing number reaches missNumber as the empty-string default. The value is read only
		// from onCreate, so a number saved later by ReplaceNumberActivity appears only when this
		// activity is created again.
		StringUtils.missNumber(phoneNumber,numberStr);
	}
	public void confirmClick(View view) {

	}
	
	/**修改手机号 点击事件*/
	public void changeNumberClicl(View view) {
		Intent intent = new Intent(this, ReplaceNumberActivity.class);
		startActivity(intent);
		
	}

}
