/*
 * Shows an About screen that displays the app's installed version name and routes taps either to
 * the contact screen or back. onCreate inflates the layout, initView binds the views and fills the
 * version label, and initListener registers this activity as click handler for both tappable
 * views.
 */
package com.pelratix.YCNetCarPassenger.controller.setting.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelratix.YCNetCarPassenger.R;

public class SettingAboutUsActivity extends Activity implements View.OnClickListener {

	private RelativeLayout contactUsItem;
	private ImageView back;
	private TextView tv_Version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_aboutus);
		initView();
		initListener();
	}
	/**
	 * Looks up this app's own package with flags 0 and prefixes its versionName with a label; any
	 * exception, such as the package not being found, is logged and replaced by a fallback
	 * message, so callers always get a non-null string.
	 */
	public String getVersion() {
		
		String version = "";
        try {
            PackageManager pm = getPackageManager();
            
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            String versionName = packageInfo.versionName;
            version = "版本号:"+versionName;

        } catch (Exception e) {
            e.printStackTrace();
            version = "未获取到当前版本";
        }
        return version;
	}

	private void initView() {
		contactUsItem = (RelativeLayout) findViewById(R.id.about_us_item1);
		back = (ImageView) findViewById(R.id.setting_aboutus_back);
		tv_Version = (TextView)findViewById(R.id.tv_aboutUs_version);
		// The label is filled once per creation, right after the view is bound.
		tv_Version.setText(getVersion());
	}

	private void initListener() {

		contactUsItem.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Ids other than the two registered views fall through and do nothing.
		switch (v.getId()) {
		case R.id.about_us_item1:
			startActivity(new Intent(this,SettingContactUsActivity.class));
			break;
		case R.id.setting_aboutus_back:
			finish();
			break;
		}
	}
}
