/*
 * Screen that shows a fixed customer-service number on a button; tapping the button opens the
 * phone dialer with that number filled in.
 */
package com.pelratix.YCNetCarPassenger.controller.setting.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.base.BaseTitleActivity;

/**
 * 联系我们: 客服电话, 点击拨打 (也是帮助页的联系客服)
 */
public class SettingContactUsActivity extends BaseTitleActivity {
    private static final String PHONE = "4000000000";
    private Button callBn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_contact_us);
        initHead("联系我们", false, "");
        // initViews must run before initEvents, because initEvents uses the callBn found there.
        initViews();
        initEvents();
    }

    @Override
    public void initViews() {
        callBn = (Button) findViewById(R.id.contact_us_call_bn);
        callBn.setText("客服电话: " + PHONE);
    }

    @Override
    public void initEvents() {
        callBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only fills in the dialer and does not place the call, so no call
                // permission is needed.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + PHONE)));
            }
        });
    }

    @Override
    public void confirmClick(View view) {

    }
}
