/*
 * Screen where a waiting passenger buys extra seats (flag 0) or the whole car (flag 1) at a fixed
 * unit price and pays through WeChat. onCreate reads the intent extras. The minus and plus buttons
 * change num within 1..max only in flag 0, and every press redraws the count and total. Paying
 * first asks TopUpMoneyActivity.wxPay for an order in cents, then stores the purchase in the
 * flagMoney preferences and sends the WeChat request. A secondPay broadcast shows a success toast
 * and closes the screen. onDestroy unregisters the receiver and resets the shared flags.
 */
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

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.base.BaseTitleActivity;
import com.pelratix.YCNetCarPassenger.controller.moneypackage.activity.TopUpMoneyActivity;
import com.pelratix.YCNetCarPassenger.ncpackage.bean.WXinfo;
import com.pelratix.YCNetCarPassenger.utils.CheckIsCity;
import com.pelratix.YCNetCarPassenger.utils.ToastUtils;


/**
 * 合乘等待中多买票(flag 0)或包车(flag 1): 按单价买 ticketNum 张以内的票, 微信支付
 */
public class OrderSecondPayActivity extends BaseTitleActivity implements View.OnClickListener {
    private TextView numTv, totalTv;
    /**
     * flag picks the mode; max is the ticketNum extra (default 1); num is the current count.
     */
    private int flag, max, num;
    private double price;
    private IWXAPI api;
    /**
     * Any broadcast matching the secondPay filter counts as a successful purchase; no extras are
     * read from it.
     */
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
        // In flag 1 the count is fixed at max, because the buttons only change num when flag is 0.
        num = flag == 1 ? max : 1;
        // singlePrice is a required string extra; if it is missing or not numeric, parseDouble
        // throws and the screen fails to open.
        price = Double.parseDouble(getIntent().getStringExtra("singlePrice"));
        initHead(flag == 1 ? "包车" : "多买票", false, "");
        initViews();
        initEvents();
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        IntentFilter filter = new IntentFilter("com.pelratix.NCNetCarPassenger.broadcast.secondPay");
        // RECEIVER_NOT_EXPORTED exists only from Android 13, hence the version check; it stops
        // other apps from sending to this receiver.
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
        // showNum needs numTv and totalTv, so it runs only after both views are found.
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
        // Rounds to cents. For price 12.5 and num 3 the product is 3750, which is divided back and
        // shown as "37.5".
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
            // Minus stops at 1 and plus stops at max. In flag 1 both buttons leave num unchanged
            // but still redraw.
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
        // The amount goes in whole cents, rounded the same way as total(), so 3 tickets at 12.5
        // send 3750. requestForWX runs only once the order comes back through onOrder.
        TopUpMoneyActivity.wxPay(this, "http://api.taxi-service.example:8888", Math.round(price * num * 100),
                new TopUpMoneyActivity.WxOrder() {
                    @Override
                    public void onOrder(WXinfo info) {
                        requestForWX(info);
                    }
                });
    }

    private void requestForWX(WXinfo info) {
        // Stops with a toast when the installed WeChat reports a support level below this
        // threshold; in that case nothing is stored and no request is sent.
        if (api.getWXAppSupportAPI() < 570425345) {
            ToastUtils.showTaost(this, "您的微信版本暂时不支持支付");
            return;
        }
        // 微信回调(WXPayEntryActivity)读取 flagMoney, 支付成功后发 secondPay 广播
        SharedPreferences config = getSharedPreferences("config", Context.MODE_PRIVATE);
        // payMod false with secondPay true marks this payment as a ticket purchase. type, num,
        // money and orderId describe the purchase, and cashrNum is copied from the config
        // preferences. commit writes synchronously, so the values are stored before the payment
        // request leaves.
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
        // ISCITY is a shared static. It is set to 2 when the type extra is
        // "CallcarAirportActivity" and to 1 otherwise, and onDestroy puts it back to 0.
        CheckIsCity.ISCITY = "CallcarAirportActivity".equals(getIntent().getStringExtra("type")) ? 2 : 1;
        TopUpMoneyActivity.sendWxReq(api, info);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in onCreate; without it the receiver would stay
        // registered after the screen is gone.
        unregisterReceiver(payReceiver);
        // 还原, 以免之后的行程支付被当成购票
        CheckIsCity.ISCITY = 0;
        getSharedPreferences("flagMoney", Context.MODE_PRIVATE).edit().putBoolean("secondPay", false).commit();
    }
}
