/*
 * Serves as a base activity that registers itself with ActivityCollector from onCreate until
 * onDestroy and fills a shared title bar. A subclass must call setContentView with a layout that
 * holds title_tv and base_confirm_tv before it calls initHead; otherwise findViewById finds no
 * views there.
 */
package com.pelratix.YCNetCarPassenger.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.utils.ToastUtils;

/**
 * 公共标题, 子类先设置自己的布局(含title_tv和base_confirm_tv)再调用initHead
 */
public class BaseDrvidTitleActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
    }

    /**
     * @param title     标题
     * @param data      头部右侧按钮文字
     * @param isVisable 头部右侧按钮是否可见
     */
    public void initHead(String title, String data, boolean isVisable) {
        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        TextView confirmTv = (TextView) findViewById(R.id.base_confirm_tv);
        titleTv.setText(title);
        confirmTv.setText(data);
        // GONE rather than INVISIBLE, so a hidden right button takes no room in the bar.
        confirmTv.setVisibility(isVisable ? View.VISIBLE : View.GONE);
    }

    public void showBaseToast(String msg) {
        ToastUtils.showTaost(this, msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }
}
