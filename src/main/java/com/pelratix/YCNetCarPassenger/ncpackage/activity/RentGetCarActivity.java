/*
 * Lets the user choose a car category and then a car for a rental, using a horizontal strip of
 * category tabs above a ViewPager with one RentGetCarFragment per category. onCreate reads the
 * rental "bundle" and other extras, attaches both adapters to the shared carTypeList, and
 * queryCarType then fills that list and notifies both adapters, so tabs and pages appear together.
 * Tapping a tab moves the pager to the same index. toRentCarConfirm, reachable through the static
 * getInstance, forwards a chosen RentCarType and the rental bundle to RentCatConfirmActivity.
 */
package com.pelratix.YCNetCarPassenger.ncpackage.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.base.BaseActivity;
import com.pelratix.YCNetCarPassenger.base.BaseApplication;
import com.pelratix.YCNetCarPassenger.hybean.RentCarType;
import com.pelratix.YCNetCarPassenger.ncpackage.hyutils.DBHttpUtils;
import com.pelratix.YCNetCarPassenger.ncpackage.hyutils.DBRequestCallBack;
import com.pelratix.YCNetCarPassenger.view.HorizontalListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RentGetCarActivity extends BaseActivity {
    private HorizontalListView horizontalListView;
    private ViewPager viewPager;
    private CustomPagerAdapter pagerAdapter;
    /**
     * Set in onCreate to the most recently created instance and returned by getInstance; it is
     * null until the first onCreate runs.
     */
    private static RentGetCarActivity instamce;
    private ChoiseAdapter adapter;
    /**
     * The "bundle" extra from the launching intent; each page fragment copies its rental times,
     * company id and day count from it.
     */
    private Bundle bundles;
    /**
     * Defaults to 1; cmpanyId is read from the intent only when this is 2.
     */
    private int collectCatType = 1;
    private String cmpanyId;
    private String districtCode;
    List<String> carList = new ArrayList<String>();
    /**
     * Each map holds id, name and checked, where checked is the string "true" or "false".
     * ChoiseAdapter reads this outer field and CustomPagerAdapter gets the same reference, so
     * index i names the same category in the tab strip and in the pager.
     */
    List<Map<String, String>> carTypeList = new ArrayList<Map<String, String>>();

    public static RentGetCarActivity getInstance() {
        return instamce;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choisecar);
        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText("选车");
        instamce = this;
        bundles = this.getIntent().getBundleExtra("bundle");

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        //ViewPager设置适配器
        pagerAdapter = new CustomPagerAdapter(getSupportFragmentManager(), carTypeList, this);
        // The list is still empty here, so the pager shows no pages until queryCarType notifies
        // it.
        viewPager.setAdapter(pagerAdapter);
        collectCatType = getIntent().getIntExtra("collectCatType", 1);
        if (collectCatType == 2) {
            cmpanyId = getIntent().getStringExtra("cmpanyId");
        }
        districtCode = getIntent().getStringExtra("districtCode");

        adapter = new ChoiseAdapter(this);
        horizontalListView = (HorizontalListView) findViewById(R.id.horizontalListView);
        horizontalListView.setAdapter(adapter);
        horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.e("点击", "2");
                // Passing false jumps to the page without scrolling; the tab index maps directly
                // to the page index because both adapters read the same list.
                viewPager.setCurrentItem(i, false);

            }
        });

        queryCarType();
    }


    public void toRentCarConfirm(RentCarType rentCarType) {
        Log.e("跳转", "2");
        Intent intent = new Intent(this, RentCatConfirmActivity.class);
        // Forwards the same rental bundle this screen received, so the confirmation screen sees
        // the same times and company.
        intent.putExtra("bundle", getIntent().getBundleExtra("bundle"));
        intent.putExtra("rentCarType", rentCarType);
        //添加到activity列表
        BaseApplication.getInstance().addView(this);
        startActivity(intent);
        Log.e("跳转", "3");
    }

    /**
     * 查询车辆类型
     */
    private void queryCarType() {
        RequestParams params = new RequestParams();
        // Only the method name is sent, so the category list does not depend on the district or
        // company.
        params.addBodyParameter("method", "rent.getCategory");

        DBHttpUtils.postRequest("http://api.carhire.example:8080", params, new DBRequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                Log.e("租车查询车辆类型sucess", "= " + stringResponseInfo.result);

                try {
                    JSONObject jsonObject = new JSONObject(stringResponseInfo.result);
                    JSONArray jsonArray = jsonObject.getJSONArray("response");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("id", jsonArray.getJSONObject(i).getString("id"));
                        map.put("name", jsonArray.getJSONObject(i).getString("name"));
                        // Every category starts unchecked; the first is marked afterwards.
                        map.put("checked", "false");
                        carTypeList.add(map);
                    }
                    //默认选中第一个
                    if (!carTypeList.isEmpty()) {
                        // Reached only when at least one category came back; an empty response
                        // leaves no tab checked and no pages.
                        carTypeList.get(0).put("checked", "true");
                    }
                    // Both adapters must be notified because they display the same list in two
                    // views.
                    adapter.notifyDataSetChanged();
                    pagerAdapter.notifyDataSetChanged();


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("租车查询车辆类型fail", "= " + s);
            }
        });

    }


    //头部横向滑动
    class ChoiseAdapter extends BaseAdapter {
        private Context context;

        public ChoiseAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return carTypeList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }


        /**
         * Points at the CheckBox of the currently selected tab: getView sets it for the row whose
         * map says "true", and each click replaces it.
         */
        public CheckBox checkBox;

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call and the recycled view is ignored, so checkBox
            // always ends up pointing at the latest view built for the checked row.
            View rootView = View.inflate(context, R.layout.rent_getcar_listitem, null);
            final CheckBox car_type_tv = (CheckBox) rootView.findViewById(R.id.car_type_tv);
            car_type_tv.setChecked(carTypeList.get(position).get("checked").equals("true"));
            if (carTypeList.get(position).get("checked").equals("true")) {
                checkBox = car_type_tv;
                Log.e("点击checkBox= ", "" + checkBox);
            }
            car_type_tv.setText(carTypeList.get(position).get("name"));

            car_type_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // By the time onClick runs the CheckBox has already toggled. If it is now
                    // checked, this tab was unchecked before, so the previous view is unchecked,
                    // every other map is set to "false" and this one to "true". If it is now
                    // unchecked, the user tapped the selected tab and it is checked again, so a
                    // selection can never be removed.
                    if (car_type_tv.isChecked()) {
                        checkBox.setChecked(false);
                        Log.e("点击checkBox= ", "" + checkBox);

                        for (int i = 0; i < carTypeList.size(); i++) {
                            Log.e("点击1", i + carTypeList.get(i).get("checked"));
                            if (i != position && carTypeList.get(i).get("checked").equals("true")) {
                                Log.e("点击2", i + carTypeList.get(i).get("checked"));
                                carTypeList.get(i).put("checked", "false");
                            }
                        }
                        carTypeList.get(position).put("checked", "true");

                    } else {
                        car_type_tv.setChecked(true);
                    }
                    // Updated on both branches so the next click unchecks this view.
                    checkBox = car_type_tv;

                }
            });


            return rootView;
        }


    }


    /**
     * FragmentStatePagerAdapter builds page fragments through getItem and keeps only their saved
     * state for pages out of view.
     */
    public class CustomPagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<String> tagList = new ArrayList<String>();
        Context mContext;
        private FragmentManager mFragmentManager;
        List<Map<String, String>> carTypeList;

        public CustomPagerAdapter(FragmentManager fm, List<Map<String, String>> carTypeList, Context context) {
            super(fm);
            mContext = context;
            mFragmentManager = fm;
            this.carTypeList = carTypeList;
        }

        /**
         * Builds a new fragment for each page; the carType argument is the category id at the same
         * index as the tab, and the other four arguments are copied from the activity's rental
         * bundle.
         */
        public Fragment getItem(int position) {
            RentGetCarFragment fragment = new RentGetCarFragment();
            Bundle bundle = new Bundle();
            bundle.putString("carType", carTypeList.get(position).get("id"));
            bundle.putString("rentBeginTime", bundles.getString("rentBeginTime"));
            bundle.putString("rentEndTime", bundles.getString("rentEndTime"));
            bundle.putString("cmpanyId", bundles.getString("cmpanyId"));
            bundle.putString("rentDays", bundles.getString("rentDays"));
            fragment.setArguments(bundle);
            return fragment;
        }

        /**
         * Zero until queryCarType fills the shared list and calls notifyDataSetChanged.
         */
        public int getCount() {
            return carTypeList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            return super.instantiateItem(container, position);
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {


            super.destroyItem(container, position, object);
        }

    }


}
