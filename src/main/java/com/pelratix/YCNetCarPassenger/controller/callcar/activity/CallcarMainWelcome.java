/*
 * Shows a splash animation. When the animation starts it runs an update check. When it ends it
 * routes onward, unless an update dialog exists: the guide on first launch, the main screen
 * afterwards. A broadcast with the enterMain action triggers the same routing, so navigation can
 * resume after the update flow. The receiver is registered in onCreate and released in onDestroy.
 */
package com.pelratix.YCNetCarPassenger.controller.callcar.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.ncpackage.hyutils.SharedPreferencesUtils;
import com.pelratix.YCNetCarPassenger.utils.DownLoadUtils;

public class CallcarMainWelcome extends Activity implements Animation.AnimationListener {

    private EnterMainReceiver enterMainReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.callcar_main_welcome);
        ImageView imageView = (ImageView) findViewById(R.id.callcar_main_welcome_img);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.welcome_anim);
        imageView.startAnimation(animation);
        animation.setAnimationListener(this);
        // 广播动作过滤器
        IntentFilter intentFilter = new IntentFilter();
        // The only action this receiver listens for. Any broadcast with it calls check().
        intentFilter.addAction("com.pelratix.NCNetCarPassenger.enterMain");
        enterMainReceiver = new EnterMainReceiver();
        registerReceiver(enterMainReceiver, intentFilter);

    }

    private void checkUpdate() {
        // The thread posts straight back to the UI thread, so updateApk itself runs on the UI
        // thread.
        new Thread() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DownLoadUtils.updateApk(CallcarMainWelcome.this, "NetcarForPassager");
                    }
                });
            }
        }.start();

    }

    // 持久化数据,判断是否进入页面
    private void check() {
        // An empty value means first launch. The marker is saved before the guide opens, so later
        // launches go straight to the main screen. A stored value other than "key" leaves this
        // screen open.
        String str = SharedPreferencesUtils.getString(this, "key", "");
        if (TextUtils.isEmpty(str)) {
            SharedPreferencesUtils.saveString(this, "key", "key");
            startActivity(new Intent(this, CallcarGuideActivity.class));
            finish();
        } else if (str.equals("key")) {
            startActivity(new Intent(this, CallcarMainActivity.class));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 注销接收器
        unregisterReceiver(enterMainReceiver);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        checkUpdate();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // While the update dialog exists, routing waits here and is left to the enterMain
        // broadcast.
        if (DownLoadUtils.getDialog() == null) {
            check();

        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    // 收到进入主页广播后,判断进入哪个页面
    public class EnterMainReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            check();
        }

    }

}
