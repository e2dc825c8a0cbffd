/*
 * Lets a passenger file a complaint about one order in one of three categories, each tied to a row
 * on screen; the order id arrives as the "orderId" intent extra. At start it reads the stored ids
 * from the "config" preferences and fetches three lists of label texts from the server. Tapping a
 * row inflates a popup whose three check boxes take their titles from one list and whose text
 * field takes free text. Check-box listeners copy each checked title into per-category string
 * fields, and the popup's submit button joins those fields, signs the request and posts it with
 * the order id. Once a server reply arrives, the activity finishes with result code 2, the same
 * code the back key and the back image send.
 */
package com.pelratix.YCNetCarPassenger.controller.journey.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.bean.ComplainLable;
import com.pelratix.YCNetCarPassenger.utils.ApiUtils;
import com.pelratix.YCNetCarPassenger.utils.HttpUtil;
import com.pelratix.YCNetCarPassenger.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Acts as the click listener for the three category rows and the back image, and dispatches on
 * view id in onClick.
 */
public class ComplainActivity extends Activity implements View.OnClickListener {
    private RelativeLayout costProblem;
    private RelativeLayout serveProblem;
    private RelativeLayout delayProblem;
    private ImageView back;
    /**
     * Each field holds the latest inflated popup content for its category; init compares a view
     * against these references to tell which category it belongs to.
     */
    private View costvView;
    private View servevView;
    private View mistakeView;
    private EditText costEd;
    private EditText serveEd;
    private EditText mistakeEd;
    /**
     * Opened lazily in initData on first use.
     */
    private SharedPreferences sp_profer;
    private String passId;
    /**
     * Only the latest popup is kept here; each submit handler dismisses whatever this field refers
     * to when it runs.
     */
    private PopupWindow popupWindow;
    /**
     * All three categories share these fields: showPopupWindow reassigns them to the boxes of the
     * popup it builds, and the check listeners read them by field rather than from the callback
     * argument.
     */
    private CheckBox detour1Cb;
    private CheckBox detour2Cb;
    private CheckBox detourCb;
    private String orderId;
    /**
     * Checked titles for the first category, one per box, with an empty string for an unchecked
     * box; only checkedChangeListener assigns them.
     */
    private String sLableStr = "";
    private String sLableStr2 = "";
    private String sLableStr1 = "";
    /**
     * Box titles for the first category, set only when a label reply with a response object
     * arrives; null until then or when the server list is shorter than three.
     */
    private String sLable3;
    private String sLable1;
    private String sLable2;
    /**
     * zLableStr* and xLableStr* follow the same one-per-box scheme for the second and third
     * categories, assigned by checkedChangeListener1 and checkedChangeListener2.
     */
    private String zLableStr = "";
    private String zLableStr2 = "";
    private String zLableStr1 = "";
    private String xLableStr = "";
    private String xLableStr2 = "";
    private String xLableStr1 = "";
    private String zLable3;
    private String zLable1;
    private String zLable2;
    private String xLable1;
    private String xLable2;
    private String xLable3;
    /**
     * Read in initData and sent with the label request and with every complaint submit.
     */
    private String tokenId;
    private TextView lable1;
    private TextView lable2;
    private TextView lable3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journey_complain);
        Intent intent = getIntent();
        // Null when the extra is absent; it is stored and sent unchanged as orderId in each
        // complaint.
        orderId = intent.getStringExtra("orderId");
        // 初始化view
        initViews();
        // 设置监听
        initEvents();
        // Rows can be tapped once initEvents returns, but box titles stay null until the label
        // request started here answers; passId and tokenId used by the submit handlers are also
        // loaded here.
        initData();

    }

    private void initData() {
        // Guard keeps a single preferences instance if this method runs more than once.
        if (sp_profer == null) {
            sp_profer = getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        passId = sp_profer.getString("passId", "");
        // Reads the "tocken" key as stored; an empty string comes back when it is missing.
        tokenId = sp_profer.getString("tocken", "");
        // Signing input: the same key/value pairs as requestParams minus sign, so any field added
        // to one map has to be added to the other for the signature to cover what is sent.
        HashMap<String, String> params = new HashMap();
        params.put("method", "user.getComplainLabel");
        params.put("v", "1.0");
        params.put("appKey", "android");
        params.put("tokenId", tokenId);
        params.put("messageFormat", "json");
        params.put("paramType", "passComplain");
        RequestParams requestParams = new RequestParams();
        requestParams.put("method", "user.getComplainLabel");
        requestParams.put("v", "1.0");
        requestParams.put("appKey", "android");
        requestParams.put("tokenId", tokenId);
        requestParams.put("messageFormat", "json");
        requestParams.put("paramType", "passComplain");
        // The signature is added as an extra field and is not itself part of the signed map.
        requestParams.put("sign", ApiUtils.sign(params, "YOUR_SIGN_KEY"));
        HttpUtil.post("http://api.carservice.example:8888", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                Gson gson = new Gson();
                // Parses the whole reply; a null response object returns early and leaves every
                // title field null.
                ComplainLable complainLable = gson.fromJson(s, ComplainLable.class);
                ComplainLable.ResponseBean response = complainLable.getResponse();
                if (response == null) {
                    return;
                }
                // value1 feeds the first category, value2 the second and value3 the third.
                List<String> list1 = response.getValue1();
                List<String> list2 = response.getValue2();
                List<String> list3 = response.getValue3();
                // The first list is mapped rotated: with value1 ["A","B","C"], sLable3="A",
                // sLable1="B", sLable2="C", so showPopupWindow titles detourCb "B", detour1Cb "C"
                // and detour2Cb "A". The other two lists map in order.
                sLable3 = lable(list1, 0);
                sLable1 = lable(list1, 1);
                sLable2 = lable(list1, 2);
                zLable1 = lable(list2, 0);
                zLable2 = lable(list2, 1);
                zLable3 = lable(list2, 2);
                xLable1 = lable(list3, 0);
                xLable2 = lable(list3, 1);
                xLable3 = lable(list3, 2);

            }

            // A failed label request leaves all titles null and shows nothing.
            @Override
            public void onFailure(Throwable throwable) {
            }
        });

    }

    /** The label at index, or null when the server sent fewer. */
    private static String lable(List<String> list, int index) {
        // A null list or a short one yields null instead of throwing; a list of size 2 asked for
        // index 2 returns null.
        return list != null && index < list.size() ? list.get(index) : null;
    }

    public void initViews() {
        // Every view that initEvents and showPopupWindow compare or attach listeners to is found
        // here first.
        costProblem = (RelativeLayout) findViewById(R.id.cost_problem_rl);

        serveProblem = (RelativeLayout) findViewById(R.id.serve_problem_rl);

        delayProblem = (RelativeLayout) findViewById(R.id.delay_problem_rl);

        back = (ImageView) findViewById(R.id.order_cancel_order_back);

         lable1 = (TextView) findViewById(R.id.lable1_tv);
         lable2 = (TextView) findViewById(R.id.lable2_tv);
         lable3 = (TextView) findViewById(R.id.lable3_tv);
    }

    public void initEvents() {
        // initViews has to run before this; otherwise these fields are null and setOnClickListener
        // throws NullPointerException.
        costProblem.setOnClickListener(this);
        serveProblem.setOnClickListener(this);
        delayProblem.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acts only on the first press, not on auto-repeat events; it sends result code 2 with
        // extra finishCheckCode=2, matching the back image and the submit replies.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            intent.putExtra("finishCheckCode", 2);
            setResult(2, intent);
            finish();
        }
        // The key event still goes on to the superclass after finish has been called.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 拨打对话框方法
     */
    private void dialog() {
        // Inflated without a parent; the number to dial is the trimmed text already in this
        // layout's text view.
        LinearLayout rootView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_journey_complain_number, null);
        TextView complainNumber = (TextView) rootView.findViewById(R.id.complain_number_tv);
        final String number = complainNumber.getText().toString().trim();
        final Dialog dialog = new AlertDialog.Builder(this).create();
        // The dialog is shown first, and the custom content is then set on its window.
        dialog.show();
        dialog.getWindow().setContentView(rootView);
        TextView btnCancel = (TextView) rootView.findViewById(R.id.dialog_cancle_tv);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView btnOK = (TextView) rootView.findViewById(R.id.dialog_call_tv);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the permission is granted, it dials at once with ACTION_CALL and closes the
                // dialog; otherwise it asks with request code 10001 and leaves the dialog open so
                // the user can tap again.
                if (hasPermission(Manifest.permission.CALL_PHONE, Manifest.permission.CALL_PHONE)) {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + number));
                    startActivity(intent);
                    dialog.dismiss();
                } else {
                    requestPermission(10001, Manifest.permission.CALL_PHONE);
                }

            }
        });
    }

    /**
     * Stops at the first permission not granted and returns false; with no arguments the loop
     * never runs and the result is true.
     */
    public boolean hasPermission(String... permission) {
        boolean hasPermission = true;
        for (String p : permission) {
            // The assignment inside the condition stores each check's result before testing it, so
            // the value returned after break is the failed one.
            if (!(hasPermission = ContextCompat.checkSelfPermission(this, p) == PackageManager.PERMISSION_GRANTED)) {
                break;
            }
        }
        return hasPermission;
    }

    protected void requestPermission(int requestCode, String... permission) {
        // The request runs asynchronously, so the toast appears right away, before the user
        // answers.
        ActivityCompat.requestPermissions(this, permission, requestCode);
        Toast.makeText(this, "\u5982\u679c\u62d2\u7edd\u6388\u6743,\u4f1a\u5bfc\u81f4\u5e94\u7528\u65e0\u6cd5\u6b63\u5e38\u4f7f\u7528", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Gives the same result the back key sends.
            case R.id.order_cancel_order_back:
                Intent intent = new Intent();
                intent.putExtra("finishCheckCode", 2);
                setResult(2, intent);
                finish();
                break;
            case R.id.cost_problem_rl:
                // Each tap inflates a fresh layout and replaces the stored reference; the field is
                // assigned before init, which identifies the category by comparing against it.
                costvView = View.inflate(this, R.layout.view_journey_complain_cost, null);
                showPopupWindow(costvView, costProblem);
                init(costvView);
                break;
            case R.id.serve_problem_rl:
                servevView = View.inflate(this, R.layout.view_journey_complain_serve, null);
                showPopupWindow(servevView, serveProblem);
                init(servevView);
                break;
            case R.id.delay_problem_rl:
                mistakeView = View.inflate(this, R.layout.view_journey_complain_mistake, null);
                showPopupWindow(mistakeView, delayProblem);
                init(mistakeView);
                break;
            default:
                break;

        }
    }

    private void init(View view) {
        // Identity comparison; all three layouts use the id state_et for their text field, so only
        // the button id differs between branches. Only the branch whose field was just assigned
        // this view matches.
        if (view == costvView) {
            Button costBt = (Button) view.findViewById(R.id.cost_submit_bt);
            costEd = (EditText) view.findViewById(R.id.state_et);
            costBt.setOnClickListener(costClickList);
        }
        if (view == servevView) {
            Button serveBt = (Button) view.findViewById(R.id.server_submit_bt);
            serveEd = (EditText) view.findViewById(R.id.state_et);
            serveBt.setOnClickListener(serveClickList);
        }
        if (view == mistakeView) {
            Button mistakeBt = (Button) view.findViewById(R.id.mistake_submit_bt);
            mistakeEd = (EditText) view.findViewById(R.id.state_et);
            mistakeBt.setOnClickListener(mistakeClickList);
        }
    }

    /**
     * Submit handler for the first category: it joins the s label fields, reads costEd and posts a
     * signed complaint for orderId.
     */
    private View.OnClickListener costClickList = new View.OnClickListener() {
        private String d = "";
        private String c = "";

        @Override
        public void onClick(View view) {

            // Each field is followed by ';': with only the first box checked as "A" the result is
            // "A;;;", and with all three checked it is "A;B;C;".
            String sLableStr = ComplainActivity.this.sLableStr + ";" + ComplainActivity.this.sLableStr1+ ";" + ComplainActivity.this.sLableStr2 + ";";
            // costEd comes from the last init call on a cost view.
            final String content = costEd.getText().toString().trim();

            HashMap<String, String> params = new HashMap();
            params.put("method", "user.userCompliant");
            params.put("v", "1.0");
            params.put("appKey", "android");
            params.put("messageFormat", "json");
            params.put("tokenId", tokenId);
            params.put("userId", passId);
            params.put("complainCotent", content);
            params.put("complainLabel", sLableStr);
            // anonymity and userFlag are always sent as "0" by all three handlers.
            params.put("anonymity", "0");
            params.put("userFlag", "0");
            params.put("orderId", orderId);

            RequestParams requestParams = new RequestParams();
            requestParams.put("method", "user.userCompliant");
            requestParams.put("v", "1.0");
            requestParams.put("appKey", "android");
            requestParams.put("messageFormat", "json");
            requestParams.put("tokenId", tokenId);
            requestParams.put("userId", passId);
            requestParams.put("complainCotent", content);
            requestParams.put("complainLabel", sLableStr);
            requestParams.put("anonymity", "0");
            requestParams.put("userFlag", "0");
            requestParams.put("orderId", orderId);
            // Same signing rule as in initData: params and requestParams carry identical fields
            // apart from sign.
            requestParams.put("sign", ApiUtils.sign(params, "YOUR_SIGN_KEY"));
            HttpUtil.post("http://api.carservice.example:8888", requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String s) {
                    // The branch depends only on whether the reply text contains "0000" anywhere;
                    // both branches finish with result 2, and only the toast text differs.
                    if (s.contains("0000")) {
                        ToastUtils.showTaost(ComplainActivity.this,"\u6295\u8bc9\u6210\u529f");
                        Intent intent = new Intent();
                        intent.putExtra("finishCheckCode", 2);
                        setResult(2, intent);
                        finish();
                    }else{
                        ToastUtils.showTaost(ComplainActivity.this,"\u6295\u8bc9\u5931\u8d25");
                        Intent intent = new Intent();
                        intent.putExtra("finishCheckCode", 2);
                        setResult(2, intent);
                        finish();
                    }
                }
                @Override
                public void onFailure(Throwable throwable) {
                    // On a network failure only a toast shows; the activity stays open, though its
                    // popup was already dismissed.
                    ToastUtils.showTaost(ComplainActivity.this,"\u6295\u8bc9\u5931\u8d25");
                }
            });
            // Runs right after the request is queued, without waiting for the reply.
            popupWindow.dismiss();
        }
    };
    /**
     * Second-category submit: the same flow as the cost handler, but it reads the z label fields
     * and serveEd.
     */
    private View.OnClickListener serveClickList = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Same join as the cost handler; with only the third box checked as "C" it yields
            // ";;C;".
            String zLabel = ComplainActivity.this.zLableStr + ";" + ComplainActivity.this.zLableStr1+ ";" + ComplainActivity.this.zLableStr2 + ";";
            final String content = serveEd.getText().toString().trim();
            HashMap<String, String> params = new HashMap();
            params.put("method", "user.userCompliant");
            params.put("v", "1.0");
            params.put("appKey", "android");
            params.put("messageFormat", "json");
            params.put("tokenId", tokenId);
            params.put("userId", passId);
            params.put("complainCotent", content);
            params.put("complainLabel", zLabel);
            params.put("anonymity", "0");
            params.put("userFlag", "0");
            params.put("orderId", orderId);

            RequestParams requestParams = new RequestParams();
            requestParams.put("method", "user.userCompliant");
            requestParams.put("v", "1.0");
            requestParams.put("appKey", "android");
            requestParams.put("messageFormat", "json");
            requestParams.put("tokenId", tokenId);
            requestParams.put("userId", passId);
            requestParams.put("complainCotent", content);
            requestParams.put("complainLabel", zLabel);
            requestParams.put("anonymity", "0");
            requestParams.put("userFlag", "0");
            requestParams.put("orderId", orderId);
            requestParams.put("sign", ApiUtils.sign(params, "YOUR_SIGN_KEY"));

            HttpUtil.post("http://api.carservice.example:8888", requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String s) {
                    if (s.contains("0000")) {
                        ToastUtils.showTaost(ComplainActivity.this,"\u6295\u8bc9\u6210\u529f");
                        Intent intent = new Intent();
                        intent.putExtra("finishCheckCode", 2);
                        setResult(2, intent);
                        finish();
                    }else{
                        ToastUtils.showTaost(ComplainActivity.this,"\u6295\u8bc9\u5931\u8d25");
                        Intent intent = new Intent();
                        intent.putExtra("finishCheckCode", 2);
                        setResult(2, intent);
                        finish();
                    }

                }

                @Override
                public void onFailure(Throwable throwable) {
                    ToastUtils.showTaost(ComplainActivity.this,"\u6295\u8bc9\u5931\u8d25");
                }
            });
            popupWindow.dismiss();
        }
    };
    /**
     * Third-category submit: it reads the x label fields and mistakeEd, and, unlike the other two
     * handlers, puts no messageFormat field in either the signed map or the sent params.
     */
    private View.OnClickListener mistakeClickList = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Same trailing-';' join as the other categories.
            String xLabel = ComplainActivity.this.xLableStr + ";" + ComplainActivity.this.xLableStr1+ ";" + ComplainActivity.this.xLableStr2 + ";";
            final String content = mistakeEd.getText().toString().trim();
            HashMap<String, String> params = new HashMap();
            params.put("method", "user.userCompliant");
            params.put("v", "1.0");
            params.put("appKey", "android");
            params.put("tokenId", tokenId);
            params.put("userId", passId);
            params.put("complainCotent", content);
            params.put("complainLabel", xLabel);
            params.put("anonymity", "0");
            params.put("userFlag", "0");
            params.put("orderId", orderId);

            RequestParams requestParams = new RequestParams();
            requestParams.put("method", "user.userCompliant");
            requestParams.put("v", "1.0");
            requestParams.put("appKey", "android");
            requestParams.put("tokenId", tokenId);
            requestParams.put("userId", passId);
            requestParams.put("complainCotent", content);
            requestParams.put("complainLabel", xLabel);
            requestParams.put("anonymity", "0");
            requestParams.put("userFlag", "0");
            requestParams.put("orderId", orderId);
            requestParams.put("sign", ApiUtils.sign(params, "YOUR_SIGN_KEY"));
            // The reply handling below matches the other two handlers: finish with result 2 on any
            // delivered reply, toast only on failure.
            HttpUtil.post("http://api.carservice.example:8888", requestParams, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(String s) {
                    if (s.contains("0000")) {
                        ToastUtils.showTaost(ComplainActivity.this,"\u6295\u8bc9\u6210\u529f");
                        Intent intent = new Intent();
                        intent.putExtra("finishCheckCode", 2);
                        setResult(2, intent);
                        finish();
                    }else{
                        ToastUtils.showTaost(ComplainActivity.this,"\u6295\u8bc9\u5931\u8d25");
                        Intent intent = new Intent();
                        intent.putExtra("finishCheckCode", 2);
                        setResult(2, intent);
                        finish();
                    }


                }

                @Override
                public void onFailure(Throwable throwable) {
                    ToastUtils.showTaost(ComplainActivity.this,"\u6295\u8bc9\u5931\u8d25");
                }
            });
            popupWindow.dismiss();
        }
    };

    /**
     * 弹出显示窗口
     *
     * @param contentView
     * @param location
     */
    private void showPopupWindow(View contentView, RelativeLayout location) {

        // All three popup layouts need these check box ids; each lookup is done against
        // contentView, not the activity.
        detour1Cb = (CheckBox) contentView.findViewById(R.id.detour1_cb);
        detour2Cb = (CheckBox) contentView.findViewById(R.id.detour2_cb);
        detourCb = (CheckBox) contentView.findViewById(R.id.detour_cb);
        EditText ed = (EditText) contentView.findViewById(R.id.state_et);

        // Row identity picks the category; any row other than the cost or serve row falls through
        // to the third label set.
        if (location.equals(costProblem)) {
            detourCb.setText(sLable1);
            detour1Cb.setText(sLable2);
            detour2Cb.setText(sLable3);
            // All three boxes share one listener per category, which tells them apart by view id.
            detour1Cb.setOnCheckedChangeListener(checkedChangeListener);
            detour2Cb.setOnCheckedChangeListener(checkedChangeListener);
            detourCb.setOnCheckedChangeListener(checkedChangeListener);
        } else if (location.equals(serveProblem)) {
            detourCb.setText(zLable1);
            detour1Cb.setText(zLable2);
            detour2Cb.setText(zLable3);
            detour1Cb.setOnCheckedChangeListener(checkedChangeListener1);
            detour2Cb.setOnCheckedChangeListener(checkedChangeListener1);
            detourCb.setOnCheckedChangeListener(checkedChangeListener1);
        } else {
            detourCb.setText(xLable1);
            detour1Cb.setText(xLable2);
            detour2Cb.setText(xLable3);
            detour1Cb.setOnCheckedChangeListener(checkedChangeListener2);
            detour2Cb.setOnCheckedChangeListener(checkedChangeListener2);
            detourCb.setOnCheckedChangeListener(checkedChangeListener2);
        }
        // 宽度充满父布局, 高度自适应
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 获取焦点
        popupWindow.setOutsideTouchable(true);
        // Focusable so the popup's text field can take typing and the popup can be dismissed from
        // outside.
        popupWindow.setFocusable(true);
        // 设置pop透明效果
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x0000));

        // Anchored directly below the tapped row.
        popupWindow.showAsDropDown(location);

    }

    /**
     * Records first-category choices: it switches on the changed box's id and reads the checked
     * state from the shared detour fields. Unchecking writes an empty string so the box keeps its
     * slot in the ';' join.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Ids other than the three boxes fall through the switch without effect.
            switch (compoundButton.getId()) {
                case R.id.detour_cb:
                    if (detourCb.isChecked()) {
                        sLableStr = detourCb.getText().toString().trim();
                    } else {
                        sLableStr = "";
                    }
                    break;
                case R.id.detour1_cb:
                    if (detour1Cb.isChecked()) {
                        sLableStr1 = detour1Cb.getText().toString().trim();
                    } else {
                        sLableStr1 = "";
                    }
                    break;
                case R.id.detour2_cb:
                    if (detour2Cb.isChecked()) {
                        sLableStr2 = detour2Cb.getText().toString().trim();
                    } else {
                        sLableStr2 = "";
                    }
                    break;
            }
        }


    };
    /**
     * Same as checkedChangeListener but writes the second-category z fields.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener1 = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            switch (compoundButton.getId()) {
                case R.id.detour_cb:
                    if (detourCb.isChecked()) {
                        zLableStr = detourCb.getText().toString().trim();
                    } else {
                        zLableStr = "";
                    }
                    break;
                case R.id.detour1_cb:
                    if (detour1Cb.isChecked()) {
                        zLableStr1 = detour1Cb.getText().toString().trim();
                    } else {
                        zLableStr1 = "";
                    }
                    break;
                case R.id.detour2_cb:
                    if (detour2Cb.isChecked()) {
                        zLableStr2 = detour2Cb.getText().toString().trim();
                    } else {
                        zLableStr2 = "";
                    }
                    break;
            }
        }

    };
    /**
     * Same as checkedChangeListener but writes the third-category x fields.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener2 = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            switch (compoundButton.getId()) {
                case R.id.detour_cb:
                    if (detourCb.isChecked()) {
                        xLableStr = detourCb.getText().toString().trim();
                    } else {
                        xLableStr = "";
                    }
                    break;
                case R.id.detour1_cb:
                    if (detour1Cb.isChecked()) {
                        xLableStr1 = detour1Cb.getText().toString().trim();
                    } else {
                        xLableStr1 = "";
                    }
                    break;
                case R.id.detour2_cb:
                    if (detour2Cb.isChecked()) {
                        xLableStr2 = detour2Cb.getText().toString().trim();
                    } else {
                        xLableStr2 = "";
                    }
                    break;
            }
        }

    };
}
