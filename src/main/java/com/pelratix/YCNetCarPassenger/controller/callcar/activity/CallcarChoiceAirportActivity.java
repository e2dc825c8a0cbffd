/*
 * Shows the airports of a city in a list and returns the tapped airport to the calling screen.
 * onCreate registers a connectivity receiver and starts AirportListTaskUtils. That task posts a
 * signed getCityList request for the city and, when the city is in service, fills both `list` and
 * `airportlist`. A tap sets result code 3 with that airport's fields. CityBusnTaskUtils then
 * queries the airport's city again: if the city is in service the activity finishes; if not, a
 * dialog chosen by the "checkTogether" extra is shown. The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.pelratix.YCNetCarPassenger.controller.callcar.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.controller.callcar.gsonfile.AirportListFile;
import com.pelratix.YCNetCarPassenger.utils.ApiUtils;
import com.pelratix.YCNetCarPassenger.utils.GsonFrame;
import com.pelratix.YCNetCarPassenger.utils.TLog;
import com.pelratix.YCNetCarPassenger.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CallcarChoiceAirportActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Shown in place of the airport list while the receiver finds no usable active network.
     */
    private TextView networkHint;
    private ImageView titleBack;
    private TextView titleText;
    private ListView addressList;  //机场列表
    private List<String> airportlist;
    /**
     * Holds the server rows that have a name, in server order, so a ListView position indexes it
     * directly: airportlist holds the same rows' names.
     */
    private List<AirportListFile.Response> list;
    /**
     * Registered in onCreate and unregistered in onDestroy; these two calls must stay paired.
     */
    private NetWorkReceiver3  netWorkReceiver ; //网络监听

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.callcar_choice_airport);
        initView();
        initListener();

        //注册网络监听广播
         netWorkReceiver = new NetWorkReceiver3();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // The receiver is registered before the first load starts. The load that follows sends the
        // cityName extra cut just before its first "市", e.g. "北京市" becomes "北京".
        this.registerReceiver(netWorkReceiver, mFilter); // 注册

        //初始化加载机场列表
        new AirportListTaskUtils().execute(getIntent().getStringExtra("cityName").
                substring(0, getIntent().getStringExtra("cityName").indexOf("市")));
    }
    //初始化控件
    private void initView() {
        addressList = (ListView) findViewById(R.id.callcar_choice_airport_addresslist);
        networkHint = (TextView) findViewById(R.id.callcar_choice_airport_hint);
        titleBack = (ImageView) findViewById(R.id.callcar_airport_info_back);
        titleText = (TextView) findViewById(R.id.callcar_airport_info_title);
    }
    private void initListener() {
        addressList.setOnItemClickListener(this);
        titleBack.setOnClickListener(this);
    }

    //实现网络监听返回事件的类
    class NetWorkReceiver3 extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

                ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mNetworkInfo = mConnectivityManager
                        .getActiveNetworkInfo();
                // A null active network, as in airplane mode, counts as offline. This only swaps
                // visibility; it does not reload the list when the network comes back.
                if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
                    addressList.setVisibility(View.VISIBLE);
                    networkHint.setVisibility(View.GONE);

                } else {
                    addressList.setVisibility(View.GONE);
                    networkHint.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back image is registered with this listener, so this is the only case.
        switch (v.getId()){
            case R.id.callcar_airport_info_back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Builds the result from the row at the tapped position. Numeric fields are turned into
        // strings with + "", so the caller must read them as string extras.
        Intent intent = new Intent();
        intent.putExtra("cityCode", list.get(position).getCityCode());
        intent.putExtra("cityName", list.get(position).getCityName());
        intent.putExtra("nameResult", list.get(position).getFlyName());
        intent.putExtra("address", list.get(position).getFlyAddress());
        intent.putExtra("flyCode" , list.get(position).getFlyCode() + "");
        intent.putExtra("cityLon" , list.get(position).getLng() + "");
        intent.putExtra("cityLat" , list.get(position).getLat() + "");

        // setResult does not close the screen. Closing is left to CityBusnTaskUtils or to a dialog
        // button, and until then this result stays pending.
        setResult(3, intent);

        // Sends the airport's full city name from the server row, not the trimmed name used for
        // the first load.
        new CityBusnTaskUtils().execute(list.get(position).getCityName());
    }

    /**
     * Takes the city name as params[0] and returns the raw response body, or whatever
     * GsonFrame.getData gives back on failure.
     */
    class  AirportListTaskUtils extends AsyncTask<String,Void,String>{
        @Override
        protected String doInBackground(String... params) {
            List<NameValuePair> formArgs2 = new ArrayList<NameValuePair>();
            formArgs2.add(new BasicNameValuePair("appKey", "android"));
            formArgs2.add(new BasicNameValuePair("v", "1.0"));
            formArgs2.add(new BasicNameValuePair("messageFormat", "json"));
            formArgs2.add(new BasicNameValuePair("paramType", "passCancel"));
            formArgs2.add(new BasicNameValuePair("cityName", params[0]));
            formArgs2.add(new BasicNameValuePair("method", "passager.getCityList"));
            // The map repeats every form field except sign, and ApiUtils.sign is computed over the
            // map only. A field added to formArgs2 but not to this map is not covered by the
            // signature.
            HashMap<String, String> param2 = new HashMap<String, String>();
            param2.put("appKey", "android");
            param2.put("method", "passager.getCityList");
            param2.put("v", "1.0");
            param2.put("messageFormat", "json");
            param2.put("paramType", "passCancel");
            param2.put("cityName", params[0]);
            formArgs2.add(new BasicNameValuePair("sign", ApiUtils.sign(param2, "APP_SECRET")));
            return GsonFrame.getData("http://api.netcar.example:8888", formArgs2);
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            TLog.d("机场列表 \t"+result);

            // Only the first response row's busnStatus is checked. A value of 1 is treated as "in
            // service" for the whole list; an empty response list is a city not in service.
            AirportListFile airportListFile = new GsonFrame<AirportListFile>().parseDataWithGson(result, AirportListFile.class);
            // "0000" is the success code. A parsed reply with any other code shows the server's
            // msg as a toast. A null parse result, such as an empty body, shows nothing.
            if (airportListFile != null && airportListFile.getCode().equals("0000")) {
                if (!airportListFile.getResponse().isEmpty() && airportListFile.getResponse().get(0).getBusnStatus() == 1) {
                    addressList.setVisibility(View.VISIBLE);
                    list = new ArrayList<>();
                    // Exists only so the inner Response class can be instantiated, since that
                    // needs an outer instance.
                    AirportListFile Airport = new AirportListFile();
                    airportlist = new ArrayList<>();
                    for (int i = 0; i < airportListFile.getResponse().size(); i++) {
                        AirportListFile.Response airportInfo = Airport.new Response();
                         airportInfo.setCityCode(airportListFile.getResponse().get(i).getCityCode());
                        airportInfo.setCityName(airportListFile.getResponse().get(i).getCityName());
                        airportInfo.setBusnStatus(airportListFile.getResponse().get(i).getBusnStatus());
                        airportInfo.setFlyName(airportListFile.getResponse().get(i).getFlyName());
                        airportInfo.setFlyAddress(airportListFile.getResponse().get(i).getFlyAddress());
                        airportInfo.setLat(airportListFile.getResponse().get(i).getLat());
                        airportInfo.setLng(airportListFile.getResponse().get(i).getLng());
                        airportInfo.setFlyCode(airportListFile.getResponse().get(i).getFlyCode());

                        // Rows with a null name are neither shown nor kept, so the click positions
                        // used in onItemClick index list.
                        if(airportListFile.getResponse().get(i).getFlyName() != null) {
                            list.add(airportInfo);
                            airportlist.add(airportListFile.getResponse().get(i).getFlyName());
                        }
                    }
                    //加载数据
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(CallcarChoiceAirportActivity.this, R.layout.setting_city_list_item, R.id.city_list_item, airportlist);
                    addressList.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                } else {
                 // City not in service. With checkTogether "1" the list stays visible and a dialog
                 // with only an OK button is shown. With any other non-null value the list is
                 // hidden and initDialog offers OK and cancel. With no extra, nothing is shown.
                 if ( getIntent().getStringExtra("checkTogether") != null ) {
                     if(getIntent().getStringExtra("checkTogether").equals("1"))
                     {
                         addressList.setVisibility(View.VISIBLE);
                         initDialog2(R.layout.callcar_choice_address_dialog2);
                     } else  {
                         addressList.setVisibility(View.GONE);
                         initDialog(R.layout.callcar_choice_address_dialog);
                     }
                 }
                }

            } else if (airportListFile != null) {
                ToastUtils.showTaost(CallcarChoiceAirportActivity.this, airportListFile.getMsg());
            }

        }

    }

    /**
     * Sends the same request as AirportListTaskUtils. The reply only decides whether to finish
     * with the result set in onItemClick or to show a dialog.
     */
    private class CityBusnTaskUtils extends AsyncTask<String,Void,String>{
        @Override
        protected String doInBackground(String... params) {
            List<NameValuePair> formArgs2 = new ArrayList<NameValuePair>();
            formArgs2.add(new BasicNameValuePair("appKey", "android"));
            formArgs2.add(new BasicNameValuePair("v", "1.0"));
            formArgs2.add(new BasicNameValuePair("messageFormat", "json"));
            formArgs2.add(new BasicNameValuePair("paramType", "passCancel"));
            formArgs2.add(new BasicNameValuePair("cityName", params[0]));
            formArgs2.add(new BasicNameValuePair("method", "passager.getCityList"));
            HashMap<String, String> param2 = new HashMap<String, String>();
            param2.put("appKey", "android");
            param2.put("method", "passager.getCityList");
            param2.put("v", "1.0");
            param2.put("messageFormat", "json");
            param2.put("paramType", "passCancel");
            param2.put("cityName", params[0]);
            formArgs2.add(new BasicNameValuePair("sign", ApiUtils.sign(param2, "APP_SECRET")));
            return GsonFrame.getData("http://api.netcar.example:8888", formArgs2);
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            AirportListFile airportListFile = new GsonFrame<AirportListFile>().parseDataWithGson(result, AirportListFile.class);

            if (airportListFile != null && airportListFile.getCode().equals("0000")) {

                 // In service, so finishing delivers result code 3 with the tapped airport's
                 // extras.
                 if (!airportListFile.getResponse().isEmpty() && airportListFile.getResponse().get(0).getBusnStatus() == 1) {
                    finish();
                }  else {

                     // Branches the same way as the list task, except that a non-"1" value uses
                     // initDialog1.
                     if ( getIntent().getStringExtra("checkTogether") != null ) {
                         if(getIntent().getStringExtra("checkTogether").equals("1"))
                         {
                             addressList.setVisibility(View.VISIBLE);
                             initDialog2(R.layout.callcar_choice_address_dialog2);
                         }  else {
                             addressList.setVisibility(View.GONE);
                             initDialog1(R.layout.callcar_choice_address_dialog);
                         }

                     }

                }

            } else if (airportListFile != null) {
                ToastUtils.showTaost(CallcarChoiceAirportActivity.this, airportListFile.getMsg());
            }

        }

    }

    /**
     * Shared by all three dialog builders. Each call overwrites these fields, so the button
     * listeners always act on the most recently created dialog.
     */
    private TextView dialogOk;
    private TextView dialogCancel;
    private AlertDialog dialog;

    /**
     * The content is set after show() because an AlertDialog builds its own content when it is
     * first shown, which would replace a layout set earlier.
     */
    private void initDialog(int resId) {
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setContentView(resId);
        Window alertWindow = dialog.getWindow();

        WindowManager windowManager = this.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams Params = alertWindow.getAttributes();
        // Sizes the dialog to one third of the display height and two thirds of its width. For a
        // 1080×1920 display, width is (1080/3)*2 = 720 and height is 1920/3 = 640.
        Params.height = display.getHeight() / 3;
        Params.width = (display.getWidth() / 3) * 2;
        alertWindow.setAttributes(Params);

        dialogOk = (TextView) alertWindow.findViewById(R.id.callcar_choice_address_dialog_ok);
        dialogOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK replaces any pending result, including airport extras set by onItemClick,
                // with only the performClick extra under code 3, then closes the screen.
                Intent intent = new Intent();
                intent.putExtra("performClick", "performClick");
                setResult(3, intent);
                dialog.dismiss();
                finish();

            }
        });

        dialogCancel = (TextView) alertWindow.findViewById(R.id.callcar_choice_address_dialog_cancel);
        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Has only an OK button. It closes the screen and leaves whatever result was already set, so
     * after a tap the caller still receives the airport extras.
     */
    private void initDialog2(int resId) {
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setContentView(resId);
        Window alertWindow = dialog.getWindow();

        WindowManager windowManager = this.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams Params = alertWindow.getAttributes();
        Params.height = display.getHeight() / 3;
        Params.width = (display.getWidth() / 3) * 2;
        alertWindow.setAttributes(Params);

        dialogOk = (TextView) alertWindow.findViewById(R.id.callcar_choice_address_dialog2_ok);
        dialogOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();

            }
        });
    }

    /**
     * Uses the same layout and button ids as initDialog. It is shown only from the city check that
     * runs after a tap.
     */
    private void initDialog1(int resId) {
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setContentView(resId);
        Window alertWindow = dialog.getWindow();

        WindowManager windowManager = this.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams Params = alertWindow.getAttributes();
        Params.height = display.getHeight() / 3;
        Params.width = (display.getWidth() / 3) * 2;
        alertWindow.setAttributes(Params);

        dialogOk = (TextView) alertWindow.findViewById(R.id.callcar_choice_address_dialog_ok);
        dialogOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("performClick", "performClick");
                setResult(3, intent);
                finish();

            }
        });

        dialogCancel = (TextView) alertWindow.findViewById(R.id.callcar_choice_address_dialog_cancel);
        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the list when a result arrives with request code 1 and result code 1, cutting
        // the choiceCity extra at "市" the same way onCreate cuts cityName.
        if (requestCode == 1 &&  resultCode == 1) {
            new AirportListTaskUtils().execute(data.getStringExtra("choiceCity").
                    substring(0, data.getStringExtra("choiceCity").indexOf("市")));

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered in onCreate.
        unregisterReceiver(netWorkReceiver);
    }

}
