/*
 * Shows the rental company locations for a district passed in by the caller and hands back the one
 * the user taps. onCreate reads districtCode from the launching intent, attaches the adapter to
 * the list and sends one query. The success callback turns each JSON entry into a map of five
 * string fields and appends it to addressList, which the adapter reads by position. A tap puts the
 * chosen map into the result intent and finishes, so the caller receives it with result code 103
 * or 104.
 */
package com.pelratix.YCNetCarPassenger.ncpackage.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.base.BaseActivity;
import com.pelratix.YCNetCarPassenger.ncpackage.hyutils.DBHttpUtils;
import com.pelratix.YCNetCarPassenger.ncpackage.hyutils.DBRequestCallBack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 门店地址选择
 */
public class RentCarChoiseAddressActivity extends BaseActivity {

    private ListView xListView;
    /**
     * Shared by the network callback, the adapter and the click handler, so row index i in the
     * list always selects the same map that row displays; entries are only appended, never
     * removed.
     */
    private List<Map<String, String>> addressList = new ArrayList<Map<String, String>>();
    private String districtCode;
    private ChoiseAddressAdapter adapternew;
    private TextView empty_tv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rentcar_choiseaddress);
        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText("门店地址");
        // Sent unchanged as the "code" body parameter of the company query.
        districtCode = getIntent().getStringExtra("districtCode");
        empty_tv = (TextView) findViewById(R.id.empty_tv);
        //默认先隐藏空提示
        empty_tv.setVisibility(View.GONE);


        xListView = (ListView) findViewById(R.id.xListView);
        adapternew = new ChoiseAddressAdapter(this);
        xListView.setAdapter(adapternew);

        // Runs after the adapter is attached so that the callback's notifyDataSetChanged has an
        // adapter to refresh.
        queryRentCompany();


        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent();
                // The HashMap is Serializable, so the cast lets the whole map travel as an extra
                // with keys cmpyAddr, districtCode, districtName, id and name.
                intent.putExtra("address", (Serializable) addressList.get(i));
                // The result code depends on the launching intent's flags: flags equal to 0 give
                // 103, any other value gives 104.
                if (getIntent().getFlags() == 0) {
                    setResult(103, intent);
                } else {
                    setResult(104, intent);
                }
                finish();
            }
        });


    }

    /**
     * 查询地区内的租赁公司
     */
    private void queryRentCompany() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("method", "rent.getCmpyInfo");
        params.addBodyParameter("code", districtCode);
        Log.e("TAGdistrictCode", districtCode);
        DBHttpUtils.postRequest("http://api.carhire.example:8080", params, new DBRequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                Log.e("获取租赁公司地址成功", "=  " + stringResponseInfo.result);
                try {
                    // Expects a top-level object whose "response" key holds an array of company
                    // objects; a missing key throws JSONException, which leaves any entries parsed
                    // before it in the list and skips the empty check.
                    JSONArray jsonArray = new JSONObject(stringResponseInfo.result).getJSONArray("response");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("cmpyAddr", jsonArray.getJSONObject(i).getString("cmpyAddr"));
                        map.put("districtCode", jsonArray.getJSONObject(i).getString("districtCode"));
                        map.put("districtName", jsonArray.getJSONObject(i).getString("districtName"));
                        map.put("id", jsonArray.getJSONObject(i).getString("id"));
                        map.put("name", jsonArray.getJSONObject(i).getString("name"));

                        addressList.add(map);
                        adapternew.notifyDataSetChanged();

                    }
                    // The empty hint appears only after a successful parse that yields no entries;
                    // on a parse error or network failure it stays hidden.
                    if(addressList.size()==0){
                        empty_tv.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Failure is only logged: the list stays empty and no empty hint is shown.
                Log.e("获取租赁公司地址失败", "=  " + s);
            }
        });

    }


    //门店地址适配器
    class ChoiseAddressAdapter extends BaseAdapter {
        private Context context;

        public ChoiseAddressAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Reads the outer addressList directly, so notifyDataSetChanged picks up every
            // appended entry.
            return addressList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // Reuses the recycled row when one is passed in and inflates a new one only when it is
            // null.
            if (view == null) {
                view = View.inflate(context, R.layout.activity_rentcar_choisedress_listitem, null);

            }

            TextView address1 = (TextView) view.findViewById(R.id.address1);
            TextView address2 = (TextView) view.findViewById(R.id.address2);
            TextView address3 = (TextView) view.findViewById(R.id.address3);


            // Row lines show, in order, the company name, the district name and the company
            // address.
            address1.setText(addressList.get(i).get("name"));
            address2.setText(addressList.get(i).get("districtName"));
            address3.setText(addressList.get(i).get("cmpyAddr"));

            return view;
        }

    }

}
