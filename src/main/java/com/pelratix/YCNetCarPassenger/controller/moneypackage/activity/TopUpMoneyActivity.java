/*
 * Takes an amount and pays it through WeChat or Alipay, as a wallet top-up when orderId is null or
 * as payment of that order otherwise. The WeChat path asks the server for a prepay order, saves
 * the details to the flagMoney preferences and hands off to WeChat, whose result is handled
 * elsewhere. The Alipay path fetches a Base64 key from the server, signs an order string, runs
 * PayTask on a worker thread and returns its result through mHandler to sendPayResult.
 * sendPayResult reports to the server and closes the screen on success.
 */
package com.pelratix.YCNetCarPassenger.controller.moneypackage.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.base.BaseTitleActivity;
import com.pelratix.YCNetCarPassenger.bean.CodeData;
import com.pelratix.YCNetCarPassenger.bean.payData;
import com.pelratix.YCNetCarPassenger.controller.moneypackage.pay.Base64;
import com.pelratix.YCNetCarPassenger.controller.moneypackage.pay.PayKeys;
import com.pelratix.YCNetCarPassenger.controller.moneypackage.pay.SignUtils;
import com.pelratix.YCNetCarPassenger.controller.moneypackage.pay.WXConstant;
import com.pelratix.YCNetCarPassenger.controller.personcentre.activity.BusFactory;
import com.pelratix.YCNetCarPassenger.ncpackage.bean.WXinfo;
import com.pelratix.YCNetCarPassenger.utils.HttpUtil;
import com.pelratix.YCNetCarPassenger.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 钱包充值: 微信或支付宝付款. orderId 不为空时支付该订单 (TeamActivity 包车订单)
 */
public class TopUpMoneyActivity extends BaseTitleActivity implements View.OnClickListener {
    private static final String HOST = "http://api.carservice.example:8888";
    /**
     * Null means a wallet top-up; a non-null value switches every step to order payment. Nothing
     * in this class assigns it.
     */
    protected EditText moneyEt;
    protected String orderId;
    /**
     * money holds the validated amount text and outTradeNo the Alipay trade number; later
     * callbacks read both, so a second tap before a reply overwrites them.
     */
    private String cashrNum, tokenId, money, outTradeNo;
    private IWXAPI api;

    // 支付宝结果, resultStatus 为 9000 代表支付成功
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Success is judged by the substring resultStatus={9000} in PayTask's raw result; any
            // other text counts as failure and is still reported with status "0".
            boolean paid = ((String) msg.obj).contains("resultStatus={9000}");
            ToastUtils.showTaost(TopUpMoneyActivity.this, paid ? "支付成功" : "支付失败");
            sendPayResult(paid ? "1" : "0");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moneypack_top_up);
        initHead("充值", false, "");
        // Registers the app id with WeChat once at start, before any sendReq call.
        api = WXAPIFactory.createWXAPI(this, WXConstant.APP_ID);
        api.registerApp(WXConstant.APP_ID);
        SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        // Read once here; each is an empty string if it was never stored.
        cashrNum = sp.getString("cashrNum", "");
        tokenId = sp.getString("tocken", "");
        initViews();
        initEvents();
    }

    @Override
    public void initViews() {
        moneyEt = (EditText) findViewById(R.id.top_up_money_et);
    }

    @Override
    public void initEvents() {
        findViewById(R.id.top_up_wx_bn).setOnClickListener(this);
        findViewById(R.id.top_up_zfb_bn).setOnClickListener(this);
    }

    @Override
    public void confirmClick(View view) {

    }

    @Override
    public void onClick(View v) {
        // Trimmed, then checked as digits with at most two decimals: 12 and 12.50 pass, while
        // 12.345, .5 and -1 fail.
        money = moneyEt.getText().toString().trim();
        if (!money.matches("\\d+(\\.\\d{1,2})?")) {
            ToastUtils.showTaost(this, "请输入正确的金额");
            return;
        }
        // Any other clicked view goes to Alipay; only the two buttons are wired in initEvents.
        if (v.getId() == R.id.top_up_wx_bn) {
            wxPay();
        } else {
            aliPay();
        }
    }

    private void wxPay() {
        // Converts the yuan text to whole fen, so 12.50 becomes 1250; rounding absorbs binary
        // error, since 0.29 * 100 gives 28.999999999999996.
        wxPay(this, HOST, Math.round(Double.parseDouble(money) * 100), new WxOrder() {
            @Override
            public void onOrder(WXinfo info) {
                requestForWX(info);
            }
        });
    }

    /**
     * Callback that receives the parsed prepay data once the server answers with code "0000".
     */
    public interface WxOrder {
        void onOrder(WXinfo info);
    }

    /** 向服务器要微信预支付单, 拿到后交给 then (多买票 OrderSecondPayActivity 也用) */
    public static void wxPay(final Context context, String host, long totalFee, final WxOrder then) {
        // Sent unsigned, with only the method, amount, app key and version fields.
        RequestParams params = new RequestParams();
        params.put("method", "cash.wxPay");
        params.put("totalFee", "" + totalFee);
        params.put("appKey", "android");
        params.put("v", "1.0");
        HttpUtil.post(host, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // A code other than "0000" only shows a toast; then is not called, so the flow
                    // ends there.
                    if ("0000".equals(jsonObject.getString("code"))) {
                        // The nested response object is turned back into text and parsed into
                        // WXinfo.
                        then.onOrder(new Gson().fromJson(jsonObject.getJSONObject("response").toString(), WXinfo.class));
                    } else {
                        ToastUtils.showTaost(context, "支付失败");
                    }
                } catch (JSONException e) {
                    // Malformed JSON, or a missing code or response key, lands here and is only
                    // logged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                ToastUtils.showTaost(context, "网络错误");
            }
        });
    }

    /** 调起微信支付 */
    public static void sendWxReq(IWXAPI api, WXinfo info) {
        // Each field is copied unchanged from the server reply, including its sign.
        PayReq req = new PayReq();
        req.appId = info.getAppid();
        req.partnerId = info.getPartnerid();
        req.prepayId = info.getPrepayid();
        req.nonceStr = info.getNoncestr();
        req.timeStamp = info.getTimestamp();
        req.packageValue = info.getPackag();
        req.sign = info.getSign();
        api.sendReq(req);
    }

    private void requestForWX(WXinfo info) {
        // WXPayEntryActivity 收到结果时读取这些值
        getSharedPreferences("flagMoney", Context.MODE_PRIVATE).edit()
                .putBoolean("payMod", orderId == null) // true 充值, false 订单支付
                .putString("money", money)
                .putString("cashrNum", cashrNum)
                .putString("outTradeNo", info.getOutTradeNo())
                .putString("recvCasherId", "")
                .putString("orderId", orderId)
                .commit();
        // The values are saved before sendReq, so they are on disk before WeChat returns; commit
        // writes synchronously.
        sendWxReq(api, info);
    }

    private void aliPay() {
        // Asks the server for the signing key first; a reply code other than "0000" does nothing
        // further.
        RequestParams params = new RequestParams();
        params.put("method", "cash.getPrivateKey");
        params.put("appKey", "android");
        params.put("v", "1.0");
        HttpUtil.post(HOST, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                // Parses the body twice, once for the code and once for the string response.
                if ("0000".equals(new Gson().fromJson(content, CodeData.class).getCode())) {
                    String response = new Gson().fromJson(content, payData.class).getResponse();
                    // The response is Base64 text that is decoded to the key string passed on for
                    // signing.
                    startAliPay(new String(Base64.decode(response)));
                }
            }

            @Override
            public void onFailure(Throwable error) {
                ToastUtils.showTaost(TopUpMoneyActivity.this, "网络错误");
            }
        });
    }

    private void startAliPay(String keyPrivate) {
        // The month, day and time digits are followed by a random number from 0 to 99999 with no
        // padding, so the length varies from 11 to 15 characters.
        outTradeNo = (new SimpleDateFormat("MMddHHmmss", Locale.getDefault()).format(new Date())
                + new Random().nextInt(100000));
        // Each value is wrapped in double quotes, and the pairs are joined with &. This exact
        // string is signed, so field order and quoting must not change after signing.
        String orderInfo = "partner=\"" + PayKeys.DEFAULT_PARTNER + "\"&seller_id=\"" + PayKeys.DEFAULT_SELLER
                + "\"&out_trade_no=\"" + outTradeNo + "\"&subject=\"" + (orderId == null ? "钱包充值" : "包车费用")
                + "\"&total_fee=\"" + money + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
        String sign = SignUtils.sign(orderInfo, keyPrivate);
        try {
            // The signature is URL-encoded before it is appended; if encoding fails, the raw
            // signature is used.
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
        // PayTask.pay blocks until the user finishes, so it runs off the main thread; the result
        // goes back through mHandler, which was created on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = new PayTask(TopUpMoneyActivity.this).pay(payInfo, true);
                mHandler.obtainMessage(0, result).sendToTarget();
            }
        }).start();
    }

    // 支付宝结果报给服务器: 充值 cash.rechargeUser, 订单 cash.thirdPartyConsume
    private void sendPayResult(final String cashStatus) {
        // For a top-up, the user's cashier number is sent as receiver. For order payment, the
        // receiver is empty and the number is sent as payer, along with the order fields.
        boolean topUp = orderId == null;
        RequestParams params = new RequestParams();
        params.put("method", topUp ? "cash.rechargeUser" : "cash.thirdPartyConsume");
        params.put("appKey", "android");
        params.put("v", "1.0");
        params.put("messageFormat", "json");
        params.put("tokenId", tokenId);
        params.put("recvCasherId", topUp ? cashrNum : "");
        params.put("recvCasherName", "");
        params.put("payMoneyCount", money);
        params.put("cashMethod", "1");
        params.put("cashStatus", cashStatus);
        params.put("otherCashTime", "");
        params.put("outTradeNo", outTradeNo);
        if (!topUp) {
            params.put("payCasherId", cashrNum);
            params.put("payCasherName", "");
            params.put("orderId", orderId);
            params.put("normBusn", "0");
            // A fixed value, sent with every order payment.
            params.put("cityCode", "3401");
        }
        HttpUtil.post(HOST, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                // Closes the screen only when the server accepts the report and the payment
                // succeeded; a failed payment is still reported, but the screen stays open.
                if ("0000".equals(new Gson().fromJson(content, CodeData.class).getCode()) && "1".equals(cashStatus)) {
                    if (orderId == null) {
                        // Posts the amount text on the shared bus only for top-ups.
                        BusFactory.getInstance().post(money);
                    }
                    finish();
                }
            }

            // A failed report request is ignored, and the screen stays open.
            @Override
            public void onFailure(Throwable error) {
            }
        });
    }
}
