/*
 * After base setup it only inflates activity_creditrecord; it loads no data and binds no
 * listeners.
 */
package com.pelratix.YCNetCarPassenger.ncpackage.activity;

import android.os.Bundle;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.base.BaseActivity;

/**
 * 积分记录页面
 * */

public class CreditRecordActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_creditrecord);

	}

}
