/*
 * Validates the rider's name and phone number before handing them back to the caller. Blank input
 * in both fields passes unchecked.
 */
package com.pelratix.YCNetCarPassenger.controller.callcar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.base.BaseTitleActivity;
import com.pelratix.YCNetCarPassenger.controller.personcentre.utils.StringUtils;
import com.pelratix.YCNetCarPassenger.utils.ToastUtils;

/**
 * 替他人叫车: 输入乘车人姓名和手机号, 结果码2带回 name, number (都为空表示本人乘车)
 */
public class CallcarSomebodyActivity extends BaseTitleActivity {
    private EditText name, number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.callcar_somebody);
        initHead("换乘车人", true, "确定");
        initViews();
        initEvents();
    }

    @Override
    public void initViews() {
        name = (EditText) findViewById(R.id.callcar_somebody_name);
        number = (EditText) findViewById(R.id.callcar_somebody_number);
    }

    @Override
    public void initEvents() {
    }

    @Override
    public void confirmClick(View view) {
        String n = name.getText().toString().trim();
        String p = number.getText().toString().trim();
        // Both empty passes. Otherwise a name is required and the number must pass
        // StringUtils.isPhoneNumberValid, so a number with no name is always rejected.
        if (!(n.isEmpty() && p.isEmpty()) && (TextUtils.isEmpty(n) || !StringUtils.isPhoneNumberValid(p))) {
            ToastUtils.showTaost(this, "请输入乘车人姓名和正确的手机号");
            return;
        }
        Intent intent = new Intent();
        // Both values are returned trimmed, so surrounding spaces never reach the caller.
        intent.putExtra("name", n);
        intent.putExtra("number", p);
        setResult(2, intent);
        finish();
    }
}
