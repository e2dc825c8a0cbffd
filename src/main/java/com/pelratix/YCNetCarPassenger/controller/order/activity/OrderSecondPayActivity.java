package com.pelratix.YCNetCarPassenger.controller.order.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.base.BaseTitleActivity;
import com.pelratix.YCNetCarPassenger.ncpackage.bean.WXinfo;
import com.pelratix.YCNetCarPassenger.utils.CheckIsCity;
import com.pelratix.YCNetCarPassenger.utils.HttpUtil;
import com.pelratix.YCNetCarPassenger.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 合乘等待中多买票(flag 0)或包车(flag 1): 按单价买 ticketNum 张以内的票, 微信支付
 */
public class OrderSecondPayActivity extends BaseTitleActivity implements View.OnClickListener {
    private TextView numTv, totalTv;
    private int flag, max, num;
    private double price;
    private IWXAPI api;
    private BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ToastUtils.showTaost(OrderSecondPayActivity.this, "购票成功");
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_second_pay);
        flag = getIntent().getIntExtra("flag", 0);
        max = getIntent().getIntExtra("ticketNum", 1);
        num = flag == 1 ? max : 1;
        price = Double.parseDouble(getIntent().getStringExtra("singlePrice"));
        initHead(flag == 1 ? "包车" : "多买票", false, "");
        initViews();
        initEvents();
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        IntentFilter filter = new IntentFilter("com.pelratix.NCNetCarPassenger.broadcast.secondPay");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(payReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(payReceiver, filter);
        }
    }

    @Override
    public void initViews() {
        ((TextView) findViewById(R.id.order_secondpay_route)).setText(getIntent().getStringExtra("startString")
                + " → " + getIntent().getStringExtra("terminiString"));
        ((TextView) findViewById(R.id.order_secondpay_price)).setText("单价 " + price + "元");
        numTv = (TextView) findViewById(R.id.order_secondpay_num);
        totalTv = (TextView) findViewById(R.id.order_secondpay_total);
        showNum();
    }

    @Override
    public void initEvents() {
        findViewById(R.id.order_secondpay_minus).setOnClickListener(this);
        findViewById(R.id.order_secondpay_plus).setOnClickListener(this);
        findViewById(R.id.order_secondpay_wx).setOnClickListener(this);
    }

    @Override
    public void confirmClick(View view) {
    }

    private String total() {
        return String.valueOf(Math.round(price * num * 100) / 100.0);
    }

    private void showNum() {
        numTv.setText(num + "张");
        totalTv.setText("合计 " + total() + "元");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.order_secondpay_minus:
            if (flag == 0 && num > 1) num--;
            showNum();
            break;
        case R.id.order_secondpay_plus:
            if (flag == 0 && num < max) num++;
            showNum();
            break;
        case R.id.order_secondpay_wx:
            wxPay();
            break;
        }
    }

    private void wxPay() {
        RequestParams params = new RequestParams();
        params.put("method", "cash.wxPay");
        params.put("totalFee", "" + Math.round(price * num * 100));
        params.put("appKey", "android");
        params.put("v", "1.0");
        HttpUtil.post("http://api.taxi-service.example:8888", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject json = new JSONObject(content);
                    if ("0000".equals(json.getString("code"))) {
                        requestForWX(new Gson().fromJson(json.getJSONObject("response").toString(), WXinfo.class));
                    } else {
                        ToastUtils.showTaost(OrderSecondPayActivity.this, "支付失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                ToastUtils.showTaost(OrderSecondPayActivity.this, "网络错误");
            }
        });
    }

    private void requestForWX(WXinfo info) {
        if (api.getWXAppSupportAPI() < 570425345) {
            ToastUtils.showTaost(this, "您的微信版本暂时不支持支付");
            return;
        }
        // 微信回调(WXPayEntryActivity)读取 flagMoney, 支付成功后发 secondPay 广播
        SharedPreferences config = getSharedPreferences("config", Context.MODE_PRIVATE);
        getSharedPreferences("flagMoney", Context.MODE_PRIVATE).edit()
                .putBoolean("payMod", false)
                .putBoolean("secondPay", true)
                .putString("type", "" + flag)
                .putString("num", "" + num)
                .putString("outTradeNo", info.getOutTradeNo())
                .putString("money", total())
                .putString("cashrNum", config.getString("cashrNum", ""))
                .putString("orderId", getIntent().getStringExtra("orderId"))
                .commit();
        CheckIsCity.ISCITY = "CallcarAirportActivity".equals(getIntent().getStringExtra("type")) ? 2 : 1;
        PayReq req = new PayReq();
        req.appId = info.getAppid();
        req.partnerId = info.getPartnerid();
        req.prepayId = info.getPrepayid();
        req.nonceStr = info.getNoncestr();
        req.timeStamp = info.getTimestamp();
        req.packageValue = info.getPackag();
        req.sign = info.getSign();
        req.extData = "app data";
        api.sendReq(req);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(payReceiver);
        // 还原, 以免之后的行程支付被当成购票
        CheckIsCity.ISCITY = 0;
        getSharedPreferences("flagMoney", Context.MODE_PRIVATE).edit().putBoolean("secondPay", false).commit();
    }
}
