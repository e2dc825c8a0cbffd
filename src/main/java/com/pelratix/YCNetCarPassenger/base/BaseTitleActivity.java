/*
 * Abstract base for plain Activity screens that share a title bar: onCreate installs the
 * base_activity_title layout and registers with ActivityCollector, and onDestroy unregisters.
 * Subclasses fill the bar through initHead and supply initViews, initEvents and confirmClick; the
 * click methods take a View, matching the android:onClick handler signature.
 */
package com.pelratix.YCNetCarPassenger.base;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.controller.personcentre.utils.TimeButton;
import com.pelratix.YCNetCarPassenger.controller.personcentre.utils.TimeEmailButton;

/**
 * 得到公共标题
 */
public abstract class BaseTitleActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity_title);

        //添加自身到管理器当中
        ActivityCollector.addActivity(this);
    }
    /**
     * 设置头部标题，所有继承本类的都实现初始化头部，如果特殊处理，重写方法即可
     * @param title
     *            标题
     * @param isVisable
     *            头部右侧按钮是否可见
     * @param data
     *            头部右侧按钮文字
     */
    public void initHead(String title, Boolean isVisable, String data) {
        // Both views come from the layout set in onCreate, so this must run after super.onCreate;
        // if a subclass swaps in a layout lacking these ids, findViewById returns null and setText
        // throws.
        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        TextView confirmTv = (TextView) findViewById(R.id.base_confirm_tv);
        titleTv.setText(title);
        confirmTv.setText(data);
        // A null isVisable throws NullPointerException when unboxed; the button text is set even
        // when the button ends up hidden.
        if (isVisable) {
            confirmTv.setVisibility(View.VISIBLE);
        } else {
            confirmTv.setVisibility(View.GONE);
        }
    }

    /**
     * 公用初始化接口
     */
    public abstract void initViews();

    /**
     * 执行自己点击事件接口
     */
    public abstract void initEvents();

    // 返回响应
    public  void backClick(View view) {
        // Zeroes the static time fields of TimeButton and TimeEmailButton before leaving the
        // screen.
        TimeButton.time = 0;
        TimeEmailButton.time = 0;
        finish();
    }
    //返回事件
    public void newBackClick(View view){
        // Result code 4 reaches the starting activity's onActivityResult once this one finishes.
        setResult(4);
        finish();
    }

    /**
     * 确认事件响应
     *
     * @param view
     */
    public abstract void confirmClick(View view);

    /**
     * 判断权限
     *
     * @param perms
     * @return
     */
    public boolean hasPermission(String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 请求权限
     *
     * @param requestCode
     * @param perm
     */
    protected void requestPermission(final int requestCode, String... perm) {
        ActivityCompat.requestPermissions(this, perm, requestCode);
        Toast.makeText(this,"如果拒绝授权,会导致应用无法正常使用",Toast.LENGTH_SHORT).show();

    }

    //让子类有事可干
    public  void doYourNeedDo(){

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //堆栈管理
        ActivityCollector.removeActivity(this);
    }
}
