/*
 * Reuses the wallet top-up screen to pay for an order. After the parent builds its views, it
 * retitles the page, takes the order id and the total from the launching intent, and locks the
 * amount field.
 */
package com.pelratix.YCNetCarPassenger.ncpackage.activity;

import com.pelratix.YCNetCarPassenger.controller.moneypackage.activity.TopUpMoneyActivity;

/**
 * 包车订单支付: 金额和订单号来自订单详情, 微信或支付宝付款同钱包充值
 */
public class TeamActivity extends TopUpMoneyActivity {

    @Override
    public void initViews() {
        super.initViews();
        initHead("订单支付", false, "");
        orderId = getIntent().getStringExtra("orderId");
        moneyEt.setText(getIntent().getStringExtra("totalmoney"));
        // The field is disabled so the payer cannot change the amount that is sent with orderId.
        moneyEt.setEnabled(false);
    }
}
