/*
 * Trip menu. After inflating activity_all_journey it sets the title and wires the one_bn row and
 * the back image in code. daijia, baoche and zuche are public and take a View, which is the
 * signature XML onClick attributes require. The one_bn row and daijia both open MyJourneyActivity
 * and differ only in the orderType extra, "0,1" versus "3". The other two methods open separate
 * order screens with no extras.
 */
package com.pelratix.YCNetCarPassenger.controller.callcar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.base.BaseActivity;
import com.pelratix.YCNetCarPassenger.controller.journey.activity.MyJourneyActivity;
import com.pelratix.YCNetCarPassenger.ncpackage.activity.ContractCarOrderQuery;
import com.pelratix.YCNetCarPassenger.ncpackage.activity.RentCarHistoryOrderActivity;

public class AllJourneyActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_journey);
		TextView title_tv=(TextView) findViewById(R.id.title_tv);
		ImageView back_bn=(ImageView) findViewById(R.id.back_bn);
		title_tv.setText("行程");
		RelativeLayout one_bn=(RelativeLayout) findViewById(R.id.one_bn);
		one_bn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(AllJourneyActivity.this,MyJourneyActivity.class);
				// Two order types go in one comma-separated string, and reading them is left to
				// MyJourneyActivity.
				intent.putExtra("orderType", "0,1");
				startActivity(intent);

			}
		});
		back_bn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
	}
	public void daijia(View v){
		Intent intent=new Intent(this,MyJourneyActivity.class);
		intent.putExtra("orderType","3");
		startActivity(intent);
	}
	
	/**
	 * Opens the contract car order screen without extras.
	 */
	public void baoche(View v){
		Intent intent=new Intent(this,ContractCarOrderQuery.class);
		startActivity(intent);
	}
	/**
	 * Opens the rent car order history without extras.
	 */
	public void zuche(View v){
		Intent intent=new Intent(this,RentCarHistoryOrderActivity.class);
		startActivity(intent);
	}
}
