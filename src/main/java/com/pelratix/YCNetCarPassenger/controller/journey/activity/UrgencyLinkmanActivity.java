/*
 * Sends an emergency help request for the current order when the help row is tapped. onCreate
 * inflates the layout, sets the title, binds the two views and registers this activity as the
 * row's click listener. onClick reads the order id from the launching intent and the street,
 * coordinates and token from the "config" preferences, then posts a signed request. The
 * asynchronous callback updates the same seekHelp and helpDescribe fields that onCreate bound, or
 * shows a toast that depends on the response code.
 */
package com.pelratix.YCNetCarPassenger.controller.journey.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.base.BaseTitleActivity;
import com.pelratix.YCNetCarPassenger.utils.ApiUtils;
import com.pelratix.YCNetCarPassenger.utils.HttpUtil;
import com.pelratix.YCNetCarPassenger.utils.TLog;
import com.pelratix.YCNetCarPassenger.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*紧急联系人界面*/

public class UrgencyLinkmanActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * Row that starts the help request; it is disabled after a "0000" response, so the same screen
     * cannot send a second request.
     */
    private LinearLayout seekHelp;
    /**
     * Its text is replaced with the success message when the server answers "0000".
     */
    private TextView helpDescribe;
    private SharedPreferences sp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journey_urgency_linkman);

        String title = getResources().getString(R.string.journey_urgency_contacts);
        initHead(title, false, "");


        // initViews must run before initEvents, because initEvents registers the listener on
        // seekHelp and would dereference null otherwise.
        initViews();
        initEvents();
        initData();
    }

    private void initData() {
    }

    @Override
    public void initViews() {
        seekHelp = (LinearLayout) findViewById(R.id.help_ll);
        helpDescribe = (TextView) findViewById(R.id.help_describe_tv);
    }

    @Override
    public void initEvents() {
        seekHelp.setOnClickListener(this);
    }

    @Override
    public void confirmClick(View view) {

    }

    @Override
    public void onClick(View v) {
        Intent intent = getIntent();
        final String orderId = intent.getStringExtra("orderId");
        // Address, coordinates and token come from the "config" preferences under the keys
        // "street", "lat2", "lon2" and "tocken"; a missing key yields an empty string, which is
        // sent unchanged.
        SharedPreferences sp = getSharedPreferences("config",MODE_PRIVATE);
        String helpAddr = sp.getString("street","");
        String helpLat = sp.getString("lat2","");
        String helpLng = sp.getString("lon2","");
        String token = sp.getString("tocken","");


        // The map holds the same ten fields as the request params, minus "sign", and exists only
        // to feed ApiUtils.sign; a field added to one must be added to the other, or the signature
        // will not cover what is sent.
        final HashMap<String, String> map = new HashMap<>();
        map.put("method", "user.userSeekHelpInfo");
        map.put("orderId", orderId);
        map.put("helpType", "1");
        map.put("v", "1.0");
        map.put("appKey", "android");
        map.put("messageFormat", "json");
        map.put("tokenId", token);
        map.put("helpLng", helpLng);
        map.put("helpLat", helpLat);
        map.put("helpAddr", helpAddr);


        RequestParams params = new RequestParams();
        params.put("method", "user.userSeekHelpInfo");
        params.put("orderId", orderId);
        params.put("helpType", "1");
        params.put("v", "1.0");
        params.put("appKey", "android");
        params.put("messageFormat", "json");
        params.put("tokenId", token);
        params.put("helpLng", helpLng);
        params.put("helpLat", helpLat);
        params.put("helpAddr", helpAddr);
        // The signature is computed over the map, so the "sign" field itself is not part of the
        // signed content.
        params.put("sign", ApiUtils.sign(map, "YOUR_SIGN_SECRET"));

        HttpUtil.post("http://api.service.example:8888", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                TLog.e("userSeekHelpInfo\t" + content);

                try {
                    JSONObject json = new JSONObject(content);
                    // A "0000" code marks the request as done, "0009" is refined by its first
                    // sub-error, and any other code shows the generic failure toast.
                    String code = json.getString("code");
                    if (code.equals("0000")) {
                        helpDescribe.setText("求助成功");
                        seekHelp.setEnabled(false);
                    } else if (code.equals("0009")) {
                        JSONArray jsonArray = json.getJSONArray("sub_errors");
                        // Only the first entry of sub_errors is inspected.
                        JSONObject errorJson = jsonArray.getJSONObject(0);
                        String errorCode = errorJson.getString("code");
                        // This sub-error code tells the user that no emergency contact is set and
                        // that one should be added in settings; every other sub-error gets the
                        // generic failure toast.
                        if (errorCode.equals("isv.user-userSeekHelpInfo-service-error:NOT_FIND_MAN")) {
                            ToastUtils.showTaost(UrgencyLinkmanActivity.this, "您尚未设置紧急联系人，请在设置中添加联系人");
                        } else {
                            ToastUtils.showTaost(UrgencyLinkmanActivity.this, "网络错误，求助失败！");
                        }
                    } else {
                        ToastUtils.showTaost(UrgencyLinkmanActivity.this, "网络错误，求助失败！");
                    }
                } catch (JSONException e) {
                    // A response that is not the expected JSON is only printed, with no message to
                    // the user.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                // Transport-level failures ask the user to check the network.
                ToastUtils.showTaost(UrgencyLinkmanActivity.this, "网络错误，请检查网络");
            }
        });
    }
}
