/*
 * Shows the cost breakdown of one order. onCreate reads the saved token and binds the views, then
 * initData sends a signed bill-details request. Its asynchronous success callback checks the
 * result code and writes each fee into its TextView with a "元" suffix. The views must be bound
 * before the request goes out, because the callback writes straight into these fields. Failures go
 * only to the base handler, so the screen keeps its layout text.
 */
package com.pelratix.YCNetCarPassenger.controller.journey.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.base.BaseTitleActivity;
import com.pelratix.YCNetCarPassenger.bean.DetailCostInfo;
import com.pelratix.YCNetCarPassenger.controller.callcar.gsonfile.OrderDetailFile;
import com.pelratix.YCNetCarPassenger.utils.ApiUtils;
import com.pelratix.YCNetCarPassenger.utils.GsonFrame;
import com.pelratix.YCNetCarPassenger.utils.HttpUtil;

import java.util.HashMap;

/**
 * 用户消费--详情
 *
 */

public class ConsumeDetailActivity extends BaseTitleActivity {

    private TextView detailMonTv;
    private TextView startingFareTv;
    private TextView mileageTv;
    private TextView farTv;
    private TextView severTv;
    private TextView longTv;
    private TextView smallTv;
    private TextView countMoney;
    private TextView tvRuleRate;
    private TextView tvpreRuleRateMoney;
    /**
     * Session token from the "config" preferences under the key "tocken"; it is an empty string
     * when none was saved.
     */
    private String tokenId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journey_consume_detail);
        initHead(getResources().getString(R.string.journey_look_detail), false, "");
        // This must be read before initData, which puts the value into both the signed map and the
        // sent parameters.
        tokenId = getSharedPreferences("config", MODE_PRIVATE).getString("tocken", "");
        Log.e("TAGtokenId",tokenId);
        // initViews has to run before initData, so the fields that the network callback fills are
        // already bound.
        initViews();
        initEvents();
        initData();
    }

    /**
     * The parameters are built twice. The map is only the input to ApiUtils.sign, and the
     * RequestParams carry the same values plus the resulting signature. Any field added to one
     * must be added to the other with the same value, or the signature will not match what is
     * sent.
     */
    private void initData() {
        String orderId = getIntent().getStringExtra("orderId");
        //优惠后付款账单详情
        HashMap<String, String> map = new HashMap<>();
        map.put("method", "user.getPassBillDetails");
        map.put("orderId", orderId);
        map.put("v", "1.0");
        map.put("tokenId", tokenId);
        map.put("appKey", "android");
        map.put("messageFormat", "json");

        RequestParams params = new RequestParams();
        params.put("method", "user.getPassBillDetails");
        params.put("orderId", orderId);
        params.put("v", "1.0");
        params.put("tokenId", tokenId);
        params.put("appKey", "android");
        params.put("messageFormat", "json");
        params.put("sign", ApiUtils.sign(map, "SIGN_SECRET_PLACEHOLDER"));

        HttpUtil.post("http://api.carservice.example:8888", params, new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String s) {

                Log.e("TAGdata",s);

                GsonFrame<OrderDetailFile> frame=new GsonFrame<>();
                // The reply is parsed twice: first into OrderDetailFile, only to check the code
                // and that a response exists, then into DetailCostInfo for the fee fields.
                OrderDetailFile codeData=frame.parseDataWithGson(s,OrderDetailFile.class);

                String code=codeData.getCode();

                // The views are filled only when the code is "0000" and the response is non-null;
                // any other reply leaves them unchanged.
                if(code.equals("0000")){
                    if(codeData.getResponse()!=null){

                        Gson gson=new Gson();
                        DetailCostInfo detailCostInfo=gson.fromJson(s,DetailCostInfo.class);

                        DetailCostInfo.ResponseBean response=detailCostInfo.getResponse();

                        double farAwayMoney=response.getFarAwayMoney();//远程费用
                        double feeMoney=response.getFeeMoney();
                        double mileagePirce=response.getMileagePirce();//基础里程费用
                        double serviceMoney=response.getServiceMoney();
                        double startPrice=response.getStartPrice();//基础起步费
                        double timeDurationPrice=response.getTimeDurationPrice();//基础时间费用

                        double totalMoney=response.getTotalMoney();//我们优惠后的总费用


                        detailMonTv.setText(totalMoney+"元");
                        startingFareTv.setText(startPrice + "元");
                        mileageTv.setText(mileagePirce + "元");
                        farTv.setText(farAwayMoney + "元");
                        severTv.setText(serviceMoney+"元");
                        longTv.setText(timeDurationPrice+"元");
                        smallTv.setText(feeMoney + "元");


                        // countMoney gets preRuleRateMoney, while tvpreRuleRateMoney gets
                        // totalMoney, the same value as detailMonTv. The rate label shows 100
                        // minus the rule rate, so a rule rate of 85 is shown as "15%".
                        countMoney.setText(response.getPreRuleRateMoney()+"元");
                        tvRuleRate.setText(((100 -Integer.valueOf(response.getRuleRate()))) + "%");
                        tvpreRuleRateMoney.setText(totalMoney + "元");
                    }
                }

            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
            }
        });


    }

    @Override
    public void initViews() {

        detailMonTv = (TextView) findViewById(R.id.detail_money_tv);
        startingFareTv = (TextView) findViewById(R.id.starting_fare_tv);
        mileageTv = (TextView) findViewById(R.id.mileage_tv);
        farTv = (TextView) findViewById(R.id.far_tv);
        severTv = (TextView) findViewById(R.id.sever_tv);
        longTv = (TextView) findViewById(R.id.long_tv);
        smallTv = (TextView) findViewById(R.id.small_tv);
        countMoney = (TextView) findViewById(R.id.count_money);

        tvRuleRate = (TextView) findViewById(R.id.rule_rate);
        tvpreRuleRateMoney = (TextView) findViewById(R.id.pre_RuleRate_Money);


    }

    @Override
    public void initEvents() {
    }

    @Override
    public void confirmClick(View view) {

    }
}
