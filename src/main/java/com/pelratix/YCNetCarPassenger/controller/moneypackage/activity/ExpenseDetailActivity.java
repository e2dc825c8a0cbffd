/*
 * Loads one wallet cash record and fills the detail screen with it. onCreate takes logCashRcrdId
 * from the launching intent, binds the views, then initData posts the request. The callback parses
 * the same response twice with Gson, first as CodeData to check the code and then as
 * MoneyPackExpenseBean for the fields it displays.
 */
package com.pelratix.YCNetCarPassenger.controller.moneypackage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.base.BaseTitleActivity;
import com.pelratix.YCNetCarPassenger.bean.CodeData;
import com.pelratix.YCNetCarPassenger.bean.MoneyPackExpenseBean;
import com.pelratix.YCNetCarPassenger.utils.HttpUtil;
import com.pelratix.YCNetCarPassenger.utils.TLog;

/**
 * 钱包消费明细
 */
public class ExpenseDetailActivity extends BaseTitleActivity {
    /**
     * Id of the cash record passed in by the caller; it is the only record-specific request field.
     */
    private String logCashRcrdId;
    private ImageView ivExpensePay;
    private TextView tvExpensePay;
    private TextView tvExpenseTime;
    private TextView tvExpenseMoney;
    private TextView tvExpensePayAccount;
    private TextView tvExpenseTransNum;
    private TextView tvExpenseGatheringAccount;
    private String casherNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moneypack_expense_detail);
        initHead("消费明细", false, "");

        Intent intent = getIntent();
        logCashRcrdId = intent.getStringExtra("logCashRcrdId");
        // initViews runs before initData because the response callback writes into the views it
        // binds.
        initViews();
        initData();
        initEvents();
    }

    @Override
    public void initViews() {
        ivExpensePay = (ImageView) findViewById(R.id.iv_expense_pay);
        tvExpensePay = (TextView) findViewById(R.id.tv_expense_pay);
        tvExpenseTime = (TextView) findViewById(R.id.tv_expense_time);
        tvExpenseMoney = (TextView) findViewById(R.id.tv_expense_money);
        tvExpensePayAccount = (TextView) findViewById(R.id.tv_expense_pay_account);
        tvExpenseTransNum = (TextView) findViewById(R.id.tv_expense_transNum);
        tvExpenseGatheringAccount = (TextView) findViewById(R.id.tv_expense_gathering_account);
    }
    /**
     * 获取数据
     */
    private void initData() {
        RequestParams params = new RequestParams();

        params.put("logCashRcrdId", logCashRcrdId);
        params.put("method", "cash.getPassCashDetails");
        params.put("appKey", "android");
        params.put("v", "1.0");

        HttpUtil.post("http://api.service.example:8888", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                TLog.e("消费明细      \t    " + content);
                Gson gson = new Gson();
                // The first parse reads only the code; the full bean is parsed only on "0000", and
                // any other code leaves the screen untouched.
                CodeData codeData = gson.fromJson(content, CodeData.class);
                if (codeData.getCode().equals("0000")) {
                    MoneyPackExpenseBean expenseBean = new Gson().fromJson(content, MoneyPackExpenseBean.class);
                    MoneyPackExpenseBean.ResponseBean responseBean = expenseBean.getResponse();
                    /*
                    *以下是赋值
                    */

                    if (responseBean != null) {
                        String transNum = responseBean.getTransNum();//流水号
                        String cashTime = responseBean.getCashTime();//时间
                        String payCasherId = responseBean.getPayCasherId();//支付账号
                        int payMethod = responseBean.getPayMethod();//支付方式
                        double payNum = responseBean.getPayNum();//支付金额
                        String recvCasherId = responseBean.getRecvCasherId();//收款账号
                        // payMethod 0 to 2 set both a label and an icon, 3 and 4 set only a label,
                        // and any other value leaves the label empty and sets no icon.
                        String payType="";
                        if(payMethod==0){
                            payType="余额";
                            ivExpensePay.setBackgroundResource(R.drawable.yuepay);
                        }else if (payMethod==1){
                            payType="支付宝";
                            ivExpensePay.setBackgroundResource(R.drawable.zfbpay);
                        }else if(payMethod==2){
                            payType="微信";
                            ivExpensePay.setBackgroundResource(R.drawable.wxpay);
                        }else if(payMethod==3){
                            payType="银联";
                        }else if(payMethod==4){
                            payType="现金";
                        }

                        tvExpensePay.setText(payType);
                        tvExpenseTime.setText(cashTime);
                        // payNum is a double, so 12.5 shows as "12.5元" and 10 shows as "10.0元".
                        tvExpenseMoney.setText(payNum + "元");
                        tvExpensePayAccount.setText(payCasherId);
                        tvExpenseTransNum.setText(transNum);
                        tvExpenseGatheringAccount.setText(recvCasherId);
                    }
                }
            }

            // Network failures are ignored, leaving the screen in its default state.
            @Override
            public void onFailure(Throwable error) {
            }
        });
    }
    @Override
    public void initEvents() {

    }

    @Override
    public void confirmClick(View view) {

    }
}
