/*
 * Process-wide Application that, at startup, keeps static handles to itself and its context,
 * starts PushService, listens for call-state changes through PhoneState, and initialises ShareSDK
 * and the ImageLoader singleton. The static getters return null until onCreate has run. Activities
 * added with addView can be finished together with clearView.
 */
package com.pelratix.YCNetCarPassenger.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import cn.sharesdk.framework.ShareSDK;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelratix.YCNetCarPassenger.push.PushService;
import com.pelratix.YCNetCarPassenger.utils.PhoneState;

import java.util.ArrayList;
import java.util.List;

public class BaseApplication extends Application {
    List<Activity> activityList = new ArrayList();

    private static BaseApplication application;
    //程序的上下文
    private static Context applicationContext;
    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        applicationContext = getApplicationContext();
        Intent pushService = new Intent(this,PushService.class);
        startService(pushService);
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(new PhoneState(), PhoneStateListener.LISTEN_CALL_STATE);
        ShareSDK.initSDK(this);
        // Built with defaults; the loader has to be initialised before any screen asks it to load
        // an image.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        //初始化图片加载单例
        ImageLoader.getInstance().init(config);

    }
    //获取程序的上下文
    public static Context getAppContext(){
        return applicationContext;
    }//堆栈保存activity
    public void addView(Activity activiy){
        activityList.add(activiy);
    }
    /**
     * 结束所有保存的activity
     */
    public void clearView(){
        // Null entries are skipped, and finished activities stay in the list.
        for (Activity activity : activityList){
            if (activity!=null){
                activity.finish();
            }
        }
    }
    //获得总application
    public static BaseApplication getInstance(){
        return application;
    }
}
