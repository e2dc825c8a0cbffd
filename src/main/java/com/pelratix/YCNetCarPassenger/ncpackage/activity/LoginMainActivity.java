/*
 * Runs the passenger sign-in screen. A phone number gets an SMS code through a signed request, and
 * then the number and code are posted to log in. On launch, a background check skips straight to
 * the car-calling screen when the config preferences already hold both a passId and a token. A
 * successful login saves the ids, starts the push service and pushes a signed logon message;
 * initSuccress then fetches the profile, and only its success opens the main screen. Every request
 * is built twice: once in a map that ApiUtils.sign signs, and once in RequestParams that is sent
 * with the signature added.
 */
package com.pelratix.YCNetCarPassenger.ncpackage.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.base.BaseApplication;
import com.pelratix.YCNetCarPassenger.bean.LoginBean;
import com.pelratix.YCNetCarPassenger.bean.LoginInvalid;
import com.pelratix.YCNetCarPassenger.bean.LoginSuccess;
import com.pelratix.YCNetCarPassenger.bean.LoginSuccessBean;
import com.pelratix.YCNetCarPassenger.bean.ScuccessCodeBean;
import com.pelratix.YCNetCarPassenger.bean.UserInfo;
import com.pelratix.YCNetCarPassenger.controller.callcar.activity.CallcarMainActivity;
import com.pelratix.YCNetCarPassenger.controller.personcentre.utils.StringUtils;
import com.pelratix.YCNetCarPassenger.manager.UserManager;
import com.pelratix.YCNetCarPassenger.ncpackage.hyutils.DialogUtils;
import com.pelratix.YCNetCarPassenger.ncpackage.hyutils.SharedPreferencesUtils;
import com.pelratix.YCNetCarPassenger.push.PushManager;
import com.pelratix.YCNetCarPassenger.push.PushService;
import com.pelratix.YCNetCarPassenger.utils.ACache;
import com.pelratix.YCNetCarPassenger.utils.ApiUtils;
import com.pelratix.YCNetCarPassenger.utils.GetUUID;
import com.pelratix.YCNetCarPassenger.utils.HttpUtil;
import com.pelratix.YCNetCarPassenger.utils.SPUtil;
import com.pelratix.YCNetCarPassenger.utils.ToastUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as its own click listener, so onClick routes the get-code view and the login button by view
 * id.
 */
public class LoginMainActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText phone_textview, verif_code_textview;
    /**
     * Token from the latest login response; it is set in the login handler and again in
     * initSuccress, and the profile handler reads it when its reply arrives.
     */
    private String tokenId;
    /**
     * Last sub-error message from a failed login; a failure reply with no sub-errors shows
     * whatever value was stored before.
     */
    private String message;
    /**
     * Created lazily inside the response handlers and reused for writes to the config file.
     */
    private SharedPreferences sp;
    /**
     * Countdown that locks the get-code view; it is created in onCreate so it exists before any
     * click can start it.
     */
    private TimeCount timeCount;
    private TextView textViewTime;
    private ProgressBar progressBar;
    /**
     * Used to copy the passId and token into the separate Login store as well.
     */
    private SPUtil spUtil = new SPUtil();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Read only for the log line below; the fallback text appears in the log when no passId
        // has been stored.
        String passId = this.getSharedPreferences("config", MODE_PRIVATE).getString("passId", "aaa");
        Log.e("sssssssssss", passId + "");
        // Sixty seconds in total with one tick per second, driving the text shown on the get-code
        // view.
        timeCount = new TimeCount(60000, 1000);
        // Auto-login check: both passId and tocken must be non-empty, which happens only after a
        // login stored them; then the main screen opens and this one closes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
                String passId = sp.getString("passId", "");
                String tocken = sp.getString("tocken", "");
                if (!TextUtils.isEmpty(passId) && !TextUtils.isEmpty(tocken)) {
                    startActivity(new Intent(LoginMainActivity.this, CallcarMainActivity.class));
                    finish();
                }
            }
        }).start();
    }


    /**
     * Looks up the views and attaches listeners; it is called from onStart, so it runs before any
     * click and again each time the activity becomes visible.
     */
    private void initView() {
        progressBar = (ProgressBar) findViewById(R.id.pb);
        // Stays hidden until a login request is sent.
        progressBar.setVisibility(View.GONE);
        phone_textview = (EditText) findViewById(R.id.phone_textview);
        textViewTime = (TextView) findViewById(R.id.getkey_button);
        verif_code_textview = (EditText) findViewById(R.id.verif_code_textview);
        Button login_button = (Button) findViewById(R.id.login_button);
        login_button.setOnClickListener(this);
        textViewTime.setOnClickListener(this);
    }

    /**
     * Stores the marker value on the first run, while the key is still empty; later runs find it
     * already set.
     */
    private void check() {
        String key = SharedPreferencesUtils.getString(this, "key", "");
        if (TextUtils.isEmpty(key)) {
            SharedPreferencesUtils.saveString(this, "key", "key");
        } else if (key.equals("key")) {
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.getkey_button:
                gainSecurityCode();
                break;
            case R.id.login_button:
                login();
                break;
            default:
                break;
        }

    }

    /**
     * Validates input before sending: the number needs at least 11 characters and must pass
     * StringUtils.isPhoneNumberValid, and the code needs at least 6 characters.
     */
    private void login() {
        String verif_code = verif_code_textview.getText().toString().trim();
        String phone_no = phone_textview.getText().toString().trim();
        // The single | evaluates both checks every time; either one failing shows the number
        // toast, so a 10-digit number fails on length alone.
        if (phone_no.length() < 11 | !(StringUtils.isPhoneNumberValid(phone_no))) {
            ToastUtils.showTaost(this, "号码不满足要求");
        } else if (verif_code.isEmpty() | verif_code.length() < 6) {
            ToastUtils.showTaost(this, "验证码为空或不满足要求");
        } else {
            // The spinner appears once the request is queued; the handlers hide it on a network
            // failure or after the profile loads.
            initLoading(phone_no, verif_code);
            progressBar.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Views are bound here rather than in onCreate, so initView must stay ahead of anything that
     * touches progressBar or the text fields.
     */
    @Override
    protected void onStart() {
        super.onStart();
        initView();
        check();
    }

    /**
     * 登录
     */
    protected void initLoading(final String phone_no, final String verif_code) {
        // The device id is both sent and signed along with the login fields.
        String deviceId = GetUUID.getUDID(this);
        // The map and RequestParams must carry the same fields, because only the map is signed and
        // the signature is then attached to the params.
        final HashMap<String, String> map = new HashMap<String, String>();//请求参数通过map存放，然后进行签名
        String version = "1.0";
        String appKey = "android";
        String messageFormat = "json";
        String method = "passager.logon";
        String loginMobile = phone_no;
        String code = verif_code;
        map.put("method", method);
        map.put("loginMobile", loginMobile);
        map.put("code", code);
        map.put("appKey", appKey);
        map.put("v", version);
        map.put("deviceId", deviceId);
        map.put("messageFormat", messageFormat);
        RequestParams params = new RequestParams();//请求参数存入RequestParams
        params.put("method", method);
        params.put("loginMobile", loginMobile);
        params.put("code", code);
        params.put("appKey", appKey);
        params.put("v", version);
        params.put("deviceId", deviceId);
        params.put("messageFormat", messageFormat);

        // The sign field is added after signing, so it is not part of its own input.
        String sign = ApiUtils.sign(map, "YOUR_SIGN_SECRET");//对map进行sign签名
        params.put("sign", sign);
        Log.i("testss", "登录返回111----------------");
        HttpUtil.post("http://api.netcar.example:8888", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                Log.i("testss", "登录返回----------------" + content);
                // Parsed into LoginBean only to read the code; "0000" counts as success, and any
                // other code goes to initErrors.
                LoginBean bean = new Gson().fromJson(content, LoginBean.class);
                String code = bean.getCode();
                if (code.equals("0000")) {
                    LoginSuccess loginSuccess = new Gson().fromJson(content, LoginSuccess.class);
                    loginSuccess.getMsg();
                    LoginSuccess.ResponseBean response = loginSuccess.getResponse();
                    final String passId = response.getPassId();
                    // The passId is kept in three places: ACache, the config preferences, and the
                    // Login store via SPUtil.
                    ACache aCache = ACache.get(BaseApplication.getAppContext());
                    aCache.put("passId", passId);
                    tokenId = response.getTokenId();
                    final String phoneNumber = response.getLoginMobile();
                    if (sp == null) {
                        sp = getSharedPreferences("config", MODE_PRIVATE);
                    }
                    startService(new Intent(LoginMainActivity.this, PushService.class));
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putString("tocken", tokenId);
                    edit.putString("phoneNumber", phoneNumber);
                    edit.putString("passId", passId);
                    // commit writes synchronously, so the auto-login check in onCreate finds these
                    // values on the next launch.
                    edit.commit();
                    spUtil.put(BaseApplication.getAppContext(), "Login", "passId", passId);
                    spUtil.put(BaseApplication.getAppContext(), "Login", "tocken", tokenId);
                    PushManager.getInstance().Connect();
                    // Second signed payload, this one for the push channel: the signature over
                    // these seven fields is embedded in a hand-built JSON string instead of being
                    // sent as form params.
                    HashMap<String, String> map = new HashMap<String, String>();//请求参数通过map存放，然后进行签名
                    map.put("loginMobile", phoneNumber);
                    map.put("appKey", "android");
                    map.put("messageFormat", "json");
                    map.put("userType", "2");
                    map.put("tokenId", tokenId);
                    map.put("icu", "0");
                    map.put("version", "1.0");
                    String sign = ApiUtils.sign(map, "YOUR_SIGN_SECRET");
                    // The version value comes from concatenating the double 1.0, which yields the
                    // text 1.0 and so matches the "1.0" in the signed map.
                    String logonMsg = " {\"loginMobile\":\"" + phoneNumber + "\",\"appKey\":\"" + "android" +
                            "\",\"messageFormat\":\"" + "json" + "\",\"userType\":\"2\",\"sign\":\"" + sign + "\""
                            + ",\"tokenId\":\"" + tokenId + "\",\"icu\":\"0\",\"version\":\"" + 1.0 + "\"}";
                    // Message type 256 is passed to PushManager.sendMsg with the JSON as its body.
                    int msgType = 256;
                    // The push logon and the JPush alias are set only when the response carried a
                    // non-empty login mobile.
                    if (phoneNumber != null && !phoneNumber.equals("")) {
                        PushManager.getInstance().sendMsg(msgType, 0, logonMsg);
                        Set<String> tags = new HashSet<>();
                        tags.add("0");
                        Log.e("tagsss", response.getPassId());
                        // Registers the passId as this device's JPush alias; the outcome arrives
                        // in mAliasCallback.
                        JPushInterface.setAliasAndTags(LoginMainActivity.this, response.getPassId(), null, mAliasCallback);
                    }

                    // The profile fetch reuses the same response body, so initSuccress takes its
                    // non-empty branch from here.
                    initSuccress(content);


                } else {
                    initErrors(content);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // A transport failure hides the spinner so the user can try again.
                error.printStackTrace();
                ToastUtils.showTaost(LoginMainActivity.this, "登录失败");
                progressBar.setVisibility(View.GONE);
            }

            // Keeps only the last sub-error message, so with two sub-errors only the second one
            // appears in the dialog.
            private void initErrors(final String content) {
                //错误信息处理
                LoginInvalid loginInvalid = new Gson().fromJson(content, LoginInvalid.class);
                List<LoginInvalid.SubErrorsBean> sub_errors = loginInvalid.getSub_errors();
                for (LoginInvalid.SubErrorsBean subErrorsBean : sub_errors) {
                    message = subErrorsBean.getMessage();
                }

                DialogUtils.showMessage(LoginMainActivity.this, message);
            }

        });
    }


    /**
     * 个人信息获取
     */
    private void initSuccress(final String content) {

        // The ids come from the passed response when there is one, otherwise from the config
        // preferences saved by an earlier login.
        SharedPreferences sps = getSharedPreferences("config", MODE_PRIVATE);
        String passId;
        String phoneNumber;
        if (!TextUtils.isEmpty(content)) {
            LoginSuccess loginSuccess = new Gson().fromJson(content, LoginSuccess.class);
            LoginSuccess.ResponseBean response = loginSuccess.getResponse();
            passId = response.getPassId();
            tokenId = response.getTokenId();
            phoneNumber = response.getLoginMobile();
        } else {
            passId = sps.getString("passId", "");
            tokenId = sps.getString("tocken", "");
            phoneNumber = sps.getString("phoneNumber", "");
        }


        // Signed the same way as the login: identical fields go in the map and the params, and
        // sign is appended to the params only.
        HashMap<String, String> map = new HashMap<String, String>();//请求参数通过map存放，然后进行签名
        String appKey = "android";
        String messageFormat = "json";
        String method = "passager.showPassInfo";
        map.put("method", method);
        map.put("appKey", appKey);
        map.put("v", "1.0");
        map.put("tokenId", tokenId);
        map.put("messageFormat", messageFormat);
        map.put("passId", passId);

        RequestParams params = new RequestParams();//请求参数存入RequestParams
        params.put("method", method);
        params.put("appKey", appKey);
        params.put("v", "1.0");
        params.put("tokenId", tokenId);
        params.put("messageFormat", messageFormat);
        params.put("passId", passId);

        String sign = ApiUtils.sign(map, "YOUR_SIGN_SECRET");
        params.put("sign", sign);

        // Final copies let the anonymous handler read values that were assigned in either branch.
        final String phoneNumberCopy = phoneNumber;
        final String passIdCopy = passId;

        HttpUtil.post("http://api.netcar.example:8888", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String data) {
                Log.i("testss", "个人信息展示----------------" + data);
                LoginSuccessBean bean = new Gson().fromJson(data, LoginSuccessBean.class);
                String code = bean.getCode();
                // Only code "0000" completes the login; any other code is not handled here.
                if (code.equals("0000")) {

                    UserInfo userInfo = new Gson().fromJson(data, UserInfo.class);
                    userInfo.setTokenId(tokenId);
                    // UserManager receives the raw reply plus the token, and the profile it then
                    // holds is logged below.
                    UserManager.getInstance().getUserString(data, tokenId);
                    userInfo.getResponse();

                    if (sp == null) {
                        sp = getSharedPreferences("config", MODE_PRIVATE);
                    }
                    // Rewrites the same three config keys with the ids used for this profile
                    // request.
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putString("tocken", tokenId);
                    edit.putString("phoneNumber", phoneNumberCopy);
                    edit.putString("passId", passIdCopy);
                    edit.commit();
                    Log.e("获取个人展示信息", "=  " + UserManager.getInstance().getUserInfo().toString());
                    ToastUtils.showTaost(LoginMainActivity.this, "登录成功");
                    // For a manual login, this is where CallcarMainActivity opens and the login
                    // screen finishes.
                    startActivity(new Intent(LoginMainActivity.this, CallcarMainActivity.class));
                    progressBar.setVisibility(View.GONE);
                    finish();
                }

            }

            @Override
            public void onFailure(Throwable error) {
                ToastUtils.showTaost(LoginMainActivity.this, "登录失败");
                error.printStackTrace();
            }
        });
    }


    /**
     * 获取验证码
     */
    protected void gainSecurityCode() {
        // An 11-digit pattern: a 1, then 3, 5, 7 or 8, then nine digits. For example, 13812345678
        // passes and 12812345678 fails on its second digit.
        String pattern = "[1][3578]\\d{9}";
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(phone_textview.getText().toString().trim());
        if (m.matches()) {
            // The countdown starts before the request is sent, so the view stays locked for the
            // full minute whether or not the code arrives.
            timeCount.start();
            final String phone_no = phone_textview.getText().toString().trim();
            String version = "1.0";
            String appKey = "android";
            String messageFormat = "json";
            String method = "common.getCodeByPhone";
            final HashMap<String, String> map = new HashMap<String, String>();//请求参数通过map存放，然后进行签名
            map.put("method", method);
            map.put("v", version);
            map.put("messageFormat", messageFormat);
            map.put("appKey", appKey);
            map.put("loginMobile", phone_no);

            RequestParams params = new RequestParams();//请求参数存入RequestParams

            params.put("method", method);
            params.put("v", version);
            params.put("messageFormat", messageFormat);
            params.put("appKey", appKey);
            params.put("loginMobile", phone_no);

            String sign = ApiUtils.sign(map, "YOUR_SIGN_SECRET");//对map进行sign签名
            params.put("sign", sign);

            HttpUtil.post("http://api.netcar.example:8888", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    Log.i("test", "发送验证码info--------------------" + content);
                    ScuccessCodeBean bean = new Gson().fromJson(content, ScuccessCodeBean.class);
                    // Any reply other than "0000" shows one alert for each sub-error message.
                    if (bean.getCode().equals("0000")) {
                        Toast.makeText(LoginMainActivity.this, "发送验证码成功", Toast.LENGTH_SHORT).show();

                    } else {
                        LoginInvalid loginInvalid = new Gson().fromJson(content, LoginInvalid.class);
                        List<LoginInvalid.SubErrorsBean> sub_errors = loginInvalid.getSub_errors();
                        String mess = null;
                        for (LoginInvalid.SubErrorsBean subErrorsBean : sub_errors) {
                            mess = subErrorsBean.getMessage();
                            DialogUtils.ShowAlert(LoginMainActivity.this, "发送验证码失败", mess);
                        }
                    }


                }

                @Override
                public void onFailure(Throwable error) {
                    error.printStackTrace();
                    // A transport failure gets its own alert, separate from the server's error
                    // replies.
                    DialogUtils.ShowAlert(LoginMainActivity.this, "提示", "发送验证码失败，网络超时");
                }
            });
        } else {
            ToastUtils.showTaost(this, "您输入的手机号有误，请重新输入");
        }

    }

    //获取验证码按钮的倒计时
    class TimeCount extends CountDownTimer {
        /**
         * Each tick disables the get-code view and shows the whole seconds left; the end
         * re-enables it with retry text.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            textViewTime.setEnabled(true);
            textViewTime.setText("重新获取");
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            textViewTime.setEnabled(false);
            // Integer division truncates, so 59500 ms left is shown as 59.
            textViewTime.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    /**
     * 返回监听
     */
    private long exitTime;

    /**
     * Back is consumed here and routed to exit, returning false without passing the event to
     * super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void exit() {
        // exitTime starts at 0, so the first press always shows the toast; a second press within
        // 2000 ms ends the process.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序",
                    Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            System.exit(0);
            finish();
        }
    }

    /**
     * Receives the outcome of the alias registration and logs each result code it gets; the switch
     * sorts 0 and 6002 apart from the other codes.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            Log.e("tagsss", code + "");
            switch (code) {
                case 0:
                    Log.e("tagsss", code + "");
                    break;
                case 6002:
                    Log.e("tagsss", code + "");
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
                    break;
            }
        }
    };

}
