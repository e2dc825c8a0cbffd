/*
 * Lets the passenger book an intercity or airport ride. Start and end points come from the address
 * and airport picker screens, and the screen tracks the passenger count, the seven-seat choice and
 * the whole-car choice. It asks the server for a price estimate whenever the route or car type
 * changes. Both the estimate and the order go through ServerTask, and onPostExecute tells the two
 * replies apart by the remembered method key. An estimate must have arrived before the call button
 * places an order. A successful order opens the waiting or matching screen and finishes this one.
 */
package com.pelratix.YCNetCarPassenger.controller.callcar.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.base.BaseTitleActivity;
import com.pelratix.YCNetCarPassenger.controller.callcar.gsonfile.CallcarFile;
import com.pelratix.YCNetCarPassenger.controller.callcar.gsonfile.FuturePriceFile;
import com.pelratix.YCNetCarPassenger.controller.order.activity.OrderMatchingActivity;
import com.pelratix.YCNetCarPassenger.controller.order.activity.OrderWaitActivity;
import com.pelratix.YCNetCarPassenger.utils.ApiUtils;
import com.pelratix.YCNetCarPassenger.utils.GetUUID;
import com.pelratix.YCNetCarPassenger.utils.GsonFrame;
import com.pelratix.YCNetCarPassenger.utils.ToastUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 城际拼车 / 机场专线(送机): 选起终点、人数、车型、拼车或包车, 预估价格后下单。
 * 返回首页时带回 item (结果码1), 首页据此恢复顶部选项颜色。
 */
public class CallcarIntercityActivity extends BaseTitleActivity implements View.OnClickListener {
    private TextView tab1, tab2, startTv, endTv, numTv, priceTv, call;
    private CheckBox seven, whole;
    /**
     * mode is also sent as carBusn when ordering, and it decides whether the end point comes from
     * the address picker or the airport list.
     */
    private int mode = 1; // 1 城际 2 机场
    /**
     * num is kept between 1 and the seat limit, which is 4, or 7 when seven seats is ticked, by
     * the plus, minus and seven-seat handlers.
     */
    private int num = 1;
    /**
     * Coordinates stay strings and are parsed to doubles only when distance is measured or the
     * order screen is opened.
     */
    private String startName, startLat, startLon, startCity, startCityCode;
    private String endName, endLat, endLon, endCity, endCityCode;
    /**
     * singlePrice stays null until an estimate arrives. That null blanks the price label and
     * blocks ordering.
     */
    private String singlePrice, wholePrice, preMile, orderTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.callcar_intercity);
        initHead("城际出行", false, "");
        // Result code 1 with the caller's item is set up front, so it is what the caller receives
        // however this screen closes.
        Intent back = new Intent();
        back.putExtra("item", getIntent().getStringExtra("item"));
        setResult(1, back);
        // The start point comes from the launching intent. City name and code go through extra, so
        // they are empty strings rather than null, which the contains check in the airport branch
        // relies on.
        startName = getIntent().getStringExtra("start");
        startLat = getIntent().getStringExtra("lat");
        startLon = getIntent().getStringExtra("lon");
        startCity = extra("cityName");
        startCityCode = extra("cityCode");
        initViews();
        initEvents();
    }

    /**
     * Returns the named intent extra, or an empty string when it is absent, so callers never get
     * null.
     */
    private String extra(String key) {
        String s = getIntent().getStringExtra(key);
        return s == null ? "" : s;
    }

    @Override
    public void initViews() {
        tab1 = (TextView) findViewById(R.id.callcar_intercity_tab1);
        tab2 = (TextView) findViewById(R.id.callcar_intercity_tab2);
        startTv = (TextView) findViewById(R.id.callcar_intercity_start);
        endTv = (TextView) findViewById(R.id.callcar_intercity_end);
        numTv = (TextView) findViewById(R.id.callcar_intercity_num);
        priceTv = (TextView) findViewById(R.id.callcar_intercity_price);
        call = (TextView) findViewById(R.id.callcar_intercity_call);
        seven = (CheckBox) findViewById(R.id.callcar_intercity_seven);
        whole = (CheckBox) findViewById(R.id.callcar_intercity_whole);
        // Only the start name from the intent is shown; the end field stays blank until the user
        // picks one.
        if (startName != null) startTv.setText(startName);
    }

    @Override
    public void initEvents() {
        // All nine clickable views share this activity as their listener, and onClick tells them
        // apart by id.
        for (View v : new View[]{tab1, tab2, startTv, endTv, call, seven, whole,
                findViewById(R.id.callcar_intercity_minus), findViewById(R.id.callcar_intercity_plus)}) {
            v.setOnClickListener(this);
        }
    }

    /**
     * Left empty; this screen handles no title bar action.
     */
    @Override
    public void confirmClick(View view) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.callcar_intercity_tab1:
        case R.id.callcar_intercity_tab2:
            // Switching tabs clears the end point, because an intercity address and an airport are
            // chosen differently. getPrice then drops the old estimate and, finding no end, sends
            // no request.
            mode = v == tab1 ? 1 : 2;
            tab1.setTextColor(getResources().getColor(mode == 1 ? R.color.ffe67a78 : R.color.ff9b9b9b));
            tab2.setTextColor(getResources().getColor(mode == 2 ? R.color.ffe67a78 : R.color.ff9b9b9b));
            endName = null;
            endTv.setText("");
            getPrice();
            break;
        case R.id.callcar_intercity_start:
            // Start picks are limited to the current start city and return under request code 1.
            choiceAddress("Start", startCity, 1);
            break;
        case R.id.callcar_intercity_end:
            // Intercity mode uses the address picker with no city limit, under request code 2.
            // Airport mode opens the airport list for the start city under request code 3, but
            // only when startCity contains 市; otherwise it asks the user to pick a start first.
            if (mode == 1) {
                choiceAddress("Termini", "", 2);
            } else if (startCity.contains("市")) {
                Intent intent = new Intent(this, CallcarChoiceAirportActivity.class);
                intent.putExtra("cityName", startCity);
                intent.putExtra("checkTogether", "0");
                startActivityForResult(intent, 3);
            } else {
                ToastUtils.showTaost(this, "请先选择出发地");
            }
            break;
        case R.id.callcar_intercity_minus:
            // Minus stops at 1. showPrice refreshes the count and the local total without a new
            // request.
            if (num > 1) num--;
            showPrice();
            break;
        case R.id.callcar_intercity_plus:
            // Plus stops at 7 when seven seats is ticked and at 4 otherwise.
            if (num < (seven.isChecked() ? 7 : 4)) num++;
            showPrice();
            break;
        case R.id.callcar_intercity_seven:
            // Toggling seven seats clamps num to the new limit; for example, 6 passengers become 4
            // on unticking. It refetches the estimate because carType changes.
            num = Math.min(num, seven.isChecked() ? 7 : 4);
            getPrice();
            break;
        case R.id.callcar_intercity_whole:
            // Whole-car only switches which price already received is shown, so no request is
            // sent.
            showPrice();
            break;
        case R.id.callcar_intercity_call:
            // Ordering needs both ends and a returned estimate. The button stays disabled until
            // onPostExecute re-enables it, so a second tap cannot send another order meanwhile.
            if (startName == null || endName == null || singlePrice == null) {
                ToastUtils.showTaost(this, "请选择出发地和目的地");
            } else {
                call.setEnabled(false);
                placeOrder();
            }
            break;
        }
    }

    private void choiceAddress(String where, String cityName, int requestCode) {
        // from names the mode for the picker, and fromWhere appends Start or Termini, for example
        // CallcarIntercityActivityStart. Only intercity mode sends checkTogether 1.
        String from = mode == 1 ? "CallcarIntercityActivity" : "CallcarAirportActivity";
        Intent intent = new Intent(this, CallcarChoiceAddressActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("fromWhere", from + where);
        intent.putExtra("cityName", cityName);
        if (mode == 1) intent.putExtra("checkTogether", "1");
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result codes 3 and 4 that carry data are handled; anything else leaves the current
        // state unchanged.
        if (data == null || (resultCode != 3 && resultCode != 4)) return;
        if (data.getStringExtra("performClick") != null) { // 当前城市未开通, 改为跨城叫车
            // Clicking tab1 switches to intercity mode, which clears the end point and the
            // estimate.
            tab1.performClick();
            return;
        }
        String code = data.getStringExtra("cityCode");
        // The city code is cut to its first four characters followed by 00; for example, 440305
        // becomes 440300. A missing code or one shorter than four characters becomes an empty
        // string.
        code = code != null && code.length() >= 4 ? code.substring(0, 4) + "00" : "";
        // Request code 1 fills the start. Codes 2 and 3 both fill the end, whether the pick came
        // from the address picker or the airport list.
        if (requestCode == 1) {
            startName = data.getStringExtra("nameResult");
            startLat = data.getStringExtra("cityLat");
            startLon = data.getStringExtra("cityLon");
            startCity = data.getStringExtra("cityName");
            startCityCode = code;
            startTv.setText(startName);
        } else {
            endName = data.getStringExtra("nameResult");
            endLat = data.getStringExtra("cityLat");
            endLon = data.getStringExtra("cityLon");
            endCity = data.getStringExtra("cityName");
            endCityCode = code;
            endTv.setText(endName);
        }
        getPrice();
    }

    private void getPrice() {
        // The old estimate is dropped first, so the label blanks and ordering stays blocked until
        // the new reply arrives.
        singlePrice = null;
        showPrice();
        // No request is sent unless both names and both latitudes are known.
        if (startName == null || endName == null || startLat == null || endLat == null) return;
        float[] meters = new float[1];
        Location.distanceBetween(Double.parseDouble(startLat), Double.parseDouble(startLon),
                Double.parseDouble(endLat), Double.parseDouble(endLon), meters);
        // Straight-line distance in km to one decimal place; for example, 12345 m gives
        // round(123.45) = 123, then 12.3.
        preMile = String.valueOf(Math.round(meters[0] / 100) / 10.0);
        HashMap<String, String> map = new HashMap<>();
        map.put("method", "order.getFuturePrice");
        map.put("carNat", "0");
        // carType is 2 for seven seats and 1 otherwise; placeOrder and onOrder use the same rule.
        map.put("carType", seven.isChecked() ? "2" : "1");
        map.put("preMile", preMile);
        map.put("cityCode", startCityCode);
        // The district code falls back to the start city code when the intent gave none.
        map.put("distCode", TextUtils.isEmpty(extra("districtCode")) ? startCityCode : extra("districtCode"));
        new ServerTask().execute(map);
    }

    // 包车为整车价, 拼车为每座价乘人数
    private String price() {
        // The shared-ride total is rounded to cents; for example, 35.5 × 3 gives 106.5. This is
        // only reached once singlePrice is set, as showPrice and the call button check.
        return whole.isChecked() ? wholePrice : String.valueOf(Math.round(Double.parseDouble(singlePrice) * num * 100) / 100.0);
    }

    private void showPrice() {
        // An empty label means there is no current estimate; for example, 35.5 per seat for 2
        // people shows 约71.0元.
        priceTv.setText(singlePrice == null ? "" : "约" + price() + "元");
        numTv.setText(num + "人");
    }

    private void placeOrder() {
        // orderTime is stamped at submission and also forwarded to the next screen.
        orderTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        String[] keys = {"provinceCode", "provinceName", "districtCode", "districtName", "addressDetail"};
        HashMap<String, String> map = new HashMap<>();
        // Province, district and address come from the launching intent and are empty strings when
        // absent.
        for (String key : keys) {
            map.put(key, extra(key));
        }
        map.put("method", "order.placeCarOrder");
        map.put("isOther", "0");
        map.put("otherName", "");
        map.put("otherPhone", "");
        map.put("cityCode", startCityCode);
        map.put("cityName", startCity);
        // orderLng and orderLat prefer the intent's lon2 and lat2, falling back to the start point
        // when those are empty.
        map.put("orderLng", TextUtils.isEmpty(extra("lon2")) ? startLon : extra("lon2"));
        map.put("orderLat", TextUtils.isEmpty(extra("lat2")) ? startLat : extra("lat2"));
        map.put("orderStartLng", startLon);
        map.put("orderStartLat", startLat);
        map.put("orderStartAddress", startName);
        map.put("orderEndLng", endLon);
        map.put("orderEndLat", endLat);
        map.put("orderEndCityCode", endCityCode);
        map.put("orderEndCityName", endCity);
        map.put("orderEndAddress", endName);
        map.put("orderTime", orderTime);
        map.put("carBusn", "" + mode);
        map.put("carNat", "0");
        map.put("carType", seven.isChecked() ? "2" : "1");
        map.put("orderPrescptType", "0");
        map.put("orderType", whole.isChecked() ? "0" : "1"); // 0 包车 1 拼车
        map.put("isAddFee", "0");
        map.put("feeMoney", "0");
        map.put("countPass", "" + num);
        // preMoney is the same amount shown in the price label when the order was submitted.
        map.put("preMoney", price());
        map.put("preStartTime", "");
        map.put("preEndTime", "");
        map.put("preMile", preMile);
        map.put("comment", "");
        map.put("carNum", "1");
        map.put("deviceId", GetUUID.getUDID(this));
        new ServerTask().execute(map);
    }

    private void onOrder(String orderId) {
        String type = mode == 1 ? "CallcarIntercityActivity" : "CallcarAirportActivity";
        // A whole-car order opens OrderWaitActivity, and a shared ride opens
        // OrderMatchingActivity.
        Intent intent = new Intent(this, whole.isChecked() ? OrderWaitActivity.class : OrderMatchingActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("orderId", orderId);
        intent.putExtra("orderType", whole.isChecked() ? "0" : "1");
        intent.putExtra("startString", startName);
        intent.putExtra("terminiString", endName);
        // Start coordinates are passed as doubles but end coordinates as strings, so the receiving
        // screen must read each with the matching type.
        intent.putExtra("startLat", Double.parseDouble(startLat));
        intent.putExtra("startLon", Double.parseDouble(startLon));
        intent.putExtra("endLat", endLat);
        intent.putExtra("endLon", endLon);
        intent.putExtra("carType", seven.isChecked() ? "2" : "1");
        intent.putExtra("countPass", "" + num);
        intent.putExtra("singlePrice", singlePrice);
        intent.putExtra("orderTime", orderTime);
        intent.putExtra("startCityName", startCity);
        intent.putExtra("endCityName", endCity);
        startActivity(intent);
        // This screen finishes after launching the next one, so the caller still receives result
        // code 1 with item.
        finish();
    }

    /** 带公共参数和签名提交到叫车接口 */
    class ServerTask extends AsyncTask<HashMap<String, String>, Void, String> {
        /**
         * One task class serves both the price call and the order call. method is remembered so
         * onPostExecute can route the reply.
         */
        private String method;

        @Override
        protected String doInBackground(HashMap<String, String>... param) {
            HashMap<String, String> map = param[0];
            method = map.get("method");
            // The passenger id and token are read from the config preferences under the keys
            // passId and tocken, and default to empty strings.
            SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
            map.put("appKey", "android");
            map.put("v", "1.0");
            map.put("messageFormat", "json");
            map.put("passId", sp.getString("passId", ""));
            map.put("tokenId", sp.getString("tocken", ""));
            List<NameValuePair> list = new ArrayList<>();
            for (Map.Entry<String, String> e : map.entrySet()) {
                list.add(new BasicNameValuePair(e.getKey(), e.getValue()));
            }
            // sign is computed over the map after the common parameters are added, and sign itself
            // is not in the map being signed.
            list.add(new BasicNameValuePair("sign", ApiUtils.sign(map, "SIGN_KEY_PLACEHOLDER")));
            // Runs off the main thread; the raw reply string is handed to onPostExecute.
            return GsonFrame.getData("http://api.ridehail.example:8888", list);
        }

        @Override
        protected void onPostExecute(String result) {
            // The call button is re-enabled after every reply, whether it succeeded or failed and
            // including price replies.
            call.setEnabled(true);
            try {
                JSONObject json = new JSONObject(result);
                // Any code other than 0000 shows the first sub_errors message.
                if (!"0000".equals(json.getString("code"))) {
                    ToastUtils.showTaost(CallcarIntercityActivity.this,
                            json.getJSONArray("sub_errors").getJSONObject(0).getString("message"));
                } else if (method.equals("order.getFuturePrice")) {
                    FuturePriceFile.Response r = new GsonFrame<FuturePriceFile>()
                            .parseDataWithGson(result, FuturePriceFile.class).getResponse();
                    // bMoney becomes the per-seat price and ruleRateMoney the whole-car price.
                    singlePrice = r.getbMoney();
                    wholePrice = r.getRuleRateMoney();
                    showPrice();
                } else {
                    // An order reply's orderId goes to onOrder, which opens the next screen.
                    onOrder(new GsonFrame<CallcarFile>().parseDataWithGson(result, CallcarFile.class)
                            .getResponse().getOrderId());
                }
            } catch (Exception e) {
                // Any failure to read the reply, including a null result or a missing sub_errors
                // array, ends here with a generic network error toast.
                ToastUtils.showTaost(CallcarIntercityActivity.this, "网络错误，请稍后重试");
            }
        }
    }
}
