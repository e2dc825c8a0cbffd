/*
 * Lets the user bind an email address in four steps: type an address, request a verification code
 * sent to it, enter a code of at least six characters, and submit. The email field's watcher keeps
 * the static emailNum in step with the text. It enables the code button only for addresses
 * StringUtils accepts and only while TimeEmailButton's countdown is at 1 or below. Both server
 * calls send passId and tokenId from the "config" preferences loaded in onCreate, plus a signature
 * over a parallel map of the same values. On a successful bind the address is posted on the shared
 * Otto bus and saved to preferences before the screen closes.
 */
package com.pelratix.YCNetCarPassenger.controller.personcentre.activity;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.base.BaseTitleActivity;
import com.pelratix.YCNetCarPassenger.bean.CodeData;
import com.pelratix.YCNetCarPassenger.controller.personcentre.utils.StringUtils;
import com.pelratix.YCNetCarPassenger.controller.personcentre.utils.TimeButton;
import com.pelratix.YCNetCarPassenger.controller.personcentre.utils.TimeEmailButton;
import com.pelratix.YCNetCarPassenger.utils.ApiUtils;
import com.pelratix.YCNetCarPassenger.utils.HttpUtil;
import com.pelratix.YCNetCarPassenger.utils.ToastUtils;

import java.util.HashMap;

/**
 * 绑定邮箱界面
 */
public class BindMailboxActivity extends BaseTitleActivity implements View.OnClickListener, SMSReceiver.ISMSListener {

    /**
     * Countdown button: initEvents sets its texts and period, and its own onDestroy is called when
     * the activity ends.
     */
    private TimeEmailButton mailBtton;//该按钮在xml里面自定义
    private EditText mailEdit;
    private EditText authCodeEd;//验证码输入框
    private Button nextBt;
    private ProgressBar bindMailBoxPb;//进度条
    private SMSReceiver mReceiver;
    private SharedPreferences sp;
    private String passId;
    private String tokenId;
    /**
     * Static, so it outlives this activity; it is rewritten on every edit and read by both
     * requests instead of the field, and stays null until the first edit, while the code button is
     * still disabled.
     */
    public static String emailNum;
    /**
     * Created while the activity is built on the main thread, so the delayed bind callback can
     * touch views.
     */
    Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_bind_mailbox);
        //注册广播
        mReceiver = new SMSReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(mReceiver, filter);

        String title = getIntent().getStringExtra("BindMailbox");
        initHead(title, false, "");
        initViews();//初始化控件
        initEvents();
        // Starts disabled; only MyEditWatcher turns it on, once the address matches the email
        // pattern.
        mailBtton.setEnabled(false);//设置按钮不可用
        if (sp == null) {
            sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        //获取保存在预设文件里面的 passID 、 tokenID用于网络请求的参数
        passId = sp.getString("passId", "");
        // Missing keys fall back to empty strings, which are then sent as-is in both requests.
        tokenId = sp.getString("tocken", "");
    }

    @Override
    public void confirmClick(View v) {
    }

    @Override
    public void initViews() {
        mailBtton = (TimeEmailButton) findViewById(R.id.mailbox_bt);
        mailEdit = (EditText) findViewById(R.id.mailbox_et);
        authCodeEd = (EditText) findViewById(R.id.auth_code_ed);
        mailEdit.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        nextBt = (Button) findViewById(R.id.next_bt);
        bindMailBoxPb = (ProgressBar) findViewById(R.id.bind_mailbox_pb);
    }

    @Override
    public void initEvents() {
        // The period is in milliseconds: 60 * 1000 = 60000, one minute before another code can be
        // requested.
        mailBtton.setTextAfter("秒可重发").setTextBefore("获取验证码").setLenght(60 * 1000);
        mailEdit.addTextChangedListener(new MyEditWatcher());
        nextBt.setOnClickListener(this);
        mailBtton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // TimeButton.time is static and survives this activity, so it is zeroed before leaving.
        TimeButton.time = 0;
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //点击获取验证码按钮
            case R.id.mailbox_bt:
                changeMailBoxCode();
                break;
            //点击下一步按钮
            case R.id.next_bt:
                //1. 在这里设置验证码框的文字匹配
                String authCode = authCodeEd.getText().toString().trim();
                String mailNum = mailEdit.getText().toString().trim();
                // The non-short-circuit | runs matchEmail even on an empty address; either failure
                // shows the same toast.
                if (mailNum.isEmpty() | (StringUtils.matchEmail(mailNum) == false)) {
                    ToastUtils.showTaost(v.getContext(), "邮箱为空或不满足要求");
                } else if (authCode.isEmpty() | authCode.length() < 6) {
                    ToastUtils.showTaost(v.getContext(), "验证码为空或不满足要求");
                } else {
                    //完成验证码验证
                    //2. 完成网络请求
                    bindMailBoxPb.setVisibility(View.VISIBLE);
                    // The bind request starts after a fixed 2000 ms delay while the bar is shown;
                    // the bar is hidden as soon as the asynchronous post is queued, not when its
                    // reply arrives.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            confirmChangeMail();
                            bindMailBoxPb.setVisibility(View.GONE);
                        }
                    }, 2000);
                }
        }
    }

    //确认邮箱接口
    //参数： sign、passId、email、code、tokenId
    private void confirmChangeMail() {
        // The code is re-read at send time, so edits made during the delay are included; the
        // address comes from the static emailNum, not the field.
        String authCodeStr = authCodeEd.getText().toString().trim();
        // param mirrors every value put into params except sign, and ApiUtils.sign computes the
        // signature from this map, so the two must be changed together.
        HashMap<String, String> param = new HashMap<>();
        param.put("method", "passager.getEmailVerifyByCode");
        param.put("messageFormat", "json");
        param.put("appKey", "android");
        param.put("v", "1.0");
        //邮箱绑定 参数 email
        param.put("email", emailNum);
        param.put("passId",passId);
        //验证码
        param.put("code", authCodeStr);
        param.put("tokenId", tokenId);
        RequestParams params = new RequestParams();
        params.put("method", "passager.getEmailVerifyByCode");
        params.put("messageFormat", "json");
        params.put("appKey", "android");
        params.put("v", "1.0");

        params.put("email", emailNum);
        params.put("passId", passId);
        params.put("code", authCodeStr);
        params.put("tokenId", tokenId);
        params.put("sign", ApiUtils.sign(param, "YOUR_APP_SECRET"));

        HttpUtil.post("http://api.service.example:8888", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                Gson gson = new Gson();
                CodeData codeDate = gson.fromJson(s, CodeData.class);
                // Only the code "0000" counts as success; any other code shows a failure toast and
                // leaves the screen open.
                if (codeDate.getCode().equals("0000")) {
                    // Subscribers on the process-wide bus from BusFactory receive the new address
                    // as a String event.
                    BusFactory.getInstance().post(emailNum);
                    codeDate.getMsg();
                    Toast.makeText(getApplicationContext(), "绑定成功", Toast.LENGTH_SHORT).show();
                    // commit writes synchronously, so the address is stored before finish closes
                    // the screen.
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("email", emailNum);
                    editor.commit();
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "更换失败，请重试!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                Toast.makeText(getApplicationContext(), "网络错误，请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //发送邮件验证码
    //请求参数 sign、tokenId、email
    private void changeMailBoxCode() {
        // Uses the same signing scheme as confirmChangeMail, but only the fixed fields, email and
        // tokenId are signed and sent; passId is not included.
        HashMap<String, String> param = new HashMap<>();
        param.put("method", "passager.sendEmail");
        param.put("messageFormat", "json");
        param.put("appKey", "android");
        param.put("v", "1.0");
        param.put("email", emailNum);
        param.put("tokenId", tokenId);


        RequestParams params = new RequestParams();
               // 2. 请求的参数
        params.put("method", "passager.sendEmail");
        params.put("messageFormat", "json");
        params.put("appKey", "android");
        params.put("v", "1.0");
        params.put("email", emailNum);
        params.put("tokenId", tokenId);

        params.put("sign", ApiUtils.sign(param, "YOUR_APP_SECRET"));

        // 3. 执行POST请求
        HttpUtil.post("http://api.service.example:8888", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                Gson gson = new Gson();
                CodeData codeData = gson.fromJson(s, CodeData.class);
                if (codeData.getCode().equals("0000")) {
                    codeData.getMsg();
                    Toast.makeText(getApplicationContext(), "发送成功，请查收", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "发送失败，请重试!", Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(Throwable e) {
                Toast.makeText(getApplicationContext(), "网络错误，请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 广播接收验证码
     *
     * @param code
     */
    @Override
    public void onSmsReceive(String code) {
        // Fills the code field directly with whatever SMSReceiver extracted, so the user can press
        // next without typing.
        Toast.makeText(this, "验证码为：" + code, Toast.LENGTH_SHORT).show();
        authCodeEd.setText(code);

    }

    /**
     * 注销广播接收者，销毁计时按钮
     */
    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate; the countdown button gets its own onDestroy
        // before the activity is torn down.
        unregisterReceiver(mReceiver);
        mailBtton.onDestroy();
        super.onDestroy();
    }

    /**
     * 检测输入获取验证码
     */
    private class MyEditWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The raw text is stored untrimmed, so requests send it exactly as typed, whereas the
            // next-button check trims it.
            emailNum = s.toString();
            //将输入的邮箱传递给Button
            mailBtton.setInput(emailNum);
            //判断当前邮箱输入是否符合格式
            if (StringUtils.matchEmail(emailNum)) {
                //控制获取验证码按钮可用性（两次获取间隔,剩余时间）
                if (TimeEmailButton.time <= 1) {
                    mailBtton.setEnabled(true);
                }
            } else {
                mailBtton.setEnabled(false);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
