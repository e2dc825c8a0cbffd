/*
 * Collects a note for the driver and hands it back to the caller when the title bar button is
 * pressed.
 */
package com.pelratix.YCNetCarPassenger.controller.callcar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.base.BaseTitleActivity;

/**
 * 给司机留言, 结果码4带回 comment
 */
public class CallcarMsgActivity extends BaseTitleActivity {
    private EditText msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.callcar_msg);
        initHead("留言", true, "确定");
        // initViews runs after setContentView, so the edit text can be found.
        initViews();
        initEvents();
    }

    @Override
    public void initViews() {
        msg = (EditText) findViewById(R.id.callcar_msg_et);
    }

    @Override
    public void initEvents() {
    }

    @Override
    public void confirmClick(View view) {
        Intent intent = new Intent();
        // The text is trimmed, so input that is only whitespace comes back as an empty comment.
        intent.putExtra("comment", msg.getText().toString().trim());
        setResult(4, intent);
        // Finishing right after setResult delivers the comment to the caller's onActivityResult.
        finish();
    }
}
