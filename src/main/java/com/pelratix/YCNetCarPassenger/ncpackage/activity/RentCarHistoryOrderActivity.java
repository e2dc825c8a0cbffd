/*
 * Shows the passenger's rental orders, loaded from the server one page at a time as the user pulls
 * to load more. initData posts the passId from the "config" preferences together with the current
 * pageNo and pageSize. Its callback reads totalPage, converts the "result" array to RentCarType
 * objects with Gson and appends them to list, which the adapter shares. onLoadMore advances pageNo
 * before each request, and both failure paths step it back so the same page is requested again on
 * the next pull.
 */
package com.pelratix.YCNetCarPassenger.ncpackage.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.base.BaseActivity;
import com.pelratix.YCNetCarPassenger.hybean.RentCarType;
import com.pelratix.YCNetCarPassenger.ncpackage.hyutils.DBHttpUtils;
import com.pelratix.YCNetCarPassenger.ncpackage.hyutils.DBRequestCallBack;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 租车历史订单
 */
public class RentCarHistoryOrderActivity extends BaseActivity {

    private XListView xListView;
    /**
     * Passed by reference to CustomAdapter, so anything added here in the callback is what the
     * adapter displays after notifyDataSetChanged.
     */
    List<RentCarType> list = new ArrayList<RentCarType>();
    private CustomAdapter adapter;
    /**
     * Page numbers start at 1; the first request always asks for page 1.
     */
    int pageNo = 1;
    int pageSize = 50;
    /**
     * Starts at 1 so only page 1 counts as available until the first response replaces it.
     */
    int totalPage = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rentcar_historyorder);
        list.clear();
        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText("租车订单");


        ImageButton back_bn = (ImageButton) findViewById(R.id.back_bn);
        back_bn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        xListView = (XListView) findViewById(R.id.xListView);
        adapter = new CustomAdapter(list, this);
        xListView.setAdapter(adapter);

        // Refresh is off and load-more is on, so the list only ever grows by appending pages.
        xListView.setPullRefreshEnable(false);
        xListView.setPullLoadEnable(true);

        xListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Increments first, then checks: with totalPage 3 and pageNo 3, the next pull
                // makes pageNo 4, which exceeds 3, so the spinner stops and no request is sent;
                // pageNo is not rolled back in that case.
                pageNo++;
                if (pageNo > totalPage) {
                    xListView.stopLoadMore();
                    return;
                }
                initData();
            }
        });

        initData();

    }

    private void initData() {
        RequestParams params = new RequestParams();
        SharedPreferences sharedPreferences = getSharedPreferences("config", MODE_PRIVATE);
        // Falls back to an empty string when no passId is stored.
        params.addBodyParameter("passId", sharedPreferences.getString("passId", ""));
        params.addBodyParameter("pageNo", "" + pageNo);
        params.addBodyParameter("pageSize", "" + pageSize);
        params.addBodyParameter("method", "rent.getRentOrderInfoByPassId");


        DBHttpUtils.postRequest("http://api.rentorder.example:8888", params, new DBRequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                Log.e("租车历史行程", "=  " + stringResponseInfo.result);
                Gson gson = new Gson();
                try {
                    JSONObject jsonObject = new JSONObject(stringResponseInfo.result);
                    JSONObject jsonObject1 = jsonObject.getJSONObject("response");
                    // Overwritten on every response, so onLoadMore always compares against the
                    // most recently reported page count.
                    totalPage = jsonObject1.getInt("totalPage");
                    JSONArray jsonArray = jsonObject1.getJSONArray("result");
                    // The TypeToken keeps the element type of the generic list so Gson builds
                    // RentCarType objects, matching JSON keys to field names.
                    List<RentCarType> jsonList = gson.fromJson(jsonArray.toString(),
                            new TypeToken<List<RentCarType>>() {
                            }.getType());

                    // Appends rather than replaces, so page 2 appears below page 1.
                    list.addAll(jsonList);

                    // Stopping load-more here, in the JSON error branch and in onFailure ends the
                    // loading state for every outcome.
                    xListView.stopLoadMore();
                    if (list.size() > 0) {
                        adapter.notifyDataSetChanged();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    // Undoes the increment from onLoadMore so the failed page number is retried on
                    // the next pull; for the initial load this sets pageNo to 0, and the next pull
                    // raises it back to 1.
                    pageNo--;
                    xListView.stopLoadMore();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("租车历史行程fail", "=  " + s);
                e.printStackTrace();
                pageNo--;
                xListView.stopLoadMore();
            }
        });

    }


    /**
     * Holds the same list instance as the activity rather than a copy, so notifyDataSetChanged is
     * enough to show newly appended orders.
     */
    public class CustomAdapter extends BaseAdapter {

        private List<RentCarType> list;
        //定义上下文对象
        private Context context;

        public CustomAdapter(List<RentCarType> list, Context context) {
            this.list = list;
            this.context = context;
        }

        public int getCount() {
            return list.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when there is no recycled view to reuse.
            if (convertView == null) {
                //加载订单条目布局文件
                convertView = View.inflate(context, R.layout.activity_rentcar_historyorder_item, null);
            }
            //从条目布局文件中获取各个控件
            TextView orderId_tv = (TextView) convertView.findViewById(R.id.orderId_tv);
            TextView carbrand_tv = (TextView) convertView.findViewById(R.id.carbrand_tv);
            TextView configuration_tv = (TextView) convertView.findViewById(R.id.configuration_tv);
            TextView getCar_tv = (TextView) convertView.findViewById(R.id.getCar_tv);
            TextView takeAddr_tv = (TextView) convertView.findViewById(R.id.takeAddr_tv);
            TextView endAddr_tv = (TextView) convertView.findViewById(R.id.endAddr_tv);
            ImageView carCion_iv = (ImageView) convertView.findViewById(R.id.carCion_iv);


            // Brand and model are joined by a space; for example an engineOutVol of "1.6L", a
            // speedChangingTypeStr of "自动" and 5 seats give a configuration line of
            // "1.6L|自动|乘坐5人".
            String carbrand = list.get(position).brand + " " + list.get(position).model;
            String configuration = list.get(position).engineOutVol + "|"
                    + list.get(position).speedChangingTypeStr + "|乘坐" + list.get(position).seats + "人";

            orderId_tv.setText(list.get(position).orderId);
            carbrand_tv.setText(carbrand);
            configuration_tv.setText(configuration);
            getCar_tv.setText(list.get(position).rentBeginTime);
            takeAddr_tv.setText(list.get(position).takePosition);
            endAddr_tv.setText(list.get(position).takePosition);
            // The universal image loader singleton fetches imgPath and sets the result on the car
            // icon.
            ImageLoader.getInstance().displayImage(list.get(position).imgPath, carCion_iv);

            return convertView;
        }
    }


}
