/*
 * Placeholder screen with a title and a fixed notice that the feature is not open yet; it has no
 * events and no confirm action.
 */
package com.pelratix.YCNetCarPassenger.ncpackage.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.base.BaseTitleActivity;

/**
 * 巴士: 服务端无巴士接口, 显示未开放
 */
public class BusActivity extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.showcontent_tv);
        initHead("巴士", false, "");
        // initEvents is not called here because the screen has nothing to wire up.
        initViews();
    }

    @Override
    public void initViews() {
        ((TextView) findViewById(R.id.show_content)).setText("此功能暂未开放使用，敬请期待！");
    }

    @Override
    public void initEvents() {

    }

    @Override
    public void confirmClick(View view) {

    }
}
