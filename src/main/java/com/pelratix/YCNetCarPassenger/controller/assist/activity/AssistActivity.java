/*
 * Help screen. onCreate inflates assist_layout, then initView finds the views, initListener makes
 * this activity their click handler, and init fills the question list. initListener and init use
 * fields that initView sets, so running them first would dereference null. The back image finishes
 * the screen, the service text opens the dialer with a fixed number, and the service_bn row opens
 * SettingContactUsActivity.
 */
package com.pelratix.YCNetCarPassenger.controller.assist.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.controller.setting.activity.SettingContactUsActivity;

import java.util.ArrayList;
import java.util.List;

public class AssistActivity extends Activity implements View.OnClickListener{
	private ListView listView;   //问题列表
	private TextView textView; 
	private ArrayAdapter<String> adapter;
	private List<String> list;
	private ImageView back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assist_layout);
		initView();
		initListener();
		init();
	}
	
	private void initView(){
		listView = (ListView)findViewById(R.id.assist_question_list);
		textView = (TextView)findViewById(R.id.assist_sevice);
		back =(ImageView) findViewById(R.id.assist_main_back);
		// Handled by its own anonymous listener rather than the onClick switch, so it needs no
		// case there.
		RelativeLayout service_bn =(RelativeLayout) findViewById(R.id.service_bn);
		service_bn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AssistActivity.this,SettingContactUsActivity.class));
			}
		});
	}
	
	private void initListener(){
		textView.setOnClickListener(this);
		back.setOnClickListener(this);
	}
	
	private void init(){
		list = new ArrayList<String>();
		list.add("当第一笔订单遇到问题");
		list.add("未上车产生费用");
		list.add("重复支付车费");
		list.add("订单无法支付");
		list.add("出行券无法使用");
		// Each string is shown in assist_item_txt inside the assist_item layout. No item click
		// listener is set in this class, so the rows only display text.
		adapter = new ArrayAdapter<String>(this,R.layout.assist_item,R.id.assist_item_txt,list);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id. Ids not listed reach default and do nothing.
		switch (v.getId()) {
		case R.id.assist_main_back:
			finish();
			break;
		case R.id.assist_sevice:
			call("4000000000");
			break;

		default:
			break;
		}
		
	}
	
	private void call(String phone) {  
		// ACTION_DIAL only opens the dialer with the number filled in, and the user still places
		// the call, so no call permission is needed.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));  
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		startActivity(intent);  
		}  

}
