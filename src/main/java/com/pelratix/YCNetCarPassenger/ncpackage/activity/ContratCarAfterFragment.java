/*
 * Shows a confirmation of an order using string values that the caller packs into a Bundle extra
 * named "bundle". onCreate sets the title, keeps that Bundle, and initView copies its values into
 * the text views. onPause calls the application-wide clearView.
 */
package com.pelratix.YCNetCarPassenger.ncpackage.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.base.BaseActivity;
import com.pelratix.YCNetCarPassenger.base.BaseApplication;

public class ContratCarAfterFragment extends BaseActivity {

	private TextView orderId_tv;
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_contratcar_after);
		TextView contractcar_tv = (TextView) findViewById(R.id.title_tv);

		contractcar_tv.setText("确认订单");
		// The caller must supply this extra, because initView reads from it without a null check.
		bundle = getIntent().getBundleExtra("bundle");
		initView();
		
	}

	private void initView() {
		orderId_tv = (TextView) findViewById(R.id.orderId_tv);
		TextView start_address_tv = (TextView) findViewById(R.id.start_address_tv);
		TextView end_address_tv = (TextView) findViewById(R.id.end_address_tv);
		TextView peoplenum_tv = (TextView) findViewById(R.id.peoplenum_tv);
		TextView take_time_tv = (TextView) findViewById(R.id.take_time_tv);
		TextView money_tv = (TextView) findViewById(R.id.money_tv);
		
		// Every key is read with getString, so a value stored under another type comes back null
		// and shows as empty.
		start_address_tv.setText(bundle.getString("orderStartAddr"));
		end_address_tv.setText(bundle.getString("orderEndAddr"));
		peoplenum_tv.setText(bundle.getString("passNum"));
		take_time_tv.setText(bundle.getString("takeTime"));
		money_tv.setText(bundle.getString("totalPrePrice"));
		// Only the order number gets a prefix label; the other values are shown exactly as passed.
		orderId_tv.setText("订单号: "+bundle.getString("orderId"));
	}
	@Override
    protected void onPause() {
        super.onPause();
        BaseApplication.getInstance().clearView();
		
	}

}
