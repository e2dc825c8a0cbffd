/*
 * Base AppCompat screen that registers itself with ActivityCollector in onCreate and unregisters
 * in onDestroy, so subclasses that override either must call super; it also offers a permission
 * check and a permission request helper.
 */
package com.pelratix.YCNetCarPassenger.base;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //把创建父类添加到堆栈管理类
        ActivityCollector.addActivity(this);
    }

    /**
     * 判断权限
     *
     * @param perms
     * @return
     */
    public boolean hasPermission(String... perms) {
        // Stops at the first permission not granted; called with no permissions, the loop never
        // runs and the result is true.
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
        // The request is asynchronous, so the toast shows at once, before the user answers; the
        // outcome arrives later tagged with requestCode.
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
