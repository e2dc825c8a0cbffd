/*
 * Drives phone-number login in a full-screen popup. The code button is enabled once the typed
 * number is 11 characters and valid; it requests an SMS code through common.getCodeByPhone, and
 * the login button submits number and code to passager.logon. Each request is built twice: a map
 * that ApiUtils.sign signs, and RequestParams with the same fields plus that signature, posted to
 * one endpoint. A successful logon stores the token, passId and number, starts PushService,
 * connects PushManager, sends a push login message and sets the push alias. initSuccress then
 * fetches passager.showPassInfo, saves cashrNum and closes the popup. showLoginPopupWindow sets
 * the fields every later handler uses, so it must run first.
 */
package com.pelratix.YCNetCarPassenger.controller.personcentre.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.pelratix.YCNetCarPassenger.bean.SecurityCodeData;
import com.pelratix.YCNetCarPassenger.bean.UserInfo;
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

/**
 * @Description 登录popupwindow
 */
public class LoginPopup extends Activity {
    /**
     * Replaced by each call to showLoginPopupWindow; the close button and a successful profile
     * fetch dismiss it.
     */
    private PopupWindow loginPopupWindow;
    private TimeButton timeButton;
    /**
     * Static, so the code field of the popup shown last can be reached outside this instance; each
     * new popup replaces it.
     */
    public static EditText verifyNumber;
    private TextView statusTv;
    private ProgressBar loginPb;
    private EditText phoneNumber;
    /**
     * Holds the last sub-error message from a rejected logon, which initErrors then puts into
     * statusTv.
     */
    private String message;
    private SharedPreferences sp;
    /**
     * Set from the logon response and set again from the same body in initSuccress, so both
     * requests and stores use the same token.
     */
    private String tokenId;
    private SPUtil spUtil = new SPUtil();


    /**
     * @Description 显示登录popupwindow
     */
    public void showLoginPopupWindow(View v) {
        // 加载登录布局
        View view = View.inflate(v.getContext(), R.layout.view_log_in_popup,
                null);
        timeButton = (TimeButton) view.findViewById(R.id.login_time_button);
        statusTv = (TextView) view.findViewById(R.id.login_state_tv);
        // Stays disabled until MyTextWatcher sees a valid 11-character number.
        timeButton.setEnabled(false);
        // 实例化
        loginPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);
        loginPopupWindow.setOutsideTouchable(true);
        loginPopupWindow.setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        loginPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        // Runs after the window is shown; timeButton and statusTv are already found above, and
        // showView finds the remaining views and wires every listener.
        showView(view);

    }

    /**
     * @Description 初始化view
     */
    private void showView(View view) {
        loginPb = (ProgressBar) view.findViewById(R.id.login_pb);
        LinearLayout closePopup = (LinearLayout) view
                .findViewById(R.id.close_ll);

        phoneNumber = (EditText) view.findViewById(R.id.pop_phone_number_ed);
        verifyNumber = (EditText) view.findViewById(R.id.verify_number_ed);
        Button loginBt = (Button) view.findViewById(R.id.log_in_bt);

        closePopup.setOnClickListener(popupClickListener);
        // Gives the button its labels before and after the countdown, and passes setLenght 60 *
        // 1000 = 60000.
        timeButton.setTextAfter("秒可重发").setTextBefore("获取验证码").setLenght(60 * 1000);
        timeButton.setOnClickListener(popupClickListener);
        loginBt.setOnClickListener(popupClickListener);

        // Only the phone field is watched; the code field is checked only when login is pressed.
        phoneNumber.addTextChangedListener(new MyTextWatcher());
    }

    private class MyTextWatcher implements TextWatcher {
        private String typedNumber;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // 获取文本框内容
            typedNumber = s.toString();
            // Passes every change to the button, even an incomplete number.
            timeButton.setInput(typedNumber);

            // 获取请求验证码激活状态
            if (typedNumber.length() == 11) {
                // Enables only for exactly 11 characters that pass the phone check while the
                // static TimeButton.time is at most 1. If the 11th digit is typed while time is
                // still above 1, the button stays disabled, and any other length disables it.
                if (StringUtils.isPhoneNumberValid(typedNumber)
                        && TimeButton.time <= 1) {
                    timeButton.setEnabled(true);
                }
            } else {
                timeButton.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * @Description popupwindow点击监听器
     */
    private View.OnClickListener popupClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dispatches by view id; any other id falls through and does nothing.
            switch (v.getId()) {
                case R.id.close_ll:
                    loginPopupWindow.dismiss();
                    break;
                case R.id.login_time_button:
                    // 调用请求验证码服务接口
                    gainSecurityCode(v);
                    break;
                case R.id.log_in_bt:
                    // Both values are trimmed, so surrounding spaces do not count toward the
                    // length checks.
                    String verifyCode = verifyNumber.getText().toString().trim();
                    String mobile = phoneNumber.getText().toString().trim();
                    // The non-short-circuit | runs both tests, and either one rejects the number;
                    // e.g. a 10-character entry shows the toast and no request is sent.
                    if ((mobile.length() < 11 | !StringUtils
                            .isPhoneNumberValid(mobile))) {
                        ToastUtils.showTaost(v.getContext(), "号码不满足要求");
                    } else if ((verifyCode.isEmpty() | verifyCode.length() < 6)) {
                        ToastUtils.showTaost(v.getContext(), "验证码为空或不满足要求");
                    } else {
                        initLoading(v, mobile, verifyCode);
                    }
                    break;

            }

        }

    };

    /**
     * Relies on showLoginPopupWindow having run, since timeButton is set only there.
     */
    @Override
    protected void onDestroy() {
        // 销毁定时器
        timeButton.onDestroy();
        super.onDestroy();
    }

    /**
     * @Description 登录的请求服务接口
     */
    protected void initLoading(final View v, String mobile, String verifyCode) {
        // Shown here, hidden on network failure, on an error code, or once the profile fetch
        // succeeds.
        loginPb.setVisibility(View.VISIBLE);
        // The device id is both signed and sent.
        String deviceId = GetUUID.getUDID(v.getContext());
        // 签名数据
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("method", "passager.logon");
        map.put("loginMobile", mobile);
        map.put("code", verifyCode);
        map.put("appKey", "android");
        map.put("v", "1.0");
        map.put("deviceId", deviceId);
        map.put("messageFormat", "json");

        RequestParams params = new RequestParams();
        params.put("method", "passager.logon");
        params.put("loginMobile", mobile);
        params.put("code", verifyCode);
        params.put("appKey", "android");
        params.put("v", "1.0");
        params.put("deviceId", deviceId);
        params.put("messageFormat", "json");
        // sign is added only to the sent params, never to the signed map.
        params.put("sign", ApiUtils.sign(map, "YOUR_APP_SECRET"));
        HttpUtil.post("http://api.passenger-service.example:8888", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String info) {
                        // Parsed first as LoginBean just to read code; "0000" means success, and
                        // the same body is then parsed again as LoginSuccess.
                        LoginBean loginBean = new Gson().fromJson(info,
                                LoginBean.class);
                        final String code = loginBean.getCode();
                        Log.i("test", "登录返回----------------" + code);
                        if (code.equals("0000")) {
                            LoginSuccess loginSuccessInfo = new Gson()
                                    .fromJson(info, LoginSuccess.class);
                            String msg = loginSuccessInfo.getMsg();
                            LoginSuccess.ResponseBean response = loginSuccessInfo
                                    .getResponse();
                            // passId is written to ACache here and to both preference stores
                            // below.
                            final String passId = response.getPassId();
                            ACache acache = ACache.get(BaseApplication
                                    .getAppContext());
                            acache.put("passId", passId);
                            tokenId = response.getTokenId();
                            final String phoneNumber = response
                                    .getLoginMobile();
                            // Opens "config" from the clicked view's context the first time a
                            // response needs it; later responses reuse it.
                            if (sp == null) {
                                sp = v.getContext().getSharedPreferences(
                                        "config", Context.MODE_PRIVATE);
                            }
                            // 开启推送服务
                            v.getRootView()
                                    .getContext()
                                    .startService(
                                            new Intent(v.getRootView()
                                                    .getContext(),
                                                    PushService.class));
                            // 保存登录数据
                            SharedPreferences.Editor edit = sp.edit();
                            // The keys "tocken", "phoneNumber" and "passId" are the ones other
                            // screens read from "config"; commit writes synchronously before the
                            // push steps run.
                            edit.putString("tocken", tokenId);
                            edit.putString("phoneNumber", phoneNumber);
                            edit.putString("passId", passId);
                            edit.commit();
                            // The same passId and token are also kept through SPUtil in the
                            // "Login" store.
                            spUtil.put(BaseApplication.getAppContext(), "Login",
                                    "passId", passId);
                            spUtil.put(BaseApplication.getAppContext(), "Login",
                                    "tocken", tokenId);
                            // Connects before the push login message is sent below.
                            PushManager.getInstance().Connect();

                            // Signs the push login message, whose fields differ from the API
                            // request: no method, and "version" rather than "v".
                            HashMap<String, String> hashMap = new HashMap<String, String>();
                            hashMap.put("loginMobile", phoneNumber);
                            hashMap.put("appKey", "android");
                            hashMap.put("messageFormat", "json");
                            hashMap.put("userType", "2");
                            hashMap.put("tokenId", tokenId);
                            hashMap.put("icu", "0");
                            hashMap.put("version", "1.0");
                            String sign = ApiUtils.sign(hashMap, "YOUR_APP_SECRET");

                            // 4 << 6 = 256, passed to sendMsg as the message type.
                            int type = 4 << 6;
                            // Hand-built JSON with the seven fields of hashMap plus sign; the
                            // double 1.0 concatenates as "1.0", matching the signed "version"
                            // value.
                            String mag = " {\"loginMobile\":" + "\""
                                    + phoneNumber + "\""
                                    + ",\"appKey\":" + "\"android\""
                                    + ",\"messageFormat\":" + "\"json\""
                                    + ",\"userType\":" + "\"" + "2" + "\""
                                    + ",\"sign\":" + "\"" + sign + "\","
                                    + "\"tokenId\":" + "\"" + tokenId + "\","
                                    + "\"icu\":" + "\"" + "0" + "\"" + ","
                                    + "\"version\":" + "\"" + 1.0 + "\"" + "}";
                            // The push message and alias are set only when the response carried a
                            // non-empty number; initSuccress runs either way.
                            if (phoneNumber != null && !phoneNumber.equals("")) {
                                PushManager.getInstance().sendMsg(type, 0,
                                        mag);

                                // The single tag "0" is registered, and the phone number is used
                                // as the alias.
                                Set<String> set = new HashSet<String>();
                                set.add("0");

                                JPushInterface.setAliasAndTags(v.getRootView().getContext(), phoneNumber, set, new TagAliasCallback() {

                                    @Override
                                    public void gotResult(int responseCode, String alias, Set<String> tags) {
                                        // Only a response code of 0 is logged.
                                        if (responseCode == 0) {
                                            Log.i("tags", tags.toString());
                                        }
                                    }
                                });
                            }

                            // Passes the raw logon body on, which initSuccress parses again.
                            initSuccress(v, info);

                        } else {
                            initErrors(info);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // A network failure hides progress and shows a toast, leaving the popup
                        // open for another try.
                        loginPb.setVisibility(View.GONE);
                        ToastUtils.showTaost(v.getContext(), "登录失败");
                    }

                    // Each sub-error overwrites message, so the last one wins; an empty list
                    // leaves the previous value. The progress bar is hidden and statusTv is made
                    // visible with that text.
                    private void initErrors(String info) {
                        LoginInvalid loginInfo = new Gson().fromJson(info,
                                LoginInvalid.class);
                        List<LoginInvalid.SubErrorsBean> subList = loginInfo.getSub_errors();
                        for (LoginInvalid.SubErrorsBean subErrorsBean : subList) {
                            message = subErrorsBean.getMessage();
                        }
                        loginPb.setVisibility(View.INVISIBLE);
                        statusTv.setVisibility(View.VISIBLE);
                        statusTv.setText(message);
                    }
                });

    }

    /**
     * @Description 登录成功数据的处理
     */
    private void initSuccress(final View v, String info) {
        // Takes passId, token and number from the logon body again, and these feed the
        // showPassInfo request.
        LoginSuccess loginSuccessInfo = new Gson().fromJson(info,
                LoginSuccess.class);
        String msg = loginSuccessInfo.getMsg();
        LoginSuccess.ResponseBean response = loginSuccessInfo.getResponse();
        final String passId = response.getPassId();
        tokenId = response.getTokenId();
        final String phoneNumber = response.getLoginMobile();

        // Signed fields for passager.showPassInfo; they must stay equal to the params below.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("method", "passager.showPassInfo");
        map.put("appKey", "android");
        map.put("v", "1.0");
        map.put("tokenId", tokenId);
        map.put("messageFormat", "json");
        map.put("passId", passId);

        RequestParams params = new RequestParams();
        params.put("method", "passager.showPassInfo");
        params.put("appKey", "android");
        params.put("v", "1.0");
        params.put("tokenId", tokenId);
        params.put("messageFormat", "json");
        params.put("passId", passId);
        params.put("sign", ApiUtils.sign(map, "YOUR_APP_SECRET"));

        HttpUtil.post("http://api.passenger-service.example:8888", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String info) {
                        Log.i("test", info + "ID----------");
                        LoginSuccessBean loginSuccessBean = new Gson()
                                .fromJson(info, LoginSuccessBean.class);
                        String code = loginSuccessBean.getCode();
                        // Only "0000" saves the data and closes the popup; any other code leaves
                        // the progress bar visible and the popup open.
                        if (code.equals("0000")) {
                            UserInfo userinfo = new Gson().fromJson(info,
                                    UserInfo.class);
                            // cashrNum comes from the UserInfo view of the same body.
                            String cashrNum = userinfo.getResponse()
                                    .getCashrNum();
                            if (sp == null) {
                                sp = v.getContext().getSharedPreferences(
                                        "config", Context.MODE_PRIVATE);
                            }
                            // 保存登录数据
                            SharedPreferences.Editor edit = sp.edit();
                            // Rewrites the three keys the logon handler stored and adds
                            // "cashrNum".
                            edit.putString("tocken", tokenId);
                            edit.putString("phoneNumber", phoneNumber);
                            edit.putString("passId", passId);
                            edit.putString("cashrNum", cashrNum);
                            edit.commit();
                            loginPb.setVisibility(View.INVISIBLE);
                            ToastUtils.showTaost(v.getContext(), "登录成功");
                            // The popup closes only after the profile data is saved.
                            loginPopupWindow.dismiss();
                        }
                    }

                    // A network failure here changes no view, so the progress bar stays visible.
                    @Override
                    public void onFailure(Throwable error) {

                    }
                });
    }

    /**
     * @Description 获取验证码的请求接口
     */
    protected void gainSecurityCode(final View v) {
        // Read at click time; the watcher has already enabled the button only for a valid
        // 11-character number.
        String mobile = phoneNumber.getText().toString().trim();

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("method", "common.getCodeByPhone");
        map.put("v", "1.0");
        map.put("messageFormat", "json");
        map.put("appKey", "android");
        map.put("loginMobile", mobile);

        RequestParams params = new RequestParams();
        params.put("method", "common.getCodeByPhone");
        params.put("v", "1.0");
        params.put("messageFormat", "json");
        params.put("appKey", "android");
        params.put("loginMobile", mobile);
        params.put("sign", ApiUtils.sign(map, "YOUR_APP_SECRET"));

        HttpUtil.post("http://api.passenger-service.example:8888", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String info) {
                        Log.i("test", "info--------------------" + info);
                        ScuccessCodeBean codeBean = new Gson().fromJson(info,
                                ScuccessCodeBean.class);
                        String code = codeBean.getCode();
                        // "0000" is passed to messageSendSuccress, and any other code to
                        // messageError, which shows the server's sub-error text.
                        if (code.equals("0000")) {
                            messageSendSuccress(info);
                        } else {
                            messageError(info);
                        }
                    }

                    // A network failure shows nothing to the user.
                    @Override
                    public void onFailure(Throwable error) {

                    }
                });

    }

    /**
     * @param info
     * @Description 请求失败的数据处理
     */
    protected void messageError(String info) {
        LoginInvalid loginInvalid = new Gson().fromJson(info,
                LoginInvalid.class);
        List<LoginInvalid.SubErrorsBean> sub_errors = loginInvalid.getSub_errors();
        // Each sub-error overwrites statusTv, so the last one stays visible; unlike initErrors,
        // this does not change statusTv's visibility.
        for (LoginInvalid.SubErrorsBean subErrorsBean : sub_errors) {
            String mess = subErrorsBean.getMessage();
            statusTv.setText(mess);
        }
    }

    /**
     * @param info
     * @Description 向服务器请求验证码返回状态数据
     */
    protected void messageSendSuccress(String info) {
        // Parses the success body as SecurityCodeData and reads its msg; no view is changed.
        SecurityCodeData securityCodeData = new Gson().fromJson(info,
                SecurityCodeData.class);
        String msg = securityCodeData.getMsg();
    }

    /*
     * 登录成功回调函数
     */
    public interface LoginBack {
        public void loginSeccess();
    }
}
