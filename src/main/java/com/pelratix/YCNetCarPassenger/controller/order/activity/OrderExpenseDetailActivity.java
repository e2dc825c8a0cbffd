/*
 * Shows an order's fee breakdown, which is read entirely from string extras on the launching
 * Intent. onCreate binds the views, attaches the back listener, then fills each line, appending 元
 * to the amounts. The one derived value is a percentage computed from ruleRate. Tapping the back
 * image closes the page.
 */
package com.pelratix.YCNetCarPassenger.controller.order.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelratix.YCNetCarPassenger.R;

/**
 * 费用详情页面
 * 
 */
public class OrderExpenseDetailActivity extends Activity implements View.OnClickListener{
	private ImageView back;
	/**
	 * priceNum1 to priceNum9 and total are set only in initDate. Total has no unit, while
	 * priceNum9 shows the same TotalMoney value followed by 元.
	 */
	private TextView priceNum1,priceNum2,priceNum3,priceNum4,priceNum5,priceNum6,priceNum7,priceNum8,priceNum9,total;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.order_expense_detail);
    	// initView must run before initListener and initDate, because both use the views it binds
    	// and would hit null fields otherwise.
    	initView();
    	initListener();
    	
    	initDate();
    }    
    private void initDate() {

        priceNum1.setText(getIntent().getStringExtra("StartPrice")+"元");
        priceNum2.setText(getIntent().getStringExtra("MileagePirce")+"元");
        priceNum3.setText(getIntent().getStringExtra("FarAwayMoney")+"元");
        priceNum4.setText(getIntent().getStringExtra("ServiceMoney")+"元");
        priceNum5.setText(getIntent().getStringExtra("TimeDurationPrice")+"元");
        priceNum6.setText(getIntent().getStringExtra("FeeMoney")+"元");
        priceNum7.setText(getIntent().getStringExtra("preRuleRateMoney")+"元");
        total.setText(getIntent().getStringExtra("TotalMoney"));
        // ruleRate must be an integer string, or Integer.valueOf throws. For example, "20" gives
        // 100-20, shown as "80%".
        priceNum8.setText(100-Integer.valueOf(getIntent().getStringExtra("ruleRate"))+"%");
        priceNum9.setText(getIntent().getStringExtra("TotalMoney")+"元");
    }

	private void initView() {
    	back = (ImageView) findViewById(R.id.order_expense_detail_back);
        total = (TextView) findViewById(R.id.order_expdetail_total);

        priceNum1 = (TextView) findViewById(R.id.order_expdetail_priceNum1);
        priceNum2 = (TextView) findViewById(R.id.order_expdetail_priceNum2);
        priceNum3 = (TextView) findViewById(R.id.order_expdetail_priceNum3);
        priceNum4 = (TextView) findViewById(R.id.order_expdetail_priceNum4);
        priceNum5 = (TextView) findViewById(R.id.order_expdetail_priceNum5);
        priceNum6 = (TextView) findViewById(R.id.order_expdetail_priceNum6);
        priceNum7 = (TextView) findViewById(R.id.order_expdetail_priceNum7);
        priceNum8 = (TextView) findViewById(R.id.order_expdetail_priceNum8);
        priceNum9 = (TextView) findViewById(R.id.order_expdetail_priceNum9);

	}
	private void initListener() {
		back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {

		// Only the back image registers this listener, so every click simply closes the page.
		this.finish();
	}
}
