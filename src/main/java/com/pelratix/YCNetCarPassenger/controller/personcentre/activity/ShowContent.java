/*
 * Shows the text passed in the "content" intent extra in a scrollable TextView. The activity
 * finishes itself whenever it stops.
 */
package com.pelratix.YCNetCarPassenger.controller.personcentre.activity;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.base.BaseDrvidTitleActivity;

/**
 * 内容展示的界面
 */
public class ShowContent extends BaseDrvidTitleActivity {
	private TextView tv_view;
	private String stringExtra;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showcontent_tv);
		stringExtra = getIntent().getStringExtra("content");
		initHead("展示", "", false);
		initView();
		initData();
		initEvent();
	}

	private void initEvent() {

	}

	private void initData() {

	}

	private void initView() {
		tv_view = (TextView) findViewById(R.id.show_content);
		// 给textView设置使能滚动的属性
		tv_view.setMovementMethod(ScrollingMovementMethod.getInstance());
		// stringExtra is read in onCreate before initView runs, so it is ready here.
		tv_view.setText(stringExtra);
	}

	@Override
	protected void onStop() {

		super.onStop();
		// Finishing on stop means leaving the screen discards it, so going back never returns
		// here.
		finish();// 销毁
	}
}
