/*
 * Shows one trip. onCreate reads orderId and fills the addresses and status from Intent extras,
 * then posts a signed detail request whose reply supplies the driver and the fare. The driver bean
 * kept from that reply is shared with onClick, which refuses the blacklist and pay actions until
 * it holds a driver id. The static journeyDetailsActivity field points at the live instance so
 * another screen can close it, and onDestroy clears it only if it still refers to this one.
 */
package com.pelratix.YCNetCarPassenger.controller.journey.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.base.BaseTitleActivity;
import com.pelratix.YCNetCarPassenger.bean.JourneyDetail;
import com.pelratix.YCNetCarPassenger.controller.callcar.gsonfile.Response;
import com.pelratix.YCNetCarPassenger.controller.order.activity.OrderNoPayActivity;
import com.pelratix.YCNetCarPassenger.utils.ApiUtils;
import com.pelratix.YCNetCarPassenger.utils.CheckIsCity;
import com.pelratix.YCNetCarPassenger.utils.HttpUtil;
import com.pelratix.YCNetCarPassenger.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 行程记录--行程详情: 司机与费用, 进入费用明细、行程轨迹、拉黑司机和未支付行程的支付
 */
public class JourneyDetailsActivity extends BaseTitleActivity implements View.OnClickListener {
    // 微信支付成功后由 WXPayEntryActivity 关闭
    public static JourneyDetailsActivity journeyDetailsActivity;
    private TextView driverTv, moneyTv;
    private String orderId;
    /**
     * Stays null until the detail reply arrives, so onClick checks it before any use.
     */
    private JourneyDetail.ResponseBean driver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journey_details);
        journeyDetailsActivity = this;
        // Read before initViews, which displays it, and before initData, which sends it.
        orderId = getIntent().getStringExtra("orderId");
        initHead("行程详情", false, "");
        initViews();
        initEvents();
        initData();
    }

    @Override
    public void initViews() {
        Intent intent = getIntent();
        String payStatus = intent.getStringExtra("payStatus");
        String tripStatus = intent.getStringExtra("tripStatus");
        ((TextView) findViewById(R.id.journey_details_start)).setText(intent.getStringExtra("startAddress"));
        ((TextView) findViewById(R.id.journey_details_end)).setText(intent.getStringExtra("endAddress"));
        ((TextView) findViewById(R.id.journey_details_orderid)).setText("订单号: " + orderId);
        // A tripStatus of "2" counts as ended, and together with a payStatus of "0" it counts as
        // unpaid. For example, "2" with "0" shows the unpaid label and the pay button, while "3"
        // or "4" shows the cancelled label and hides both buttons. Any other status leaves the
        // label empty.
        boolean ended = "2".equals(tripStatus);
        boolean noPay = ended && "0".equals(payStatus);
        ((TextView) findViewById(R.id.journey_details_status)).setText(noPay ? "未支付"
                : ended ? "已完成" : "3".equals(tripStatus) || "4".equals(tripStatus) ? "已取消" : "");
        driverTv = (TextView) findViewById(R.id.journey_details_driver);
        moneyTv = (TextView) findViewById(R.id.journey_details_money);
        // Fee details are shown only for ended trips, and the pay button only for unpaid ones.
        findViewById(R.id.journey_details_consume).setVisibility(ended ? View.VISIBLE : View.GONE);
        findViewById(R.id.journey_details_pay).setVisibility(noPay ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initEvents() {
        findViewById(R.id.journey_details_consume).setOnClickListener(this);
        findViewById(R.id.journey_details_track).setOnClickListener(this);
        findViewById(R.id.journey_details_black).setOnClickListener(this);
        findViewById(R.id.journey_details_pay).setOnClickListener(this);
    }

    @Override
    public void confirmClick(View view) {
    }

    /**
     * Builds the request as a map first, so the same keys feed both the form fields and the
     * signature.
     */
    private void initData() {
        SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
        HashMap<String, String> map = new HashMap<>();
        map.put("method", "order.getPassTripDetail");
        map.put("appKey", "android");
        map.put("v", "1.0");
        map.put("messageFormat", "json");
        // A missing token or passId is sent as an empty string rather than left out.
        map.put("tokenId", sp.getString("tocken", ""));
        map.put("passId", sp.getString("passId", ""));
        map.put("orderId", orderId);
        RequestParams params = new RequestParams();
        // Copies every map entry into the form; sign is added afterwards, so it is not part of the
        // signed map.
        for (String key : map.keySet()) {
            params.put(key, map.get(key));
        }
        // The signature covers exactly the map's entries, so a field added to params but not to
        // map would go unsigned.
        params.put("sign", ApiUtils.sign(map, "SIGN_SECRET_PLACEHOLDER"));
        HttpUtil.post("http://api.carservice.example:8888", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                JourneyDetail detail = new Gson().fromJson(s, JourneyDetail.class);
                // Any code other than "0000", or a null list, shows the server message and leaves
                // the driver and fare views blank.
                if (!"0000".equals(detail.getCode()) || detail.getResponse() == null) {
                    ToastUtils.showTaost(JourneyDetailsActivity.this, detail.getMsg());
                    return;
                }
                // Keeps the last entry whose flag is not 2, so with several such entries the later
                // one wins.
                for (JourneyDetail.ResponseBean bean : detail.getResponse()) {
                    if (bean.getFlag() != 2) { // 2 是乘客
                        driver = bean;
                    }
                }
                // Requires a driver id, matching the check in onClick, so a bean without one
                // leaves the views untouched.
                if (driver != null && driver.getDriverId() != null) {
                    driverTv.setText(driver.getName() + "师傅  " + driver.getPlateNum() + "  "
                            + driver.getCarColor() + driver.getCarModel());
                    moneyTv.setText(driver.getTripMoney() + "元");
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                ToastUtils.showTaost(JourneyDetailsActivity.this, "加载出错稍后重试");
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Blacklisting and paying both read driver fields; fee details and the track screen do
        // not, so they work before the reply arrives or without it.
        boolean needDriver = v.getId() == R.id.journey_details_black || v.getId() == R.id.journey_details_pay;
        if (needDriver && (driver == null || driver.getDriverId() == null)) {
            ToastUtils.showTaost(this, "该行程没有司机信息");
            return;
        }
        switch (v.getId()) {
        case R.id.journey_details_consume:
            intent = new Intent(this, ConsumeDetailActivity.class);
            intent.putExtra("orderId", orderId);
            startActivity(intent);
            break;
        case R.id.journey_details_track:
            intent = new Intent(this, JourneyShareActivity.class);
            // Passes on extras from this screen's own Intent, not data from the reply.
            intent.putExtra("genId", getIntent().getStringExtra("genId"));
            intent.putExtra("startAddress", getIntent().getStringExtra("startAddress"));
            intent.putExtra("endAddress", getIntent().getStringExtra("endAddress"));
            startActivity(intent);
            break;
        case R.id.journey_details_black:
            intent = new Intent(this, BlacklistActivity.class);
            intent.putExtra("orderId", orderId);
            intent.putExtra("driverId", driver.getDriverId());
            startActivity(intent);
            break;
        case R.id.journey_details_pay:
            // Fills only driverId, name and casherNum; every other field stays null.
            Response info = new Response();
            info.setDriverId(driver.getDriverId());
            info.setName(driver.getName());
            info.setCasherNum(driver.getCasherNum());
            // Wrapped in an ArrayList, which with Serializable elements travels as a Serializable
            // extra.
            ArrayList<Response> driverInfo = new ArrayList<>();
            driverInfo.add(info);
            // Written before startActivity, so any read by the new screen sees 3.
            CheckIsCity.ISCITY = 3;
            intent = new Intent(this, OrderNoPayActivity.class);
            intent.putExtra("orderId", orderId);
            intent.putExtra("driverInfo", driverInfo);
            startActivity(intent);
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static handle only if it still points here, so an older instance being
        // destroyed cannot wipe a newer instance's handle.
        if (journeyDetailsActivity == this) {
            journeyDetailsActivity = null;
        }
    }
}
