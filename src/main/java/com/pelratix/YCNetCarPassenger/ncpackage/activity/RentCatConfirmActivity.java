/*
 * Rental order confirmation screen. It reads the chosen car from the rentCarType extra and the
 * booking details from the bundle extra. It shows the car, pickup store, dates and total rent, and
 * on confirm posts them as a rent.createOrder request. A reply with code 0000 opens the order
 * history, closes earlier screens through BaseApplication and finishes. Any other code shows the
 * first sub_errors message, and an unparsable reply or a network failure shows a generic retry
 * notice.
 */
package com.pelratix.YCNetCarPassenger.ncpackage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.base.BaseApplication;
import com.pelratix.YCNetCarPassenger.base.BaseTitleActivity;
import com.pelratix.YCNetCarPassenger.hybean.RentCarType;
import com.pelratix.YCNetCarPassenger.ncpackage.hyutils.DBHttpUtils;
import com.pelratix.YCNetCarPassenger.ncpackage.hyutils.DBRequestCallBack;
import com.pelratix.YCNetCarPassenger.ncpackage.hyutils.DialogUtils;
import com.pelratix.YCNetCarPassenger.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 租车确认订单
 */
public class RentCatConfirmActivity extends BaseTitleActivity {
    /**
     * Carries takePosition, rentBeginTime, rentEndTime and rentDays for display and the request,
     * plus collectCatType for the request only, all as strings.
     */
    private Bundle bundle;
    private RentCarType car;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rentcar_confirm);
        initHead("确认订单", false, "");
        // Both extras are required; initViews dereferences them at once, so a missing one stops
        // the screen from opening.
        bundle = getIntent().getBundleExtra("bundle");
        car = (RentCarType) getIntent().getSerializableExtra("rentCarType");
        initViews();
        initEvents();
    }

    /**
     * The total is the daily price times rentDays, cast to int so any fraction is dropped: 199.5
     * for 3 days shows 598. If rentDays is not an integer string, parseInt throws.
     */
    @Override
    public void initViews() {
        ((TextView) findViewById(R.id.car_tv)).setText(car.brand + " " + car.model + " " + car.engineOutVol
                + car.speedChangingTypeStr + " 乘坐" + car.seats + "人");
        ((TextView) findViewById(R.id.take_position_tv)).setText("取车门店: " + bundle.getString("takePosition"));
        ((TextView) findViewById(R.id.rent_time_tv)).setText(bundle.getString("rentBeginTime") + " 至 "
                + bundle.getString("rentEndTime") + " 共" + bundle.getString("rentDays") + "天");
        ((TextView) findViewById(R.id.money_tv)).setText("日租金 " + car.price + "元  合计 "
                + (int) (car.price * Integer.parseInt(bundle.getString("rentDays"))) + "元");
    }

    @Override
    public void initEvents() {
        findViewById(R.id.confirm_bn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createOrder();
            }
        });
    }

    @Override
    public void confirmClick(View view) {

    }

    private void createOrder() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("method", "rent.createOrder");
        // passId comes from the config preferences; an empty string is sent when none is stored.
        params.addBodyParameter("passId", getSharedPreferences("config", MODE_PRIVATE).getString("passId", ""));
        params.addBodyParameter("carId", car.carId);
        params.addBodyParameter("takePosition", bundle.getString("takePosition"));
        params.addBodyParameter("rentBeginTime", bundle.getString("rentBeginTime"));
        params.addBodyParameter("rentEndTime", bundle.getString("rentEndTime"));
        params.addBodyParameter("rentDays", bundle.getString("rentDays"));
        params.addBodyParameter("collectCatType", bundle.getString("collectCatType"));
        DBHttpUtils.postRequest("http://api.carhire.example:8080", params, new DBRequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> result) {
                Log.e("租车下单返回", "= " + result.result);
                try {
                    JSONObject jsonObject = new JSONObject(result.result);
                    // Only the exact string "0000" counts as success. A missing code makes
                    // getString throw, which lands in the catch.
                    if ("0000".equals(jsonObject.getString("code"))) {
                        ToastUtils.showTaost(RentCatConfirmActivity.this, "下单成功");
                        startActivity(new Intent(RentCatConfirmActivity.this, RentCarHistoryOrderActivity.class));
                        // 关闭租车、选车页面
                        BaseApplication.getInstance().clearView();
                        finish();
                    } else {
                        // Only the first sub_errors entry is shown. A missing or empty array
                        // throws JSONException, and the generic notice is shown instead.
                        DialogUtils.ShowAlert(RentCatConfirmActivity.this, "提示",
                                jsonObject.getJSONArray("sub_errors").getJSONObject(0).getString("message"));
                    }
                } catch (JSONException e) {
                    DialogUtils.ShowAlert(RentCatConfirmActivity.this, "提示", "下单失败,请稍后重试");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Any transport failure shows the same notice as an unparsable reply.
                DialogUtils.ShowAlert(RentCatConfirmActivity.this, "提示", "下单失败,请稍后重试");
            }
        });
    }
}
